/*
 * Provides a VideoStreamSettingsStore by collecting a Context, SessionLocal, AppSettingsLocal,
 * EventPublisher and BatchRemote from their providers and passing them to
 * RepositoryModule.createBatchingRepository. The factory holds only the module and the providers,
 * so every get resolves all five again and calls the module again. Whether those five values are
 * shared instances depends on the binding behind each provider.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import android.content.Context;
import app.data.VideoStreamSettingsStore;
import app.event.EventPublisher;
import app.settings.AppSettingsLocal;
import app.session.SessionLocal;
import app.batch.BatchRemote;

public final class ContextServiceFactory implements Factory<VideoStreamSettingsStore> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  /**
   * Holds the SessionLocal provider; its value is the second argument to the module.
   */
  private final Provider<SessionLocal> preferencesProvider;

  private final Provider<AppSettingsLocal> settingsProvider;

  /**
   * Holds the EventPublisher provider; its value is the fourth argument to the module.
   */
  private final Provider<EventPublisher> executorProvider;

  /**
   * Holds the BatchRemote provider; its value is the last argument to the module.
   */
  private final Provider<BatchRemote> encoderProvider;

  public ContextServiceFactory(RepositoryModule module,
      Provider<Context> contextProvider,
      Provider<SessionLocal> preferencesProvider,
      Provider<AppSettingsLocal> settingsProvider,
      Provider<EventPublisher> executorProvider,
      Provider<BatchRemote> encoderProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.settingsProvider = settingsProvider;
    this.executorProvider = executorProvider;
    this.encoderProvider = encoderProvider;
  }

  public static ContextServiceFactory create(RepositoryModule module,
      Provider<Context> contextProvider,
      Provider<SessionLocal> preferencesProvider,
      Provider<AppSettingsLocal> settingsProvider,
      Provider<EventPublisher> executorProvider,
      Provider<BatchRemote> encoderProvider) {
    return new ContextServiceFactory(module, contextProvider, preferencesProvider, settingsProvider, executorProvider, encoderProvider);
  }

  public static VideoStreamSettingsStore provideContextService(RepositoryModule module,
      Context context, SessionLocal sessionLocal, AppSettingsLocal appSettingsLocal,
      EventPublisher eventPublisher, BatchRemote batchRemote) {
    // Arguments go to createBatchingRepository in the same order as this method's parameters. A
    // null result becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createBatchingRepository(context, sessionLocal, appSettingsLocal, eventPublisher, batchRemote));
  }

  @Override
  public VideoStreamSettingsStore get() {
    // Java evaluates arguments left to right, so the providers are queried from Context through
    // BatchRemote. If one throws, the later providers are not queried and the module is not
    // called.
    return provideContextService(module, contextProvider.get(), preferencesProvider.get(), settingsProvider.get(), executorProvider.get(), encoderProvider.get());
  }
}
