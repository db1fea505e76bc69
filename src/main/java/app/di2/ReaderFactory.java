package app.di2;

import app.event.EventManagerHolder;
import app.event.EventPublisher;

/**
 * Supplies the EventPublisher. Its EventManagerHolder comes from the provider on every get, not
 * once at construction.
 */
public final class ReaderFactory implements zs.c_2 {
  private final EventModule module;

  private final lt.a_2<EventManagerHolder> provider;

  public ReaderFactory(EventModule module,
      lt.a_2<EventManagerHolder> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ReaderFactory create(EventModule module,
      lt.a_2<EventManagerHolder> provider) {
    return new ReaderFactory(module, provider);
  }

  /**
   * Works without a factory instance, but needs a non-null module.
   */
  public static EventPublisher provideReader(EventModule module, EventManagerHolder eventManagerHolder) {
    return zs.b_2.d(module.createEventSource(eventManagerHolder));
  }

  @Override
  public EventPublisher get() {
    return provideReader(module, provider.get());
  }
}
