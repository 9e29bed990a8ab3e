package audio;

import com.evdedex.messaging.commands.QueuedFileCommandWithSize;
import com.evdedex.messaging.exception.FileSharingException;

import common.MessageData;

import sdk.files.FileSharingMessage;
import sdk.messaging.SdkRegistry;

/**
 * A stored voice message sent again: its recording is uploaded anew and its row is sent again.
 */
public class AudioReUploadTask extends AudioUploadTask {

    public AudioReUploadTask(FileSharingMessage builder, int timeoutMs) throws FileSharingException {
        super(builder, timeoutMs);
    }

    @Override
    public void prepareCommand(String fileId, String token) {
        command = new QueuedFileCommandWithSize(SdkRegistry.getInstance().getSdkContext(), message.getTargetId(), message.getBrandId(),
                "audio/mp4", null, localPath, fileId, new MessageData("", "", false, null), message.getFileId(),
                "audio/mp4", message.getEventId());
        startCommand();
    }
}
