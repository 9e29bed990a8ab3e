package com.evdedex.infra.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A thread of its own with a message queue: messages sent to it are handed, one at a time and in
 * order, to the callback; delayed messages and posted work run on the same thread.
 */
public class MessageThread extends HandlerThread {

    public interface MessageCallback {
        void handle(Message msg);
    }

    private final Handler handler;
    private MessageCallback callback;

    public MessageThread(String name) {
        super(name);
        start();
        handler = new Handler(getLooper(), msg -> {
            if (callback != null) {
                callback.handle(msg);
            }
            return true;
        });
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void sendDelayed(Message msg, int delayMs) {
        handler.sendMessageDelayed(msg, delayMs);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
