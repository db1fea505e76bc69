package app.di2;

import app.data.NotificationSender;
import app.session.SessionLocal;
import app.user.UserRemote;

/**
 * Supplies a NotificationSender through createUserRepository. firstProvider gives SessionLocal and
 * secondProvider gives UserRemote.
 */
public final class ValidatorFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<SessionLocal> firstProvider;

  private final lt.a_2<UserRemote> secondProvider;

  public ValidatorFactory(RepositoryModule module,
      lt.a_2<SessionLocal> firstProvider,
      lt.a_2<UserRemote> secondProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static ValidatorFactory create(RepositoryModule module,
      lt.a_2<SessionLocal> firstProvider,
      lt.a_2<UserRemote> secondProvider) {
    return new ValidatorFactory(module, firstProvider, secondProvider);
  }

  public static NotificationSender provideValidator(RepositoryModule module,
      SessionLocal sessionLocal, UserRemote userRemote) {
    return zs.b_2.d(module.createUserRepository(sessionLocal, userRemote));
  }

  /**
   * firstProvider is called before secondProvider. If it throws, secondProvider is not called and
   * nothing is built.
   */
  @Override
  public NotificationSender get() {
    return provideValidator(module, firstProvider.get(), secondProvider.get());
  }
}
