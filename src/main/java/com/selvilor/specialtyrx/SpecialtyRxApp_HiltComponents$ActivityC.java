package com.selvilor.specialtyrx;

import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentActivity_GeneratedInjector;
import com.selvilor.specialtyrx.ui.activities.EditAccountActivity_GeneratedInjector;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity_GeneratedInjector;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity_GeneratedInjector;
import com.selvilor.specialtyrx.ui.activities.otpmodule.OtpActivity_GeneratedInjector;

import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Activity-scoped Dagger component; each injector interface it extends lets Dagger inject that
 * activity, so a new injected activity must have its injector listed here.
 */
public abstract class SpecialtyRxApp_HiltComponents$ActivityC implements MFAComponentActivity_GeneratedInjector,
    EditAccountActivity_GeneratedInjector,
    HomePageActivity_GeneratedInjector,
    MFALoginActivity_GeneratedInjector,
    OtpActivity_GeneratedInjector,
    ActivityComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    ViewComponentManager.ViewComponentBuilderEntryPoint,
    GeneratedComponent {
  /**
   * Hilt creates this component through this builder; it declares no setters beyond those it
   * inherits.
   */
  @Subcomponent.Builder
  public interface Builder extends ActivityComponentBuilder {
  }
}
