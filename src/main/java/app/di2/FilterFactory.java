package app.di2;

import app.data.KeyProvider;
import app.whatsnew.WhatsNewLocal;

/**
 * Supplies a KeyProvider via createWhatsNewRepository. The WhatsNewLocal is fetched anew on every
 * get.
 */
public final class FilterFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<WhatsNewLocal> provider;

  public FilterFactory(RepositoryModule module,
      lt.a_2<WhatsNewLocal> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static FilterFactory create(RepositoryModule module,
      lt.a_2<WhatsNewLocal> provider) {
    return new FilterFactory(module, provider);
  }

  /**
   * Works without a factory instance. A null module throws NullPointerException here.
   */
  public static KeyProvider provideFilter(RepositoryModule module,
      WhatsNewLocal whatsNewLocal) {
    return zs.b_2.d(module.createWhatsNewRepository(whatsNewLocal));
  }

  @Override
  public KeyProvider get() {
    return provideFilter(module, provider.get());
  }
}
