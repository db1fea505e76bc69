/*
 * Produces a CommandRemote by resolving a RepositoryProvider and passing it to
 * ComponentProvidersModule.provideCommandRemote. Each get call resolves the provider and calls the
 * module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.command2.CommandRemote;
import app.network.RepositoryProvider;

public final class ClientFactory implements Factory<CommandRemote> {
  private final ComponentProvidersModule module;

  private final Provider<RepositoryProvider> provider;

  public ClientFactory(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ClientFactory create(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    return new ClientFactory(module, provider);
  }

  /**
   * Takes a resolved RepositoryProvider rather than a Provider, so it makes only the module call
   * and the null check.
   */
  public static CommandRemote provideClient(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    // If provideCommandRemote returns null, checkNotNullFromProvides throws a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideCommandRemote(repositoryProvider));
  }

  @Override
  public CommandRemote get() {
    return provideClient(module, provider.get());
  }
}
