package app.di

import android.app.Application
import android.content.Context
import app.di2.AppModule
import app.di2.ComponentProvidersModule
import app.di2.EventModule
import app.di2.RepositoryModule
import app.event.EventPublisher
import app.event.EventSubscriber
import app.local.LocalComponent
import app.session.SessionLocal
import app.session.UpdateSessionItems
import app.settings.AppSettingsLocal
import app.remote.RemoteHttpClient
import app.remote2.RemoteApi
import app.remote2.RemoteApiImpl
import app.usecase.ListenEvents
import app.usermessages.UserMessagesRepositoryImpl
import app.whatsnew.WhatsNewRepositoryImpl
import bravaro.remote.session.SessionApiImpl
import okhttp3.OkHttpClient
import initializers.AnalyticsInitializer
import initializers.AppConfigInitializer
import initializers.CompositeInitializer
import initializers.FeatureInitializer
import interactor.GeoFencesTabStore
import location.LocationTracker

/**
 * The app's component: joins the modules (AppModule, ComponentProvidersModule, RepositoryModule,
 * EventModule) and keeps one instance of each store and repository, built on first use. There is
 * one event manager, so publishers and subscribers meet. Activity components (ActivityGraph) and
 * the view and push-service injectors take their shared objects from here.
 */
class AppGraph(app: Application) : SubComponentProvider {

    /**
     * Each module is built eagerly when the graph is constructed, but it only holds factory
     * methods; the objects it makes are created later, on first read of the lazy properties below.
     */
    private val appModule = AppModule(app)
    private val providers = ComponentProvidersModule()
    private val repositories = RepositoryModule()
    private val events = EventModule()

    /**
     * This is a getter, not a stored value, so each read calls provideApplication again.
     */
    val application: Application get() = appModule.provideApplication()
    /**
     * Also a getter, so each read goes back to appModule. LocalComponent and the repositories that
     * need a Context read it once, when they are first built.
     */
    val context: Context get() = appModule.provideContext()

    /**
     * The only lazily built event manager. Every publisher and subscriber below is made over this
     * same instance, which is what lets events from one reach the other.
     */
    private val eventManager by lazy { events.createEventFactory() }
    /**
     * Each read builds a new event source over the shared eventManager. So every repository passed
     * publisher gets its own source object, but all of them feed the same manager.
     */
    val publisher: EventPublisher get() = events.createEventSource(eventManager)
    /**
     * Also made fresh on each read, wrapping the same eventManager as publisher.
     */
    val subscriber: EventSubscriber get() = events.createEventSubscriber(eventManager)

    /**
     * Built on first use. Reading any device store below forces it, and through it a read of
     * context.
     */
    private val local by lazy { LocalComponent(context) }
    /**
     * Shared by every remote store below, so all of them come from one remote component.
     */
    private val remote by lazy { providers.provideRemoteComponent() }

    // Stores on the device
    val sessionLocal: SessionLocal by lazy { local.sessionLocal() }
    val appSettingsLocal: AppSettingsLocal by lazy { local.appSettingsLocal() }
    val reportsLocal by lazy { providers.provideLocalStoreU(local) }
    private val whatsNewLocal by lazy { local.whatsNewLocal() }
    private val addressLocal by lazy { providers.provideLocalStoreA(local) }
    private val commandStore by lazy { providers.provideCommandStore(local) }
    private val expirationLocal by lazy { local.expirationLocal() }
    val geoFenceLocal by lazy { providers.provideGeoFenceService(local) }
    val unitStore by lazy { providers.provideUnitStore(local) }
    private val locationProvider by lazy { providers.provideLocationProvider(local) }
    private val migrationLocal by lazy { providers.provideLocalStoreR(local) }
    private val notificationLocal by lazy { providers.provideLocalStoreS(local) }
    private val trackPointStorage by lazy { providers.provideLocalStoreY(local) }
    private val userMessagesLocal by lazy { local.userMessagesLocal() }

    // The server's services
    private val userRemote by lazy { providers.provideRemoteStoreA(remote) }
    private val videoRemote by lazy { providers.provideRemoteStoreB(remote) }
    val batchRemote by lazy { providers.provideRemoteStoreE(remote) }
    private val commandRemote by lazy { providers.provideCommandRemote(remote) }
    private val eventsRemote by lazy { providers.provideEventsRemote(remote) }
    private val expirationRemote by lazy { providers.provideExpirationRemoteSource(remote) }
    val geoFenceRemote by lazy { providers.provideGeoFenceRemoteSource(remote) }
    private val gisRemote by lazy { providers.provideGisRemoteSource(remote) }
    private val historyRemote by lazy { providers.provideHistoryRemote(remote) }
    private val unitsRemote by lazy { providers.provideRemoteStoreP(remote) }
    private val notificationRemote by lazy { providers.provideRemoteStoreT(remote) }
    private val reportsRemote by lazy { providers.provideRemoteStoreV(remote) }
    private val sessionRemote by lazy { providers.provideRemoteStoreX(remote) }
    private val trackApi by lazy { providers.provideRemoteStoreZ(remote) }
    /**
     * One RemoteHttpClient, made from two separately created OkHttpClient instances. sessionApi
     * and itemRemote both wrap this same object, so the first access to either one builds it.
     */
    val httpClient by lazy { RemoteHttpClient(OkHttpClient(), OkHttpClient()) }
    val sessionApi by lazy { SessionApiImpl(httpClient) }
    /**
     * Each ListenEvents returned by listenEvents() gets this one shared RemoteApiImpl.
     */
    val itemRemote: RemoteApi by lazy { RemoteApiImpl(httpClient) }

