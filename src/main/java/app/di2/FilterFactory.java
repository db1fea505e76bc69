/*
 * Supplies a KeyProvider by passing a WhatsNewLocal from its provider to
 * RepositoryModule.createWhatsNewRepository. Each get call resolves the provider and calls the
 * module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.data.KeyProvider;
import app.whatsnew.WhatsNewLocal;

public final class FilterFactory implements Factory<KeyProvider> {
  private final RepositoryModule module;

  private final Provider<WhatsNewLocal> provider;

  public FilterFactory(RepositoryModule module,
      Provider<WhatsNewLocal> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static FilterFactory create(RepositoryModule module,
      Provider<WhatsNewLocal> provider) {
    return new FilterFactory(module, provider);
  }

  /**
   * Static form that takes a resolved WhatsNewLocal, so no factory instance is needed.
   */
  public static KeyProvider provideFilter(RepositoryModule module,
      WhatsNewLocal whatsNewLocal) {
    // A null from createWhatsNewRepository becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createWhatsNewRepository(whatsNewLocal));
  }

  @Override
  public KeyProvider get() {
    return provideFilter(module, provider.get());
  }
}
