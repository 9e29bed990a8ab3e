package com.evdedex.messaging.background;

import android.net.Uri;

import com.evdedex.api.response.IOnUrlReady;
import com.evdedex.infra.ICallback;

import files.FileState.LoadStatus;

import files.FileInfo;

import app.logging.Logger;

import app.messaging.DownloadFileCommand;
import app.messaging.IncaFileUrlCommand;

import errors.HttpErrors;

import participant.FileUri;

import app.request3.GetUrlForDownloadRequest;

import response.ResponseBody2;

import sdk.messaging.SdkRegistry;

import app.socket.EventBus;

public abstract class DownloadFileTask {

    private static final String TAG = "DownloadFileTask";

    public static class SwiftException extends Exception {
        public SwiftException(Throwable e) {
            super(e);
        }
    }

    public DownloadFileTaskCallback callback;
    public FileInfo fileInfo;
    public LoadStatus status = LoadStatus.NOT_STARTED;
    public String filePath;
    public long fileRowId;


    public DownloadFileTask(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
        fileRowId = fileInfo.getRowId();
    }

    public final void downloadFromSwift(FileUri mFileUri) {
        Logger.INSTANCE.debug(TAG + Thread.currentThread(), "Downloading from swift..");
        setStatus(LoadStatus.DOWNLOADING);

        // The byte callback can arrive after the task already failed, so both branches check
        // isFailed first and drop late results.
        new DownloadFileCommand(fileInfo.getConfig().basePath, filePath, mFileUri, null, new ICallback<byte[], Exception>() {
            @Override
            public void onSuccess(final byte[] bytes) {
                if (isFailed()) {
                    return;
                }
                Logger.INSTANCE.debug(TAG + Thread.currentThread(), "Downloading from swift succeeded! saving file");
                final String savedFilePath = saveToFile(bytes);
                // onDownloadCompleted runs only after the stored file path is updated, so the
                // callback never sees a row without its path.
                SdkRegistry.getInstance().getSdkContext().fileStore.createUpdateLocalUrlCommand(fileRowId, savedFilePath)
                        .setPostQueryCallback((result) -> onDownloadCompleted(savedFilePath)).execute();
            }

            @Override
            public void onError(Exception e) {
                if (isFailed()) {
                    return;
                }
                Logger.INSTANCE.warningWithThrowable(TAG, "failed to Download from swift ", e);
                onDownloadFailed(new SwiftException(e));
            }
        }).execute();
    }

    public final void fetchUrlAsync() {
        setStatus(LoadStatus.REQUESTING_URL);
        Logger.INSTANCE.debug(TAG + Thread.currentThread(), "generateUrlRunnable");
        EventBus.getInstance().send(new GetUrlForDownloadRequest(SdkRegistry.getInstance().getSdkContext(), fileInfo.getAccountId(), fileInfo.getUrl(), new IOnUrlReady() {
            @Override
            public void onUrlReady(ResponseBody2 response) {
                Logger.INSTANCE.debug(TAG + Thread.currentThread(), "URL ready!!" + response.relativePath);
                // The URL is stored on the file row before the failure check, so it is kept even
                // when the task has already failed.
                filePath = response.relativePath;
                SdkRegistry.getInstance().getSdkContext().fileStore.updateSwiftPathAsync(fileRowId, filePath);
                if (isFailed()) {
                    return;
                }
                downloadFromSwift(new FileUri(response.queryParams));
            }

            @Override
            public void onUrlError(String s) {
                if (isFailed()) {
                    return;
                }
                // The server message is appended directly, with no separator, to the fixed text.
                onDownloadFailed(new Exception("failed to generate url." + s));
            }
        }));
    }

