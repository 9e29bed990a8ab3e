/*
 * Re-uploads the image of an existing file-sharing message through the inherited upload flow,
 * reusing the message's own file id, image path and thumbnail path instead of producing new files.
 * The overrides feed that flow: they decode the stored image and thumbnail, keep a Base64 copy of
 * the thumbnail, and finally build and start a QueuedFileCommand.
 */
package app.quarara;

import android.graphics.Bitmap;

import sdk.utils.ImageUtils;

import com.evdedex.messaging.commands.QueuedFileCommand;
import com.evdedex.messaging.exception.FileSharingException;

import sdk.files.FileSharingMessage;

import app.logging.Logger;

import sdk.messaging.SdkRegistry;

import common.MessageData;

public class ReUploadImageTask extends ErrorReporter
{
    private static final String TAG = "ReUploadImageTask";

    public ReUploadImageTask(FileSharingMessage msg, Integer proportions) throws FileSharingException
    {
        // The inherited message field receives msg here, and the getters below cast it back to
        // FileSharingMessage, so it must keep that type.
        super(msg, proportions);
        this.fileId = msg.getFileId();

        Logger.instance.debug(
            TAG + Thread.currentThread(),
            "imageTypeExtension = " + message.getImageTypeExtension() + ", imageContentType = " + message.getImageContentType());
    }

    @Override
    public void prepareCommand(String fileId, String token)
    {
        // Passes the fileId argument and the message's own file id as separate arguments, along
        // with its event id and stored swiftUrl, plus a MessageData built from empty strings.
        command =
            new QueuedFileCommand(
                SdkRegistry.getInstance().getSdkContext(),
                fileId,
                ((FileSharingMessage) message).getThumbnailPath(),
                message.getImagePath(),
                message.getBrandId(),
                message.getTargetId(),
                message.getImageContentType(),
                new MessageData("", "", false, null),
                message.swiftUrl,
                ((FileSharingMessage) message).getEventId(),
                ((FileSharingMessage) message).getFileId());
        startCommand();
    }

    @Override
    public Bitmap getOriginalBitmap(int width, boolean max)
    {
        // width and max are not used; the image is decoded from the stored path, which assumes the
        // file is still present and decodable.
        Bitmap originalBitmap = ImageUtils.decodeBitmap(message.getImagePath());
        Logger
            .instance
            .debug(TAG + Thread.currentThread(), "originalBitmap size (w, h): " + originalBitmap.getWidth() + ", " + originalBitmap.getHeight());

        return originalBitmap;
    }

    @Override
    public String saveBitmapAndGetPath(Bitmap originalBitmap)
    {
        // The inherited saveBitmap gets the message's image extension, and the returned path is
        // always the message's existing image path.
        saveBitmap(originalBitmap, message.getImageTypeExtension());
        return message.getImagePath();
    }

    @Override
    public String processThumbnail(Bitmap originalBitmap)
    {
        // Compresses with the value 100 in the message's image format, and null from compression
        // ends the method with null.
        byte[] thumbnailRaw = ImageUtils.compressBitmap(originalBitmap, 100, message.getImageTypeExtension());
        if (thumbnailRaw == null)
        {
            return null;
        }

        thumbnailBase64 = ImageUtils.encodeBase64(thumbnailRaw);
        Logger.instance.debug(TAG + Thread.currentThread(), "processThumbnailImage: Thumbnail Base64: " + thumbnailBase64);

        // No thumbnail file is written here; the existing thumbnail path is returned.
        return ((FileSharingMessage) message).getThumbnailPath();
    }

    @Override
    public Bitmap getThumbnailSource(int width, boolean keepAspectRatio, boolean saveThumbnail)
    {
        // All three parameters are ignored; the thumbnail is decoded from the path the message
        // already holds.
        Bitmap thumbnailBitmap = ImageUtils.decodeBitmap(((FileSharingMessage) message).getThumbnailPath());
        return thumbnailBitmap;
    }
}
