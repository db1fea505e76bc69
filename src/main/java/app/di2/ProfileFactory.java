/*
 * Supplies a Navigator from NavigationModule.provideNavigationManager with no other inputs. The
 * class has no static create method, so it is built through its constructor.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.ui2.Navigator;

public final class ProfileFactory implements Factory<Navigator> {
  @Override
  public Navigator get() {
    return provideProfile(module);
  }

  private final NavigationModule module;

  public ProfileFactory(NavigationModule module) {
    this.module = module;
  }

  public static Navigator provideProfile(NavigationModule module) {
    // A null Navigator from the module throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideNavigationManager());
  }

}