    public final void fetchUrlFromServer() {
        setStatus(LoadStatus.REQUESTING_URL);
        String filePath = fileInfo.getUrl();

        // A missing or empty URL fails the task without calling onError on the callback.
        if (filePath == null || filePath.isEmpty()) {
            setStatus(LoadStatus.FAILED);
            return;
        }
        String fileId = filePath;
        // Only the part after the last slash is sent as the file ID; "a/b/c" gives "c", and a URL
        // without a slash is used whole.
        if (filePath.contains("/")) { // get the file ID
            fileId = filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        new IncaFileUrlCommand(SdkRegistry.getInstance().getSdkContext(), fileInfo.getAccountId(), fileInfo.getConversationId(), fileId, new ICallback<Uri, Exception>() {
            @Override
            public void onSuccess(Uri fileUri) {
                DownloadFileTask.this.filePath = fileUri.getPath();
                SdkRegistry.getInstance().getSdkContext().fileStore.updateSwiftPathAsync(fileRowId, DownloadFileTask.this.filePath);
                if (isFailed()) {
                    return;
                }
                FileUri mFileUri = new FileUri(fileUri);
                downloadFromSwift(mFileUri);
            }

            @Override
            public void onError(Exception e) {
                if (isFailed()) {
                    return;
                }
                // A token-expired error is passed on unwrapped so onDownloadFailed can still
                // detect it and set TOKEN_EXPIRED instead of FAILED.
                if (HttpErrors.isTokenExpired(e)) {
                    onDownloadFailed(e);
                } else {
                    onDownloadFailed(new Exception("failed to generate url. " + e.toString()));
                }
            }
        }).execute();
    }

    /**
     * TOKEN_EXPIRED does not count as failed, so callbacks arriving after it still go on to run.
     */
    public final boolean isFailed() {
        return status == LoadStatus.FAILED;
    }

    public final void onDbStatusUpdated(Void[] voids) {
        updateDbStatus();
    }

    public final void updateDbStatus() {
        SdkRegistry.getInstance().getSdkContext().messages.notifyNewestMessageCommand(fileInfo.getFileId(), fileInfo.getRowId()).execute();
    }

    public void onConnectionAvailable() {

        Logger.INSTANCE.debug(TAG + Thread.currentThread(), "onConnectionAvailable");
        // Only a task that has not started moves to PROCESSING; repeated connection events do not
        // restart it.
        if (status == LoadStatus.NOT_STARTED) {
            setStatus(LoadStatus.PROCESSING);
            callback.onReadyToGetUrl();
        }
    }

    public void onConnectionUnavailable() {
        onDownloadFailed(new Exception("Failed to Download. connection unavailable"));
    }

    public final void onDownloadFailed(Throwable e) {
        Logger.INSTANCE.debugWithThrowable(TAG, "onDownloadFailed. ", e);
        if (HttpErrors.isTokenExpired(e)) {
            setStatus(LoadStatus.TOKEN_EXPIRED);
        } else {
            setStatus(LoadStatus.FAILED);
        }
        // callback is checked here but not in onConnectionAvailable, which needs setCallback to
        // have been called first.
        if (callback != null) {
            callback.onDownloadFailed(this, e);
        }
    }

    public final void onDownloadCompleted(String filePath) {
        setStatus(LoadStatus.COMPLETED);
        if (callback != null) {
            callback.onDownloadFinished(filePath);
        }
    }

    /**
     * Write the received bytes to a file.
     *
     * @param bytes - The bytes received from server.
     * @return The file path.
     */
    public abstract String saveToFile(byte[] bytes);

    public void setCallback(DownloadFileTaskCallback callback) {
        this.callback = callback;
    }

    public void setStatus(LoadStatus status) {
        this.status = status;
        Logger.INSTANCE.debug(TAG + Thread.currentThread(), "set file status: " + status + " mFileRowId = " + fileRowId);
        // A row ID of -1 means no file row exists, so only the message row IDs are refreshed
        // instead of the file status.
        if (fileRowId != -1) {
            SdkRegistry.getInstance().getSdkContext().fileStore.updateLoadStatusAsync(fileRowId, this.status, (r) -> onDbStatusUpdated(r));
        } else {
            updateDbStatus();
        }
    }

    /**
     * true fetches the URL by file ID from the conversation; false posts an async URL request on
     * the event bus.
     */
    public void start(boolean useAccountId) {
        if (useAccountId) {
            fetchUrlFromServer();
        } else {
            fetchUrlAsync();
        }
    }
}
