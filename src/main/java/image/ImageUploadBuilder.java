package image;

import sdk.files.FileSharingMessage;

/**
 * The upload of a new image, as the file-sharing manager sets it up.
 */
public class ImageUploadBuilder extends FileSharingMessage {
}
