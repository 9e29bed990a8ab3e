/*
 * Tracks Firebase Performance custom traces and HTTP metrics by key, so callers can start and stop
 * them by trace ID or URL. Both maps live in the companion object, so every instance, including
 * the shared instance, sees the same running entries. Starting a key that is already running first
 * stops the old entry, then starts and stores a new one. Stopping a key removes its entry, and
 * most calls return early on an empty key.
 */
package com.obvitro.android.sdk.mfacomponent.utils

import android.text.TextUtils
import android.util.Log
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.perf.metrics.Trace
import java.util.HashMap

class CvsPerformanceManager {

    private val TAG = "FirebasePerformance"

    /**
     * True only when the shared map holds an entry for this URL; a null map counts as not active.
     */
    private fun isMetricActive(url: String): Boolean {
        return metrics?.containsKey(url) == true
    }

    private fun traceIsActive(traceID: String): Boolean {
        return traces?.containsKey(traceID) == true
    }

    private fun updateHttpMetric(httpMetric: HttpMetric): HttpMetric {

        return httpMetric
    }

    val HttpMethodGET: String = "GET"
    val HttpMethodPUT: String = "PUT"
    val HttpMethodPOST: String = "POST"

    /**
     * Returns null for a URL with no running metric, so callers need not check first.
     */
    fun getMetric(url: String): HttpMetric? {
        return if (isMetricActive(url)) {
            metrics?.get(url)
        } else {
            null
        }
    }

    fun getTrace(traceId: String): Trace? {
        return if (traceIsActive(traceId)) {
            traces!![traceId]
        } else {
            null
        }
    }

    fun removeTrace(traceId: String) {

        if (TextUtils.isEmpty(traceId)) return;

        if (traceIsActive(traceId)) {
            Log.i(TAG, "REMOVING trace: '$traceId'")
            traces!!.remove(traceId)
        } else {
            Log.w(TAG, "'$traceId is not running, unable to remove trace!")
        }
    }

    /**
     * A restart goes through stopTrace, which removes and stops the old trace, so its span is
     * recorded instead of being left open before the new one is stored.
     */
    fun startTrace(traceId: String) {

        if (TextUtils.isEmpty(traceId)) return;

        if (traceIsActive(traceId)) {
            Log.w(TAG, "'$traceId is currently running, restarting trace!")
            stopTrace(traceId)
        }
        Log.i(TAG, "STARTING trace: '$traceId'")
        var trace: Trace = FirebasePerformance.startTrace(traceId)
        traces!![traceId] = trace
    }

    /**
     * httpMethod is passed to newHttpMetric as given, and HttpMethodGET, PUT and POST supply
     * matching strings. An existing metric for the URL is stopped, then replaced in the map by
     * put.
     */
    fun startUrlMetric(url: String, httpMethod: String): Unit {
        if (TextUtils.isEmpty(url)) return;
        if (isMetricActive(url)) {
            Log.w(TAG, "'$url is currently running, stopping metric!")
            val metric = getMetric(url)
            metric?.stop()
        }
        Log.i(TAG, "STARTING metric: '$url'")
        val metric = FirebasePerformance.getInstance().newHttpMetric(url, httpMethod)
        metric.start()
        metrics?.put(url, metric)
    }

    fun stopTrace(traceId: String) {

        if (TextUtils.isEmpty(traceId)) return;

        if (traceIsActive(traceId)) {
            Log.i(TAG, "STOPPING trace: '$traceId'")
            // Removing before stopping means the map never lists a trace that has already ended.
            var trace: Trace? = traces!!.remove(traceId);
            trace?.stop();
        } else {
            Log.w(TAG, "'$traceId is not running, unable to stop trace!")
        }
    }

    /**
     * The passed metric is stopped even when url is empty or untracked; the map entry is removed
     * only if url has a running metric.
     */
    fun stopUrlMetric(url: String, httpMetric: HttpMetric): Unit {

        updateHttpMetric(httpMetric).stop()
        Log.i(TAG, "STOPPING metrics: '$url'")
        if (TextUtils.isEmpty(url)) return;
        if (getMetric(url) != null) {
            Log.i(TAG, "removing metrics: '$url'")
            metrics?.remove(url)
        }
    }

    companion object {

        val instance: CvsPerformanceManager = CvsPerformanceManager()

        /**
         * Keyed by trace ID and held in the companion, so it outlives any one instance.
         */
        private val traces: HashMap<String, Trace>? = HashMap()

        private val metrics: HashMap<String, HttpMetric>? = HashMap()
    }
}
