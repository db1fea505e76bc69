/*
 * Dagger module that turns two factories into injectable data sources. Remote sources come from
 * RepositoryProvider methods and local ones from LocalComponent methods. LocalComponent is built
 * from a Context bound elsewhere in the graph, and RepositoryProvider by its no-argument
 * constructor, so this module needs only a Context binding to resolve. No provider carries a scope
 * annotation, so Dagger calls each one again for every dependency request and builds a fresh
 * factory each time a store is injected.
 */
package app.di2

import android.content.Context
import app.batch.BatchRemote
import app.command2.CommandRemote
import app.command2.CommandStore
import app.local.LocalComponent
import app.events.EventsRemote
import app.geofence.GeoFenceRemoteSource
import app.geofence.GeoFenceService
import app.gis.AddressLocalSource
import app.gis.GisRemoteSource
import app.history.HistoryRemote
import app.location.LocationProvider
import app.migration.MigrationLocalSource
import app.network.RepositoryProvider
import app.reports.ReportsLocal
import app.reports.ReportsRemote
import app.session.SessionLocal
import app.session.SessionRemote
import app.settings.AppSettingsLocal
import app.tracks.TrackApi
import app.tracks.TrackPointStorage
import app.units2.UnitStore
import app.units2.RemoteApi
import app.user.UserRemote
import app.usermessages.UserMessagesLocal
import app.video.VideoRemote
import app.whatsnew.WhatsNewLocal
import dagger.Module
import dagger.Provides
import expiration.ExpirationLocal
import expiration.ExpirationRemoteSource
import notification2.NotificationLocalStore
import notification2.NotificationRemoteStore

@Module
class ComponentProvidersModule {

    /**
     * Each remote binding's type is fixed by its declared return type; the RepositoryProvider
     * method it calls must return a compatible type, or Dagger's generated code will not compile.
     */
    @Provides
    fun provideRemoteStoreA(rc: RepositoryProvider): UserRemote = rc.providePaymentRepository()
    @Provides
    fun provideRemoteStoreB(rc: RepositoryProvider): VideoRemote = rc.provideShippingRepository()
    /**
     * Each local binding takes the LocalComponent from provideLocalComponent and returns one of
     * its accessors.
     */
    @Provides
    fun provideLocalStoreC(lc: LocalComponent): WhatsNewLocal = lc.whatsNewLocal()
    @Provides
    fun provideAppSettingsLocal(lc: LocalComponent): AppSettingsLocal = lc.appSettingsLocal()
    @Provides
    fun provideLocalStoreA(lc: LocalComponent): AddressLocalSource = lc.addressLocalSource()
    @Provides
    fun provideRemoteStoreE(rc: RepositoryProvider): BatchRemote = rc.provideAccountRepository()
    @Provides
    fun provideCommandStore(lc: LocalComponent): CommandStore = lc.commandStore()
    @Provides
    fun provideCommandRemote(rc: RepositoryProvider): CommandRemote = rc.provideBookRepository()
    @Provides
    fun provideEventsRemote(rc: RepositoryProvider): EventsRemote = rc.provideCartRepository()
    @Provides
    fun provideExpirationLocal(lc: LocalComponent): ExpirationLocal = lc.expirationLocal()
    @Provides
    fun provideExpirationRemoteSource(rc: RepositoryProvider): ExpirationRemoteSource = rc.provideCatalogRepository()
    @Provides
    fun provideGeoFenceRemoteSource(rc: RepositoryProvider): GeoFenceRemoteSource = rc.provideOrderRepository()
    @Provides
    fun provideGeoFenceService(lc: LocalComponent): GeoFenceService = lc.geoFenceService()
    @Provides
    fun provideGisRemoteSource(rc: RepositoryProvider): GisRemoteSource = rc.provideProfileRepository()
    @Provides
    fun provideHistoryRemote(rc: RepositoryProvider): HistoryRemote = rc.provideSearchRepository()
    @Provides
    fun provideUnitStore(lc: LocalComponent): UnitStore = lc.unitStore()
    @Provides
    fun provideRemoteStoreP(rc: RepositoryProvider): RemoteApi = rc.provideStoreRepository()
    /**
     * Wraps the injected Context; with no scope, every store that needs a LocalComponent gets a
     * new one built here.
     */
    @Provides
    fun provideLocalComponent(context: Context): LocalComponent = LocalComponent(context)
    @Provides
    fun provideLocationProvider(lc: LocalComponent): LocationProvider = lc.locationProvider()
    @Provides
    fun provideLocalStoreR(lc: LocalComponent): MigrationLocalSource = lc.migrationLocalSource()
    @Provides
    fun provideLocalStoreS(lc: LocalComponent): NotificationLocalStore = lc.notificationLocalStore()
    @Provides
    fun provideRemoteStoreT(rc: RepositoryProvider): NotificationRemoteStore = rc.provideTrackingRepository()
    /**
     * Every remote binding above depends on this provider, so removing it leaves them unresolved
     * unless another module binds RepositoryProvider.
     */
    @Provides
    fun provideRemoteComponent(): RepositoryProvider = RepositoryProvider()
    @Provides
    fun provideLocalStoreU(lc: LocalComponent): ReportsLocal = lc.reportsLocal()
    @Provides
    fun provideRemoteStoreV(rc: RepositoryProvider): ReportsRemote = rc.provideWishlistRepository()
    @Provides
    fun provideLocalStoreW(lc: LocalComponent): SessionLocal = lc.sessionLocal()
    @Provides
    fun provideRemoteStoreX(rc: RepositoryProvider): SessionRemote = rc.provideReviewRepository()
    @Provides
    fun provideLocalStoreY(lc: LocalComponent): TrackPointStorage = lc.trackPointStorage()
    @Provides
    fun provideRemoteStoreZ(rc: RepositoryProvider): TrackApi = rc.provideNotificationRepository()
    @Provides
    fun provideLocalStoreV2(lc: LocalComponent): UserMessagesLocal = lc.userMessagesLocal()
}
