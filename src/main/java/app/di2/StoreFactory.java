package app.di2;

import app.settings.AppSettingsLocal;
import app.local.LocalComponent;

/**
 * Supplies an AppSettingsLocal. Every get fetches a fresh LocalComponent from the provider and
 * calls the module again.
 */
public final class StoreFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<LocalComponent> provider;

  public StoreFactory(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static StoreFactory create(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    return new StoreFactory(module, provider);
  }

  /**
   * Callable without a factory instance. A null module only fails here, with NullPointerException.
   */
  public static AppSettingsLocal provideStore(ComponentProvidersModule module,
      LocalComponent localComponent) {
    return zs.b_2.d(module.provideAppSettingsLocal(localComponent));
  }

  @Override
  public AppSettingsLocal get() {
    return provideStore(module, provider.get());
  }
}
