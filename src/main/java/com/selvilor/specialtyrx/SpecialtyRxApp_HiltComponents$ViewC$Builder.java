package com.selvilor.specialtyrx;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;

/**
 * Builder through which Hilt creates the view component.
 */
@Subcomponent.Builder
interface SpecialtyRxApp_HiltComponents$ViewC$Builder extends ViewComponentBuilder {
}
