/*
 * Stand-in for Firebase Performance Monitoring (firebase-perf), which no registry here serves:
 * traces are timed and kept on the device, with no service to send them to.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
