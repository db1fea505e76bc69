/*
 * Yields an AppSettingsLocal by resolving a LocalComponent and passing it to
 * ComponentProvidersModule.provideAppSettingsLocal. Nothing is kept between calls, so each get
 * resolves the LocalComponent and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.settings.AppSettingsLocal;
import app.local.LocalComponent;

public final class StoreFactory implements Factory<AppSettingsLocal> {
  private final ComponentProvidersModule module;

  private final Provider<LocalComponent> provider;

  public StoreFactory(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static StoreFactory create(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    return new StoreFactory(module, provider);
  }

  /**
   * Static, and takes the LocalComponent value rather than its provider.
   */
  public static AppSettingsLocal provideStore(ComponentProvidersModule module,
      LocalComponent localComponent) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideAppSettingsLocal(localComponent));
  }

  @Override
  public AppSettingsLocal get() {
    return provideStore(module, provider.get());
  }
}
