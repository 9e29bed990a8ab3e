/*
 * Registers MFALogoutViewModel with Hilt's ViewModel lookup. KeyModule puts the class's fully
 * qualified name into the key set in the activity-retained component. BindsModule maps the
 * identical string to the MFALogoutViewModel binding in the ViewModel component. The two strings
 * must stay identical, or the key and the binding will not line up.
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
    topLevelClass = MFALogoutViewModel.class
)
public final class MFALogoutViewModel_HiltModules {
  private MFALogoutViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel";
    }

    private KeyModule() {
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    /**
     * Upcasts the MFALogoutViewModel binding to ViewModel for the string-keyed map; no provider
     * body is written here.
     */
    @Binds
    @IntoMap
    @StringKey("com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(MFALogoutViewModel vm);

    private BindsModule() {
    }
  }
}
