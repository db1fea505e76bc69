package app.di2;

import app.history.HistoryRemote;
import app.network.RepositoryProvider;

/**
 * Supplies a HistoryRemote from a RepositoryProvider. This class stores no result, so each get
 * calls both again.
 */
public final class FormatterFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<RepositoryProvider> provider;

  public FormatterFactory(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static FormatterFactory create(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    return new FormatterFactory(module, provider);
  }

  /**
   * Usable without a factory instance. A null module throws NullPointerException here, not in the
   * constructor.
   */
  public static HistoryRemote provideFormatter(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    return zs.b_2.d(module.provideHistoryRemote(repositoryProvider));
  }

  @Override
  public HistoryRemote get() {
    return provideFormatter(module, provider.get());
  }
}
