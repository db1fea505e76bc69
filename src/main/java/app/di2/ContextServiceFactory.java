package app.di2;

import android.content.Context;
import app.data.VideoStreamSettingsStore;
import app.event.EventPublisher;
import app.settings.AppSettingsLocal;
import app.session.SessionLocal;
import app.batch.BatchRemote;

/**
 * Supplies a VideoStreamSettingsStore by calling createBatchingRepository. Field names follow
 * position, not type: preferencesProvider gives SessionLocal, executorProvider EventPublisher,
 * encoderProvider BatchRemote.
 */
public final class ContextServiceFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<Context> contextProvider;

  private final lt.a_2<SessionLocal> preferencesProvider;

  private final lt.a_2<AppSettingsLocal> settingsProvider;

  private final lt.a_2<EventPublisher> executorProvider;

  private final lt.a_2<BatchRemote> encoderProvider;

  public ContextServiceFactory(RepositoryModule module,
      lt.a_2<Context> contextProvider,
      lt.a_2<SessionLocal> preferencesProvider,
      lt.a_2<AppSettingsLocal> settingsProvider,
      lt.a_2<EventPublisher> executorProvider,
      lt.a_2<BatchRemote> encoderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.settingsProvider = settingsProvider;
    this.executorProvider = executorProvider;
    this.encoderProvider = encoderProvider;
  }

  public static ContextServiceFactory create(RepositoryModule module,
      lt.a_2<Context> contextProvider,
      lt.a_2<SessionLocal> preferencesProvider,
      lt.a_2<AppSettingsLocal> settingsProvider,
      lt.a_2<EventPublisher> executorProvider,
      lt.a_2<BatchRemote> encoderProvider) {
    return new ContextServiceFactory(module, contextProvider, preferencesProvider, settingsProvider, executorProvider, encoderProvider);
  }

  /**
   * Parameter order matches createBatchingRepository exactly. All five types differ, so a reorder
   * is caught at compile time.
   */
  public static VideoStreamSettingsStore provideContextService(RepositoryModule module,
      Context context, SessionLocal sessionLocal, AppSettingsLocal appSettingsLocal,
      EventPublisher eventPublisher, BatchRemote batchRemote) {
    return zs.b_2.d(module.createBatchingRepository(context, sessionLocal, appSettingsLocal, eventPublisher, batchRemote));
  }

  /**
   * Providers are called left to right on every get. If one throws, the later ones are skipped and
   * nothing is built.
   */
  @Override
  public VideoStreamSettingsStore get() {
    return provideContextService(module, contextProvider.get(), preferencesProvider.get(), settingsProvider.get(), executorProvider.get(), encoderProvider.get());
  }
}
