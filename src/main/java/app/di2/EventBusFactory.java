/*
 * Despite its name, this class produces a LocationProvider. get resolves a LocalComponent and
 * calls ComponentProvidersModule.provideLocationProvider with it, and nothing is cached between
 * calls.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.local.LocalComponent;
import app.location.LocationProvider;

public final class EventBusFactory implements Factory<LocationProvider> {
  private final ComponentProvidersModule module;

  private final Provider<LocalComponent> provider;

  public EventBusFactory(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static EventBusFactory create(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    return new EventBusFactory(module, provider);
  }

  /**
   * Works on a LocalComponent that is already resolved, so it needs no factory instance.
   */
  public static LocationProvider provideEventBus(ComponentProvidersModule module,
      LocalComponent localComponent) {
    // A null LocationProvider from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideLocationProvider(localComponent));
  }

  @Override
  public LocationProvider get() {
    return provideEventBus(module, provider.get());
  }
}
