/*
 * Wires the app's data layer by hand. Each method takes already-built local stores, remote
 * sources, session and settings objects, and returns one repository typed as an interface, so
 * callers never see the implementation class. The class holds no fields, so nothing is cached and
 * every call builds a new object. The caller owns each result and must keep it if one shared
 * instance is wanted. Some outputs feed other factories here: the AnalyticsTracker from
 * createAnalyticsRepository and the SyncWorker from createSyncWorker are inputs to later methods,
 * so those two must be called first.
 */
package app.di2

import analytics2.AnalyticsReporter
import android.content.Context
import app.batch.BatchRemote
import app.batch.BatchRepositoryImpl
import app.command2.CommandManager
import app.command2.CommandRemote
import app.command2.CommandStore
import app.data.AddressResolver
import app.data.AnalyticsTracker
import app.data.AppPreferences
import app.data.DeviceRepository
import app.data.ExpirationProvider
import app.data.GeoFenceRepository
import app.data.GroupSelectionStore
import app.data.KeyProvider
import app.data.ListState
import app.data.LocationTracker
import app.data.NotificationRepository
import app.data.NotificationSender
import app.data.PositionRepository
import app.data.PreferencesStore
import app.data.ReportRepository
import app.data.TrackDataSource
import app.data.TrackRepository
import repository.HistoryRepository
import app.data.UnitGroupStore
import app.data.UnitRepository
import app.data.UserMessageRepository
import app.data.VideoRepository
import app.data.VideoStreamSettingsStore
import app.device.BatchingRepositoryImpl
import app.device.DeviceRepositoryImpl
import app.event.EventPublisher
import app.events.EventsRemote
import app.events.EventsRepositoryImpl
import app.geofence.GeoFenceRemoteSource
import app.geofence.GeoFenceRepositoryImpl
import app.geofence.GeoFenceService
import app.gis.AddressLocalSource
import app.gis.GisDataRepository
import app.gis.GisRemoteSource
import app.history.HistoryRemote
import app.history.UnitHistoryLoader
import app.location.LocationProvider
import app.location.LocationRepositoryImpl
import app.migration.MigrationLocalSource
import app.migration.MigrationNotificationRepository
import app.network.ClientFactory
import app.reports.ReportsLocal
import app.reports.ReportsRemote
import app.reports.ReportsRepositoryImpl
import app.session.SessionLocal
import app.session.SessionRemote
import app.session.SessionRepositoryImpl
import app.settings.AppSettingsDelegate
import app.settings.AppSettingsLocal
import app.tracks.TrackApi
import app.tracks.TrackPointStorage
import app.tracks.TracksRepository
import app.units2.RemoteApi
import app.units2.ItemRepositoryImpl
import app.units2.SyncRepositoryImpl
import app.units2.UnitStore
import app.user.UserRemote
import app.user.UserRepositoryImpl
import app.usermessages.UserMessagesLocal
import app.usermessages.UserMessagesRepositoryImpl
import app.video.VideoRemote
import app.video.VideoRepositoryImpl
import app.whatsnew.WhatsNewLocal
import app.whatsnew.WhatsNewRepositoryImpl
import app.worker.SyncWorker
import expiration.ExpirationInteractor
import expiration.ExpirationLocal
import expiration.ExpirationRemoteSource
import notification2.NotificationLocalStore
import notification2.NotificationRemoteStore
import notification2.NotificationRepositoryImpl

/**
 * Has no constructor arguments and no state, so any number of instances behave the same and their
 * methods can be called in any order their inputs allow.
 */
class RepositoryModule {

    /**
     * The Context is used twice: it is passed straight to the reporter and also used to build the
     * reporter's HTTP client.
     */
    fun createAnalyticsRepository(context: Context, sessionLocal: SessionLocal, appSettingsLocal: AppSettingsLocal): AnalyticsTracker {
        // The client comes from a new ClientFactory made on this call with the flags true, false,
        // true. createSessionRepository and createBatchingRepository use the same flags, so keep
        // all three in step if one changes.
        return AnalyticsReporter(
            applicationContext = context,
            sessionLocal = sessionLocal,
            appSettingsLocal = appSettingsLocal,
            httpClient = ClientFactory(context, true, false, true).createClient()
        )
    }

