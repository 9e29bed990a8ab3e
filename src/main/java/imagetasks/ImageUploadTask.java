package imagetasks;

import android.graphics.Bitmap;

import app.quarara.ErrorReporter;

import com.evdedex.messaging.exception.FileSharingException;

import command.SendImageCommand;

import common.MessageData;

import java.io.IOException;

import sdk.files.FileSharingMessage;
import sdk.messaging.SdkRegistry;
import sdk.utils.ImageUtils;

/**
 * The upload of a new image, from the picture the consumer chose or took: it is sent resized, with
 * its thumbnail saved beside it.
 */
public class ImageUploadTask extends ErrorReporter {

    public ImageUploadTask(FileSharingMessage builder, int timeoutMs) throws FileSharingException {
        super(builder, timeoutMs);
    }

    @Override
    public Bitmap getOriginalBitmap(int width, boolean max) throws IOException {
        Bitmap source = ImageUtils.decodeBitmap(message.context, message.uri);
        return source == null ? null : ImageUtils.scale(source, width);
    }

    @Override
    public String saveBitmapAndGetPath(Bitmap originalBitmap) {
        saveBitmap(originalBitmap, message.getImageTypeExtension());
        return message.getImagePath();
    }

    @Override
    public Bitmap getThumbnailSource(int width, boolean keepAspectRatio, boolean saveThumbnail) {
        return ImageUtils.scale(ImageUtils.decodeBitmap(message.getImagePath()), width);
    }

    @Override
    public String processThumbnail(Bitmap thumbnail) {
        byte[] bytes = ImageUtils.compressBitmap(thumbnail, 100, message.getImageTypeExtension());
        if (bytes == null) {
            return null;
        }
        thumbnailBase64 = ImageUtils.encodeBase64(bytes);
        String path = message.getImagePath() + ".thumbnail";
        try {
            writeFile(path, bytes);
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    @Override
    public void prepareCommand(String fileId, String token) {
        command = new SendImageCommand(SdkRegistry.getInstance().getSdkContext(), fileId, message.getThumbnailPath(), localPath,
                message.getBrandId(), message.getTargetId(), message.getImageContentType(),
                new MessageData(message.caption, message.caption, false, null), message.swiftUrl);
        startCommand();
    }
}