    // Repositories
    val analyticsTracker by lazy { repositories.createAnalyticsRepository(context, sessionLocal, appSettingsLocal) }
    /**
     * Reading this first builds everything it depends on: the session, unit, settings, address,
     * geofence and report stores, the session, units and geofence remotes, and a new publisher
     * source.
     */
    val appPreferences by lazy {
        repositories.createSessionRepository(
            sessionLocal, sessionRemote, unitsRemote, unitStore, appSettingsLocal, addressLocal,
            geoFenceLocal, reportsLocal, publisher, geoFenceRemote, context
        )
    }
    /**
     * Built from the command remote and command store, which nothing else in this graph uses.
     */
    val trackDataSource by lazy { repositories.createRemoteSessionRepository(commandRemote, commandStore, sessionLocal) }
    val expirationProvider by lazy {
        repositories.createExpirationRepository(sessionLocal, appSettingsLocal, expirationLocal, expirationRemote, publisher)
    }
    /**
     * geoFenceRemote and geoFenceLocal are the same instances that appPreferences receives.
     * Whichever is read first creates them.
     */
    val geoFenceRepository by lazy { repositories.createGeoFenceRepository(sessionLocal, publisher, geoFenceRemote, geoFenceLocal) }
    val addressResolver by lazy { repositories.createGisChannelRepository(addressLocal, gisRemote, sessionLocal, publisher) }
    /**
     * Shares unitStore and unitsRemote with appPreferences, updateSessionItems and unitsRemoteApi.
     * A change to the units through one is seen by the others.
     */
    val unitRepository by lazy { repositories.createItemRepository(unitStore, unitsRemote, sessionLocal, publisher) }
    val notificationRepository by lazy {
        repositories.createNotificationRepository(notificationRemote, unitsRemote, sessionLocal, appSettingsLocal, notificationLocal, publisher)
    }
    /**
     * Receives batchRemote, the same instance used by videoStreamSettingsStore and
     * updateMonitoringUnits.
     */
    val reportRepository by lazy {
        repositories.createReportsRepository(reportsRemote, reportsLocal, sessionLocal, geoFenceRemote, batchRemote, unitsRemote, publisher)
    }
    val videoRepository by lazy { repositories.createVideoRepository(videoRemote, sessionLocal) }
    val trackRepository by lazy { repositories.createTracksRepository(trackApi, trackPointStorage, gisRemote, sessionLocal) }
    /**
     * Built directly rather than through RepositoryModule, with its own publisher source.
     */
    val userMessageRepository by lazy { UserMessagesRepositoryImpl(userMessagesLocal, publisher) }
    /**
     * Also built directly, over the what's-new store.
     */
    val keyProvider by lazy { WhatsNewRepositoryImpl(whatsNewLocal) }
    val historyRepository by lazy {
        repositories.createHistoryRepository(eventsRemote, historyRemote, unitStore, sessionLocal, appSettingsLocal)
    }
    /**
     * Made by createBatchingRepository, with batchRemote and a publisher source.
     */
    val videoStreamSettingsStore by lazy {
        repositories.createBatchingRepository(context, sessionLocal, appSettingsLocal, publisher, batchRemote)
    }

    /** The device's location, one tracker for the app. */
    val locationTracker by lazy { LocationTracker(context, publisher) }

    /** The geofence screen's chosen tab, shared by the use cases that read and set it. */
    val geoFencesTabStore by lazy { GeoFencesTabStore() }

    /** The component of the activity built last: views inside it take their presenters from there. */
    var activityGraph: ActivityGraph? = null

    /** A new instance for each user: it keeps its own noCache choice. */
    fun listenEvents() = ListenEvents(itemRemote, sessionLocal, publisher)

    /**
     * Each call returns a new builder holding this graph, so every activity component reads the
     * same shared instances from here.
     */
    override fun activityComponentBuilder(): AppComponent.Builder = ActivityGraph.Builder(this)

    override fun viewComponentBuilder(): StreamingViewInjector.Factory =
        object : StreamingViewInjector.Factory {
            // this@AppGraph is needed here: a plain this would mean the anonymous factory object.
            // Each build() call makes a new ViewGraph.
            override fun build(): StreamingViewInjector = ViewGraph(this@AppGraph)
        }

    override fun pushServiceInjectorFactory(): PushServiceInjector.Factory =
        object : PushServiceInjector.Factory {
            // Each create() call makes a new PushGraph over this graph.
            override fun create(): PushServiceInjector = PushGraph(this@AppGraph)
        }

    /**
     * Each call makes a new CompositeInitializer holding three new initializer instances. Reading
     * analyticsTracker here builds the analytics repository on first call, and with it
     * sessionLocal, appSettingsLocal and LocalComponent.
     */
    override fun initializer(): CompositeInitializer = CompositeInitializer(
        setOf(AppConfigInitializer(), FeatureInitializer(), AnalyticsInitializer(analyticsTracker))
    )

    /** The monitoring lists' reload of the session's units, groups and states (UpdateSessionItems). */
    fun updateSessionItems() = UpdateSessionItems(appPreferences, sessionLocal, unitsRemote, unitStore)

    /** The monitoring list's swipe: the units kept, here and on the server (UpdateMonitoringUnits). */
    fun updateMonitoringUnits() = app.usecase.UpdateMonitoringUnits(sessionLocal, batchRemote)

    /** The units' remote calls (work list, unit properties). */
    val unitsRemoteApi: app.units2.RemoteApi get() = unitsRemote
}
