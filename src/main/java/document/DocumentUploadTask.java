package document;

import android.content.Context;

import com.evdedex.messaging.commands.QueuedFileCommandWithId;
import com.evdedex.messaging.exception.FileSharingException;

import command.SendAttachmentCommand;

import common.MessageData;

import filesharing.UploadFileTask;

import sdk.files.FileSharingMessage;
import sdk.messaging.SdkRegistry;

/**
 * The upload of a document (PDF or office file); a stored one sent again keeps its message row.
 */
public class DocumentUploadTask extends UploadFileTask {
    public final Context context;
    public final boolean reUpload;

    public DocumentUploadTask(Context context, FileSharingMessage builder, int timeoutMs, boolean reUpload) throws FileSharingException {
        super(builder, timeoutMs);
        this.context = context;
        this.reUpload = reUpload;
    }

    @Override
    public void prepareCommand(String fileId, String token) {
        String contentType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        MessageData data = new MessageData("", "", false, null);
        command = reUpload
                ? new QueuedFileCommandWithId(SdkRegistry.getInstance().getSdkContext(), fileId, null, localPath, message.getBrandId(),
                        message.getTargetId(), contentType, message.getEventId(), data, message.getFileId())
                : new SendAttachmentCommand(SdkRegistry.getInstance().getSdkContext(), fileId, null, localPath, message.getBrandId(),
                        message.getTargetId(), contentType, data);
        startCommand();
    }
}
