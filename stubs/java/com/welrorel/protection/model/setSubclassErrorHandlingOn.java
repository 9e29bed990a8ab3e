/*
 * Stand-in for the protection SDK's set-up error (its name is the vendor's), which no registry here
 * serves.
 */
package com.welrorel.protection.model;

public class setSubclassErrorHandlingOn extends Exception {
    public setSubclassErrorHandlingOn(String message) {
        super(message);
    }
}
