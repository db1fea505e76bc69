package app.di2;

import expiration.ExpirationRemoteSource;
import app.network.RepositoryProvider;

/**
 * Supplies an ExpirationRemoteSource from a RepositoryProvider. This class holds no result, so
 * each get repeats both calls.
 */
public final class HandlerFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<RepositoryProvider> provider;

  public HandlerFactory(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static HandlerFactory create(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    return new HandlerFactory(module, provider);
  }

  /**
   * Callable without a factory instance. A null module is not caught at construction; it throws
   * NullPointerException here.
   */
  public static ExpirationRemoteSource provideHandler(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    return zs.b_2.d(module.provideExpirationRemoteSource(repositoryProvider));
  }

  @Override
  public ExpirationRemoteSource get() {
    return provideHandler(module, provider.get());
  }
}
