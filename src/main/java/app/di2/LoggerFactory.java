/*
 * Wires ComponentProvidersModule.provideRemoteStoreP into Dagger as the binding for RemoteApi,
 * with a RepositoryProvider as its only input.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.network.RepositoryProvider;
import app.units2.RemoteApi;

/**
 * Supplies a RemoteApi from a RepositoryProvider. No result is kept, so each get asks the provider
 * and module again.
 */
public final class LoggerFactory implements Factory<RemoteApi> {
  private final ComponentProvidersModule module;

  private final Provider<RepositoryProvider> provider;

  public LoggerFactory(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static LoggerFactory create(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    return new LoggerFactory(module, provider);
  }

  /**
   * Takes a RepositoryProvider value rather than a Provider, so it makes the module call without
   * touching any provider.
   */
  public static RemoteApi provideLogger(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    // checkNotNullFromProvides throws a NullPointerException if provideRemoteStoreP returns null.
    return Preconditions.checkNotNullFromProvides(module.provideRemoteStoreP(repositoryProvider));
  }

  @Override
  public RemoteApi get() {
    return provideLogger(module, provider.get());
  }
}
