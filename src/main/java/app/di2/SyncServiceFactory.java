package app.di2;

import app.tracks.TrackApi;
import app.tracks.TrackPointStorage;
import app.gis.GisRemoteSource;
import app.session.SessionLocal;
import app.data.TrackRepository;

/**
 * Supplies a TrackRepository. firstProvider, secondProvider and thirdProvider give TrackApi,
 * TrackPointStorage and GisRemoteSource, in that order.
 */
public final class SyncServiceFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<TrackApi> firstProvider;

  private final lt.a_2<TrackPointStorage> secondProvider;

  private final lt.a_2<GisRemoteSource> thirdProvider;

  private final lt.a_2<SessionLocal> preferencesProvider;

  public SyncServiceFactory(RepositoryModule module,
      lt.a_2<TrackApi> firstProvider,
      lt.a_2<TrackPointStorage> secondProvider,
      lt.a_2<GisRemoteSource> thirdProvider,
      lt.a_2<SessionLocal> preferencesProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static SyncServiceFactory create(RepositoryModule module,
      lt.a_2<TrackApi> firstProvider,
      lt.a_2<TrackPointStorage> secondProvider,
      lt.a_2<GisRemoteSource> thirdProvider,
      lt.a_2<SessionLocal> preferencesProvider) {
    return new SyncServiceFactory(module, firstProvider, secondProvider, thirdProvider, preferencesProvider);
  }

  /**
   * Arguments go to createTracksRepository in the order received. The four types differ, so a swap
   * does not compile.
   */
  public static TrackRepository provideSyncService(RepositoryModule module, TrackApi trackApi,
      TrackPointStorage trackPointStorage, GisRemoteSource gisRemoteSource,
      SessionLocal sessionLocal) {
    return zs.b_2.d(module.createTracksRepository(trackApi, trackPointStorage, gisRemoteSource, sessionLocal));
  }

  /**
   * Providers run left to right. A throw from one skips the rest and builds nothing.
   */
  @Override
  public TrackRepository get() {
    return provideSyncService(module, firstProvider.get(), secondProvider.get(), thirdProvider.get(), preferencesProvider.get());
  }
}
