package app.di2;

import app.network.RepositoryProvider;
import app.units2.BravaroApi;

/**
 * Supplies a BravaroApi from a RepositoryProvider. No result is kept, so each get asks the provider
 * and module again.
 */
public final class LoggerFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<RepositoryProvider> provider;

  public LoggerFactory(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static LoggerFactory create(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    return new LoggerFactory(module, provider);
  }

  /**
   * Callable without a factory instance. A null module throws NullPointerException here.
   */
  public static BravaroApi provideLogger(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    return zs.b_2.d(module.provideBravaroApi(repositoryProvider));
  }

  @Override
  public BravaroApi get() {
    return provideLogger(module, provider.get());
  }
}
