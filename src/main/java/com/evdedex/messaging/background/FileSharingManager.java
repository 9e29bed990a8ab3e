/*
 * Runs file uploads, re-uploads, downloads and deletion of old local files on one message thread.
 * The public queue methods and actionFromService put the request data in a Bundle and register the
 * caller's listener, keyed by an int task id from nextRequestId for uploads and by file row id for
 * downloads. They then send a Message whose arg1 picks the operation, and onHandleMessage builds
 * the task that matches the FileSharingType kind. Started tasks stay in uploadTasks or
 * downloadTasks until their callbacks remove them, and waitForConnection decides whether they
 * resume, abort or wait on a broadcast receiver. A single delayed timeout message is rescheduled
 * whenever a task is set up; once both lists are empty, the timeout is cancelled and the receiver
 * released.
 */
package com.evdedex.messaging.background;

import app.quarara.ReUploadImageTask;
import imagetasks.ImageUploadTask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import app.errors.ErrorCode;
import app.logging.Logger;
import app.resources3.AppStrings;
import app.resources3.IntegerResourceIds;
import app.socket.SocketManager;
import app.socket.SocketState;

import app.core.EventBus;
import utils.StringUtils;

import sdk.core.InfraManager;
import sdk.core.InternetConnectionMonitor;

import filesharing.AudioReUploadBuilder;
import filesharing.AudioUploadBuilder;
import filesharing.DownloadParams;
import filesharing.FileSharingType;
import filesharing.UploadFileTask;

import document.DocumentDownloadTask;
import document.DocumentUploadBuilder;
import document.DocumentUploadTask;

import image.ImageDownloadTask;
import image.ImageUploadBuilder;
import image.ReUploadImageBuilder;

import audio.AudioDownloadTask;
import audio.AudioReUploadTask;
import audio.AudioUploadTask;

import com.evdedex.infra.LocalBroadcastReceiver;
import com.evdedex.infra.callbacks.AuthStateSubscription;
import com.evdedex.infra.network.http.HttpException;
import com.evdedex.infra.utils.MessageThread;
import com.evdedex.messaging.exception.FileSharingException;

import app.auth.AuthSuccess;

import app.config.FeatureFlags;

import errors.HttpErrors;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import result.EmptyResult;

import data.ConversationInfo;
import data.FileItem;

import app.messaging.SendFileParams;

import containers.LongListenerMap;

import auth.ConsumerManager;

import types.ConversationState;

import sdk.SdkContext;
import sdk.messaging.SdkRegistry;
import com.evdedex.messaging.controller.MessagingController;

/**
 * Runs file uploads and downloads on its own message thread.
 * Upload and download requests are posted to the thread as {@link Message}s.
 */
public class FileSharingManager extends MessageThread implements BackgroundActionsService.ServiceActioner {

    /**
     * Application context. showToast uses it for Toasts, and each builder receives it through
     * setRequestContext or setContext.
     */
    private final Context context;
    /**
     * Supplies local file paths, config, file store and conversation store commands, account
     * service domains and the brand-to-account mapping used by isSocketClosed.
     */
    private final SdkContext dataManager;
    /**
     * Static, so it is shared by every instance. The queue methods read it with a post-increment,
     * so the first upload gets id 0 and the next gets 1.
     */
    private static int nextRequestId = 0;
    /**
     * Filled lazily by ensureSwiftUrl and assigned nowhere else. Once it is non-empty, it is
     * reused for later requests whatever their brandId.
     */
    private String swiftUrl;
    /**
     * Passed to every upload and download builder. ensureAsyncMessagingUrl refills it only while
     * hasMissingField reports a gap.
     */
    private SendFileParams asyncMessagingUrls = new SendFileParams();
    /**
     * At most one receiver is registered at a time. Null means none is registered, and
     * waitForConnection relies on that to decide whether to build a new one.
     */
    private LocalBroadcastReceiver connectionReceiver = null;
    /**
     * Keyed by file row id, so each stored file has one listener. A repeated request for the same
     * row replaces the listener instead of starting a second download.
     */
    private final LongListenerMap<FileDownloadProgressListener> downloadListeners = new LongListenerMap<>();
    /**
     * Keyed by the task id carried in Message.arg2. The entry is removed after its single
     * onSuccess or onFailed call.
     */
    private final SparseArray<FileUploadProgressListener> uploadListeners = new SparseArray<>();
    /**
     * Insertion order is the order in which successes are reported. Copy-on-write iterators work
     * on a snapshot, so finishUpload and onError can remove entries while another loop is
     * iterating.
     */
    private final CopyOnWriteArrayList<UploadFileTask> uploadTasks = new CopyOnWriteArrayList<>();
    /**
     * Holds downloads from creation until they finish or fail for good. A recoverable failure
     * leaves the task here while it waits for re-authentication.
     */
    private final CopyOnWriteArrayList<DownloadFileTask> downloadTasks = new CopyOnWriteArrayList<>();
    /**
     * The four timeouts are read once at construction. Each value is passed to its task and is
     * also used as the delay of this manager's own timeout message.
     */
    private final int imageUploadTimeoutMs;
    private final int voiceUploadTimeoutMs;
    private final int downloadTimeoutMs;
    private final int documentUploadTimeoutMs;

    public FileSharingManager(SdkContext dataManager, Context applicationContext) {
        super("FileSharingManager");
        this.context = applicationContext;
        this.dataManager = dataManager;
        this.downloadTimeoutMs = FeatureFlags.getInt(IntegerResourceIds.download_file_timeout_ms);
        this.imageUploadTimeoutMs = FeatureFlags.getInt(IntegerResourceIds.image_upload_timeout_ms);
        this.voiceUploadTimeoutMs = FeatureFlags.getInt(IntegerResourceIds.voice_upload_timeout_ms);
        this.documentUploadTimeoutMs = FeatureFlags.getInt(IntegerResourceIds.document_upload_timeout_ms);
        // Every Message sent to this thread, whether a request or a timeout, is routed into
        // onHandleMessage.
        setCallback(msg -> FileSharingManager.this.onHandleMessage(msg));
    }

