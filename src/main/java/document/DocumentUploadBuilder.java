package document;

import sdk.files.FileSharingMessage;

/**
 * The upload of a document (new, or sent again), as the file-sharing manager sets it up.
 */
public class DocumentUploadBuilder extends FileSharingMessage {
}
