/*
 * Callback for a network call; it reports either a response or the exception that ended the call.
 */
package com.selvilor.deptoolkit.Network;

public interface DEPCallback<T> {
    void onSuccess(Object response);
    void onFailure(Exception e);
}
