// Stand-in for the bundled protection SDK's network-failure exception (the SDK is not available):
// thrown when the protection token cannot be fetched.
package com.welrorel.protection.model;

public class NetworkFailureException extends Exception {
    public NetworkFailureException(String message) {
        super(message);
    }
}
