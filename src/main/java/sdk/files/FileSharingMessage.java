package sdk.files;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.messaging.SendFileParams;

import filesharing.ImageConfig;

/**
 * One file to upload, as the file-sharing manager sets it up: the brand and target it goes to,
 * where it is read from (uri) and stored (filePath), the file store's address (swiftUrl) and, for a
 * file sent again, its stored message (eventId, fileRowId, original and thumbnail paths, time).
 */
public class FileSharingMessage {
    public String filePath;
    public String brandId;
    public String targetId;
    public Uri uri;
    public String swiftUrl;
    public SendFileParams asyncUrls;
    public boolean fromCamera;
    public ImageConfig config;
    public int taskId;
    public Context context;
    public long fileRowId = -1;
    public String originalPath;
    public String thumbnailPath;
    public String eventId;
    public long originalTime;
    public String dialogId;
    /** The text the consumer sends with the file. */
    public String caption;

    public FileSharingMessage setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public FileSharingMessage setBrandId(String brandId) {
        this.brandId = brandId;
        return this;
    }

    public FileSharingMessage setTargetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    public FileSharingMessage setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public FileSharingMessage setSwiftUrl(String swiftUrl) {
        this.swiftUrl = swiftUrl;
        return this;
    }

    public FileSharingMessage setAsyncUrls(SendFileParams asyncUrls) {
        this.asyncUrls = asyncUrls;
        return this;
    }

    public FileSharingMessage setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public FileSharingMessage setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
        return this;
    }

    public FileSharingMessage setConfig(ImageConfig config) {
        this.config = config;
        return this;
    }

    public FileSharingMessage setRequestContext(int taskId, Context context) {
        this.taskId = taskId;
        this.context = context;
        return this;
    }

    public FileSharingMessage setFileRowId(long fileRowId) {
        this.fileRowId = fileRowId;
        return this;
    }

    public FileSharingMessage setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
        return this;
    }

    public FileSharingMessage setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public FileSharingMessage setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public FileSharingMessage setOriginalTime(long originalTime) {
        this.originalTime = originalTime;
        return this;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getEventId() {
        return eventId;
    }

    public long getFileId() {
        return fileRowId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /** Where the file to send is kept on the device. */
    public String getImagePath() {
        return filePath;
    }

    public String getDialogId() {
        return dialogId;
    }

    /** The file's extension, in lower case, from its source (the stored path of a file sent again). */
    public String getImageTypeExtension() {
        String source = originalPath != null ? originalPath : uri != null ? uri.toString() : filePath;
        String extension = MimeTypeMap.getFileExtensionFromUrl(source);
        return extension == null || extension.isEmpty() ? "jpg" : extension.toLowerCase();
    }

    public String getImageContentType() {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getImageTypeExtension());
        return type != null ? type : "image/jpeg";
    }
}
