package com.selvilor.specialtyrx.ui.activities;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class RefreshViewModelFactory implements Factory {
  /**
   * Passes the view model class name through Preconditions.checkNotNullFromProvides and returns the result.
   */
  public static String getRefreshViewModel() {
    return Preconditions.checkNotNullFromProvides(RefreshViewModelNames.getRefreshViewModelName());
  }
}
