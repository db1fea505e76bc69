package app.di2;

import app.geofence.GeoFenceRemoteSource;
import app.network.RepositoryProvider;

/**
 * Supplies a GeoFenceRemoteSource from a RepositoryProvider. No instance is cached, so each get
 * calls the provider and module again.
 */
public final class ListenerFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<RepositoryProvider> provider;

  public ListenerFactory(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ListenerFactory create(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    return new ListenerFactory(module, provider);
  }

  /**
   * Usable without a factory instance. A null module fails only when this runs, with
   * NullPointerException.
   */
  public static GeoFenceRemoteSource provideListener(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    return zs.b_2.d(module.provideGeoFenceRemoteSource(repositoryProvider));
  }

  @Override
  public GeoFenceRemoteSource get() {
    return provideListener(module, provider.get());
  }
}
