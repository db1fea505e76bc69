/*
 * Provides an AnalyticsTracker by resolving a Context, a SessionLocal and an AppSettingsLocal and
 * passing them to RepositoryModule.createAnalyticsRepository. Only the module and the three
 * providers are stored, so each get resolves all three and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import android.content.Context;
import app.data.AnalyticsTracker;
import app.settings.AppSettingsLocal;
import app.session.SessionLocal;

public final class NotifierFactory implements Factory<AnalyticsTracker> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  /**
   * Holds the SessionLocal provider; its value is the second argument to the module.
   */
  private final Provider<SessionLocal> settingsProvider;

  /**
   * Holds the AppSettingsLocal provider; its value is the third argument to the module.
   */
  private final Provider<AppSettingsLocal> mapperProvider;

  public NotifierFactory(RepositoryModule module,
      Provider<Context> contextProvider,
      Provider<SessionLocal> settingsProvider,
      Provider<AppSettingsLocal> mapperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.mapperProvider = mapperProvider;
  }

  public static NotifierFactory create(RepositoryModule module,
      Provider<Context> contextProvider,
      Provider<SessionLocal> settingsProvider,
      Provider<AppSettingsLocal> mapperProvider) {
    return new NotifierFactory(module, contextProvider, settingsProvider, mapperProvider);
  }

  public static AnalyticsTracker provideNotifier(RepositoryModule module, Context context,
      SessionLocal sessionLocal, AppSettingsLocal appSettingsLocal) {
    // The parameters go to createAnalyticsRepository in the order received, and a null result
    // throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createAnalyticsRepository(context, sessionLocal, appSettingsLocal));
  }

  @Override
  public AnalyticsTracker get() {
    // The providers are queried left to right: Context, then SessionLocal, then AppSettingsLocal.
    // If one throws, the remaining providers and the module call are skipped.
    return provideNotifier(module, contextProvider.get(), settingsProvider.get(), mapperProvider.get());
  }
}
