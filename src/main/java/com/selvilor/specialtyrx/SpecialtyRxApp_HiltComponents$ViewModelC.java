package com.selvilor.specialtyrx;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Component scoped to a single ViewModel; the factories entry point supplies the ViewModel
 * factories.
 */
public abstract class SpecialtyRxApp_HiltComponents$ViewModelC implements ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint,
    GeneratedComponent {
  @Subcomponent.Builder
  public interface Builder extends ViewModelComponentBuilder {
  }
}
