package filesharing;

import sdk.files.FileSharingMessage;

/**
 * The upload of a new voice recording, as the file-sharing manager sets it up.
 */
public class AudioUploadBuilder extends FileSharingMessage {
}
