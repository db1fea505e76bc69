/*
 * Adapts RepositoryModule.createVideoRepository, which takes a VideoRemote and a SessionLocal,
 * into a Dagger Factory for VideoRepository. Only the module and the two providers are held.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.data.VideoRepository;
import app.session.SessionLocal;
import app.video.VideoRemote;

/**
 * Supplies a VideoRepository. The VideoRemote and SessionLocal are fetched from their providers on
 * every get.
 */
public final class ObserverFactory implements Factory<VideoRepository> {
  private final RepositoryModule module;

  /**
   * Supplies the VideoRemote, which is the module's first argument.
   */
  private final Provider<VideoRemote> provider;

  private final Provider<SessionLocal> sessionLocalProvider;

  public ObserverFactory(RepositoryModule module,
      Provider<VideoRemote> provider, Provider<SessionLocal> sessionLocalProvider) {
    this.module = module;
    this.provider = provider;
    this.sessionLocalProvider = sessionLocalProvider;
  }

  public static ObserverFactory create(RepositoryModule module,
      Provider<VideoRemote> provider, Provider<SessionLocal> sessionLocalProvider) {
    return new ObserverFactory(module, provider, sessionLocalProvider);
  }

  /**
   * Static form taking resolved values, so no factory instance or provider is needed.
   */
  public static VideoRepository provideObserver(RepositoryModule module,
      VideoRemote videoRemote, SessionLocal sessionLocal) {
    // A null VideoRepository from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createVideoRepository(videoRemote, sessionLocal));
  }

  @Override
  public VideoRepository get() {
    // The VideoRemote is resolved before the SessionLocal. If the first provider throws, the
    // second is not queried.
    return provideObserver(module, provider.get(), sessionLocalProvider.get());
  }
}