    /**
     * Dispatches on the manager thread. Messages with what == 4 are timeouts. Every other message
     * carries the operation in arg1 (1 upload, 2 re-upload, 3 download, 5 delete files) and, for
     * uploads, the listener key in arg2.
     */
    private void onHandleMessage(Message msg) {
        Logger.instance.debug("FileSharingManager", "onHandleMessage");

        // timeout message
        if (msg.what == 4) {
            // When both lists are already empty the timeout does nothing. Otherwise
            // abortWaitingTasks signals the tasks but leaves them in their lists, so their own
            // callbacks still do the cleanup.
            if (!uploadTasks.isEmpty() || !downloadTasks.isEmpty()) {
                Logger.instance.debug("FileSharingManager", "Timeout for sending files. aborting.");
                abortWaitingTasks();
            }
            return;
        }

        // getInt returns -1 when the key is absent. The messages built by removeOlderFiles never
        // set this key.
        int type = msg.getData().getInt("fileSharingType", -1);
        // The type travels as the enum ordinal, so reordering FileSharingType values breaks messages
        // that are already queued. A missing key, read as -1, maps to UNKNOWN. None of the three
        // builders matches UNKNOWN, so the upload is logged and dropped.
        FileSharingType fileType = (type != -1) ? FileSharingType.values()[type] : FileSharingType.UNKNOWN;

        switch (msg.arg1) {
            case 1:
                runNewUploadFileTask(fileType, msg);
                break;
            case 2:
                runNewReUploadImageTask(fileType, msg);
                break;
            case 3:
                runNewDownloadFileTask(fileType, msg);
                break;
            case 5:
                // Only removeOlderFiles sends arg1 5. A missing list is ignored silently.
                ArrayList<String> uriList = msg.getData().getStringArrayList("uriList");
                if (uriList != null)
                    removeLocalFiles(uriList);
                break;
            default:
                Logger.instance.error("FileSharingManager", ErrorCode.ERR_00000090, "Unknown message type " + msg.arg1 + " found");
                break;
        }
    }

    /**
     * The Toast is posted to the main looper because this method runs on the manager thread or
     * inside task callbacks.
     */
    private void postToastOnMainThread(final int resourceId) {
        // Show the Toast on the UI thread
        new Handler(Looper.getMainLooper()).post(() -> showToast(resourceId));
    }

