/*
 * Yields a UnitStore by resolving a LocalComponent and passing it to
 * ComponentProvidersModule.provideUnitStore. Each get call resolves the LocalComponent and calls
 * the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.units2.UnitStore;
import app.local.LocalComponent;

public final class TimerFactory implements Factory<UnitStore> {
  private final ComponentProvidersModule module;

  private final Provider<LocalComponent> provider;

  public TimerFactory(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static TimerFactory create(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    return new TimerFactory(module, provider);
  }

  /**
   * Static form that needs no factory instance, only a resolved LocalComponent.
   */
  public static UnitStore provideTimer(ComponentProvidersModule module,
      LocalComponent localComponent) {
    // A null UnitStore from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideUnitStore(localComponent));
  }

  @Override
  public UnitStore get() {
    return provideTimer(module, provider.get());
  }
}
