/*
 * Provides a TrackRepository by resolving a TrackApi, TrackPointStorage, GisRemoteSource and
 * SessionLocal and passing them to RepositoryModule.createTracksRepository. Only the module and
 * the four providers are stored, so every get resolves all four again and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.tracks.TrackApi;
import app.tracks.TrackPointStorage;
import app.gis.GisRemoteSource;
import app.session.SessionLocal;
import app.data.TrackRepository;

public final class SyncServiceFactory implements Factory<TrackRepository> {
  private final RepositoryModule module;

  /**
   * The ordinal names match argument positions: first is TrackApi, second is TrackPointStorage,
   * third is GisRemoteSource.
   */
  private final Provider<TrackApi> firstProvider;

  private final Provider<TrackPointStorage> secondProvider;

  private final Provider<GisRemoteSource> thirdProvider;

  /**
   * Holds the SessionLocal provider; its value is the last argument to the module.
   */
  private final Provider<SessionLocal> preferencesProvider;

  public SyncServiceFactory(RepositoryModule module,
      Provider<TrackApi> firstProvider,
      Provider<TrackPointStorage> secondProvider,
      Provider<GisRemoteSource> thirdProvider,
      Provider<SessionLocal> preferencesProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static SyncServiceFactory create(RepositoryModule module,
      Provider<TrackApi> firstProvider,
      Provider<TrackPointStorage> secondProvider,
      Provider<GisRemoteSource> thirdProvider,
      Provider<SessionLocal> preferencesProvider) {
    return new SyncServiceFactory(module, firstProvider, secondProvider, thirdProvider, preferencesProvider);
  }

  /**
   * Static form that takes resolved values in the order createTracksRepository expects.
   */
  public static TrackRepository provideSyncService(RepositoryModule module, TrackApi trackApi,
      TrackPointStorage trackPointStorage, GisRemoteSource gisRemoteSource,
      SessionLocal sessionLocal) {
    // A null from createTracksRepository becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createTracksRepository(trackApi, trackPointStorage, gisRemoteSource, sessionLocal));
  }

  @Override
  public TrackRepository get() {
    // Providers are queried left to right, from TrackApi to SessionLocal. If one throws, the rest
    // and the module call are skipped.
    return provideSyncService(module, firstProvider.get(), secondProvider.get(), thirdProvider.get(), preferencesProvider.get());
  }
}
