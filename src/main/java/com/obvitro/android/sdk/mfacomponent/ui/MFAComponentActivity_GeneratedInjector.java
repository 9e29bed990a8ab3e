/*
 * Entry point installed in the activity component. Hilt_MFAComponentActivity.inject() casts its
 * component to this type and calls it to fill MFAComponentActivity's injected members.
 */
package com.obvitro.android.sdk.mfacomponent.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(
     topLevelClass = MFAComponentActivity.class
 )
public interface MFAComponentActivity_GeneratedInjector {
  void injectMFAComponentActivity(MFAComponentActivity mFAComponentActivity);
}
