/*
 * Callback that receives an android.os.Message, plus a nested implementation that ignores every
 * message.
 */
package com.evdedex.infra.utils;

import android.os.Message;

public interface HandleMessageCallback {
    void handleMessage(Message message);

    class EmptyHandleMessageCallback implements HandleMessageCallback {
        @Override
        public void handleMessage(Message message) {
            // empty implementation
        }
    }
}