    /**
     * The returned store is built around the given AppSettingsLocal. Two calls with the same local
     * give two delegates over that one object.
     */
    fun createAppSettingsRepository(appSettingsLocal: AppSettingsLocal): PreferencesStore {
        return AppSettingsDelegate(appSettingsLocal = appSettingsLocal)
    }

    /**
     * Takes the widest set of local stores: items, settings, addresses, geofences and reports. The
     * Context is used only to build an HTTP client for the implementation.
     */
    fun createSessionRepository(
        sessionLocal: SessionLocal,
        sessionRemote: SessionRemote,
        itemRemote: RemoteApi,
        itemLocal: UnitStore,
        appSettingsLocal: AppSettingsLocal,
        gisLocal: AddressLocalSource,
        geoFenceLocal: GeoFenceService,
        reportsLocal: ReportsLocal,
        eventObservable: EventPublisher,
        geoFenceRemote: GeoFenceRemoteSource,
        context: Context
    ): AppPreferences {
        // Arguments are matched by name, so their order here need not follow the constructor. A
        // separate ClientFactory is made here rather than reusing the one from
        // createAnalyticsRepository.
        return SessionRepositoryImpl(
            sessionLocal = sessionLocal,
            sessionRemote = sessionRemote,
            itemRemote = itemRemote,
            itemLocal = itemLocal,
            appSettingsLocal = appSettingsLocal,
            gisLocal = gisLocal,
            geoFenceLocal = geoFenceLocal,
            reportsLocal = reportsLocal,
            eventObservable = eventObservable,
            geoFenceRemote = geoFenceRemote,
            httpClient = ClientFactory(context, true, false, true).createClient()
        )
    }

    /**
     * Depends on an AnalyticsTracker, so createAnalyticsRepository must run before this. The
     * result is typed as UnitGroupStore, although the implementation is BatchRepositoryImpl.
     */
    fun createBatchRepository(
        batchRemote: BatchRemote,
        itemLocal: UnitStore,
        itemRemote: RemoteApi,
        sessionLocal: SessionLocal,
        appSettingsLocal: AppSettingsLocal,
        sessionRemote: SessionRemote,
        userMessagesLocal: UserMessagesLocal,
        notificationRemote: NotificationRemoteStore,
        geoFenceLocal: GeoFenceService,
        eventObservable: EventPublisher,
        analyticsRepository:  AnalyticsTracker
    ): UnitGroupStore {
        // The named arguments are listed in a different order from the parameters above. This has
        // no effect because Kotlin matches them by name.
        return BatchRepositoryImpl(
            batchRemote = batchRemote,
            itemLocal = itemLocal,
            appSettingsLocal = appSettingsLocal,
            itemRemote = itemRemote,
            sessionLocal = sessionLocal,
            userMessagesLocal = userMessagesLocal,
            sessionRemote = sessionRemote,
            geoFenceLocal = geoFenceLocal,
            notificationRemote = notificationRemote,
            eventObservable = eventObservable,
            analyticsRepository = analyticsRepository
        )
    }

    /**
     * Despite the method name, the result is a TrackDataSource built by CommandManager from the
     * command remote and local sources plus the session.
     */
    fun createRemoteSessionRepository(
        remote: CommandRemote,
        local: CommandStore,
        session: SessionLocal,
    ): TrackDataSource {
        // The parameter named session is passed on as sessionLocal.
        return CommandManager(
            remote = remote,
            local = local,
            sessionLocal = session
        )
    }

    /**
     * Returns a PositionRepository that gets the events remote and the batch remote, together with
     * the unit remote and the unit store.
     */
    fun createEventsRepository(
        eventsRemote: EventsRemote,
        batchRemote: BatchRemote,
        itemRemote: RemoteApi,
        itemLocal: UnitStore,
        session: SessionLocal
    ): PositionRepository {
        return EventsRepositoryImpl(
            eventsRemote = eventsRemote,
            batchRemote = batchRemote,
            itemRemote = itemRemote,
            itemLocal = itemLocal,
            session = session
        )
    }

    /**
     * The ExpirationProvider here is an ExpirationInteractor rather than a repository class. It
     * receives both the session and the settings locals as well as the publisher.
     */
    fun createExpirationRepository(
        sessionLocal: SessionLocal,
        appSettingsLocal: AppSettingsLocal,
        expirationLocal: ExpirationLocal,
        expirationRemote: ExpirationRemoteSource,
        eventObservable: EventPublisher
    ): ExpirationProvider {
        return ExpirationInteractor(
            sessionLocal = sessionLocal,
            appSettingsLocal = appSettingsLocal,
            expirationLocal = expirationLocal,
            expirationRemote = expirationRemote,
            eventObservable = eventObservable
        )
    }

