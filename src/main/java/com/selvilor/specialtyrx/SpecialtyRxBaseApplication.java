/*
 * Builds the app's dependency graph and injects the application once at startup. The
 * componentManager holds a supplier that builds AppComponent around an ApplicationContextModule
 * wrapping this application. The graph is produced when generatedComponent is first needed and
 * reused after that. onCreate calls inject before super.onCreate, so the graph exists before the
 * parent class runs its own startup.
 */
package com.selvilor.specialtyrx;

import com.obvitro.android.sdk.mfacomponent.ui.MFAComponentApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class SpecialtyRxBaseApplication extends MFAComponentApplication implements GeneratedComponentManagerHolder {
  /**
   * Guards inject, so a second call, whether from a subclass or a repeated onCreate path, does not
   * inject again.
   */
  public boolean injected = false;

  public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return AppComponent.builder().applicationContextModule(new ApplicationContextModule(SpecialtyRxBaseApplication.this)).build();
    }
  });

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((SpecialtyRxApp_GeneratedInjector) generatedComponent()).injectSpecialtyRxApp(UnsafeCasts.<SpecialtyRxApp>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
