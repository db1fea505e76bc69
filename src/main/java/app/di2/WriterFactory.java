package app.di2;

import app.event.EventPublisher;
import app.data.UserMessageRepository;
import app.messages.UserMessagesLocal;

/**
 * Supplies a UserMessageRepository. sourceProvider gives UserMessagesLocal and readerProvider
 * gives EventPublisher.
 */
public final class WriterFactory implements zs.c_2 {
  private final RepositoryModule module;

  private final lt.a_2<UserMessagesLocal> sourceProvider;

  private final lt.a_2<EventPublisher> readerProvider;

  public WriterFactory(RepositoryModule module,
      lt.a_2<UserMessagesLocal> sourceProvider,
      lt.a_2<EventPublisher> readerProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
    this.readerProvider = readerProvider;
  }

  public static WriterFactory create(RepositoryModule module,
      lt.a_2<UserMessagesLocal> sourceProvider,
      lt.a_2<EventPublisher> readerProvider) {
    return new WriterFactory(module, sourceProvider, readerProvider);
  }

  /**
   * Argument order matches createUserMessagesRepository. The types are distinct, so a swap is a
   * compile error.
   */
  public static UserMessageRepository provideWriter(RepositoryModule module,
      UserMessagesLocal userMessagesLocal, EventPublisher eventPublisher) {
    return zs.b_2.d(module.createUserMessagesRepository(userMessagesLocal, eventPublisher));
  }

  /**
   * sourceProvider is asked before readerProvider. If it throws, readerProvider is never called.
   */
  @Override
  public UserMessageRepository get() {
    return provideWriter(module, sourceProvider.get(), readerProvider.get());
  }
}
