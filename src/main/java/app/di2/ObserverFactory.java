package app.di2;

import app.data.VideoRepository;
import app.video.VideoRemote;

/**
 * Supplies a VideoRepository. The VideoRemote is fetched from the provider on every get.
 */
public final class ObserverFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<VideoRemote> provider;

  public ObserverFactory(RepositoryModule module,
      lt.a_2<VideoRemote> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ObserverFactory create(RepositoryModule module,
      lt.a_2<VideoRemote> provider) {
    return new ObserverFactory(module, provider);
  }

  /**
   * Callable without a factory instance. It needs a non-null module or it throws
   * NullPointerException.
   */
  public static VideoRepository provideObserver(RepositoryModule module,
      VideoRemote videoRemote) {
    return zs.b_2.d(module.createVideoRepository(videoRemote));
  }

  @Override
  public VideoRepository get() {
    return provideObserver(module, provider.get());
  }
}
