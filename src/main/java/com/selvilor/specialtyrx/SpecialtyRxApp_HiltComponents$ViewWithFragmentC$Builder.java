package com.selvilor.specialtyrx;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

/**
 * Builder for views that are attached to a fragment.
 */
@Subcomponent.Builder
interface SpecialtyRxApp_HiltComponents$ViewWithFragmentC$Builder extends ViewWithFragmentComponentBuilder {
}
