/*
 * Produces an EventSubscriber by passing an EventManagerHolder to
 * EventModule.createEventSubscriber. RepositoryFactory in this package is a Factory for that
 * EventManagerHolder type. Each get resolves the holder again.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.event.EventManagerHolder;
import app.event.EventSubscriber;

public final class MapperFactory implements Factory<EventSubscriber> {
  private final EventModule module;

  private final Provider<EventManagerHolder> provider;

  public MapperFactory(EventModule module,
      Provider<EventManagerHolder> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static MapperFactory create(EventModule module,
      Provider<EventManagerHolder> provider) {
    return new MapperFactory(module, provider);
  }

  /**
   * Static, and takes a resolved EventManagerHolder.
   */
  public static EventSubscriber provideMapper(EventModule module,
      EventManagerHolder eventManagerHolder) {
    // A null from createEventSubscriber becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createEventSubscriber(eventManagerHolder));
  }

  @Override
  public EventSubscriber get() {
    return provideMapper(module, provider.get());
  }
}
