package document;

import com.evdedex.messaging.background.DownloadFileTask;

import filesharing.DownloadParams;
import filesharing.FileSharingType;

/**
 * The download of a shared document, stored in the app's files under its kind.
 */
public class DocumentDownloadTask extends DownloadFileTask {
    public final DownloadParams params;
    public final FileSharingType type;

    public DocumentDownloadTask(DownloadParams params, FileSharingType type) {
        super(params);
        this.params = params;
        this.type = type;
    }

    @Override
    public String saveToFile(byte[] bytes) {
        return DownloadParams.store(params, type.name().toLowerCase(), bytes);
    }
}
