/*
 * Produces an ExpirationRemoteSource by handing a RepositoryProvider, fetched from the injected
 * provider, to ComponentProvidersModule.provideExpirationRemoteSource. No instance is kept, so
 * every get resolves the provider and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import expiration.ExpirationRemoteSource;
import app.network.RepositoryProvider;

public final class HandlerFactory implements Factory<ExpirationRemoteSource> {
  private final ComponentProvidersModule module;

  private final Provider<RepositoryProvider> provider;

  public HandlerFactory(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static HandlerFactory create(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    return new HandlerFactory(module, provider);
  }

  /**
   * Static, and given the resolved RepositoryProvider instead of its provider.
   */
  public static ExpirationRemoteSource provideHandler(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    // If the module returns null, this throws a NullPointerException rather than returning it.
    return Preconditions.checkNotNullFromProvides(module.provideExpirationRemoteSource(repositoryProvider));
  }

  @Override
  public ExpirationRemoteSource get() {
    return provideHandler(module, provider.get());
  }
}
