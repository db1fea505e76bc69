package app.di2;

import app.command2.CommandRemote;
import app.network.RepositoryProvider;

/**
 * Supplies a CommandRemote built from a RepositoryProvider. Each get asks the provider again,
 * since this class keeps no result.
 */
public final class ClientFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<RepositoryProvider> provider;

  public ClientFactory(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ClientFactory create(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    return new ClientFactory(module, provider);
  }

  /**
   * Usable without a factory instance. A null module throws NullPointerException here.
   */
  public static CommandRemote provideClient(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    return zs.b_2.d(module.provideCommandRemote(repositoryProvider));
  }

  @Override
  public CommandRemote get() {
    return provideClient(module, provider.get());
  }
}
