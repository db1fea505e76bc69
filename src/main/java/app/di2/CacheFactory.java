package app.di2;

import app.command2.CommandStore;
import app.local.LocalComponent;

/**
 * Supplies a CommandStore. Nothing is cached here, so every get asks the provider and the module
 * again.
 */
public final class CacheFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<LocalComponent> provider;

  public CacheFactory(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static CacheFactory create(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    return new CacheFactory(module, provider);
  }

  /**
   * Usable without a factory instance. A null module throws NullPointerException when this runs,
   * not at construction.
   */
  public static CommandStore provideCache(ComponentProvidersModule module,
      LocalComponent localComponent) {
    return zs.b_2.d(module.provideCommandStore(localComponent));
  }

  @Override
  public CommandStore get() {
    return provideCache(module, provider.get());
  }
}
