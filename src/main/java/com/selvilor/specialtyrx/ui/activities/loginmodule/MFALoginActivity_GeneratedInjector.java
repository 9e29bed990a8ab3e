/*
 * Entry-point interface installed in the activity component. Hilt_MFALoginActivity.inject() casts
 * the component to this type to inject an MFALoginActivity.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = MFALoginActivity.class
)
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface MFALoginActivity_GeneratedInjector {
    void injectMFALoginActivity(MFALoginActivity mFALoginActivity);
}
