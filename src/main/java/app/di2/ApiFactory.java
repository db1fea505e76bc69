package app.di2;

import app.network.RepositoryProvider;
import app.events.EventsRemote;

/**
 * Supplies an EventsRemote from a RepositoryProvider. No instance is kept, so each get repeats the
 * provider and module calls.
 */
public final class ApiFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<RepositoryProvider> provider;

  public ApiFactory(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ApiFactory create(ComponentProvidersModule module,
      lt.a_2<RepositoryProvider> provider) {
    return new ApiFactory(module, provider);
  }

  /**
   * Callable without a factory instance. A null module fails here with NullPointerException.
   */
  public static EventsRemote provideApi(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    return zs.b_2.d(module.provideEventsRemote(repositoryProvider));
  }

  @Override
  public EventsRemote get() {
    return provideApi(module, provider.get());
  }
}
