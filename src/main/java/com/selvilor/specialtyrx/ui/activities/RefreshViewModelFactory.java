package com.selvilor.specialtyrx.ui.activities;

import dagger.internal.Factory;

import hb.d_2;

public abstract class RefreshViewModelFactory implements Factory {
  /**
   * Passes the view model class name through d_2.d and returns the result.
   */
  public static String getRefreshViewModel() {
    return d_2.d(RefreshViewModelNames.getRefreshViewModelName());
  }
}
