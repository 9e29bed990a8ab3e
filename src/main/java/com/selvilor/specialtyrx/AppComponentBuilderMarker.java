/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.selvilor.specialtyrx;

public abstract class AppComponentBuilderMarker {
}
