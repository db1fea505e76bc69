/*
 * Produces a GeoFenceRemoteSource by resolving a RepositoryProvider and passing it to
 * ComponentProvidersModule.provideGeoFenceRemoteSource. Nothing is cached, so each get resolves
 * the provider and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.geofence.GeoFenceRemoteSource;
import app.network.RepositoryProvider;

public final class ListenerFactory implements Factory<GeoFenceRemoteSource> {
  private final ComponentProvidersModule module;

  private final Provider<RepositoryProvider> provider;

  public ListenerFactory(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ListenerFactory create(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    return new ListenerFactory(module, provider);
  }

  /**
   * Static form taking a resolved RepositoryProvider, so it can run without a factory instance.
   */
  public static GeoFenceRemoteSource provideListener(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    // A null GeoFenceRemoteSource from the module becomes a NullPointerException at this point.
    return Preconditions.checkNotNullFromProvides(module.provideGeoFenceRemoteSource(repositoryProvider));
  }

  @Override
  public GeoFenceRemoteSource get() {
    return provideListener(module, provider.get());
  }
}
