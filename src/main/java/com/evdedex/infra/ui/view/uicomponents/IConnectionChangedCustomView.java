package com.evdedex.infra.ui.view.uicomponents;

/**
 * Implemented by custom views that react to connectivity changes.
 */
public interface IConnectionChangedCustomView {

    /**
     * update the required UI components with the connection state
     * @param isConnected true if device connected to the internet and false otherwise
     */
    void onConnectionChanged(boolean isConnected);
}
