package app.di2;

import app.units2.UnitStore;
import app.local.LocalComponent;

/**
 * Supplies a UnitStore. The LocalComponent is fetched from the provider on every get.
 */
public final class TimerFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<LocalComponent> provider;

  public TimerFactory(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static TimerFactory create(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    return new TimerFactory(module, provider);
  }

  /**
   * Works without a factory instance. A null module throws NullPointerException when called.
   */
  public static UnitStore provideTimer(ComponentProvidersModule module,
      LocalComponent localComponent) {
    return zs.b_2.d(module.provideUnitStore(localComponent));
  }

  @Override
  public UnitStore get() {
    return provideTimer(module, provider.get());
  }
}
