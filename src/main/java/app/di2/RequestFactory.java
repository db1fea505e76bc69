/*
 * Yields an ExpirationLocal by resolving a LocalComponent and passing it to
 * ComponentProvidersModule.provideExpirationLocal. No result is stored, so each get resolves the
 * LocalComponent and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import expiration.ExpirationLocal;
import app.local.LocalComponent;

public final class RequestFactory implements Factory<ExpirationLocal> {
  private final ComponentProvidersModule module;

  private final Provider<LocalComponent> provider;

  public RequestFactory(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static RequestFactory create(ComponentProvidersModule module,
      Provider<LocalComponent> provider) {
    return new RequestFactory(module, provider);
  }

  /**
   * Static form that takes a resolved LocalComponent and needs no factory instance.
   */
  public static ExpirationLocal provideRequest(ComponentProvidersModule module,
      LocalComponent localComponent) {
    // A null ExpirationLocal from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideExpirationLocal(localComponent));
  }

  @Override
  public ExpirationLocal get() {
    return provideRequest(module, provider.get());
  }
}