    /**
     * Needs only the Context; no session or settings are passed in.
     */
    fun createDeviceRepository(context: Context): DeviceRepository {
        return DeviceRepositoryImpl(context = context)
    }

    fun createGeoFenceRepository(
        session: SessionLocal,
        eventObservable: EventPublisher,
        geoFenceRemote: GeoFenceRemoteSource,
        geoFenceLocal: GeoFenceService
    ): GeoFenceRepository {
        // Each parameter maps one to one onto a constructor argument of the same name.
        return GeoFenceRepositoryImpl(
            session = session,
            eventObservable = eventObservable,
            geoFenceRemote = geoFenceRemote,
            geoFenceLocal = geoFenceLocal
        )
    }

    /**
     * ch is passed on as gisLocal and gap as gisRemote.
     */
    fun createGisChannelRepository(
        ch: AddressLocalSource,
        gap: GisRemoteSource,
        session: SessionLocal,
        eventObservable: EventPublisher
    ): AddressResolver {
        return GisDataRepository(
            gisLocal = ch,
            gisRemote = gap,
            session = session,
            eventObservable = eventObservable
        )
    }

    /**
     * Combines the events and history remotes with the unit store. The session parameter becomes
     * sessionLocal in the loader.
     */
    fun createHistoryRepository(
        eventsRemote: EventsRemote,
        historyRemote: HistoryRemote,
        itemLocal: UnitStore,
        session: SessionLocal,
        appSettingsLocal: AppSettingsLocal
    ): HistoryRepository {
        return UnitHistoryLoader(
            eventsRemote = eventsRemote,
            historyRemote = historyRemote,
            itemLocal = itemLocal,
            sessionLocal = session,
            appSettingsLocal = appSettingsLocal
        )
    }

    /**
     * Passes sessionLocal to the implementation under the name session, which is the reverse of
     * the renaming in createHistoryRepository.
     */
    fun createItemRepository(
        itemLocal: UnitStore,
        itemRemote: RemoteApi,
        sessionLocal: SessionLocal,
        eventObservable: EventPublisher
    ): UnitRepository {
        return ItemRepositoryImpl(
            itemRemote = itemRemote,
            itemLocal = itemLocal,
            session = sessionLocal,
            eventObservable = eventObservable
        )
    }

    /**
     * Needs a SyncWorker and an AnalyticsTracker, so createSyncWorker and
     * createAnalyticsRepository must be called before this. createSyncWorker returns a new worker
     * on every call, so the caller decides whether this repository shares its worker with anything
     * else.
     */
    fun createSyncRepository(
        worker: SyncWorker,
        sessionLocal: SessionLocal,
        userMessagesLocal: UserMessagesLocal,
        sessionRemote: SessionRemote,
        appSettingsLocal: AppSettingsLocal,
        itemLocal: UnitStore,
        itemRemote: RemoteApi,
        batchRemote: BatchRemote,
        eventObservable: EventPublisher,
        geoFenceLocal: GeoFenceService,
        geoFenceRemote: GeoFenceRemoteSource,
        notificationLocal: NotificationLocalStore,
        analyticsRepository:  AnalyticsTracker
    ): GroupSelectionStore {
        // All thirteen parameters pass through by name, each under its own name.
        return SyncRepositoryImpl(
            worker = worker,
            sessionLocal = sessionLocal,
            userMessagesLocal = userMessagesLocal,
            sessionRemote = sessionRemote,
            appSettingsLocal = appSettingsLocal,
            itemLocal = itemLocal,
            itemRemote = itemRemote,
            batchRemote = batchRemote,
            eventObservable = eventObservable,
            geoFenceLocal = geoFenceLocal,
            geoFenceRemote = geoFenceRemote,
            notificationLocal = notificationLocal,
            analyticsRepository = analyticsRepository
        )
    }

    fun createLocationRepository(
        locationProvider: LocationProvider,
        eventObservable: EventPublisher
    ): LocationTracker {
        // The arguments are passed by position, so the provider must stay the first constructor
        // parameter and the publisher the second.
        return LocationRepositoryImpl(locationProvider, eventObservable)
    }

