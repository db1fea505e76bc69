package app.di2;

import app.event.EventManagerHolder;

/**
 * Takes no providers: the EventManagerHolder depends only on the EventModule passed in.
 */
public final class RepositoryFactory implements zs.c_2 {
  private final EventModule module;

  public RepositoryFactory(EventModule module) {
    this.module = module;
  }

  public static RepositoryFactory create(EventModule module) {
    return new RepositoryFactory(module);
  }

  /**
   * Each call asks the module again; nothing is stored.
   */
  public static EventManagerHolder provideRepository(EventModule module) {
    return zs.b_2.d(module.createEventFactory());
  }

  @Override
  public EventManagerHolder get() {
    return provideRepository(module);
  }
}
