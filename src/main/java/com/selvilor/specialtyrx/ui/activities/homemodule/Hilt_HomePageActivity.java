/*
 * Base activity that runs Hilt field injection for HomePageActivity. Its constructor registers a
 * context-available listener. When that listener fires, inject() takes the component from a lazily
 * built ActivityComponentManager, casts it to HomePageActivity_GeneratedInjector and injects this
 * instance as a HomePageActivity. The injected flag stops injection from running twice on the same
 * instance. ViewModel requests through the default factory go to Hilt's activity factory, which
 * wraps the superclass factory.
 */
package com.selvilor.specialtyrx.ui.activities.homemodule;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.selvilor.specialtyrx.ui.activities.BaseMenuActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_HomePageActivity extends BaseMenuActivity implements GeneratedComponentManagerHolder {
    /**
     * Created on first use by componentManager(). It is volatile so that a thread reading it
     * outside the lock sees a fully built manager.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();

    public boolean injected = false;

    public Hilt_HomePageActivity() {
        // Injection is tied to the activity's own context-available callback rather than to code
        // in the subclass.
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_HomePageActivity.this.inject();
            }
        });
    }


    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the second null check under the lock stops two threads that both
        // saw null from creating two managers.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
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
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        // The flag is set before the injector call, so a repeated context callback on the same
        // instance skips injection.
        if (!injected) {
            injected = true;
            ((HomePageActivity_GeneratedInjector) generatedComponent()).injectHomePageActivity(UnsafeCasts.<HomePageActivity>unsafeCast(this));
        }
    }
}
