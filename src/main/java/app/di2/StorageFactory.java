package app.di2;

import android.content.Context;
import app.local.LocalComponent;

/**
 * Supplies the LocalComponent that several other factories here take as input. Each get calls
 * provideLocalComponent with a freshly fetched Context.
 */
public final class StorageFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<Context> contextProvider;

  public StorageFactory(ComponentProvidersModule module,
      lt.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static StorageFactory create(ComponentProvidersModule module,
      lt.a_2<Context> contextProvider) {
    return new StorageFactory(module, contextProvider);
  }

  /**
   * Callable without a factory instance. A null module throws NullPointerException.
   */
  public static LocalComponent provideStorage(ComponentProvidersModule module, Context context) {
    return zs.b_2.d(module.provideLocalComponent(context));
  }

  @Override
  public LocalComponent get() {
    return provideStorage(module, contextProvider.get());
  }
}
