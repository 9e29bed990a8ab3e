// Stand-in for com.google.firebase.perf.metrics.HttpMetric (firebase-perf is not served by the
// registry).
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class HttpMetric {
    private final String url;
    private final String httpMethod;
    private final Map<String, String> attributes = new HashMap<>();
    private int responseCode;
    private boolean running;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void setHttpResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }
}
