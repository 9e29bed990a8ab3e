package filesharing;

import sdk.files.FileSharingMessage;

/**
 * The upload of a voice recording sent again, as the file-sharing manager sets it up.
 */
public class AudioReUploadBuilder extends FileSharingMessage {
}
