package app.di2;

import app.geofence.GeoFenceService;
import app.local.LocalComponent;

/**
 * Supplies a GeoFenceService from a LocalComponent. Each get asks the provider again, since
 * nothing is kept here.
 */
public final class ConverterFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<LocalComponent> provider;

  public ConverterFactory(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ConverterFactory create(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    return new ConverterFactory(module, provider);
  }

  /**
   * Usable without a factory instance. A null module throws NullPointerException when this runs.
   */
  public static GeoFenceService provideConverter(ComponentProvidersModule module,
      LocalComponent localComponent) {
    return zs.b_2.d(module.provideGeoFenceService(localComponent));
  }

  @Override
  public GeoFenceService get() {
    return provideConverter(module, provider.get());
  }
}
