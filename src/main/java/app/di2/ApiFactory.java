/*
 * Builds an EventsRemote for Dagger by taking a RepositoryProvider from the injected provider and
 * passing it to ComponentProvidersModule.provideEventsRemote. No result is stored, so each get
 * repeats both steps.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.network.RepositoryProvider;
import app.events.EventsRemote;

public final class ApiFactory implements Factory<EventsRemote> {
  private final ComponentProvidersModule module;

  private final Provider<RepositoryProvider> provider;

  public ApiFactory(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ApiFactory create(ComponentProvidersModule module,
      Provider<RepositoryProvider> provider) {
    return new ApiFactory(module, provider);
  }

  public static EventsRemote provideApi(ComponentProvidersModule module,
      RepositoryProvider repositoryProvider) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // never reaches the caller.
    return Preconditions.checkNotNullFromProvides(module.provideEventsRemote(repositoryProvider));
  }

  @Override
  public EventsRemote get() {
    // The RepositoryProvider is resolved before the module is called; if the provider throws, the
    // module is not invoked.
    return provideApi(module, provider.get());
  }
}
