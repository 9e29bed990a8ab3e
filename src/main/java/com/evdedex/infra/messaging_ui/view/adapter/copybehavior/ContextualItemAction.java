package com.evdedex.infra.messaging_ui.view.adapter.copybehavior;

/**
 * Runs the share and save actions of a message's context menu.
 */
public interface ContextualItemAction {
    enum Action {
        SHARE
    }

    void performFileAction(String fileUri, Action action);

    void performSaveFile(String fileUri);
}
