/*
 * Supplies a ShareHelper from NavigationModule.provideIntentManager, which takes no other input.
 * The class has no static create method, so it is built through its constructor.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.ui2.ShareHelper;

public final class SessionFactory implements Factory<ShareHelper> {
  @Override
  public ShareHelper get() {
    return provideSession(module);
  }

  private final NavigationModule module;

  public SessionFactory(NavigationModule module) {
    this.module = module;
  }

  public static ShareHelper provideSession(NavigationModule module) {
    // Throws a NullPointerException if provideIntentManager returns null.
    return Preconditions.checkNotNullFromProvides(module.provideIntentManager());
  }

}
