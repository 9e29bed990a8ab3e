/*
 * Supplies one fixed, fully qualified view model class name as a string.
 */
package com.selvilor.specialtyrx.ui.activities;

public abstract class RefreshViewModelNames {
  public static String getRefreshViewModelName() {
    return "com.selvilor.specialtyrx.ui.activities.RefreshViewModel";
  }
}
