package com.evdedex.infra.messaging_ui.fragment;

/**
 * The conversation screen that hosts nested fragments; it is told when a full-screen image opens
 * and closes.
 */
public interface NestedFragmentsContainerCallbacks {
    void setFullImageMode(boolean fullImageMode);

    /** Stands in when the fragment has no such host: nothing to tell. */
    class NullNestedFragmentsContainerCallbacks implements NestedFragmentsContainerCallbacks {
        @Override
        public void setFullImageMode(boolean fullImageMode) {
        }
    }
}
