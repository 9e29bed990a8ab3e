package audio;

import com.evdedex.messaging.background.DownloadFileTask;

import filesharing.DownloadParams;

/**
 * The download of a voice message's recording, stored in the app's files.
 */
public class AudioDownloadTask extends DownloadFileTask {
    public final DownloadParams params;

    public AudioDownloadTask(DownloadParams params) {
        super(params);
        this.params = params;
    }

    @Override
    public String saveToFile(byte[] bytes) {
        return DownloadParams.store(params, "voice", bytes);
    }
}
