package com.evdedex.messaging.controller.connection;

import java.util.HashMap;

/**
 * Get/Set the connection parameters
 * Notify client if first launch or cached connection parameters exist
 */

public interface IConnectionParamsCache {

    /**
     * Return true if secure connection flag is enabled
     */
    boolean isSecureConnection();

    /**
     * Return true if this the first launch
     */
    boolean isFirstLaunch();

    /**
     * Reports whether connection parameters are already stored, as opposed to needing a fresh
     * fetch.
     */
    boolean isCached();

    /**
     * Set the secure connection flag
     *
     * @param secureConnection
     */
    void setSecureConnection(boolean secureConnection);

    /**
     * Set the account identifier
     *
     * @param account
     */
    void setAccountId(String account);

    /**
     * Sets the domain used to resolve service URLs; call before getServiceUrl.
     */
    void setDomain(String domain);

    /**
     * Debug mode flag kept with the other connection parameters.
     */
    public boolean isDebugMode();

    public void setDebugMode(boolean mDebugMode);

    /**
     * Get the service URL
     *
     * @param serviceId
     * @return String
     */
    String getServiceUrl(String serviceId);

    /**
     * Save the connection parameters
     *
     * @param params
     */
    boolean saveParams(HashMap params);
}
