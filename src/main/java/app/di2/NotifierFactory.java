package app.di2;

import android.content.Context;
import app.data.AnalyticsTracker;
import app.settings.AppSettingsLocal;
import app.session.SessionLocal;

/**
 * Supplies an AnalyticsTracker. settingsProvider gives SessionLocal and mapperProvider gives
 * AppSettingsLocal, matching createAnalyticsRepository by position.
 */
public final class NotifierFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<Context> contextProvider;

  private final lt.a_2<SessionLocal> settingsProvider;

  private final lt.a_2<AppSettingsLocal> mapperProvider;

  public NotifierFactory(RepositoryModule module,
      lt.a_2<Context> contextProvider,
      lt.a_2<SessionLocal> settingsProvider,
      lt.a_2<AppSettingsLocal> mapperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.mapperProvider = mapperProvider;
  }

  public static NotifierFactory create(RepositoryModule module,
      lt.a_2<Context> contextProvider,
      lt.a_2<SessionLocal> settingsProvider,
      lt.a_2<AppSettingsLocal> mapperProvider) {
    return new NotifierFactory(module, contextProvider, settingsProvider, mapperProvider);
  }

  public static AnalyticsTracker provideNotifier(RepositoryModule module, Context context,
      SessionLocal sessionLocal, AppSettingsLocal appSettingsLocal) {
    return zs.b_2.d(module.createAnalyticsRepository(context, sessionLocal, appSettingsLocal));
  }

  /**
   * Providers are called context first, then SessionLocal, then AppSettingsLocal. A throw from one
   * skips the rest and builds nothing.
   */
  @Override
  public AnalyticsTracker get() {
    return provideNotifier(module, contextProvider.get(), settingsProvider.get(), mapperProvider.get());
  }
}