    private void showToast(int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds and starts a first-time upload for an image, audio or document. The task id in arg2
     * matches the listener that queueUploadImage stored in uploadListeners.
     */
    private void runNewUploadFileTask(FileSharingType type, Message msg) {

        final Bundle data = msg.getData();

        String brandId = data.getString("brandId");
        String sKey = data.getString("targetId");
        Uri uri = Uri.parse(data.getString("uri"));

        String caption = data.getString("caption");
        boolean fromCamera = data.getBoolean("fileFromCamera", false);

        Logger.instance.debug("FileSharingManager", "runNewUploadFileTask: data.getString(FILE_URI) = " + data.getString("uri"));

        // This must run before the builders read swiftUrl and asyncMessagingUrls. If the swift
        // lookup fails, waiting tasks are aborted, but this upload is still built with the empty
        // URL.
        ensureUrls(brandId);

        // The listener key that queueUploadImage placed in arg2.
        final int currentTaskId = msg.arg2;

        UploadFileTask upload = null;

        try {

            // Only image builders get the caption, the camera flag and the config; audio and
            // document builders take the shared fields only.
            if (type.getKind() == FileSharingType.Kind.IMAGE) {

                ImageUploadBuilder builder = new ImageUploadBuilder();
                builder.setFilePath(dataManager.getLocalFilePath(brandId, caption))
                        .setBrandId(brandId)
                        .setTargetId(sKey)
                        .setUri(uri)
                        .setSwiftUrl(swiftUrl)
                        .setAsyncUrls(asyncMessagingUrls)
                        .setFromCamera(fromCamera)
                        .setCaption(caption)
                        .setConfig(dataManager.getConfig())
                        .setRequestContext(currentTaskId, context);

                upload = new ImageUploadTask(builder, imageUploadTimeoutMs);

                // The timeout is set only after the task was constructed. scheduleTimeout replaces
                // any pending timeout, so the countdown restarts from this task with the image
                // duration.
                scheduleTimeout(imageUploadTimeoutMs);

            } else if (type.getKind() == FileSharingType.Kind.AUDIO) {

               AudioUploadBuilder builder = new AudioUploadBuilder();
               builder.setFilePath(dataManager.getLocalFilePath(brandId, caption))
                       .setBrandId(brandId)
                       .setTargetId(sKey)
                       .setUri(uri)
                       .setSwiftUrl(swiftUrl)
                       .setAsyncUrls(asyncMessagingUrls)
                       .setRequestContext(currentTaskId, context);

                upload = new AudioUploadTask(builder, voiceUploadTimeoutMs);

                // For example, with an image upload queued at 0 s with a 30 s timeout and an audio
                // upload at 1 s with a 10 s timeout, the single timeout fires at 11 s and aborts
                // both.
                scheduleTimeout(voiceUploadTimeoutMs);
            } else if (type.getKind() == FileSharingType.Kind.DOCUMENT) {

                DocumentUploadBuilder builder = new DocumentUploadBuilder();
                builder.setFilePath(dataManager.getLocalFilePath(brandId, caption))
                        .setBrandId(brandId)
                        .setTargetId(sKey)
                        .setUri(uri)
                        .setSwiftUrl(swiftUrl)
                        .setAsyncUrls(asyncMessagingUrls)
                        .setRequestContext(currentTaskId, context);

                upload = new DocumentUploadTask(context, builder, documentUploadTimeoutMs, false);

                scheduleTimeout(documentUploadTimeoutMs);
            }

            // Reached when the kind is none of the three, for example UNKNOWN. The request ends
            // with this log only, and no timeout is scheduled.
            if (upload == null) {
                Logger.instance.error("FileSharingManager", ErrorCode.ERR_00000091, "handleNewUploadRequest: cannot crate UploadTask");
                return;
            }

            final UploadFileTask uploadFileTask = upload;

            // startUploadTask adds the task to uploadTasks and starts it. From here on, its
            // callback drives success, failure and cleanup.
            startUploadTask(uploadFileTask, brandId, currentTaskId);
        } catch (FileSharingException fse) {

            // A builder or a task constructor threw. The error message goes out on the EventBus
            // and the waiting listener is failed and dropped; none of this happens for the
            // re-upload path.
            Logger.instance.errorWithThrowable("FileSharingManager", ErrorCode.ERR_00000092, "Exception while handling new upload request.", fse);
            broadcastUploadError(fse);

            FileUploadProgressListener progressListener = uploadListeners.get(currentTaskId);
            progressListener.onFailed(fse);

            uploadListeners.remove(currentTaskId);
            // A failed upload ends its own bookkeeping, but the timeout and the connection
            // receiver are released only when no tasks are pending.
            checkDownloadQueue();

            return;
        }

    }

    /**
     * Sets up one download. The file row id serves both as the DownloadParams row id and as the
     * task key, because queueDownloadFileRequest stored the listener under fileRowId.
     */
    private void runNewDownloadFileTask(FileSharingType type, Message msg) {

        final Bundle data = msg.getData();
        String brandId = data.getString("brandId");
        final String sKey = data.getString("targetId");
        String relativePath = data.getString("relativePath");
        long fileRowId = data.getLong("fileRowId");
        long messageRowId = data.getLong("messageRowId");
        String originalConversationId = data.getString("ORIGINAL_CONVERSATION_ID");

        Logger.instance.debug("FileSharingManager", "runNewDownloadFileTask: data.getString(RELATIVE_PATH) = " + relativePath + " fileRowId = " + fileRowId + " messageRowId = " + messageRowId + " conversationId = " + originalConversationId);

        ensureUrls(brandId);

        // The timeout is scheduled before the task exists. If createDownloadFileTask then throws,
        // the timeout stays pending.
        scheduleTimeout(downloadTimeoutMs);

        // fileRowId is passed twice: once as the file row and once as currentTaskId, the
        // downloadListeners key.
        startDownloadTask(type, brandId, sKey, relativePath, messageRowId, fileRowId, fileRowId, originalConversationId);

    }

    /**
     * Despite its name, this handles re-uploads of all three kinds. Its data comes from the stored
     * FileItem through queueReUpload rather than from a new file URI.
     */
    private void runNewReUploadImageTask(FileSharingType type, Message msg) {

        final Bundle data = msg.getData();
        final String eventId = data.getString("EVENT_ID");

        final int currentTaskId = msg.arg2;

        // check that there isn't an ongoing upload for this file
        for (UploadFileTask task : uploadTasks) {

            // TextUtils.equals also matches when both ids are null. A duplicate returns before any
            // timeout is scheduled or task is started.
            String taskEventId = task.getEventId();
            Logger.instance.debug("FileSharingManager", "createNewReUploadImageTask: event id: " + eventId + " taskEventId =" + taskEventId);
            if (TextUtils.equals(taskEventId, eventId)) {
                Logger.instance.debug("FileSharingManager", "createNewReUploadImageTask: event id: " + eventId + " is already in progress. no need to resend.");
                return;
            }
        }

        final String brandId = data.getString("brandId");
        final String sKey = data.getString("targetId");
        String caption = data.getString("caption");
        // These two paths were copied from FileItem.getLocalUrl and getPreview in queueReUpload.
        // The local path is also parsed as the task URI in every branch.
        String localUriPath = data.getString("ORIGINAL_LOCAL_URI_PATH");
        String thumbnailLocalUriPath = data.getString("THUMBNAIL_LOCAL_URI_PATH");
        long originalMessageTime = data.getLong("ORIGINAL_MESSAGE_TIME");
        long fileRowId = data.getLong("fileRowId");
        boolean fromCamera = data.getBoolean("fileFromCamera", false);

        Logger.instance.debug("FileSharingManager", "createNewReUploadImageTask: thumbnailLocalUriPath = " + thumbnailLocalUriPath);

        // ensureUrls is called only after the duplicate check, so a skipped duplicate never
        // triggers a URL lookup.
        ensureUrls(brandId);

        UploadFileTask upload = null;
        try {

            // Unlike the first-time builders, these receive the row id, the event id and the
            // original message time so the task can refer to the existing message.
            if (type.getKind() == FileSharingType.Kind.IMAGE) {

                ReUploadImageBuilder builder = new ReUploadImageBuilder();
                builder.setFileRowId(fileRowId)
                        .setOriginalPath(localUriPath)
                        .setThumbnailPath(thumbnailLocalUriPath)
                        .setEventId(eventId)
                        .setOriginalTime(originalMessageTime)
                        .setBrandId(brandId)
                        .setTargetId(sKey)
                        .setUri(Uri.parse(localUriPath))
                        .setSwiftUrl(swiftUrl)
                        .setAsyncUrls(asyncMessagingUrls)
                        .setFilePath(dataManager.getLocalFilePath(brandId, caption))
                        .setFromCamera(fromCamera)
                        .setConfig(dataManager.getConfig())
                        .setRequestContext(currentTaskId, context);

                upload = new ReUploadImageTask(builder, imageUploadTimeoutMs);

                scheduleTimeout(imageUploadTimeoutMs);

            } else if (type.getKind() == FileSharingType.Kind.DOCUMENT) {

                DocumentUploadBuilder builder = new DocumentUploadBuilder();
                builder.setFilePath(dataManager.getLocalFilePath(brandId, caption))
                        .setBrandId(brandId)
                        .setTargetId(sKey)
                        .setUri(Uri.parse(localUriPath))
                        .setSwiftUrl(swiftUrl)
                        .setAsyncUrls(asyncMessagingUrls)
                        .setEventId(eventId)
                        .setFileRowId(fileRowId)
                        .setOriginalTime(originalMessageTime)
                        .setRequestContext(currentTaskId, context);

                // The final argument is true here and false in runNewUploadFileTask; it is the
                // only constructor argument that differs between the two.
                upload = new DocumentUploadTask(context, builder, documentUploadTimeoutMs, true);

                scheduleTimeout(documentUploadTimeoutMs);
            } else if (type.getKind() == FileSharingType.Kind.AUDIO) {

                AudioReUploadBuilder builder = new AudioReUploadBuilder();
                builder.setFileRowId(fileRowId)
                        .setEventId(eventId)
                        .setOriginalTime(originalMessageTime)
                        .setFilePath(dataManager.getLocalFilePath(brandId, caption))
                        .setBrandId(brandId)
                        .setTargetId(sKey)
                        .setUri(Uri.parse(localUriPath))
                        .setSwiftUrl(swiftUrl)
                        .setAsyncUrls(asyncMessagingUrls)
                        .setRequestContext(currentTaskId, context);

                upload = new AudioReUploadTask(builder, voiceUploadTimeoutMs);

                scheduleTimeout(voiceUploadTimeoutMs);
            }

            // An UNKNOWN kind ends here with only a log, and no timeout is scheduled.
            if (upload == null) {
                Logger.instance.error("FileSharingManager", ErrorCode.ERR_00000093, "handleNewUploadRequest: uploadFileTask is null");
                return;
            }

            final UploadFileTask uploadFileTask = upload;

            startUploadTask(uploadFileTask, brandId, currentTaskId);
        } catch (FileSharingException fse) {

            // Same recovery as runNewUploadFileTask except that no EventBus broadcast is
            // published.
            Logger.instance.errorWithThrowable("FileSharingManager", ErrorCode.ERR_00000094, "Exception while handling upload request.", fse);

            FileUploadProgressListener progressListener = uploadListeners.get(currentTaskId);
            progressListener.onFailed(fse);

            uploadListeners.remove(currentTaskId);
            checkDownloadQueue();
            return;
        }

    }

    /**
     * The callback is attached and the task added to uploadTasks before start(). This way, if
     * onStart runs right away, resumeTasks in waitForConnection already finds the new task in the
     * list.
     */
    private void startUploadTask(UploadFileTask uploadTask, final String brandId, final int currentTaskId) {

        uploadTask.setCallback(new UploadFileTaskCallback() {
            // Each upload start re-runs waitForConnection, which may resume every listed task,
            // abort them all, or register the shared receiver.
            @Override
            public void onStart() {
                waitForConnection(brandId);
            }

            // Used both for task-reported errors and by finishUpload when the socket is closed.
            // The null check means a listener that was already removed is not called twice.
            @Override
            public void onError(UploadFileTask uploadFileTask, Throwable throwable) {
                Logger.instance.debug("FileSharingManager", "get: " + currentTaskId);
                uploadTasks.remove(uploadFileTask);

                if ((uploadListeners.get(currentTaskId)) != null) {
                    uploadListeners.get(currentTaskId).onFailed(throwable);
                    uploadListeners.remove(currentTaskId);
                }
                // Called after removal, so the timeout and the receiver are released once both
                // lists are empty.
                checkDownloadQueue();
                Logger.instance.warning("FileSharingManager", "onUploadFailed: Upload Failed!. exception = " + throwable.getMessage() + uploadFileTask.getEventId());
            }

            // finishUpload is handed to post rather than run inside the task's callback.
            @Override
            public void onSuccess(UploadFileTask uploadFileTask) {
                post(() -> finishUpload(brandId, uploadFileTask));
            }

            // The socket check fails the message only when the network is available and the socket
            // is neither CONNECTING nor OPEN; with no network at all, the queue walk below runs.
            private void finishUpload(String brandId, UploadFileTask uploadFileTask) {
                // Completed uploads are sent in queue order; a finished upload waits for the earlier ones
                final boolean isSocketClosed = InternetConnectionMonitor.isNetworkAvailable() && isSocketClosed(brandId);
                if (isSocketClosed) {
                    Logger.instance.warning("FileSharingManager", "onUploadFinishedSuccessfully: Socket is closed, Failing Message. " + uploadFileTask.getEventId());
                    onError(uploadFileTask, new Exception("No open socket"));

                } else {
                    // For example, with uploadTasks [A, B] and B finishing first, the loop stops
                    // at A and B waits. When A finishes, both A and B are removed and reported in
                    // that order.
                    for (UploadFileTask task : uploadTasks) {
                        if (task.isUploadCompleted()) {
                            Logger.instance.debug("FileSharingManager", "onUploadFinishedSuccessfully: isUploadCompleted, sending message " + task.getEventId());
                            // The completed flag is cleared before the task leaves the list, and
                            // its own task id picks the listener to notify.
                            task.setCompleted(false);
                            uploadTasks.remove(task);
                            int currentTaskId = task.getTaskId();
                            Logger.instance.debug("FileSharingManager", "sending message " + task.getEventId() + " currentTaskId = " + currentTaskId);

                            uploadListeners.get(currentTaskId).onSuccess();
                            uploadListeners.remove(currentTaskId);
                        } else {
                            Logger.instance.debug("FileSharingManager", "onUploadFinishedSuccessfully: isUploadCompleted, waiting for earlier messages... " + task.getEventId());
                            // Returning here also skips finishIfUploadsDone, so nothing is
                            // released while an earlier upload is still running.
                            return;
                        }
                    }
                    // Reached only when every task in the snapshot had completed and was removed.
                    finishIfUploadsDone();
                }
            }
        });

        // Added before start(); see the method comment for why.
        uploadTasks.add(uploadTask);
        uploadTask.start();

    }

    /**
     * Runs on the manager thread for arg1 5. Each path that is a regular file is deleted, and only
     * then is its local URL removed from the file store; failed deletions and non-files are only
     * logged.
     */
    private void removeLocalFiles(ArrayList<String> uriList) {
        for (String path : uriList) {
            File file = new File(path);
            if (file.isFile()) {
                Logger.instance.debug("FileSharingManager", "removeLocalFilesFromDirectoryAndFilePathsFromDB: deleting file: " + path);
                boolean deleted = file.delete();
                if (deleted) {
                    Logger.instance.debug("FileSharingManager", "removeLocalFilesFromDirectoryAndFilePathsFromDB: file " + path + "removed successfully");
                    // The callback receives the number of rows removed. One row is the expected
                    // case, zero means no row held this path, and more means several rows shared
                    // it.
                    dataManager.fileStore.createRemoveLocalUrlCommand(path).setPostQueryCallback(numOfRows -> {
                        if (numOfRows == 1) {
                            Logger.instance.debug("FileSharingManager", "onResult: Image LocalUrl " + path + " was removed from DB");
                        } else if (numOfRows == 0) {
                            Logger.instance.warning("FileSharingManager", "onResult: no localUrl was removed");
                        } else {
                            Logger.instance.warning("FileSharingManager", "onResult: number of rows removed: " + numOfRows);
                        }
                    }).run();
                } else {
                    Logger.instance.warning("FileSharingManager", "removeLocalFilesFromDirectoryAndFilePathsFromDB: file was not removed (" + path + ")");
                }
            } else {
                Logger.instance.warning("FileSharingManager", "removeLocalFilesFromDirectoryAndFilePathsFromDB: File to remove is not a file (" + path + ")");
            }
        }
    }

    /**
     * Keeps at most one timeout pending. The earlier one is removed, so the delay always counts
     * from the latest call.
     */
    private void scheduleTimeout(int timeoutMs) {
        cancelTimeoutMessage();
        Message message = new Message();
        message.what = 4;
        sendDelayed(message, timeoutMs);
    }

    /**
     * Request messages leave what at its default of 0 and use arg1 instead, so removing what 4
     * drops only timeout messages.
     */
    private void cancelTimeoutMessage() {
        removeMessages(4);
    }

    /**
     * Builds a download task by kind, attaches its callback, lists it and waits for a connection.
     * Unlike uploads, start() is not called here: it is called from onReadyToGetUrl or after
     * re-authentication, with the flag derived from the conversation.
     */
    private void startDownloadTask(final FileSharingType type, final String brandId, final String sKey, final String relativePath, long messageRowId, long fileRowId, final long currentTaskId, final String conversationId) {
        Logger.instance.debug("FileSharingManager", "runNewDownloadFileTask: relativePath = " + relativePath);

        DownloadFileTask downloadTask;
        try {
            DownloadParams params = new DownloadParams();
            params.setRelativePath(relativePath)
                    .setBrandId(brandId)
                    .setMessageRowId(messageRowId)
                    .setFileRowId(fileRowId)
                    .setTargetId(sKey)
                    .setSwiftUrl(swiftUrl)
                    .setAsyncUrls(asyncMessagingUrls)
                    .setConversationId(conversationId)
                    .setContext(context);

            downloadTask = createDownloadFileTask(type, params);
        } catch (FileSharingException fse) {
            // Only an unsupported kind reaches this point. The request ends with this log and the
            // task is never listed.
            Logger.instance.errorWithThrowable("FileSharingManager", ErrorCode.ERR_00000095, "runNewDownloadFileTask: cannot create downloadTask", fse);
            return;
        }

        // A final copy that the anonymous callback can capture and start later.
        final DownloadFileTask finalDownloadTask = downloadTask;

        downloadTask.setCallback(new DownloadFileTaskCallback() {
            // On success the task leaves downloadTasks, and the listener registered for this file
            // row is notified once and dropped.
            @Override
            public void onDownloadFinished(String fullImageLocalPath) {
                downloadTasks.remove(finalDownloadTask);
                downloadListeners.get(currentTaskId).onSuccess();
                downloadListeners.remove(currentTaskId);
                Logger.instance.debug("FileSharingManager", "onDownloadFinishedSuccessfully: Download Completed. fullImageLocalPath = " + fullImageLocalPath);
                checkDownloadQueue();
            }

            // Only errors that HttpErrors.isRecoverable accepts keep the task listed and hand it
            // to retryDownloadAfterAuth; for a SwiftException its cause is what gets tested. Any
            // other error removes the task and fails the listener.
            @Override
            public void onDownloadFailed(DownloadFileTask downloadFileTask, Throwable e) {
                if(e instanceof DownloadFileTask.SwiftException) {
                    if (HttpErrors.isRecoverable(((DownloadFileTask.SwiftException)e).getCause())) {
                        // wait for re-authentication, the task stays in the queue
                        ConversationInfo conversationInfo = dataManager.conversationStore.getConversation(conversationId);
                        // A SwiftException whose cause is not recoverable is treated as a failure
                        // below.
                        retryDownloadAfterAuth((DownloadFileTask.SwiftException) e, conversationInfo, downloadFileTask);
                    } else {
                        downloadTasks.remove(downloadFileTask);
                        downloadListeners.get(currentTaskId).onFailed(e);
                        downloadListeners.remove(currentTaskId);
                        checkDownloadQueue();
                    }
                } else if (HttpErrors.isRecoverable(e)) {
                    // wait for re-authentication, the task stays in the queue
                    ConversationInfo conversationInfo = dataManager.conversationStore.getConversation(conversationId);
                    retryDownloadAfterAuth((HttpException) e, conversationInfo, downloadFileTask);
                } else {
                    // Same cleanup as the unrecoverable swift branch, so the listener is called at
                    // most once per failure.
                    downloadTasks.remove(downloadFileTask);
                    downloadListeners.get(currentTaskId).onFailed(e);
                    downloadListeners.remove(currentTaskId);
                    checkDownloadQueue();
                }
                // This line logs every failure, including the ones that will retry after
                // authentication.
                Logger.instance.warningWithThrowable("FileSharingManager", "onDownloadFailed: Download Failed!. exception = ", e);
            }

            // Called by the task when it is ready to proceed. The conversation state decides the
            // flag passed to start().
            @Override
            public void onReadyToGetUrl() {
                boolean runViaRest = InternetConnectionMonitor.isNetworkAvailable() && isSocketClosed(brandId);

                if (runViaRest) {
                    Logger.instance.warning("FileSharingManager", "onReadyToGetUrl: Socket is closed, running via rest");
                }
                Logger.instance.warning("FileSharingManager", "onReadyToGetUrl: running via rest = " + runViaRest);

                // The flag is true only for a conversation in state CLOSE that has a non-blank
                // conversation id.
                ConversationInfo conversationInfo = dataManager.conversationStore.getConversation(conversationId);
                boolean shouldRequestCCR = conversationInfo.getState() == ConversationState.CLOSE && !StringUtils.isBlank(conversationInfo.getConversationId());
                finalDownloadTask.start(shouldRequestCCR);
            }
        });

        // Listed before waitForConnection, so resumeTasks or abortWaitingTasks reaches this task
        // too.
        downloadTasks.add(downloadTask);
        waitForConnection(brandId);
    }

    /**
     * Restarts a download once authentication completes with a new key. The start flag is computed
     * once, from the conversation state at the time of failure.
     */
    private void retryDownloadAfterAuth(Exception authRequiredException, ConversationInfo conversationInfo, DownloadFileTask task) {
        final boolean shouldRequestCCR = conversationInfo.getState() == ConversationState.CLOSE && !StringUtils.isBlank(conversationInfo.getConversationId());
        ConsumerManager stateModel = InfraManager.instance.getStorageEngine();

        AuthStateSubscription authSubscription = new AuthStateSubscription() {
            @Override
            public void onAuthStateChanged(ConsumerManager.AuthState oldState, ConsumerManager.AuthState newState, AuthSuccess oldAuth, AuthSuccess newAuth) {
                // The non-short-circuit & evaluates all four operands, and all must hold. A change
                // from AUTH_IN_PROGRESS to AUTHENTICATED with a key moving from one non-null value
                // to a different one restarts the task; a null old key or an unchanged key does
                // not.
                boolean authSourceUpdated = oldState.equals(ConsumerManager.AuthState.AUTH_IN_PROGRESS) & newState.equals(ConsumerManager.AuthState.AUTHENTICATED) & ConsumerManager.getAuthKey(oldAuth) != null & !TextUtils.equals(ConsumerManager.getAuthKey(oldAuth), ConsumerManager.getAuthKey(newAuth));
                boolean authorisationFailed = newState.equals(ConsumerManager.AuthState.AUTH_FAILED);

                if(authSourceUpdated){
                    task.start(shouldRequestCCR);
                    // The subscription removes itself after the single restart, so later auth
                    // changes do not start the task again.
                    stateModel.removeAuthStateSubscription(this);
                }

                else if (authorisationFailed) {
                    // On AUTH_FAILED the subscription is dropped without restarting the task or
                    // calling its listener; the task stays in downloadTasks. Any other state
                    // change keeps the subscription waiting.
                    stateModel.removeAuthStateSubscription(this);
                }
            }
        };

        // The expired token is reported before subscribing. The lambda returns kotlin.Unit, and
        // onAuthTimeout's null result is discarded.
        stateModel.onTokenExpired(authRequiredException, () -> { onAuthTimeout(); return kotlin.Unit.INSTANCE; });
        stateModel.addAuthStateSubscription(authSubscription);
    }

    /**
     * Reports the timeout for the brand held by dataManager, not for the brand of the download.
     */
    private EmptyResult onAuthTimeout() {
        MessagingController.getInstance().onAuthTimeout(dataManager.brandId);
        return null;
    }

    /**
     * Reads the download request from a service intent; a missing row id extra becomes -1. An
     * empty relative path is only logged here, and the request is still queued.
     */
    private void downloadFileFromService(final FileSharingType type, final Intent intent, final BackgroundActionsService.ServiceActionCallbackListener listener) {
        final String brandId = intent.getStringExtra("service_extra_brand_id");
        final String sKey = intent.getStringExtra("service_extra_target_id");
        final String relativePath = intent.getStringExtra("service_extra_file_uri");
        long fileRowId = intent.getLongExtra("service_extra_file_row_id", -1);
        long messageRowId = intent.getLongExtra("service_extra_message_row_id", -1);
        String conversationId = intent.getStringExtra("extra_conversation_id");

        if (TextUtils.isEmpty(relativePath)) {
            Logger.instance.error("FileSharingManager", ErrorCode.ERR_00000098, "downloadFile: Error getting one of the required params for uploading a file");
        }

        Logger.instance.debug("FileSharingManager", "downloadFile: starting a thread from the service. Download Params: swiftUri=" + relativePath);

        // Turns the service callback into a download listener. A failure also shows the
        // download-failed toast on the main thread.
        queueDownloadFileRequest(type, brandId, sKey, relativePath, messageRowId, fileRowId, conversationId, new FileDownloadProgressListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(brandId);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Logger.instance.errorWithThrowable("FileSharingManager", ErrorCode.ERR_00000099, "onFailedDownload", throwable);

                postToastOnMainThread(AppStrings.lp_failed_download_toast_message);
                listener.onFailure(brandId);
            }
        });
    }

    /**
     * Despite its name, this covers any file kind. The service_extra_message extra is passed in
     * the fileCaption position, which is later stored under caption.
     */
    private void reUploadImage(final FileSharingType type, final Intent intent, final BackgroundActionsService.ServiceActionCallbackListener listener) {

        final String brandId = intent.getStringExtra("service_extra_brand_id");
        final String conversationId = intent.getStringExtra("service_extra_target_id");
        final String filePath = intent.getStringExtra("service_extra_message");
        final String eventId = intent.getStringExtra("service_extra_event_id");
        final long originalMessageTime = intent.getLongExtra("extra_original_message_time", -1);
        final long fileRowId = intent.getLongExtra("service_extra_file_row_id", -1);

        Logger.instance.debug("FileSharingManager", "reUploadImage: starting a thread from the service. Upload Params: eventId = " + eventId + ", fileRowId = " + fileRowId + ", message = " + Logger.instance.maskValue(filePath));

        // These callbacks match uploadImageFromService's, except that every failure shows the
        // generic upload toast.
        queueReUploadRequest(type, brandId, conversationId, filePath, eventId, originalMessageTime, fileRowId, new FileUploadProgressListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(brandId);
                Logger.instance.info("FileSharingManager", "Consumer successfully sent file. Type: " + type);
                InfraManager manager = InfraManager.instance;
                // The session store is flushed only while the SDK reports itself running.
                if (manager.isSdkRunning()) {
                    manager.getSessionStore().flush();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                Logger.instance.errorWithThrowable("FileSharingManager", ErrorCode.ERR_0000009C, "Failed to send file. Type: " + type + ". Reason: ", throwable);
                postToastOnMainThread(AppStrings.lp_failed_upload_toast_message);
                listener.onFailure(brandId);
            }
        });

    }

    /**
     * Queues a first-time upload of any kind from a service intent. Unlike the download path, an
     * empty file path fails the listener at once and queues nothing.
     */
    private void uploadImageFromService(final FileSharingType type, final Intent intent, final BackgroundActionsService.ServiceActionCallbackListener listener) {

        final String brandId = intent.getStringExtra("service_extra_brand_id");
        final String conversationId = intent.getStringExtra("service_extra_target_id");
        final String imagePath = intent.getStringExtra("service_extra_file_uri");
        final String caption = intent.getStringExtra("service_extra_file_caption");
        final boolean fromCamera = intent.getBooleanExtra("service_extra_image_from_camera", false);

        if (TextUtils.isEmpty(imagePath)) {
            Logger.instance.error("FileSharingManager", ErrorCode.ERR_0000009A, "uploadImage: Error getting one of the required params for uploading an image");
            listener.onFailure(brandId);
            return;
        }

        Logger.instance.debug("FileSharingManager", "uploadImage: starting a thread from the service. Upload Params: imageUri=" + imagePath);

        queueUploadImage(type, brandId, conversationId, imagePath, caption, fromCamera, new FileUploadProgressListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(brandId);
                Logger.instance.info("FileSharingManager", "Consumer successfully sent file. Type: " + type);
                InfraManager manager = InfraManager.instance;
                if (manager.isSdkRunning()) {
                    manager.getSessionStore().flush();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                Logger.instance.errorWithThrowable("FileSharingManager", ErrorCode.ERR_0000009B, "Failed to send file. Type: " + type + ". Reason: ", throwable);
                // The toast is chosen by an exact match on the exception message; any other text
                // gets the generic upload toast.
                if("This file type is not supported".equals(throwable.getMessage())){
                    postToastOnMainThread(AppStrings.lp_failed_file_type_not_supported);
                } else {
                    postToastOnMainThread(AppStrings.lp_failed_upload_toast_message);
                }
                listener.onFailure(brandId);
            }
        });

    }

    /**
     * Loads the stored file and enqueues its re-upload
     *
     * @param fileSharingType     File type: Audio/Image/Document
     * @param brandId             Brand ID
     * @param eventId             Event ID of the original message
     * @param originalMessageTime Time of the original message
     * @param fileRowId           Row ID of the stored file
     */
    public void queueReUploadRequest(FileSharingType fileSharingType, String brandId, String conversationId, String fileCaption, String eventId, long originalMessageTime, long fileRowId, FileUploadProgressListener progressListener) {
        // Works in two steps: the stored file is loaded by row id first, and the re-upload message
        // is built only inside the query callback, from that FileItem.
        dataManager.fileStore.createGetFileCommand(fileRowId).setPostQueryCallback(fileItem -> {
            queueReUpload(brandId, conversationId, eventId, originalMessageTime, fileRowId, fileSharingType, fileCaption, progressListener, fileItem);
        }).run();
    }

    /**
     * Builds the arg1 2 message that runNewReUploadImageTask reads. The listener is stored under
     * the new task id before sending, so the handler can find it on failure.
     */
    private void queueReUpload(String brandId, String conversationId, String eventId, long originalMessageTime, long fileRowId, FileSharingType fileSharingType, String fileCaption, FileUploadProgressListener progressListener, FileItem fileItem) {
        Message msg = Message.obtain();

        Bundle inputData = new Bundle();
        msg.arg1 = 2;
        inputData.putString("brandId", brandId);
        inputData.putString("targetId", conversationId);
        inputData.putString("EVENT_ID", eventId);
        inputData.putLong("ORIGINAL_MESSAGE_TIME", originalMessageTime);
        inputData.putLong("fileRowId", fileRowId);
        inputData.putString("ORIGINAL_LOCAL_URI_PATH", fileItem.getLocalUrl());
        inputData.putString("THUMBNAIL_LOCAL_URI_PATH", fileItem.getPreview());
        inputData.putInt("fileSharingType", fileSharingType.ordinal());
        inputData.putString("caption", fileCaption);
        msg.setData(inputData);

        // The post-increment gives this request the current value, for example 7, and leaves 8 for
        // the next request.
        int currentTaskId = nextRequestId++;
        msg.arg2 = currentTaskId;

        uploadListeners.put(currentTaskId, progressListener);

        sendMessage(msg);
    }

    /**
     * Will enqueue the specified message to download its file
     *
     * @param messageRowId Original message ID
     * @param fileRowId    File row ID
     * @param brandId      Brand ID
     */
    public void queueDownloadFileRequest(FileSharingType fileSharingType, String brandId, String targetId, String relativePath, long messageRowId, long fileRowId, String conversationId, FileDownloadProgressListener progressListener) {

        // Downloads are deduplicated by file row id. The message is sent only when no listener
        // exists for this row; otherwise the new listener replaces the old one and the running
        // download reports only to it.
        Message msg = new Message();
        Bundle inputData = new Bundle();

        msg.arg1 = 3;
        inputData.putString("brandId", brandId);
        inputData.putString("targetId", targetId);
        inputData.putString("relativePath", relativePath);
        inputData.putLong("fileRowId", fileRowId);
        inputData.putLong("messageRowId", messageRowId);
        inputData.putString("ORIGINAL_CONVERSATION_ID", conversationId);
        inputData.putInt("fileSharingType", fileSharingType.ordinal());
        msg.setData(inputData);

        if (downloadListeners.get(fileRowId) == null) {
            Logger.instance.debug("FileSharingManager", "Adding download image task");
            downloadListeners.put(fileRowId, progressListener);
            sendMessage(msg);
        } else {
            Logger.instance.debug("FileSharingManager", "Adding download file listener, task for this file is already exists.");
            downloadListeners.put(fileRowId, progressListener);
        }
    }

    /**
     * Receives the result of a file download.
     */
    public interface FileDownloadProgressListener {
        /**
         * the download has finished successfully.
         */
        void onSuccess();

        /**
         * the download file has failed
         *
         * @param throwable download fail reason.
         */
        void onFailed(Throwable throwable);
    }

    /**
     * Queues a first-time upload of any FileSharingType as an arg1 1 message, with the listener
     * stored under the task id placed in arg2.
     */
    public void queueUploadImage(FileSharingType fileSharingType, String brandId, String conversationId, String fileUri, String caption, boolean isFromCamera, FileUploadProgressListener progressListener) {

        Message msg = Message.obtain();
        Bundle inputData = new Bundle();
        msg.arg1 = 1;
        inputData.putString("brandId", brandId);
        inputData.putString("targetId", conversationId);
        inputData.putString("uri", fileUri);
        inputData.putString("caption", caption);
        inputData.putBoolean("fileFromCamera", isFromCamera);
        inputData.putInt("fileSharingType", fileSharingType.ordinal());
        msg.setData(inputData);

        //Need to save the current nextRequestId value to not change its value during the time the task is running.
        final int currentTaskId = nextRequestId++;
        msg.arg2 = currentTaskId;
        uploadListeners.put(currentTaskId, progressListener);

        sendMessage(msg);
    }

    /**
     * Will remove old files from directory
     *
     * @param fileTypeString whether of Type Image or Audio
     * @param limit          number of old files to keep
     */
    public void removeOlderFiles(String targetId, final int limit, final String fileTypeString) {
        // Counts stored local files of this type for the target and, above the limit, fetches the
        // oldest surplus paths; for example, 12 files with a limit of 10 select 2. The deletion
        // itself is sent as an arg1 5 message to the manager thread.
        Logger.instance.debug("FileSharingManager", "removeMultipleOlderFiles: removing older files if greater than: " + limit + ". fileTypeString: " + fileTypeString);
        dataManager.fileStore.createCountLocalFilesCommand(targetId, fileTypeString).setPostQueryCallback(result -> {
            Logger.instance.debug("FileSharingManager", "removeMultipleOlderFiles: number of localUrl exist in DB: " + result + " (fileTypeString = " + fileTypeString + ")");
            if (result > limit) {
                // This nested query is run synchronously through the return value of run(). A null
                // result only logs a warning.
                ArrayList<String> urls = dataManager.fileStore.createGetOldestLocalPathsCommand(targetId, result - limit, fileTypeString).run();
                if (urls != null) {
                    Logger.instance.debug("FileSharingManager", "removeMultipleOlderFiles: going to remove older files: " + urls);

                    Message msg = Message.obtain();
                    Bundle inputData = new Bundle();
                    msg.arg1 = 5;
                    inputData.putStringArrayList("uriList", urls);
                    inputData.putString("targetId", targetId);
                    msg.setData(inputData);

                    sendMessage(msg);
                } else {
                    Logger.instance.warning("FileSharingManager", "onResult: received empty localUrl");
                }
            }
        }).run();
    }

    /**
     * Creates the DownloadFileTask that matches the file type.
     *
     * @param type        The type of DownloadFile that needs to be downloded
     * @param downloadParams build for the the DownloadFileTargetTask that is needed
     * @return the correct DownloadFileTask
     */
    private DownloadFileTask createDownloadFileTask(FileSharingType type, DownloadParams downloadParams) throws FileSharingException {

        // DOCUMENT tasks also receive the type itself. Any kind other than the three listed logs
        // an error and throws, which startDownloadTask catches.
        DownloadFileTask downloadTask = null;
        switch (type.getKind()) {
            case IMAGE:
                downloadTask = new ImageDownloadTask(downloadParams);
                break;
            case AUDIO:
                downloadTask = new AudioDownloadTask(downloadParams);
                break;
            case DOCUMENT:
                downloadTask = new DocumentDownloadTask(downloadParams, type);
                break;
            default:
                String errorMsg = "createDownloadFileTask: cannot create DownloadFileTask. Received unknown file type: " + type;
                Logger.instance.error("FileSharingManager", ErrorCode.ERR_00000096, errorMsg);
                throw new FileSharingException(errorMsg);
        }
        return downloadTask;
    }

    private void checkDownloadQueue() {
        // Finishing waits for both the download and the upload lists to drain before the
        // timeout and the receiver are released.
        if (!hasPendingTasks()) {
            // Despite its name, this is also called after upload failures, because it checks both
            // lists.
            Logger.instance.debug("FileSharingManager", "Finished handling all the messages");
            cancelTimeoutMessage();
            releaseConnectionReceiver();
        }
    }

    /**
     * @return the ids of the pending uploads, comma separated
     */
    public String getPendingUploadIds() {
        // Joins the upload ids of the listed tasks in queue order; ids 5 and 9 give "5,9", and an
        // empty queue gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (UploadFileTask task : uploadTasks) {
            builder.append(task.getUploadId());
            builder.append(",");
        }
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }

    /**
     * Reports busy while either task list is non-empty, the same test that decides when the
     * timeout and the receiver are released.
     */
    @Override
    public boolean isBusy() {
        return hasPendingTasks();
    }

    private boolean hasPendingTasks() {
        return uploadTasks.size() > 0 || downloadTasks.size() > 0;
    }

    /**
     * Releases the receiver first, then aborts each upload and signals each download. No task is
     * removed from its list and the timeout is not cancelled here.
     */
    private void abortWaitingTasks() {
        Logger.instance.debug("FileSharingManager", "Connection unavailable. aborting waiting tasks..");

        releaseConnectionReceiver();

        for (UploadFileTask task : uploadTasks) {
            task.abort();
        }
        for (DownloadFileTask task : downloadTasks) {
            task.onConnectionUnavailable();
        }
    }

    /**
     * Resumes all listed tasks at once when the brand's conversation is open, and aborts them when
     * there is no network. Otherwise it registers a single receiver; while one exists, later calls
     * add nothing, and the receiver keeps the brandId of the call that created it.
     */
    private void waitForConnection(final String brandId) {
        Logger.instance.debug("FileSharingManager", "waiting for connection..................");

        if (MessagingController.getInstance().isConversationOpen(brandId)) {
            resumeTasks();
        } else if (!InternetConnectionMonitor.isNetworkAvailable()) {
            abortWaitingTasks();
        } else if (connectionReceiver == null) {

            connectionReceiver = new LocalBroadcastReceiver.Builder()
                    .addAction("BROADCAST_AMS_CONNECTION_UPDATE_ACTION")
                    .addAction("BROADCAST_KEY_SOCKET_READY_ACTION").build((context, intent) -> {
                        // A socket-closed event for the captured brand aborts only when the
                        // network is also gone; otherwise the receiver keeps waiting for a
                        // connection update.
                        if (intent.getAction().equals("BROADCAST_KEY_SOCKET_READY_ACTION")) {
                            if (brandId.equals(intent.getStringExtra("BROADCAST_KEY_BRAND_ID"))) {
                                if (!intent.getBooleanExtra("BROADCAST_KEY_SOCKET_READY_EXTRA", false)) { // socket closed
                                    if (!InternetConnectionMonitor.isNetworkAvailable()) {
                                        abortWaitingTasks();
                                    }
                                }
                            }
                        } else if (intent.getAction().equals("BROADCAST_AMS_CONNECTION_UPDATE_ACTION")) {
                            // Connected resumes every listed task. Disconnected with the network
                            // still up keeps waiting.
                            boolean connected = intent.getBooleanExtra("BROADCAST_AMS_CONNECTION_UPDATE_EXTRA", false);
                            Logger.instance.debug("FileSharingManager", "waiting for connection - got update, connected = " + connected);
                            if (connected) {
                                resumeTasks();
                            } else if (!InternetConnectionMonitor.isNetworkAvailable()) {
                                abortWaitingTasks();
                            }
                        }
                    });
        }
    }

    /**
     * Unregisters and clears the field, so the next waitForConnection builds a fresh receiver.
     */
    private void releaseConnectionReceiver() {
        if (connectionReceiver != null) {
            connectionReceiver.unregister();
            connectionReceiver = null;
        }
    }

    /**
     * Every listed task is resumed, whatever brand it was queued for.
     */
    private void resumeTasks() {
        for (UploadFileTask task : uploadTasks) {
            task.resume();
        }
        for (DownloadFileTask task : downloadTasks) {
            task.onConnectionAvailable();
        }
    }

    /**
     * Both lookups run for each handled request, but each one queries the accounts only while its
     * cached value is missing.
     */
    private void ensureUrls(final String brandId) {
        ensureSwiftUrl(brandId);
        ensureAsyncMessagingUrl(brandId);
    }

    /**
     * The lookup runs only while the cache is empty. If it still returns nothing, waiting tasks
     * are aborted and the field stays empty for the next attempt.
     */
    private void ensureSwiftUrl(final String brandId) {
        if (TextUtils.isEmpty(swiftUrl)) {
            swiftUrl = dataManager.accounts.getServiceDomain(brandId, "swift");
            if (TextUtils.isEmpty(swiftUrl)) {
                Logger.instance.warning("FileSharingManager", "No swift url from csds! can;t upload image.");
                abortWaitingTasks();
            }
        }
    }
    private void ensureAsyncMessagingUrl(final String brandId){

        // Unlike the swift URL, a missing async messaging field after the refill only logs a
        // warning.
        if (asyncMessagingUrls.hasMissingField()) {
            asyncMessagingUrls.setDetails(brandId,
                    dataManager.accounts.getServiceDomain(brandId, "asyncMessagingEnt"),
                    brandId,
                    dataManager.accounts.getParameters(brandId));

            if (asyncMessagingUrls.hasMissingField()) {
                Logger.instance.warning("FileSharingManager", "No asyncMessagingEnt url from csds! can;t upload image.");
            }
        }
    }

    /**
     * Maps the brand to its account name for the socket lookup. CONNECTING and OPEN count as not
     * closed, and every other state counts as closed.
     */
    private boolean isSocketClosed(final String brandId) {
        final String accountId = dataManager.brandRegistry.getBrandName(brandId);
        SocketState currentSocketState = SocketManager.getInstance().getState(accountId);
        Logger.instance.info("FileSharingManager", "Current socket state: " + currentSocketState);
        switch (currentSocketState) {
            case CONNECTING:
            case OPEN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Service entry point: action 1 uploads, 2 downloads and 3 re-uploads, and the file type
     * arrives as a FileSharingType ordinal.
     */
    @Override
    public void actionFromService(Intent intent, BackgroundActionsService.ServiceActionCallbackListener listener) {

        final int serviceActionType = intent.getIntExtra("extra_action_type", -1);
        int extraFileType = intent.getIntExtra("extra_file_type", -1);

        Logger.instance.debug("FileSharingManager", "actionFromService: new action for service. Type = " + serviceActionType);
        if (serviceActionType != -1 && extraFileType != -1) {

            // The file type is sent as an ordinal. A value outside the range of FileSharingType values
            // throws an ArrayIndexOutOfBoundsException.
            FileSharingType fileType = FileSharingType.values()[extraFileType];

            switch (serviceActionType) {
                case 1:
                    uploadImageFromService(fileType, intent, listener);
                    break;
                case 2:
                    downloadFileFromService(fileType, intent, listener);
                    break;
                case 3:
                    reUploadImage(fileType, intent, listener);
                    break;
            }

        } else {
            // A missing action type or file type fails the listener with the brand id, and nothing
            // is queued.
            Logger.instance.error("FileSharingManager", ErrorCode.ERR_00000097, "actionFromService: received type -1. Cannot proceed with action");
            listener.onFailure(intent.getStringExtra("service_extra_brand_id"));
        }
    }

    /**
     * Publishes only when the exception has a message, and passes that text under
     * KEY_FILE_UPLOAD_ERROR.
     */
    private void broadcastUploadError(Exception fse) {

        if (fse.getMessage() != null) {
            Bundle data = new Bundle();
            data.putString("KEY_FILE_UPLOAD_ERROR", fse.getMessage());
            EventBus.publishWithBundle("BROADCAST_FILE_UPLOAD_FAILED", data);
        }
    }

    private void finishIfUploadsDone() {
        // This mirrors checkDownloadQueue.
        if (!hasPendingTasks()) {
            // Reached from finishUpload after the upload queue is drained; it still waits for
            // pending downloads before releasing anything.
            Logger.instance.debug("FileSharingManager", "Finished handling all the messages");
            cancelTimeoutMessage();
            releaseConnectionReceiver();
        }
    }

    /**
     * Receives the result of a file upload.
     */
    public interface FileUploadProgressListener {
        /**
         * the upload file has finished successfully
         */
        void onSuccess();

        /**
         * the upload file has failed
         *
         * @param throwable upload fail reason.
         */
        void onFailed(Throwable throwable);
    }

}
