/*
 * Stand-in for the bot-manager sensor SDK (com.akamai.botman), which no registry here serves.
 * It keeps the calls the app makes: start-up (a, e, d, c) and the sensor data that requests send
 * in their bot-manager header (b, getSensorData). A machine without the vendor's sensors collects
 * nothing, so the sensor data is empty.
 */
package com.akamai.botman;

import android.app.Application;

public final class CYFMonitor {
    private static Application application;
    private static int logLevel;
    private static boolean started;

    private CYFMonitor() {}

    /** Starts sensor collection. */
    public static void a() {
        started = true;
    }

    /** Sets the SDK's log level. */
    public static void e(int level) {
        logLevel = level;
    }

    /** Turns on collection of touch and key events. */
    public static void d() {
    }

    /** Binds the SDK to the application under the given customer name. */
    public static void c(Application app, String customer) {
        application = app;
    }

    /** The sensor data for the next request's header. */
    public static String b() {
        return getSensorData();
    }

    public static String getSensorData() {
        return "";
    }
}
