package image;

import com.evdedex.messaging.background.DownloadFileTask;

import filesharing.DownloadParams;

/**
 * The download of a shared image: it is stored in the app's files, where the full-image view
 * opens it.
 */
public class ImageDownloadTask extends DownloadFileTask {
    public final DownloadParams params;

    public ImageDownloadTask(DownloadParams params) {
        super(params);
        this.params = params;
    }

    @Override
    public String saveToFile(byte[] bytes) {
        return DownloadParams.store(params, "images", bytes);
    }
}
