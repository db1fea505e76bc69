package app.di2;

import expiration.ExpirationLocal;
import app.local.LocalComponent;

/**
 * Supplies an ExpirationLocal from a LocalComponent. Each get fetches the component again and
 * calls the module anew.
 */
public final class RequestFactory implements zs.c_2 {
  private final ComponentProvidersModule module;

  private final lt.a_2<LocalComponent> provider;

  public RequestFactory(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static RequestFactory create(ComponentProvidersModule module,
      lt.a_2<LocalComponent> provider) {
    return new RequestFactory(module, provider);
  }

  /**
   * Usable without a factory instance. A null module throws NullPointerException only here.
   */
  public static ExpirationLocal provideRequest(ComponentProvidersModule module,
      LocalComponent localComponent) {
    return zs.b_2.d(module.provideExpirationLocal(localComponent));
  }

  @Override
  public ExpirationLocal get() {
    return provideRequest(module, provider.get());
  }
}
