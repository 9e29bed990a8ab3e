/*
 * Carries the app id, session id, optional connection filter and init callback. isValid accepts it
 * only when the app and session ids are non-empty.
 */
package sdk.core;

import android.text.TextUtils;

import com.evdedex.infra.callbacks.InitEvdeDexCallBack;

public class InitParams {
    public String appId;
    public String sessionId;
    public ValueHolder connectionFilter;
    public InitEvdeDexCallBack callback;

    public InitParams(String appId, String sessionId, InitEvdeDexCallBack callback ) {
        this.appId = appId;
        this.callback = callback;
        this.sessionId = sessionId;
        // The three-argument form leaves the filter null, so hasConnectionFilter reports false.
        this.connectionFilter = null;
    }

    public InitParams(String appId, String sessionId, ValueHolder filter, InitEvdeDexCallBack callback ) {
        this(appId, sessionId, callback);
        this.connectionFilter = filter;

    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Null params, or an empty or null appId or sessionId, give false. The callback and filter are
     * not checked.
     */
    public static boolean isValid(InitParams params) {
        boolean valid = false;
        if(params != null && !TextUtils.isEmpty(params.getAppId()) && !TextUtils.isEmpty(params.getSessionId()) ){
            valid = true;
        }
        return valid;
    }

    public String getAppId() {
        return this.appId;
    }

    public InitEvdeDexCallBack getCallback() {
        return this.callback;
    }

    public ValueHolder getNullFilter() {
        return null;
    }

    public ValueHolder getConnectionFilter() {return this.connectionFilter; }

    public boolean hasConnectionFilter() {
        // True only for a non-null filter whose value is non-empty; ValueHolder("") counts as no
        // filter.
        return (connectionFilter != null) && !TextUtils.isEmpty(getConnectionFilter().getValue());
    }

    public void setCallback(InitEvdeDexCallBack callback) {
        this.callback = callback;
    }
}
