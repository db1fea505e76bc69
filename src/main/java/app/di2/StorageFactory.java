/*
 * Builds a LocalComponent from an Android Context via
 * ComponentProvidersModule.provideLocalComponent. CacheFactory, ConverterFactory, StoreFactory,
 * TimerFactory and others in this package take a LocalComponent provider as input. Each get
 * resolves the Context and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import android.content.Context;
import app.local.LocalComponent;

public final class StorageFactory implements Factory<LocalComponent> {
  private final ComponentProvidersModule module;

  private final Provider<Context> contextProvider;

  public StorageFactory(ComponentProvidersModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static StorageFactory create(ComponentProvidersModule module,
      Provider<Context> contextProvider) {
    return new StorageFactory(module, contextProvider);
  }

  public static LocalComponent provideStorage(ComponentProvidersModule module, Context context) {
    // A null LocalComponent from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideLocalComponent(context));
  }

  @Override
  public LocalComponent get() {
    return provideStorage(module, contextProvider.get());
  }
}
