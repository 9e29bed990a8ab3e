/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.selvilor.specialtyrx;

public abstract class PlaceholderBase {
}
