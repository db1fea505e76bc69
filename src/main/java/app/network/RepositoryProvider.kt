/*
 * Assembles repositories from the remote APIs that one NetworkModule creates and passes the
 * ServerSettings object to each of them. Since the NetworkModule is built once per
 * RepositoryProvider, every repository it returns shares the same OkHttp clients and
 * RemoteHttpClient. Each provide call still constructs fresh API wrappers and a fresh repository.
 * Several repositories combine more than one remote API, and the batch API from
 * providePrimaryRepository appears in nine of the fourteen.
 */
package app.network

import app.command2.CommandRemote
import app.geofence.GeoFenceRemoteSource
import app.geofence2.GeoFenceRepository
import app.gis.GisRemoteSource
import app.history.HistoryRemote
import app.notification.NotificationRepositoryImpl
import app.tracks.TrackApi
import app.tracks2.BravaroTracksRepository
import app.unit.remote.UnitRemoteRepository
import app.units.UnitMonitoringRepository
import app.units2.RemoteApi
import command.CommandRepository
import events.EventsRepository
import app.events.EventsRemote
import expiration.ExpirationRepository
import expiration.ExpirationRemoteSource
import gis.GisRepository
import history.HistoryRepository
import app.batch.BatchRemote
import notification2.NotificationRemoteStore
import reports.ReportsRepository
import app.reports.ReportsRemote
import session.SessionRepository
import app.session.SessionRemote
import app.config.ServerSettings
import user.UserRepository
import app.user.UserRemote
import video.VideoRepository
import app.video.VideoRemote

class RepositoryProvider {

    /**
     * Created eagerly along with the provider, which builds both OkHttp clients at that moment;
     * two RepositoryProviders therefore mean two independent HTTP stacks.
     */
    private val networkModule: NetworkModule = NetworkModule()
    /**
     * ServerSettings is used as a value, so it is a Kotlin object, and its single instance is
     * passed to every repository below.
     */
    private val schedulers: ServerSettings = ServerSettings

    /**
     * Combines the batch, remote, events and geofence APIs into one repository; each call builds
     * new wrappers for all four.
     */
    fun provideAccountRepository(): BatchRemote {
        return UnitMonitoringRepository(
            networkModule.providePrimaryRepository(),
            schedulers,
            networkModule.provideSeptenaryRepository(),
            networkModule.provideTertiaryRepository(),
            networkModule.provideQuinaryRepository()
        )
    }

    fun provideBookRepository(): CommandRemote {
        return CommandRepository(networkModule.provideSecondaryRepository(), schedulers, networkModule.providePrimaryRepository())
    }

    fun provideCartRepository(): EventsRemote {
        return EventsRepository(networkModule.provideTertiaryRepository(), networkModule.providePrimaryRepository(), schedulers)
    }

    fun provideCatalogRepository(): ExpirationRemoteSource {
        return ExpirationRepository(networkModule.provideQuaternaryRepository(), schedulers)
    }

    /**
     * Needs five collaborators: the geofence, report, remote and batch APIs plus the settings, all
     * drawn from the shared NetworkModule.
     */
    fun provideOrderRepository(): GeoFenceRemoteSource {
        return GeoFenceRepository(networkModule.provideQuinaryRepository(), networkModule.provideDenaryRepository(),
                networkModule.provideSeptenaryRepository(), networkModule.providePrimaryRepository(),
                schedulers)
    }

    fun provideProfileRepository(): GisRemoteSource {
        return GisRepository(networkModule.provideSenaryRepository(), schedulers)
    }

    fun provideSearchRepository(): HistoryRemote {
        return HistoryRepository(networkModule.providePrimaryRepository(), networkModule.provideTertiaryRepository(), schedulers)
    }

    /**
     * Built from the same remote, events and batch APIs as provideAccountRepository, but as
     * separate instances.
     */
    fun provideStoreRepository(): RemoteApi {
        return UnitRemoteRepository(
            networkModule.provideSeptenaryRepository(),
            networkModule.provideTertiaryRepository(), networkModule.providePrimaryRepository(),
            schedulers
        )
    }

    fun provideTrackingRepository(): NotificationRemoteStore {
        return NotificationRepositoryImpl(networkModule.provideOctonaryRepository(),
                networkModule.providePrimaryRepository(), schedulers)
    }

    fun provideWishlistRepository(): ReportsRemote {
        return ReportsRepository(networkModule.provideDenaryRepository(), schedulers)
    }

    fun provideReviewRepository(): SessionRemote {
        return SessionRepository(networkModule.provideUndenaryRepository(),
                networkModule.providePrimaryRepository(), schedulers)
    }

    fun provideNotificationRepository(): TrackApi {
        // Tracks need the batch, events and Bravaro remote APIs together, all built from the same
        // NetworkModule.
        return BravaroTracksRepository(networkModule.providePrimaryRepository(), networkModule.provideTertiaryRepository(),
                networkModule.provideNonaryRepository(), schedulers)
    }

    fun providePaymentRepository(): UserRemote {
        return UserRepository(networkModule.provideDuodenaryRepository(), schedulers)
    }

    fun provideShippingRepository(): VideoRemote {
        return VideoRepository(networkModule.provideTredenaryRepository(), schedulers)
    }
}
