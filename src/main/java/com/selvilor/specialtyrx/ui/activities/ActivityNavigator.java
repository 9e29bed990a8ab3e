/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.selvilor.specialtyrx.ui.activities;

public abstract class ActivityNavigator {
}
