package com.evdedex.messaging.controller.connection;

/**
 * The interface is used by connection state machine to be aware of the network status
 */
public interface InternetInformationProvider {

    /**
     * Is there internet availability
     *
     * @return true if app has an internet connection, otherwise false
     */
    boolean isInternetAvailable();

    /**
     * Begins watching network changes so availability can be reported to the state machine.
     */
    void startMonitoring();

    /**
     * Stops network watching; pair each startMonitoring with one stopMonitoring.
     */
    void stopMonitoring();

}
