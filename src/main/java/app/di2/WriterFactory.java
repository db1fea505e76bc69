/*
 * Provides a UserMessageRepository by passing a UserMessagesLocal and an EventPublisher to
 * RepositoryModule.createUserMessagesRepository. Only the module and the two providers are held,
 * so each get resolves both and calls the module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.event.EventPublisher;
import app.data.UserMessageRepository;
import app.usermessages.UserMessagesLocal;

public final class WriterFactory implements Factory<UserMessageRepository> {
  private final RepositoryModule module;

  /**
   * source holds the UserMessagesLocal provider and reader holds the EventPublisher provider, in
   * the module's argument order.
   */
  private final Provider<UserMessagesLocal> sourceProvider;

  private final Provider<EventPublisher> readerProvider;

  public WriterFactory(RepositoryModule module,
      Provider<UserMessagesLocal> sourceProvider,
      Provider<EventPublisher> readerProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
    this.readerProvider = readerProvider;
  }

  public static WriterFactory create(RepositoryModule module,
      Provider<UserMessagesLocal> sourceProvider,
      Provider<EventPublisher> readerProvider) {
    return new WriterFactory(module, sourceProvider, readerProvider);
  }

  public static UserMessageRepository provideWriter(RepositoryModule module,
      UserMessagesLocal userMessagesLocal, EventPublisher eventPublisher) {
    // A null from createUserMessagesRepository becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createUserMessagesRepository(userMessagesLocal, eventPublisher));
  }

  @Override
  public UserMessageRepository get() {
    // UserMessagesLocal is resolved first. If its provider throws, the EventPublisher is not
    // requested.
    return provideWriter(module, sourceProvider.get(), readerProvider.get());
  }
}
