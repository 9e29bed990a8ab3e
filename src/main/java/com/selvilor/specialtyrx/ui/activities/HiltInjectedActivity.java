/*
 * Adds Hilt injection to a BaseMenuActivity subclass: the constructor registers a context listener
 * that calls inject, inject obtains the lazily built activity component and runs its injector on
 * this activity, and the default view model factory is wrapped with Hilt's activity factory.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltInjectedActivity extends BaseMenuActivity implements GeneratedComponentManagerHolder {

  /**
   * Volatile so that a manager published inside the lock is seen fully built by threads that read
   * it outside the lock.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();


  /**
   * Guards inject so members are injected only once, even if the context listener fires again.
   */
  public boolean injected = false;

  public HiltInjectedActivity() {
    _initHiltInternal();
  }

  public final void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Double-checked locking: the unlocked null check skips the lock once the manager exists, and
   * the second check under componentLock stops two threads from each creating one.
   */
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public  ViewModelProvider.Factory
    getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((EditAccountActivity_GeneratedInjector) this.generatedComponent())
          .injectEditAccountActivity(UnsafeCasts.unsafeCast(this));
    }
  }

}
