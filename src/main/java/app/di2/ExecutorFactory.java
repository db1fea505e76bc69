package app.di2;

import app.gis.GisRemoteSource;
import app.network.RepositoryProvider;

/**
 * Supplies a GisRemoteSource from a RepositoryProvider. Each get repeats the provider and module
 * calls, since no result is stored.
 */
public final class ExecutorFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<RepositoryProvider> provider;

  public ExecutorFactory(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ExecutorFactory create(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    return new ExecutorFactory(module, provider);
  }

  /**
   * Callable without a factory instance. A null module fails here with NullPointerException.
   */
  public static GisRemoteSource provideExecutor(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    return zs.b_2.d(module.provideGisRemoteSource(repositoryProvider));
  }

  @Override
  public GisRemoteSource get() {
    return provideExecutor(module, provider.get());
  }
}
