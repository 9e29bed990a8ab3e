package com.evdedex.messaging.background;

import filesharing.UploadFileTask;

/**
 * Listener interface for notifying of file upload task events.
 */
public interface UploadFileTaskCallback {
    /**
     * Called when the upload task begins.
     */
    void onStart();

    void onError(UploadFileTask uploadTask, Throwable throwable);

    /**
     * Called with the finished task on upload success.
     */
    void onSuccess(UploadFileTask uploadTask);
}
