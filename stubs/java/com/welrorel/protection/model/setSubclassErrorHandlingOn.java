// Stand-in for the bundled protection SDK's configuration-error exception (the SDK is not
// available): thrown when the protection token cannot be computed.
package com.welrorel.protection.model;

public class setSubclassErrorHandlingOn extends Exception {
    public setSubclassErrorHandlingOn(String message) {
        super(message);
    }
}
