/*
 * Stand-in for the protection SDK's network-failure exception, which no registry here serves.
 */
package com.welrorel.protection.model;

public class NetworkFailureException extends Exception {
    public NetworkFailureException(String message) {
        super(message);
    }
}
