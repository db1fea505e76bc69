/*
 * Produces a GisRemoteSource by resolving a RepositoryProvider and passing it to
 * ComponentProvidersModule.provideGisRemoteSource. Each get resolves the provider and calls the
 * module again, with nothing stored in between.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.gis.GisRemoteSource;
import app.network.RepositoryProvider;

public final class ExecutorFactory implements Factory<GisRemoteSource> {
  private final ComponentProvidersModule module;

  private final Provider<RepositoryProvider> provider;

  public ExecutorFactory(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ExecutorFactory create(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    return new ExecutorFactory(module, provider);
  }

  /**
   * Static, and takes the RepositoryProvider value rather than its provider.
   */
  public static GisRemoteSource provideExecutor(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    // The module's result is checked: a null result throws a NullPointerException instead of being
    // returned.
    return Preconditions.checkNotNullFromProvides(module.provideGisRemoteSource(repositoryProvider));
  }

  @Override
  public GisRemoteSource get() {
    return provideExecutor(module, provider.get());
  }
}
