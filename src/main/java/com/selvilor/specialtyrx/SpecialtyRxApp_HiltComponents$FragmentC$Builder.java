package com.selvilor.specialtyrx;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

/**
 * Builder through which Hilt creates the fragment component.
 */
@Subcomponent.Builder
interface SpecialtyRxApp_HiltComponents$FragmentC$Builder extends FragmentComponentBuilder {
}
