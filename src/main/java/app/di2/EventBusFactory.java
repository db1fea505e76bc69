package app.di2;

import app.local.LocalComponent;
import app.location.LocationProvider;

/**
 * Supplies a LocationProvider from a LocalComponent. Each get fetches the component again and
 * calls the module anew.
 */
public final class EventBusFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<LocalComponent> provider;

  public EventBusFactory(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static EventBusFactory create(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    return new EventBusFactory(module, provider);
  }

  /**
   * Usable without a factory instance. A null module throws NullPointerException here.
   */
  public static LocationProvider provideEventBus(ComponentProvidersModule module,
      LocalComponent localComponent) {
    return zs.b_2.d(module.provideLocationProvider(localComponent));
  }

  @Override
  public LocationProvider get() {
    return provideEventBus(module, provider.get());
  }
}
