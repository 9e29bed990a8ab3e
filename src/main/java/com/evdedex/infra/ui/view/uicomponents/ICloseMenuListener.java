package com.evdedex.infra.ui.view.uicomponents;

/**
 * Implemented by components that must close the host app's menu.
 */
public interface ICloseMenuListener {
    /**
     * Notify for closing app's menu
     */
    void onCloseMenu();
}
