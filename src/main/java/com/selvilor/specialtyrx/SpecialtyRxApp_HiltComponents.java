package com.selvilor.specialtyrx;

import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentActivity_GeneratedInjector;
import com.selvilor.specialtyrx.ui.activities.EditAccountActivity_GeneratedInjector;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity_GeneratedInjector;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity_GeneratedInjector;
import com.selvilor.specialtyrx.ui.activities.otpmodule.OtpActivity_GeneratedInjector;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * The Hilt component types of the application graph, each nested under this class as the graph
 * (AppComponent) names them.
 */
public final class SpecialtyRxApp_HiltComponents {
  private SpecialtyRxApp_HiltComponents() {
  }

  /**
   * Activity-scoped Dagger component; each injector interface it extends lets Dagger inject that
   * activity, so a new injected activity must have its injector listed here.
   */
  public abstract static class ActivityC implements MFAComponentActivity_GeneratedInjector,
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

  /**
   * Empty module; the install-in check is disabled because it is not installed in any Hilt
   * component.
   */
  @dagger.Module
  @DisableInstallInCheck
  interface ActivityCBuilderModule {
  }

  /**
   * Component that outlives configuration changes; activity components are built from it through the
   * builder entry point.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Empty module kept outside Hilt's install-in check.
   */
  @dagger.Module
  @DisableInstallInCheck
  interface ActivityRetainedCBuilderModule {
  }

  /**
   * Empty module kept outside Hilt's install-in check.
   */
  @dagger.Module
  @DisableInstallInCheck
  interface FragmentCBuilderModule {
  }

  /**
   * Empty module kept outside Hilt's install-in check.
   */
  @dagger.Module
  @DisableInstallInCheck
  interface ServiceCBuilderModule {
  }

  /**
   * Empty module kept outside Hilt's install-in check.
   */
  @dagger.Module
  @DisableInstallInCheck
  interface ViewCBuilderModule {
  }

  /**
   * Component scoped to a single ViewModel; the factories entry point supplies the ViewModel
   * factories.
   */
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Empty module kept outside Hilt's install-in check.
   */
  @dagger.Module
  @DisableInstallInCheck
  interface ViewModelCBuilderModule {
  }

  /**
   * Empty module kept outside Hilt's install-in check.
   */
  @dagger.Module
  @DisableInstallInCheck
  interface ViewWithFragmentCBuilderModule {
  }

  public abstract static class FragmentC implements FragmentComponent, GeneratedComponent {
    /**
     * Builder through which Hilt creates the fragment component.
     */
    @Subcomponent.Builder
    public interface Builder extends FragmentComponentBuilder {
    }
  }

  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Builder through which Hilt creates the service component.
     */
    @Subcomponent.Builder
    public interface Builder extends ServiceComponentBuilder {
    }
  }

  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Builder through which Hilt creates the view component.
     */
    @Subcomponent.Builder
    public interface Builder extends ViewComponentBuilder {
    }
  }

  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Builder for views that are attached to a fragment.
     */
    @Subcomponent.Builder
    public interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
