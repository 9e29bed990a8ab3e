package com.selvilor.specialtyrx;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

/**
 * Builder through which Hilt creates the service component.
 */
@Subcomponent.Builder
interface SpecialtyRxApp_HiltComponents$ServiceC$Builder extends ServiceComponentBuilder {
}
