/*
 * Supplies a CommandStore for Dagger: get fetches a LocalComponent from its provider and hands it
 * to ComponentProvidersModule.provideCommandStore, keeping nothing between calls.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.command2.CommandStore;
import app.local.LocalComponent;

public final class CacheFactory implements Factory<CommandStore> {
  private final ComponentProvidersModule module;

  private final Provider<LocalComponent> provider;

  public CacheFactory(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static CacheFactory create(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    return new CacheFactory(module, provider);
  }

  /**
   * Static and given an already resolved LocalComponent, so the module call can run without a
   * factory instance.
   */
  public static CommandStore provideCache(ComponentProvidersModule module,
      LocalComponent localComponent) {
    // A null from the module is turned into a NullPointerException here instead of reaching the
    // injection site.
    return Preconditions.checkNotNullFromProvides(module.provideCommandStore(localComponent));
  }

  @Override
  public CommandStore get() {
    return provideCache(module, provider.get());
  }
}
