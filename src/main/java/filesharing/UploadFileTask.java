package filesharing;

import com.evdedex.api.response.IOnUrlReady;
import com.evdedex.messaging.background.UploadFileTaskCallback;
import com.evdedex.messaging.commands.SendFileCommand;
import com.evdedex.messaging.exception.FileSharingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.http.executor.RequestExecutor;
import app.logging.Logger;
import app.request3.GetUrlForUploadRequest;
import app.socket.EventBus;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import response.ResponseBody2;

import sdk.files.FileSharingMessage;
import sdk.messaging.SdkRegistry;

/**
 * One file's upload. Once the connection is there (resume) the file is prepared on the device, the
 * server is asked over the socket for an upload URL (ms.GenerateURLForUploadFile), the file message
 * is stored (prepareCommand builds its send command, startCommand stores it), the bytes are PUT to
 * the file store and the command then publishes the message. Every outcome reaches the callback once.
 */
public abstract class UploadFileTask {
    private static final String TAG = "UploadFileTask";
    public static final ExecutorService uploads = Executors.newSingleThreadExecutor();

    public final FileSharingMessage message;
    public final int timeoutMs;
    public UploadFileTaskCallback callback;
    public SendFileCommand command;
    /** Where the file store keeps the file (the relative path the server generated). */
    public String relativePath;
    /** The row of the stored file that is sent again, -1 for a new file. */
    public long fileId = -1;
    /** The signature of the upload URL. */
    public String token;
    public String thumbnailBase64;
    public String localPath;
    public byte[] fileBytes;
    public volatile boolean started;
    public volatile boolean completed;
    public volatile boolean failed;

    public UploadFileTask(FileSharingMessage message, int timeoutMs) throws FileSharingException {
        if (message.uri == null) {
            throw new FileSharingException("No file to upload");
        }
        this.message = message;
        this.timeoutMs = timeoutMs;
    }

    public void setCallback(UploadFileTaskCallback callback) {
        this.callback = callback;
    }

    /** Waits for the connection (the callback's onStart); resume then does the upload. */
    public void start() {
        callback.onStart();
    }

    public void resume() {
        if (started || failed) {
            return;
        }
        started = true;
        uploads.execute(this::requestUrl);
    }

    public final void requestUrl() {
        try {
            prepareFile();
        } catch (Exception e) {
            fail(e);
            return;
        }
        EventBus.getInstance().send(new GetUrlForUploadRequest(SdkRegistry.getInstance().getSdkContext(), message.getBrandId(),
                fileBytes.length, getFileExtension(), new IOnUrlReady() {
            @Override
            public void onUrlReady(ResponseBody2 response) {
                relativePath = response.relativePath;
                token = response.queryParams;
                uploads.execute(() -> prepareCommand(response.relativePath, response.queryParams));
            }

            @Override
            public void onUrlError(String error) {
                fail(new Exception("failed to generate url. " + error));
            }
        }));
    }

    /** Makes the file to send, fileBytes, from the source: here the source's bytes as they are. */
    public void prepareFile() throws IOException {
        try (InputStream in = message.context.getContentResolver().openInputStream(message.uri)) {
            fileBytes = readAll(in);
        }
        localPath = message.getImagePath();
        writeFile(localPath, fileBytes);
    }

    public String getFileExtension() {
        return message.getImageTypeExtension();
    }

    /** Builds the send command of the file message for the generated file, then startCommand. */
    public abstract void prepareCommand(String fileId, String token);

    /** Stores the file message; once it is stored, the bytes are uploaded. */
    public void startCommand() {
        command.setFileInfo(relativePath, getFileExtension(), thumbnailBase64 == null ? "" : thumbnailBase64);
        command.setListener(new SendFileCommand.SendFileCommandListener() {
            @Override
            public void onMessageAdded(long messageRowId, long fileRowId) {
                uploads.execute(UploadFileTask.this::upload);
            }

            @Override
            public void onUpdateComplete() {
            }
        });
        command.addMessageToDB();
    }

    /** PUTs the bytes to the file store and has the command publish the stored file message. */
    public void upload() {
        String url = "https://" + message.swiftUrl + relativePath + (token == null ? "" : "?" + token);
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(fileBytes, MediaType.parse(command.contentType))).build();
        try (Response response = RequestExecutor.client.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build()
                .newCall(request).execute()) {
            if (!response.isSuccessful()) {
                fail(new IOException("upload refused: " + response.code()));
                return;
            }
        } catch (IOException e) {
            fail(e);
            return;
        }
        if (failed) {
            // The manager gave up on the task while the bytes went up: its outcome is told already.
            return;
        }
        Logger.instance.debug(TAG, "uploaded " + relativePath + ", publishing the file message");
        command.execute();
        setCompleted(true);
        callback.onSuccess(this);
    }

    /** The manager gives up on the task (time is up or the connection is gone). */
    public void abort() {
        fail(new Exception("Upload aborted"));
    }

    public final void fail(Throwable e) {
        if (failed || completed) {
            return;
        }
        failed = true;
        if (command != null) {
            command.failMessage();
        }
        callback.onError(this, e);
    }

    public String getEventId() {
        return command != null ? command.eventId : message.getEventId();
    }

    public boolean isUploadCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getTaskId() {
        return message.taskId;
    }

    public String getUploadId() {
        return relativePath;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void writeFile(String path, byte[] bytes) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
