package app.di2;

import app.ui2.Navigator;

/**
 * Has no create method, so build it with the constructor and a NavigationModule.
 */
public final class ProfileFactory implements zs.c_2 {
  @Override
  public Navigator get() {
    return provideProfile(module);
  }

  private final NavigationModule module;

  public ProfileFactory(NavigationModule module) {
    this.module = module;
  }

  public static Navigator provideProfile(NavigationModule module) {
    return zs.b_2.d(module.getNavigator());
  }

}
