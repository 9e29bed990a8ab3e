/*
 * Entry-point interface installed in the activity component. Casting that component to this type
 * lets Hilt_HomePageActivity.inject() fill the HomePageActivity's injected members.
 */
package com.selvilor.specialtyrx.ui.activities.homemodule;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = HomePageActivity.class
)
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface HomePageActivity_GeneratedInjector {
    void injectHomePageActivity(HomePageActivity homePageActivity);
}
