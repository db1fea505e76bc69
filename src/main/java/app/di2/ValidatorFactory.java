/*
 * Provides a NotificationSender by passing a SessionLocal and a UserRemote to
 * RepositoryModule.createUserRepository. Both providers are resolved again on every get, and the
 * module is called again each time.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.data.NotificationSender;
import app.session.SessionLocal;
import app.user.UserRemote;

public final class ValidatorFactory implements Factory<NotificationSender> {
  private final RepositoryModule module;

  /**
   * first holds the SessionLocal provider and second holds the UserRemote provider, matching their
   * argument positions.
   */
  private final Provider<SessionLocal> firstProvider;

  private final Provider<UserRemote> secondProvider;

  public ValidatorFactory(RepositoryModule module,
      Provider<SessionLocal> firstProvider,
      Provider<UserRemote> secondProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static ValidatorFactory create(RepositoryModule module,
      Provider<SessionLocal> firstProvider,
      Provider<UserRemote> secondProvider) {
    return new ValidatorFactory(module, firstProvider, secondProvider);
  }

  public static NotificationSender provideValidator(RepositoryModule module,
      SessionLocal sessionLocal, UserRemote userRemote) {
    // The module's result is null-checked, and a null throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createUserRepository(sessionLocal, userRemote));
  }

  @Override
  public NotificationSender get() {
    // SessionLocal is resolved before UserRemote. If the first provider throws, the second is not
    // queried and the module is not called.
    return provideValidator(module, firstProvider.get(), secondProvider.get());
  }
}
