/*
 * Supplies a HistoryRemote by resolving a RepositoryProvider and passing it to
 * ComponentProvidersModule.provideHistoryRemote. Only the module and provider are stored, so each
 * get repeats the module call.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.history.HistoryRemote;
import app.network.RepositoryProvider;

public final class FormatterFactory implements Factory<HistoryRemote> {
  private final ComponentProvidersModule module;

  private final Provider<RepositoryProvider> provider;

  public FormatterFactory(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static FormatterFactory create(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    return new FormatterFactory(module, provider);
  }

  /**
   * Takes a resolved RepositoryProvider, so it makes only the module call and the null check.
   */
  public static HistoryRemote provideFormatter(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    // checkNotNullFromProvides throws a NullPointerException when provideHistoryRemote returns
    // null.
    return Preconditions.checkNotNullFromProvides(module.provideHistoryRemote(repositoryProvider));
  }

  @Override
  public HistoryRemote get() {
    return provideFormatter(module, provider.get());
  }
}
