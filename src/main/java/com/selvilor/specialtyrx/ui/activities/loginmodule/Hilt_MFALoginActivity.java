/*
 * Base for MFALoginActivity that runs Hilt injection. The constructor registers a
 * context-available listener that calls inject(). inject() takes the component from a lazily
 * created ActivityComponentManager, casts it to MFALoginActivity_GeneratedInjector and injects
 * this instance once. The manager, lock and injected flag are private here. componentManager()
 * returns the manager as a GeneratedComponentManager, while activityComponentManager() exposes the
 * concrete type.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.selvilor.specialtyrx.ui.activities.BaseMenuActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MFALoginActivity extends BaseMenuActivity implements GeneratedComponentManagerHolder {
  public GeneratedComponentManager componentManager() {
    return activityComponentManager();
  }

  public final ActivityComponentManager activityComponentManager() {
    // Double-checked locking on componentManagerLock. The volatile field keeps the unlocked first
    // read from seeing a partly built manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates a new component manager than can be accessed in a thread-safe manner in
   * {@link #componentManager}.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return activityComponentManager().generatedComponent();
  }

  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  public void inject() {
    // The flag is set before the injector runs, so a repeated callback on the same instance does
    // nothing.
    if (!injected) {
      injected = true;
      ((MFALoginActivity_GeneratedInjector) generatedComponent()).injectMFALoginActivity(UnsafeCasts.<MFALoginActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands the superclass factory to Hilt's activity factory, which uses it as the fallback for
    // ViewModels Hilt does not bind.
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public Hilt_MFALoginActivity() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Field initializers run before the constructor body, so the flag is false before the listener
   * is registered.
   */
  private boolean injected = false;
}
