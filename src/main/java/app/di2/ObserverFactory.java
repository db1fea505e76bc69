package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.data.VideoRepository;
import app.video.VideoRemote;

/**
 * Supplies a VideoRepository. The VideoRemote is fetched from the provider on every get.
 */
public final class ObserverFactory implements Factory<VideoRepository> {
  private final RepositoryModule module;

  private final Provider<VideoRemote> provider;

  public ObserverFactory(RepositoryModule module,
      Provider<VideoRemote> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ObserverFactory create(RepositoryModule module,
      Provider<VideoRemote> provider) {
    return new ObserverFactory(module, provider);
  }

  /**
   * Callable without a factory instance. It needs a non-null module or it throws
   * NullPointerException.
   */
  public static VideoRepository provideObserver(RepositoryModule module,
      VideoRemote videoRemote) {
    return Preconditions.checkNotNullFromProvides(module.createVideoRepository(videoRemote));
  }

  @Override
  public VideoRepository get() {
    return provideObserver(module, provider.get());
  }
}
