/*
 * Supplies a PreferencesStore by passing an AppSettingsLocal from its provider to
 * RepositoryModule.createAppSettingsRepository. No result is stored, so each get resolves the
 * AppSettingsLocal and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.data.PreferencesStore;
import app.settings.AppSettingsLocal;

public final class ThemeFactory implements Factory<PreferencesStore> {
  private final RepositoryModule module;

  private final Provider<AppSettingsLocal> provider;

  public ThemeFactory(RepositoryModule module,
      Provider<AppSettingsLocal> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ThemeFactory create(RepositoryModule module,
      Provider<AppSettingsLocal> provider) {
    return new ThemeFactory(module, provider);
  }

  /**
   * Static, and takes a resolved AppSettingsLocal.
   */
  public static PreferencesStore provideTheme(RepositoryModule module,
      AppSettingsLocal appSettingsLocal) {
    // If the module returns null, a NullPointerException is thrown instead of returning it.
    return Preconditions.checkNotNullFromProvides(module.createAppSettingsRepository(appSettingsLocal));
  }

  @Override
  public PreferencesStore get() {
    return provideTheme(module, provider.get());
  }
}
