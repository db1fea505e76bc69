package app.di2;

import app.data.PreferencesStore;
import app.settings.AppSettingsLocal;

/**
 * Supplies a PreferencesStore via createAppSettingsRepository. The AppSettingsLocal is fetched
 * from the provider on every get.
 */
public final class ThemeFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<AppSettingsLocal> provider;

  public ThemeFactory(RepositoryModule module,
      lt.a_2<AppSettingsLocal> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ThemeFactory create(RepositoryModule module,
      lt.a_2<AppSettingsLocal> provider) {
    return new ThemeFactory(module, provider);
  }

  /**
   * Works without a factory instance. A null module throws NullPointerException here.
   */
  public static PreferencesStore provideTheme(RepositoryModule module,
      AppSettingsLocal appSettingsLocal) {
    return zs.b_2.d(module.createAppSettingsRepository(appSettingsLocal));
  }

  @Override
  public PreferencesStore get() {
    return provideTheme(module, provider.get());
  }
}
