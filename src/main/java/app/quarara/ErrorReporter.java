package app.quarara;

import android.graphics.Bitmap;

import com.evdedex.messaging.exception.FileSharingException;

import java.io.IOException;

import filesharing.ImageConfig;
import filesharing.UploadFileTask;

import sdk.files.FileSharingMessage;
import sdk.utils.ImageUtils;

/**
 * The upload of an image: the image to send is made from its source (at most the configured size,
 * saved where the message keeps it), with a small thumbnail whose Base64 form goes with the file
 * message. Subclasses say where the image and its thumbnail come from and which command sends it.
 */
public abstract class ErrorReporter extends UploadFileTask {

    public ErrorReporter(FileSharingMessage message, Integer timeoutMs) throws FileSharingException {
        super(message, timeoutMs);
    }

    @Override
    public void prepareFile() throws IOException {
        ImageConfig config = message.config != null ? message.config : new ImageConfig();
        Bitmap original = getOriginalBitmap(config.fullImageLongerDimension, true);
        if (original == null) {
            throw new IOException("The image cannot be read");
        }
        localPath = saveBitmapAndGetPath(original);
        Bitmap thumbnail = getThumbnailSource(config.thumbnailLongerDimension, true, true);
        message.thumbnailPath = processThumbnail(thumbnail);
        try (java.io.InputStream in = new java.io.FileInputStream(localPath)) {
            fileBytes = readAll(in);
        }
    }

    /** Writes the image where the message keeps it, at the configured quality. */
    public void saveBitmap(Bitmap bitmap, String extension) {
        ImageConfig config = message.config != null ? message.config : new ImageConfig();
        byte[] bytes = ImageUtils.compressBitmap(bitmap, config.compressionRate, extension);
        try {
            writeFile(message.getImagePath(), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }


    public abstract Bitmap getOriginalBitmap(int width, boolean max) throws IOException;

    public abstract String saveBitmapAndGetPath(Bitmap originalBitmap);

    public abstract String processThumbnail(Bitmap originalBitmap);

    public abstract Bitmap getThumbnailSource(int width, boolean keepAspectRatio, boolean saveThumbnail);
}
