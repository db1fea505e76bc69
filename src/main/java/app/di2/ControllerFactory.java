/*
 * Provides AppPreferences by gathering eleven dependencies and passing them to
 * RepositoryModule.createSessionRepository. These cover session, units, settings, addresses,
 * geofences, reports and events, plus an Android Context. Each provider field matches one
 * parameter of provideController, and get forwards the resolved values in that same order. Apart
 * from the module and providers, nothing is stored, so every get resolves all eleven providers and
 * invokes the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import android.content.Context;
import app.data.AppPreferences;
import app.units2.UnitStore;
import app.units2.RemoteApi;
import app.settings.AppSettingsLocal;
import app.geofence.GeoFenceRemoteSource;
import app.geofence.GeoFenceService;
import app.event.EventPublisher;
import app.gis.AddressLocalSource;
import app.reports.ReportsLocal;
import app.session.SessionLocal;
import app.session.SessionRemote;

public final class ControllerFactory implements Factory<AppPreferences> {
  private final RepositoryModule module;

  /**
   * The ordinal field names follow each value's position in the createSessionRepository call.
   * first is SessionLocal, tenth is GeoFenceRemoteSource, and the Context comes after them.
   */
  private final Provider<SessionLocal> firstProvider;

  private final Provider<SessionRemote> secondProvider;

  /**
   * Supplies the RemoteApi, which is the third argument to the module.
   */
  private final Provider<RemoteApi> thirdProvider;

  private final Provider<UnitStore> fourthProvider;

  private final Provider<AppSettingsLocal> fifthProvider;

  private final Provider<AddressLocalSource> sixthProvider;

  /**
   * Supplies the GeoFenceService, the seventh argument. The GeoFenceRemoteSource is a separate
   * dependency held in the tenth field.
   */
  private final Provider<GeoFenceService> seventhProvider;

  private final Provider<ReportsLocal> eighthProvider;

  private final Provider<EventPublisher> ninthProvider;

  private final Provider<GeoFenceRemoteSource> tenthProvider;

  /**
   * The Context is the only dependency without an ordinal name; it is passed after the tenth
   * value.
   */
  private final Provider<Context> contextProvider;

  public ControllerFactory(RepositoryModule module,
      Provider<SessionLocal> firstProvider,
      Provider<SessionRemote> secondProvider,
      Provider<RemoteApi> thirdProvider,
      Provider<UnitStore> fourthProvider,
      Provider<AppSettingsLocal> fifthProvider,
      Provider<AddressLocalSource> sixthProvider,
      Provider<GeoFenceService> seventhProvider,
      Provider<ReportsLocal> eighthProvider,
      Provider<EventPublisher> ninthProvider,
      Provider<GeoFenceRemoteSource> tenthProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
    this.fourthProvider = fourthProvider;
    this.fifthProvider = fifthProvider;
    this.sixthProvider = sixthProvider;
    this.seventhProvider = seventhProvider;
    this.eighthProvider = eighthProvider;
    this.ninthProvider = ninthProvider;
    this.tenthProvider = tenthProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Static creation entry point that passes its arguments to the constructor in the same order.
   */
  public static ControllerFactory create(RepositoryModule module,
      Provider<SessionLocal> firstProvider,
      Provider<SessionRemote> secondProvider,
      Provider<RemoteApi> thirdProvider,
      Provider<UnitStore> fourthProvider,
      Provider<AppSettingsLocal> fifthProvider,
      Provider<AddressLocalSource> sixthProvider,
      Provider<GeoFenceService> seventhProvider,
      Provider<ReportsLocal> eighthProvider,
      Provider<EventPublisher> ninthProvider,
      Provider<GeoFenceRemoteSource> tenthProvider,
      Provider<Context> contextProvider) {
    return new ControllerFactory(module, firstProvider, secondProvider, thirdProvider, fourthProvider, fifthProvider, sixthProvider, seventhProvider, eighthProvider, ninthProvider, tenthProvider, contextProvider);
  }

  /**
   * Static form that takes values already resolved, so the module call can be made without this
   * factory's providers.
   */
  public static AppPreferences provideController(RepositoryModule module,
      SessionLocal sessionLocal, SessionRemote sessionRemote, RemoteApi bravaroApi,
      UnitStore unitStore, AppSettingsLocal appSettingsLocal, AddressLocalSource addressLocalSource,
      GeoFenceService geoFenceService, ReportsLocal reportsLocal, EventPublisher eventPublisher,
      GeoFenceRemoteSource geoFenceRemoteSource, Context context) {
    // A null from createSessionRepository becomes a NullPointerException at this point instead of
    // failing later in a consumer.
    return Preconditions.checkNotNullFromProvides(module.createSessionRepository(sessionLocal, sessionRemote, bravaroApi, unitStore, appSettingsLocal, addressLocalSource, geoFenceService, reportsLocal, eventPublisher, geoFenceRemoteSource, context));
  }

  @Override
  public AppPreferences get() {
    // Arguments are evaluated left to right, so SessionLocal is resolved first and Context last.
    // If any provider throws, the remaining providers are skipped and the module is not called.
    return provideController(module, firstProvider.get(), secondProvider.get(), thirdProvider.get(), fourthProvider.get(), fifthProvider.get(), sixthProvider.get(), seventhProvider.get(), eighthProvider.get(), ninthProvider.get(), tenthProvider.get(), contextProvider.get());
  }
}
