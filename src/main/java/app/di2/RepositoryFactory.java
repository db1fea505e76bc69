/*
 * Produces an EventManagerHolder from EventModule.createEventFactory, which takes no arguments.
 * MapperFactory and ReaderFactory both take a provider of this type.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.event.EventManagerHolder;

public final class RepositoryFactory implements Factory<EventManagerHolder> {
  private final EventModule module;

  public RepositoryFactory(EventModule module) {
    this.module = module;
  }

  public static RepositoryFactory create(EventModule module) {
    return new RepositoryFactory(module);
  }

  public static EventManagerHolder provideRepository(EventModule module) {
    // A null holder from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createEventFactory());
  }

  @Override
  public EventManagerHolder get() {
    return provideRepository(module);
  }
}
