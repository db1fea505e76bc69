package app.di2;

import app.event.EventManagerHolder;
import app.event.EventSubscriber;

/**
 * Supplies the EventSubscriber. The EventManagerHolder is fetched from the provider on each get.
 */
public final class MapperFactory implements zs.c_2 {
  private final EventModule module;

  private final lt.a_2<EventManagerHolder> provider;

  public MapperFactory(EventModule module,
      lt.a_2<EventManagerHolder> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static MapperFactory create(EventModule module,
      lt.a_2<EventManagerHolder> provider) {
    return new MapperFactory(module, provider);
  }

  /**
   * Works without a factory instance. A null module throws NullPointerException here.
   */
  public static EventSubscriber provideMapper(EventModule module,
      EventManagerHolder eventManagerHolder) {
    return zs.b_2.d(module.createEventSubscriber(eventManagerHolder));
  }

  @Override
  public EventSubscriber get() {
    return provideMapper(module, provider.get());
  }
}
