package audio;

import com.evdedex.messaging.exception.FileSharingException;

import command.SendVoiceMessageCommand;

import common.MessageData;

import filesharing.UploadFileTask;

import sdk.files.FileSharingMessage;
import sdk.messaging.SdkRegistry;

/**
 * The upload of a voice recording, sent as a voice message.
 */
public class AudioUploadTask extends UploadFileTask {

    public AudioUploadTask(FileSharingMessage builder, int timeoutMs) throws FileSharingException {
        super(builder, timeoutMs);
    }

    @Override
    public String getFileExtension() {
        return "m4a";
    }

    @Override
    public void prepareCommand(String fileId, String token) {
        command = new SendVoiceMessageCommand(SdkRegistry.getInstance().getSdkContext(), message.getTargetId(), message.getBrandId(),
                "audio/mp4", null, localPath, fileId, new MessageData("", "", false, null), "audio/mp4");
        startCommand();
    }
}
