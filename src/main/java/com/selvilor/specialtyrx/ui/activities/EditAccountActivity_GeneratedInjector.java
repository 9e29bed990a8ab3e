package com.selvilor.specialtyrx.ui.activities;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = EditAccountActivity.class
)
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface EditAccountActivity_GeneratedInjector {
    void injectEditAccountActivity(EditAccountActivity editAccountActivity);
}
