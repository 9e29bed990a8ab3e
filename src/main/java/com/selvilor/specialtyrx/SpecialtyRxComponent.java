/*
 * Declares the root component type as an abstract class that joins the application injector with
 * entry points for the fragment-context flag and for the retained-activity and service builders,
 * plus the singleton marker; AppComponent.AppComponentImpl supplies all of these methods.
 */
package com.selvilor.specialtyrx;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class SpecialtyRxComponent implements SpecialtyRxApp_GeneratedInjector,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
}
