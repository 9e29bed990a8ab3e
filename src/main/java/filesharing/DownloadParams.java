package filesharing;

import android.content.Context;

import app.messaging.SendFileParams;

import files.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * What the file-sharing manager hands a download task: the file and where it is, set one by one.
 */
public class DownloadParams extends FileInfo {
    public String targetId;
    public SendFileParams asyncUrls;
    public Context context;

    public DownloadParams setRelativePath(String relativePath) {
        this.relativePath = relativePath;
        return this;
    }

    public DownloadParams setBrandId(String brandId) {
        this.brandId = brandId;
        return this;
    }

    public DownloadParams setMessageRowId(long messageRowId) {
        this.messageRowId = messageRowId;
        return this;
    }

    public DownloadParams setFileRowId(long fileRowId) {
        this.fileRowId = fileRowId;
        return this;
    }

    public DownloadParams setTargetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    public DownloadParams setSwiftUrl(String swiftUrl) {
        config.basePath = swiftUrl;
        return this;
    }

    public DownloadParams setAsyncUrls(SendFileParams asyncUrls) {
        this.asyncUrls = asyncUrls;
        return this;
    }

    public DownloadParams setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    public DownloadParams setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Writes a downloaded file under the app's files (files/<brand>/<folder>/, named as the file
     * store names it) and gives its path; null when it cannot be written.
     */
    public static String store(DownloadParams params, String folder, byte[] bytes) {
        String name = params.relativePath.substring(params.relativePath.lastIndexOf('/') + 1);
        File file = new File(params.context.getFilesDir(), "files/" + params.brandId + "/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