    /**
     * Returns a ListState built from the migration source and the notification store. No session
     * is involved.
     */
    fun createMigrationRepository(
        migrationLocal: MigrationLocalSource,
        notificationLocal: NotificationLocalStore
    ): ListState {
        return MigrationNotificationRepository(
            migrationLocal = migrationLocal,
            notificationLocal = notificationLocal
        )
    }

    /**
     * remote is passed on as notificationRemote and session as sessionLocal.
     */
    fun createNotificationRepository(
        remote: NotificationRemoteStore,
        itemRemote: RemoteApi,
        session: SessionLocal,
        appSettingsLocal: AppSettingsLocal,
        notificationLocal: NotificationLocalStore,
        eventObservable: EventPublisher
    ): NotificationRepository {
        return NotificationRepositoryImpl(
            notificationRemote = remote,
            itemRemote = itemRemote,
            sessionLocal = session,
            appSettingsLocal = appSettingsLocal,
            notificationLocal = notificationLocal,
            eventObservable = eventObservable
        )
    }

    /**
     * Takes no arguments and keeps no reference to what it builds, so each call yields a separate
     * SyncWorker. Call it once and pass that worker on if a single shared worker is wanted.
     */
    fun createSyncWorker(): SyncWorker {
        return SyncWorker()
    }

    fun createReportsRepository(
        remote: ReportsRemote,
        local: ReportsLocal,
        session: SessionLocal,
        geoFenceRemote: GeoFenceRemoteSource,
        batchRemote: BatchRemote,
        itemRemote: RemoteApi,
        observable: EventPublisher
    ): ReportRepository {
        // The EventPublisher arrives as observable and keeps that name in the implementation.
        return ReportsRepositoryImpl(
            remote = remote,
            local = local,
            session = session,
            observable = observable
        )
    }

    /**
     * Despite the name, this returns a VideoStreamSettingsStore backed by BatchingRepositoryImpl.
     * Like the session factory, it builds its own HTTP client from the Context.
     */
    fun createBatchingRepository(
        context: Context,
        sessionLocal: SessionLocal,
        appSettingsLocal: AppSettingsLocal,
        observable: EventPublisher,
        batchRemote: BatchRemote
    ): VideoStreamSettingsStore {
        // observable is passed on as eventObservable.
        return BatchingRepositoryImpl(
            context = context,
            sessionLocal = sessionLocal,
            appSettingsLocal = appSettingsLocal,
            batchRemote = batchRemote,
            eventObservable = observable,
            httpClient = ClientFactory(context, true, false, true).createClient()
        )
    }

    /**
     * Gets the GIS remote source as well as the track remote and local storage. The session
     * parameter goes in as sessionLocal.
     */
    fun createTracksRepository(
        tracksRemote: TrackApi,
        tracksLocal: TrackPointStorage,
        gisRemote: GisRemoteSource,
        session: SessionLocal
    ): TrackRepository {
        return TracksRepository(
            tracksRemote = tracksRemote,
            tracksLocal = tracksLocal,
            gisRemote = gisRemote,
            sessionLocal = session
        )
    }

    fun createUserMessagesRepository(
        userMessagesLocal: UserMessagesLocal,
        eventObservable: EventPublisher
    ): UserMessageRepository {
        // Only the local store and the publisher are needed.
        return UserMessagesRepositoryImpl(
            userMessagesLocal = userMessagesLocal,
            eventObservable = eventObservable
        )
    }

    /**
     * The result is typed NotificationSender, although it is built by UserRepositoryImpl from the
     * session and the user remote.
     */
    fun createUserRepository(
        sessionLocal: SessionLocal,
        userRemote: UserRemote
    ): NotificationSender {
        return UserRepositoryImpl(
            sessionLocal = sessionLocal,
            userRemote = userRemote
        )
    }
    /**
     * Builds the VideoRepository from the video remote and the session alone.
     */
    fun createVideoRepository(
        videoRemote: VideoRemote,
        sessionLocal: SessionLocal
    ): VideoRepository {
        // The arguments are passed by position, so they rely on the constructor's parameter order.
        return VideoRepositoryImpl(videoRemote, sessionLocal)
    }

    /**
     * The result is typed as KeyProvider, and the local store is its only dependency.
     */
    fun createWhatsNewRepository(
        whatsNewLocal: WhatsNewLocal
    ): KeyProvider {
        return WhatsNewRepositoryImpl(local = whatsNewLocal)
    }
}
