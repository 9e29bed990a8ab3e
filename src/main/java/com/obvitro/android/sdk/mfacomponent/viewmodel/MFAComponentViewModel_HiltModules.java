/*
 * Registers MFAComponentViewModel with Hilt's view model lookup in two halves, both keyed by the
 * same fully qualified class name string. BindsModule, installed in the activity-retained
 * component, puts the view model into the map of ViewModel bindings. KeyModule, installed in the
 * activity component, adds the key to the set of names treated as Hilt view models.
 */
package com.obvitro.android.sdk.mfacomponent.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@OriginatingElement(
    topLevelClass = MFAComponentViewModel.class
)
public final class MFAComponentViewModel_HiltModules {
  private MFAComponentViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This string key must equal the value that KeyModule.provide() returns; if the two differ,
     * the map entry and the key set no longer match.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.obvitro.android.sdk.mfacomponent.viewmodel.MFAComponentViewModel")
    public abstract ViewModel binds(MFAComponentViewModel viewmodel);
  }

  @Module
  @InstallIn(ActivityComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.obvitro.android.sdk.mfacomponent.viewmodel.MFAComponentViewModel";
    }
  }
}
