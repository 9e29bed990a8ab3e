/*
 * Builds the app's Hilt dependency graph as a chain of component classes. AppComponent.Builder
 * takes a required ApplicationContextModule, fills in the other four modules with defaults, and
 * produces AppComponentImpl. AppComponentImpl holds seven app-wide services, each cached behind
 * DoubleCheck over a SwitchingProvider keyed by an integer id. Each child component is built
 * through its own builder and keeps references to its parents: the retained-activity component,
 * then the activity component, then the view-model component. View models get new repository
 * objects wrapped around those shared services. The service, fragment and view components bind
 * nothing.
 */
package com.selvilor.specialtyrx;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.obvitro.android.sdk.mfacomponent.api.ApiService;
import com.obvitro.android.sdk.mfacomponent.di.NetworkModule_ProvideApiServiceFactory;
import com.obvitro.android.sdk.mfacomponent.di.RepositoryModule_ProvideMfaComponentRepositoryFactory;
import com.obvitro.android.sdk.mfacomponent.repository.MFAComponentRepository;
import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentActivity;
import com.obvitro.android.sdk.mfacomponent.viewmodel.MFAComponentViewModel;
import com.obvitro.android.sdk.mfacomponent.viewmodel.MFAComponentViewModel_HiltModules_KeyModule_ProvideFactory;
import com.selvilor.specialtyrx.api.repository.login.LoginRepository;
import com.selvilor.specialtyrx.api.repository.login.MFAService;
import com.selvilor.specialtyrx.api.repository.otp.OtpRepository;
import com.selvilor.specialtyrx.api.repository.otp.OtpService;
import com.selvilor.specialtyrx.api.repository.profile.ProfileRepository;
import com.selvilor.specialtyrx.api.repository.profile.ProfileService;
import com.selvilor.specialtyrx.api.repository.touchid.TouchIDRepository;
import com.selvilor.specialtyrx.api.repository.touchid.TouchIDService;
import com.selvilor.specialtyrx.api.repository.updatepassword.UpdateProfileRepository;
import com.selvilor.specialtyrx.api.repository.updatepassword.UpdateProfileService;
import com.selvilor.specialtyrx.mvvm.EditAccountViewModel;
import com.selvilor.specialtyrx.ui.activities.EditAccountActivity;
import com.selvilor.specialtyrx.ui.activities.RefreshViewModel;
import com.selvilor.specialtyrx.ui.activities.RefreshViewModelNames;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageViewModel;
import com.selvilor.specialtyrx.ui.activities.loginmodule.LoginViewModel;
import com.selvilor.specialtyrx.ui.activities.loginmodule.LoginViewModel_HiltModules_KeyModule_ProvideFactory;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity_MembersInjector;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel_HiltModules_KeyModule_ProvideFactory;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFAServiceModule;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFAServiceModule_ProvidesMFAServiceFactory;
import com.selvilor.specialtyrx.ui.activities.otpmodule.OtpActivity;
import com.selvilor.specialtyrx.ui.activities.otpmodule.otpgeneration.OtpGenerationViewModel;
import com.selvilor.specialtyrx.ui.activities.otpmodule.otpvalidation.OtpValidationViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import enrollment.EnrollmentUseCase;
import app.otp.OtpViewModelNameLookup;
import app.viewmodel.ViewModelClassNames;
import homepage.HomePageViewModelKeyProvider;
import otp.di.OtpModule;
import otp.di.OtpServiceProvider;
import otpvalidation.OtpValidationViewModelKeyProvider;
import repository.RepositoryContextFactory;
import repository.RepositoryModule;
import repository.RepositoryModuleFactory;
import touchid.TouchIdModule;
import touchid.TouchIdServiceProvider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public abstract class AppComponent {
  /**
   * Each call returns a new Builder, so separate calls never share module choices.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only applicationContextModule has a setter. The other four module fields are public; if they
   * are left null, build() fills them with new default instances.
   */
  public static final class Builder {
    public ApplicationContextModule applicationContextModule;

    public MFAServiceModule mfaServiceModule;

    public OtpModule otpModule;

    public RepositoryModule repositoryModule;

    public TouchIdModule touchIdModule;

    public Builder() {
    }

    /**
     * Rejects null right away, so a missing context fails here instead of inside the graph later.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public SpecialtyRxComponent build() {
      // Fails with an exception if applicationContextModule was never set. It has no default,
      // because the context factories in SwitchingProvider read it for cases 0, 2, 3 and 6.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Defaults are created only for modules still null, so a module assigned to the public field
      // beforehand is kept.
      if (mfaServiceModule == null) {
        this.mfaServiceModule = new MFAServiceModule();
      }
      if (otpModule == null) {
        this.otpModule = new OtpModule();
      }
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      if (touchIdModule == null) {
        this.touchIdModule = new TouchIdModule();
      }
      // Calling build() twice gives two separate graphs that share the same module objects, but
      // each graph has its own cached services.
      return new AppComponentImpl(applicationContextModule, mfaServiceModule, otpModule, repositoryModule, touchIdModule);
    }
  }

  /**
   * Root of the graph. Its Provider fields are assigned once in initialize, and child components
   * read them so that every activity and view model sees the same service instances.
   */
  public static final class AppComponentImpl extends SpecialtyRxComponent {
    /**
     * Raw Provider fields; each caller casts the result of get to the service type that the
     * matching SwitchingProvider id produces.
     */
    public Provider touchIdServiceProvider;

    public Provider updateProfileServiceProvider;

    public Provider profileServiceProvider;

    public Provider mfaServiceProvider;

    public Provider apiServiceProvider;

    public Provider mfaComponentRepositoryProvider;

    public Provider otpServiceProvider;

    /**
     * Self reference handed to every SwitchingProvider and child builder, so each of them reaches
     * the same root.
     */
    public final AppComponentImpl appComponentImpl = this;

    public final TouchIdModule touchIdModule;

    public final ApplicationContextModule applicationContextModule;

    public final RepositoryModule repositoryModule;

    public final MFAServiceModule mfaServiceModule;

    public final OtpModule otpModule;

    public AppComponentImpl(ApplicationContextModule applicationContextModuleParam,
        MFAServiceModule mfaServiceModuleParam, OtpModule otpModuleParam,
        RepositoryModule repositoryModuleParam, TouchIdModule touchIdModuleParam) {
      this.touchIdModule = touchIdModuleParam;
      this.applicationContextModule = applicationContextModuleParam;
      this.repositoryModule = repositoryModuleParam;
      this.mfaServiceModule = mfaServiceModuleParam;
      this.otpModule = otpModuleParam;

      // Runs after all module fields are set. The providers it creates are lazy, so no service
      // exists until its first get, and by then every module field that SwitchingProvider.get
      // reads is already in place.
      initialize(applicationContextModuleParam, mfaServiceModuleParam, otpModuleParam, repositoryModuleParam, touchIdModuleParam);

    }

    /**
     * Sets no members on the application, so the single call from
     * SpecialtyRxBaseApplication.inject has no further effect.
     */
    @Override
    public void injectSpecialtyRxApp(SpecialtyRxApp specialtyRxApp) {
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Returns a new builder on each call; every retained component built from it shares this
      // root's cached services.
      return new ActivityRetainedComponentBuilder2(appComponentImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Takes no root reference, because the service component it builds binds nothing.
      return new ServiceComponentBuilder2();
    }

    /**
     * No flag is bound, so Hilt keeps its default fragment-context behaviour.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Wrapping each SwitchingProvider in DoubleCheck makes the first get construct the service and
     * every later get return that same object. Each id here must match its case in
     * SwitchingProvider.get. apiServiceProvider uses 5 and mfaComponentRepositoryProvider uses 4,
     * so ids do not follow the assignment order. Case 4 reads apiServiceProvider when it runs,
     * which is safe only because both fields are set before any get.
     */
    @SuppressWarnings("unchecked")
    public final void initialize(final ApplicationContextModule applicationContextModuleParam,
        final MFAServiceModule mfaServiceModuleParam, final OtpModule otpModuleParam,
        final RepositoryModule repositoryModuleParam, final TouchIdModule touchIdModuleParam) {
      this.touchIdServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(appComponentImpl, 0));
      this.updateProfileServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(appComponentImpl, 1));
      this.profileServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(appComponentImpl, 2));
      this.mfaServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(appComponentImpl, 3));
      this.apiServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(appComponentImpl, 5));
      this.mfaComponentRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<>(appComponentImpl, 4));
      this.otpServiceProvider = DoubleCheck.provider(new SwitchingProvider<>(appComponentImpl, 6));
    }

    /**
     * One class serves all seven root bindings by switching on id. Adding a binding needs both a
     * new case here and a provider in initialize that carries the matching id.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final AppComponentImpl appComponentImpl;

      public final int id;

      public SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Example: the first get on mfaComponentRepositoryProvider runs case 4. That first calls
        // apiServiceProvider.get, which runs case 5 once and caches the ApiService, and then wraps
        // the result in a repository. An id outside 0 to 6 reaches the default branch.
        switch (id) {
          case 0: // com.selvilor.specialtyrx.api.repository.touchid.TouchIDService
          // Cases 0, 2, 3 and 6 each pass the application context from applicationContextModule to
          // their module; cases 1 and 5 need no context.
          return (T) TouchIdServiceProvider.provideTouchIdService(appComponentImpl.touchIdModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 1: // com.selvilor.specialtyrx.api.repository.updatepassword.UpdateProfileService
          return (T) RepositoryModuleFactory.provideUpdateProfileService(appComponentImpl.repositoryModule);

          case 2: // com.selvilor.specialtyrx.api.repository.profile.ProfileService
          return (T) RepositoryContextFactory.provideProfileService(appComponentImpl.repositoryModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 3: // com.selvilor.specialtyrx.api.repository.login.MFAService
          return (T) MFAServiceModule_ProvidesMFAServiceFactory.providesMFAService(appComponentImpl.mfaServiceModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          case 4: // com.obvitro.android.sdk.mfacomponent.repository.MFAComponentRepository
          // Goes through the cached apiServiceProvider instead of calling the ApiService factory
          // directly, so the repository shares the graph's single ApiService.
          return (T) RepositoryModule_ProvideMfaComponentRepositoryFactory.provideMfaComponentRepository((ApiService) appComponentImpl.apiServiceProvider.get());

          case 5: // com.obvitro.android.sdk.mfacomponent.api.ApiService
          return (T) NetworkModule_ProvideApiServiceFactory.provideApiService();

          case 6: // com.selvilor.specialtyrx.api.repository.otp.OtpService
          return (T) OtpServiceProvider.provideOtpService(appComponentImpl.otpModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.applicationContextModule));

          // Reached only when a provider was created with an id that has no case, which initialize
          // never does.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Collects the SavedStateHandleHolder that the retained component needs; build fails if it was
   * never set.
   */
  public static final class ActivityRetainedComponentBuilder2 implements SpecialtyRxApp_HiltComponents.ActivityRetainedC.Builder {
    public SavedStateHandleHolder savedStateHandleHolder;

    public final AppComponentImpl appComponentImpl;

    public ActivityRetainedComponentBuilder2(AppComponentImpl appComponentImplParam) {
      this.appComponentImpl = appComponentImplParam;
    }

    @Override
    public ActivityRetainedComponentBuilder2 savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolderParam) {
      // Rejects null at the setter, so the failure shows where the holder is passed in.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolderParam);
      return this;
    }

    @Override
    public SpecialtyRxApp_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedComponentImpl(appComponentImpl, savedStateHandleHolder);
    }
  }

  /**
   * Sits between the root and per-activity components. It owns one cached
   * ActivityRetainedLifecycle and passes both itself and the root to each activity and view-model
   * builder it creates.
   */
  public static final class ActivityRetainedComponentImpl extends SpecialtyRxApp_HiltComponents.ActivityRetainedC {
    public Provider activityRetainedLifecycleProvider;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public ActivityRetainedComponentImpl(AppComponentImpl appComponentImplParam,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.appComponentImpl = appComponentImplParam;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes the lifecycle a single instance per retained component, so every
      // getActivityRetainedLifecycle call on the same component returns the same object.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<Object>(appComponentImpl, activityRetainedComponentImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder on each call, tied to this retained component and its root.
      return new ActivityComponentBuilder2(appComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The cast matches case 0 of the nested SwitchingProvider, the only id this provider is
      // created with.
      return (ActivityRetainedLifecycle) activityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switching scheme as the root's provider, but with a single binding; any id other
     * than 0 reaches the default branch.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final AppComponentImpl appComponentImpl;

      public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      public final int id;

      public SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Collects the Activity; build fails with an exception if activity was never set.
   */
  public static final class ActivityComponentBuilder2 implements SpecialtyRxApp_HiltComponents.ActivityC.Builder {
    public Activity activity;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public ActivityComponentBuilder2(AppComponentImpl appComponentImplParam,
        ActivityRetainedComponentImpl activityRetainedComponentImplParam) {
      this.appComponentImpl = appComponentImplParam;
      this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
    }

    @Override
    public ActivityComponentBuilder2 activity(Activity activityParam) {
      this.activity = Preconditions.checkNotNull(activityParam);
      return this;
    }

    @Override
    public SpecialtyRxApp_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponentImpl, activityRetainedComponentImpl, activity);
    }
  }

  /**
   * Holds no per-activity bindings. Each getter builds new objects on every call on top of the
   * root's shared services.
   */
  public static final class ActivityComponentImpl extends SpecialtyRxApp_HiltComponents.ActivityC {
    public final ActivityComponentImpl activityComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public ActivityComponentImpl(AppComponentImpl appComponentImplParam,
        ActivityRetainedComponentImpl activityRetainedComponentImplParam, Activity activityParam) {
      this.appComponentImpl = appComponentImplParam;
      this.activityRetainedComponentImpl = activityRetainedComponentImplParam;


    }

    /**
     * Returns a new EnrollmentUseCase on each call, wrapping a new TouchIDRepository; all of them
     * share the root's single TouchIDService.
     */
    public final EnrollmentUseCase getEnrollmentUseCase() {
      return new EnrollmentUseCase(getTouchIDRepository());
    }

    public final TouchIDRepository getTouchIDRepository() {
      return new TouchIDRepository((TouchIDService) appComponentImpl.touchIdServiceProvider.get());
    }

    /**
     * MFAComponentActivity, HomePageActivity, EditAccountActivity and OtpActivity get no members
     * set here; of the five activity injectors, only injectMFALoginActivity sets anything.
     */
    @Override
    public void injectMFAComponentActivity(MFAComponentActivity mfaComponentActivity) {
    }

    @Override
    public void injectMFALoginActivity(MFALoginActivity mfaLoginActivity) {
      // Delegates to the helper, which sets the field and returns the same instance; that return
      // value is not needed here.
      injectMFALoginActivity2(mfaLoginActivity);
    }

    @Override
    public void injectHomePageActivity(HomePageActivity homePageActivity) {
    }

    @Override
    public void injectEditAccountActivity(EditAccountActivity editAccountActivity) {
    }

    @Override
    public void injectOtpActivity(OtpActivity otpActivity) {
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // The fragment and view builders take no parent references, because the components they
      // return bind nothing.
      return new FragmentComponentBuilder2();
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewComponentBuilder2();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder on each call, sharing this activity's root and retained component.
      return new ViewModelComponentBuilder2(appComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public Set<String> getViewModelKeys() {
      // Rebuilt on every call as an eight-entry set whose strings come from lookup methods. Hilt's
      // view-model factory matches these keys against ViewModelComponentImpl.getHiltViewModelMap,
      // so a view model added to one side needs its key on the other.
      return SetBuilder.<String>newSetBuilder(8).add(ViewModelClassNames.getEditAccountViewModelName()).add(HomePageViewModelKeyProvider.provide()).add(LoginViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MFAComponentViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MFALogoutViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(OtpViewModelNameLookup.getViewModelClassName()).add(OtpValidationViewModelKeyProvider.provide()).add(RefreshViewModelNames.getRefreshViewModelName()).build();
    }

    /**
     * Puts a new EnrollmentUseCase into the activity through its members injector, then returns
     * the same activity object.
     */
    public final MFALoginActivity injectMFALoginActivity2(MFALoginActivity instance) {
      MFALoginActivity_MembersInjector.injectEnrollmentUseCase(instance, getEnrollmentUseCase());
      return instance;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the current key set with a new view-model builder; the factory later uses that
      // builder to create a ViewModelComponentImpl for each view model it makes.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder2(appComponentImpl, activityRetainedComponentImpl));
    }

  }

  /**
   * Both savedStateHandle and viewModelLifecycle must be set, in either order, before build; a
   * missing one makes build fail with an exception.
   */
  public static final class ViewModelComponentBuilder2 implements SpecialtyRxApp_HiltComponents.ViewModelC.Builder {
    public SavedStateHandle savedStateHandle;

    public ViewModelLifecycle viewModelLifecycleParam;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public ViewModelComponentBuilder2(AppComponentImpl appComponentImplParam,
        ActivityRetainedComponentImpl activityRetainedComponentImplParam) {
      this.appComponentImpl = appComponentImplParam;
      this.activityRetainedComponentImpl = activityRetainedComponentImplParam;
    }

    @Override
    public ViewModelComponentBuilder2 savedStateHandle(SavedStateHandle handleParam) {
      this.savedStateHandle = Preconditions.checkNotNull(handleParam);
      return this;
    }

    @Override
    public ViewModelComponentBuilder2 viewModelLifecycle(ViewModelLifecycle viewModelLifecycleParam) {
      this.viewModelLifecycleParam = Preconditions.checkNotNull(viewModelLifecycleParam);
      return this;
    }

    @Override
    public SpecialtyRxApp_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycleParam, ViewModelLifecycle.class);
      return new ViewModelComponentImpl(appComponentImpl, activityRetainedComponentImpl, savedStateHandle, viewModelLifecycleParam);
    }
  }

  /**
   * Component for one view model. Its eight providers are not cached, so each get constructs a new
   * view model. Its repository getters also build a new repository on every call, while the
   * services inside those repositories come from the root's cached providers.
   */
  public static final class ViewModelComponentImpl extends SpecialtyRxApp_HiltComponents.ViewModelC {
    public Provider editAccountViewModelProvider;

    public Provider homePageViewModelProvider;

    public Provider loginViewModelProvider;

    public Provider mFAComponentViewModelProvider;

    public Provider mFALogoutViewModelProvider;

    public Provider otpGenerationViewModelProvider;

    public Provider otpValidationViewModelProvider;

    public Provider refreshViewModelProvider;

    public final ViewModelComponentImpl viewModelComponentImpl = this;

    public final AppComponentImpl appComponentImpl;

    public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    public ViewModelComponentImpl(AppComponentImpl appComponentImplParam,
        ActivityRetainedComponentImpl activityRetainedComponentImplParam,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.appComponentImpl = appComponentImplParam;
      this.activityRetainedComponentImpl = activityRetainedComponentImplParam;


      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Example: HomePageViewModel and LoginViewModel each get their own ProfileRepository and
     * LoginRepository, but the two ProfileRepository objects share the one ProfileService from the
     * root, and the same holds for MFAService.
     */
    public final ProfileRepository getProfileRepository() {
      return new ProfileRepository((ProfileService) appComponentImpl.profileServiceProvider.get());
    }

    public final LoginRepository getLoginRepository() {
      return new LoginRepository((MFAService) appComponentImpl.mfaServiceProvider.get());
    }

    /**
     * Private, but the nested SwitchingProvider can still call it, as case 2 does.
     */
    private TouchIDRepository getTouchIDRepository() {
      return new TouchIDRepository((TouchIDService) appComponentImpl.touchIdServiceProvider.get());
    }

    public final OtpRepository getOtpRepository() {
      return new OtpRepository((OtpService) appComponentImpl.otpServiceProvider.get());
    }

    public final UpdateProfileRepository getUpdateProfileRepository() {
      return new UpdateProfileRepository((UpdateProfileService) appComponentImpl.updateProfileServiceProvider.get());
    }

    @SuppressWarnings("unchecked")
    public final void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Not wrapped in DoubleCheck, unlike the root's providers. Ids 0 to 7 must match the cases
      // in SwitchingProvider.get, and the map in getHiltViewModelMap must hand out these same
      // fields under the right names.
      this.editAccountViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
      this.homePageViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
      this.loginViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
      this.mFAComponentViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
      this.mFALogoutViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
      this.otpGenerationViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
      this.otpValidationViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
      this.refreshViewModelProvider = new SwitchingProvider<>(appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // The map is rebuilt on each call but holds the same provider objects, keyed by fully
      // qualified class name. Example: looking up the HomePageViewModel name yields
      // homePageViewModelProvider, whose get runs case 1 and builds a HomePageViewModel with new
      // profile and login repositories.
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(8).put("com.selvilor.specialtyrx.mvvm.EditAccountViewModel", (Provider) editAccountViewModelProvider).put("com.selvilor.specialtyrx.ui.activities.homemodule.HomePageViewModel", (Provider) homePageViewModelProvider).put("com.selvilor.specialtyrx.ui.activities.loginmodule.LoginViewModel", (Provider) loginViewModelProvider).put("com.obvitro.android.sdk.mfacomponent.viewmodel.MFAComponentViewModel", (Provider) mFAComponentViewModelProvider).put("com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel", (Provider) mFALogoutViewModelProvider).put("com.selvilor.specialtyrx.ui.activities.otpmodule.otpgeneration.OtpGenerationViewModel", (Provider) otpGenerationViewModelProvider).put("com.selvilor.specialtyrx.ui.activities.otpmodule.otpvalidation.OtpValidationViewModel", (Provider) otpValidationViewModelProvider).put("com.selvilor.specialtyrx.ui.activities.RefreshViewModel", (Provider) refreshViewModelProvider).build();
    }

    @Override
    public Map<String, Object> getHiltViewModelAssistedMap() {
      // No view model in this component is built with assisted arguments, so the map is empty.
      return Collections.<String, Object>emptyMap();
    }

    /**
     * Switches on id so one class builds all eight view models; the three component references let
     * each case reach repository getters or root services.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final AppComponentImpl appComponentImpl;

      public final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      public final ViewModelComponentImpl viewModelComponentImpl;

      public final int id;

      public SwitchingProvider(AppComponentImpl appComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl,
          ViewModelComponentImpl viewModelComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Example: id 2 builds a LoginViewModel from three repositories, calling
        // getLoginRepository, getProfileRepository and getTouchIDRepository, each of which returns
        // a new object. An id outside 0 to 7 reaches the default branch.
        switch (id) {
          case 0: // com.selvilor.specialtyrx.mvvm.EditAccountViewModel
          return (T) new EditAccountViewModel(viewModelComponentImpl.getUpdateProfileRepository());

          case 1: // com.selvilor.specialtyrx.ui.activities.homemodule.HomePageViewModel
          return (T) new HomePageViewModel(viewModelComponentImpl.getProfileRepository(), viewModelComponentImpl.getLoginRepository());

          case 2: // com.selvilor.specialtyrx.ui.activities.loginmodule.LoginViewModel
          return (T) new LoginViewModel(viewModelComponentImpl.getLoginRepository(), viewModelComponentImpl.getProfileRepository(), viewModelComponentImpl.getTouchIDRepository());

          case 3: // com.obvitro.android.sdk.mfacomponent.viewmodel.MFAComponentViewModel
          // The only case that takes a root-cached repository directly, so every
          // MFAComponentViewModel shares one MFAComponentRepository instead of getting its own.
          return (T) new MFAComponentViewModel((MFAComponentRepository) appComponentImpl.mfaComponentRepositoryProvider.get());

          case 4: // com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel
          return (T) new MFALogoutViewModel(viewModelComponentImpl.getLoginRepository());

          case 5: // com.selvilor.specialtyrx.ui.activities.otpmodule.otpgeneration.OtpGenerationViewModel
          return (T) new OtpGenerationViewModel(viewModelComponentImpl.getOtpRepository());

          case 6: // com.selvilor.specialtyrx.ui.activities.otpmodule.otpvalidation.OtpValidationViewModel
          // Shares the OtpService with OtpGenerationViewModel through the root, but gets its own
          // OtpRepository wrapper.
          return (T) new OtpValidationViewModel(viewModelComponentImpl.getOtpRepository());

          case 7: // com.selvilor.specialtyrx.ui.activities.RefreshViewModel
          return (T) new RefreshViewModel(viewModelComponentImpl.getLoginRepository());

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * No service, fragment or view of this app is an injection entry point, so their components bind
   * nothing: the builders only hand back an empty component.
   */
  public static final class ServiceComponentBuilder2 implements SpecialtyRxApp_HiltComponents.ServiceC.Builder {
    @Override
    public ServiceComponentBuilder2 service(Service service) {
      // The service is null-checked but not stored, since the component built from it has nothing
      // to inject.
      Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public SpecialtyRxApp_HiltComponents.ServiceC build() {
      // Returns a new empty component on every call; no state is carried over from earlier calls.
      return new SpecialtyRxApp_HiltComponents.ServiceC() {
      };
    }
  }

  public static final class FragmentComponentBuilder2 implements SpecialtyRxApp_HiltComponents.FragmentC.Builder {
    @Override
    public FragmentComponentBuilder2 fragment(Fragment fragment) {
      // Only a null check; the fragment is not kept by the builder.
      Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public SpecialtyRxApp_HiltComponents.FragmentC build() {
      return new SpecialtyRxApp_HiltComponents.FragmentC() {
      };
    }
  }

  public static final class ViewComponentBuilder2 implements SpecialtyRxApp_HiltComponents.ViewC.Builder {
    @Override
    public ViewComponentBuilder2 view(View view) {
      // Only a null check; the view is not kept by the builder.
      Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public SpecialtyRxApp_HiltComponents.ViewC build() {
      return new SpecialtyRxApp_HiltComponents.ViewC() {
      };
    }
  }
}
