/*
 * Yields a GeoFenceService by resolving a LocalComponent and passing it to
 * ComponentProvidersModule.provideGeoFenceService. No instance is kept, so each get resolves the
 * LocalComponent and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.geofence.GeoFenceService;
import app.local.LocalComponent;

public final class ConverterFactory implements Factory<GeoFenceService> {
  private final ComponentProvidersModule module;

  private final Provider<LocalComponent> provider;

  public ConverterFactory(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ConverterFactory create(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    return new ConverterFactory(module, provider);
  }

  /**
   * Static, and takes the LocalComponent itself rather than its provider.
   */
  public static GeoFenceService provideConverter(ComponentProvidersModule module,
      LocalComponent localComponent) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideGeoFenceService(localComponent));
  }

  @Override
  public GeoFenceService get() {
    return provideConverter(module, provider.get());
  }
}
