package com.evdedex.messaging.controller.connection;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A brand's connection parameters in memory: the service domains CSDS gave, and the flags that
 * make the next connection run the full flow.
 */
public class ConnectionParamsCache implements IConnectionParamsCache {
    public final ConcurrentHashMap<String, String> services = new ConcurrentHashMap<>();
    public volatile boolean secureConnection = true;
    public volatile boolean debugMode;
    public volatile String accountId;
    public volatile String domain;

    @Override
    public boolean isSecureConnection() {
        return secureConnection;
    }

    @Override
    public boolean isFirstLaunch() {
        return services.isEmpty();
    }

    @Override
    public boolean isCached() {
        return !services.isEmpty();
    }

    @Override
    public void setSecureConnection(boolean secureConnection) {
        this.secureConnection = secureConnection;
    }

    @Override
    public void setAccountId(String account) {
        this.accountId = account;
    }

    @Override
    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void setDebugMode(boolean mDebugMode) {
        this.debugMode = mDebugMode;
    }

    @Override
    public String getServiceUrl(String serviceId) {
        return services.get(serviceId);
    }

    @Override
    public boolean saveParams(HashMap params) {
        for (Object key : params.keySet()) {
            Object value = params.get(key);
            if (key != null && value != null) {
                services.put(String.valueOf(key), String.valueOf(value));
            }
        }
        return true;
    }
}
