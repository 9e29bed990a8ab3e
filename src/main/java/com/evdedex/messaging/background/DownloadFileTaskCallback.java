package com.evdedex.messaging.background;

/**
 * What a download task tells the file-sharing manager: it may ask for the file's URL (the
 * connection is there), it failed, or the file is stored at its local path.
 */
public interface DownloadFileTaskCallback {
    void onReadyToGetUrl();

    void onDownloadFailed(DownloadFileTask downloadFileTask, Throwable e);

    void onDownloadFinished(String fullImageLocalPath);
}
