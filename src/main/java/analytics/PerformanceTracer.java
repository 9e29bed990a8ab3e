/*
 * Keeps Firebase Performance traces in a static map keyed by title, so a trace started in one
 * place can be stopped from another. startTrace starts a trace and stores it, first stopping any
 * trace already running under that title; stopTrace removes the trace and then stops it; getTrace
 * returns a running trace or null. Start and stop ignore null or empty titles. The maps are
 * static, so every instance shares them.
 */
package analytics;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

public class PerformanceTracer {
    public final String TAG = "FirebasePerformance";
    public static PerformanceTracer instance;
    public static HashMap runningTraces;
    public static HashMap cachedTraces;

    static {
        runningTraces = new HashMap();
        instance = new PerformanceTracer();
        cachedTraces = new HashMap();
    }

    public PerformanceTracer() {}

    public static PerformanceTracer getInstance() {
        return instance;
    }

    public Trace getTrace(String string) {
        // Returns null both for a title never started and for one that stopTrace has already
        // removed.
        if (this.isRunning(string)) {
            return (Trace)runningTraces.get(string);
        }
        return null;
    }

    public void startTrace(String traceTitle) {
        if (TextUtils.isEmpty(traceTitle)) {
            return;
        }
        // The old trace is stopped and removed first, so it still gets stop() rather than being
        // silently overwritten by the put below.
        if (this.isRunning(traceTitle)) {
            Log.w(this.TAG, "'" + traceTitle + "' is currently running, restarting trace!");
            this.stopTrace(traceTitle);
        }
        Log.i(this.TAG, "STARTING trace: '" + traceTitle + "'");
        runningTraces.put(traceTitle, FirebasePerformance.startTrace(traceTitle));
    }

    public void stopTrace(String traceTitle) {
        if (TextUtils.isEmpty(traceTitle)) {
            return;
        }
        if (this.isRunning(traceTitle)) {
            Log.i(this.TAG, "STOPPING trace: '" + traceTitle + "'");
            ((Trace)runningTraces.remove(traceTitle)).stop();
        } else {
            Log.w(this.TAG, "'" + traceTitle + "' is not running, unable to stop trace!");
        }
    }

    public final boolean isRunning(String traceTitle) {
        // The null check covers only the map; a null title still reaches containsKey, which
        // HashMap accepts.
        return runningTraces != null && runningTraces.containsKey(traceTitle);
    }
}
