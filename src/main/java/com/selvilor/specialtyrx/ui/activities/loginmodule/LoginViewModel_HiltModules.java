/*
 * Registers LoginViewModel with Hilt's ViewModel lookup in two parts. KeyModule adds the class's
 * fully qualified name to the key set in the activity-retained component. BindsModule maps that
 * same string to the LoginViewModel binding in the ViewModel component. The two strings must match
 * exactly, or the key and the binding will not line up.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@OriginatingElement(
    topLevelClass = LoginViewModel.class
)
public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.selvilor.specialtyrx.ui.activities.loginmodule.LoginViewModel";
    }

    private KeyModule() {
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    /**
     * The map value is the LoginViewModel binding upcast to ViewModel; no separate provider method
     * is written.
     */
    @Binds
    @IntoMap
    @StringKey("com.selvilor.specialtyrx.ui.activities.loginmodule.LoginViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(LoginViewModel vm);

    private BindsModule() {
    }
  }
}
