/*
 * Produces an EventPublisher by passing an EventManagerHolder from its provider to
 * EventModule.createEventSource. Nothing is cached, so each get resolves the holder and calls the
 * module again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.event.EventManagerHolder;
import app.event.EventPublisher;

public final class ReaderFactory implements Factory<EventPublisher> {
  private final EventModule module;

  private final Provider<EventManagerHolder> provider;

  public ReaderFactory(EventModule module,
      Provider<EventManagerHolder> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ReaderFactory create(EventModule module,
      Provider<EventManagerHolder> provider) {
    return new ReaderFactory(module, provider);
  }

  /**
   * Static, and takes the EventManagerHolder value directly.
   */
  public static EventPublisher provideReader(EventModule module, EventManagerHolder eventManagerHolder) {
    // If createEventSource returns null, checkNotNullFromProvides throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createEventSource(eventManagerHolder));
  }

  @Override
  public EventPublisher get() {
    return provideReader(module, provider.get());
  }
}
