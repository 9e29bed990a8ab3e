package image;

import sdk.files.FileSharingMessage;

/**
 * The upload of an image sent again, as the file-sharing manager sets it up.
 */
public class ReUploadImageBuilder extends FileSharingMessage {
}
