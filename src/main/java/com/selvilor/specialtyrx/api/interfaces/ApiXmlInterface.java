/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.selvilor.specialtyrx.api.interfaces;

public interface ApiXmlInterface {
}
