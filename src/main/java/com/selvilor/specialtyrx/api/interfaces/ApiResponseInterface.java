/*
 * Exposes a response's integer status code and its status description text.
 */
package com.selvilor.specialtyrx.api.interfaces;

public interface ApiResponseInterface {
    int getStatusCode();

    String getStatusDesc();
}
