package app.di2;

import android.content.Context;
import app.data.AppPreferences;
import app.units2.UnitStore;
import app.units2.BravaroApi;
import app.settings.AppSettingsLocal;
import app.geofence.GeoFenceRemoteSource;
import app.geofence.GeoFenceService;
import app.event.EventPublisher;
import app.gis.AddressLocalSource;
import app.reports.ReportsLocal;
import app.session.SessionLocal;
import app.session.SessionRemote;

/**
 * Supplies an AppPreferences through createSessionRepository, from eleven inputs. The numbered
 * fields follow parameter position: firstProvider is SessionLocal through tenthProvider
 * GeoFenceRemoteSource, then contextProvider.
 */
public final class ControllerFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<SessionLocal> firstProvider;

  private final lt.a_2<SessionRemote> secondProvider;

  private final lt.a_2<BravaroApi> thirdProvider;

  private final lt.a_2<UnitStore> fourthProvider;

  private final lt.a_2<AppSettingsLocal> fifthProvider;

  private final lt.a_2<AddressLocalSource> sixthProvider;

  private final lt.a_2<GeoFenceService> seventhProvider;

  private final lt.a_2<ReportsLocal> eighthProvider;

  private final lt.a_2<EventPublisher> ninthProvider;

  private final lt.a_2<GeoFenceRemoteSource> tenthProvider;

  private final lt.a_2<Context> contextProvider;

  /**
   * Stores all providers unchecked. A null one only fails when get calls it.
   */
  public ControllerFactory(RepositoryModule module,
      lt.a_2<SessionLocal> firstProvider,
      lt.a_2<SessionRemote> secondProvider,
      lt.a_2<BravaroApi> thirdProvider,
      lt.a_2<UnitStore> fourthProvider,
      lt.a_2<AppSettingsLocal> fifthProvider,
      lt.a_2<AddressLocalSource> sixthProvider,
      lt.a_2<GeoFenceService> seventhProvider,
      lt.a_2<ReportsLocal> eighthProvider,
      lt.a_2<EventPublisher> ninthProvider,
      lt.a_2<GeoFenceRemoteSource> tenthProvider,
      lt.a_2<Context> contextProvider) {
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

  public static ControllerFactory create(RepositoryModule module,
      lt.a_2<SessionLocal> firstProvider,
      lt.a_2<SessionRemote> secondProvider,
      lt.a_2<BravaroApi> thirdProvider,
      lt.a_2<UnitStore> fourthProvider,
      lt.a_2<AppSettingsLocal> fifthProvider,
      lt.a_2<AddressLocalSource> sixthProvider,
      lt.a_2<GeoFenceService> seventhProvider,
      lt.a_2<ReportsLocal> eighthProvider,
      lt.a_2<EventPublisher> ninthProvider,
      lt.a_2<GeoFenceRemoteSource> tenthProvider,
      lt.a_2<Context> contextProvider) {
    return new ControllerFactory(module, firstProvider, secondProvider, thirdProvider, fourthProvider, fifthProvider, sixthProvider, seventhProvider, eighthProvider, ninthProvider, tenthProvider, contextProvider);
  }

  /**
   * Argument order must match createSessionRepository. All eleven types differ, so a reorder fails
   * to compile rather than passing a wrong value.
   */
  public static AppPreferences provideController(RepositoryModule module,
      SessionLocal sessionLocal, SessionRemote sessionRemote, BravaroApi bravaroApi,
      UnitStore unitStore, AppSettingsLocal appSettingsLocal, AddressLocalSource addressLocalSource,
      GeoFenceService geoFenceService, ReportsLocal reportsLocal, EventPublisher eventPublisher,
      GeoFenceRemoteSource geoFenceRemoteSource, Context context) {
    return zs.b_2.d(module.createSessionRepository(sessionLocal, sessionRemote, bravaroApi, unitStore, appSettingsLocal, addressLocalSource, geoFenceService, reportsLocal, eventPublisher, geoFenceRemoteSource, context));
  }

  /**
   * Providers are asked left to right, firstProvider to contextProvider. If one throws, later
   * providers are never called and nothing is built.
   */
  @Override
  public AppPreferences get() {
    return provideController(module, firstProvider.get(), secondProvider.get(), thirdProvider.get(), fourthProvider.get(), fifthProvider.get(), sixthProvider.get(), seventhProvider.get(), eighthProvider.get(), ninthProvider.get(), tenthProvider.get(), contextProvider.get());
  }
}
