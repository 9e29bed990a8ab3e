/*
 * Keeps a file message's status icon in step with a LoadStatus. restoreState reads the saved file
 * fields and a stored status ordinal from a Bundle. It then chooses the download mapping when a
 * local file exists, or the upload mapping when a preview exists or the content is a document or
 * voice. Both mappings turn statuses into calls to the abstract onNotStarted, onProgress and
 * onCompleted hooks, and the upload mapping also shows an error icon on failure. For voice content
 * the play/pause button is hidden on failure and shown again when animation stops. The animation
 * helpers start only when the icon has no animation attached.
 */
package app.chat.agentview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.logging.Logger;
import com.selvilor.specialtyrx.R;
import com.evdedex.messaging.model.ChatMessage.ContentType;
import files.FileState.LoadStatus;
import app.util2.UiUtils2;

public abstract class DownloadableFileViewProcessor {

    public View view;
    public ImageView statusImageView;
    /**
     * -1 means no row is assigned. restoreState keeps the current value when the bundle has no row
     * id.
     */
    public long fileRowId = -1;
    public String localUrl;
    public String previewUrl;
    public String fileType;
    public ContentType contentType;

    public DownloadableFileViewProcessor(View view, ContentType contentType) {
        this.view = view;
        statusImageView = (ImageView) view.findViewById(R.id.lpui_message_status_image);
        this.contentType = contentType;
        Logger.instance.debug("AmsDownloadableFileViewProcessor", statusImageView.hashCode() + " ctor AmsConsumerFileViewHolder. holder hashcode: " + this.hashCode());
    }

    public void hidePlayButtonIfVoice() {
        if (contentType == ContentType.CONSUMER_VOICE) {
            // INVISIBLE rather than GONE, so the button keeps its space in the layout.
            view.findViewById(R.id.lpui_voice_play_pause_button).setVisibility(View.INVISIBLE);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        fileRowId = savedInstanceState.getLong("EXTRA_FILE_ROW_ID", fileRowId);
        // Unlike the row id, these three fields are reset to null when their keys are absent.
        localUrl = savedInstanceState.getString("EXTRA_LOCAL_URL", null);
        previewUrl = savedInstanceState.getString("EXTRA_PREVIEW", null);
        fileType = savedInstanceState.getString("EXTRA_FILE_TYPE", null);

        // -1 means no status was saved. A stored value is treated as an index into
        // LoadStatus.values().
        int loadStatusInt = savedInstanceState.getInt("EXTRA_LOAD_STATUS", -1);
        if (loadStatusInt > -1) {
            boolean fullImageExists = savedInstanceState.getBoolean("EXTRA_FULL_IMAGE_EXISTS", false);
            LoadStatus loadStatus = LoadStatus.values()[loadStatusInt];

            // Downloading
            if (!TextUtils.isEmpty(localUrl) || fullImageExists) {
                applyDownloadStatus(loadStatus);
            }
            // Uploading
            else {
                boolean isPreviewExists = savedInstanceState.getBoolean("EXTRA_PREVIEW_IMAGE_EXISTS", false);
                if (!TextUtils.isEmpty(previewUrl) || isPreviewExists || (contentType == ContentType.CONSUMER_DOCUMENT || contentType == ContentType.CONSUMER_VOICE)) {
                    applyUploadStatus(loadStatus);
                }
            }
        }
    }

    public void applyUploadStatus(LoadStatus loadStatus) {
        Logger.instance.debug("AmsDownloadableFileViewProcessor", statusImageView.hashCode() + " applyLoadStatusForUploadFlow " + loadStatus);
        // Statuses not listed here change nothing.
        switch (loadStatus) {
            case NOT_STARTED:
            case PREVIEW_ERROR:
                onNotStarted();
                break;
            case FAILED:
                // stopAnimation first shows the voice play button, then hidePlayButtonIfVoice
                // hides it again. Swapping the two would leave the button visible beside the error
                // icon.
                stopAnimation();
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(getErrorIcon());
                hidePlayButtonIfVoice();
                break;
            case PROCESSING:
            case DOWNLOADING:
            case UPLOADING:
            case REQUESTING_URL:
                onProgress();
                break;
            case COMPLETED:
                onCompleted();
                break;
        }
    }

    public void applyDownloadStatus(LoadStatus loadStatus) {
        Logger.instance.debug("AmsDownloadableFileViewProcessor", statusImageView.hashCode() + " applyLoadStatusForUploadFlow " + loadStatus);
        // The icon is hidden for every download status. FAILED only stops the animation,
        // NOT_STARTED counts as completed, and unlisted statuses such as PREVIEW_ERROR do nothing
        // more.
        statusImageView.setVisibility(View.INVISIBLE);
        switch (loadStatus) {
            case FAILED:
                stopAnimation();
                break;
            case PROCESSING:
            case DOWNLOADING:
            case UPLOADING:
            case REQUESTING_URL:
                onProgress();
                break;
            case COMPLETED:
            case NOT_STARTED:
                onCompleted();
                break;
        }
    }

    public int getErrorIcon() {
        // Voice content reuses the voice download icon for errors, while every other type gets the
        // image error icon.
        return (contentType == ContentType.CONSUMER_VOICE) ? R.drawable.lpmessaging_ui_voice_download : R.drawable.lpmessaging_ui_image_error_download;
    }


    public abstract void onNotStarted();

    public abstract void onCompleted();

    public abstract void onProgress();

    public void setFileRowId(long fileRowId) {
        this.fileRowId = fileRowId;
    }

    public void startFailedAnimation() {
        Logger.instance.debug("AmsDownloadableFileViewProcessor", statusImageView.hashCode() + " startFailedAnimation mFileStatusView.getAnimation() = " + statusImageView.getAnimation());
        Animation animation = statusImageView.getAnimation();
        // Nothing happens while an animation is attached, so repeated calls do not restart the
        // bounce or reset the icon.
        if (animation == null) {
            animation =
                    AnimationUtils.loadAnimation(
                            statusImageView.getContext(),
                            R.anim.lpmessaging_ui__voice_right_left_bounce
                    );

            statusImageView.setImageResource(R.drawable.lpmessaging_ui_voice_download);
            statusImageView.startAnimation(animation);
        }
    }

    public void startProgressAnimation() {
        Logger.instance.debug("AmsDownloadableFileViewProcessor", statusImageView.hashCode() + " startProgressBar mFileStatusView.getAnimation() = " + statusImageView.getAnimation());
        if (statusImageView.getAnimation() == null) {
            // The rotation starts only when the icon is idle, which keeps repeated progress
            // updates from stacking animations.
            UiUtils2.startRotation(statusImageView, R.drawable.lpmessaging_ui_voice_progress_bar);
        }
    }

    public void stopAnimation() {
        Logger.instance.debug("AmsDownloadableFileViewProcessor", statusImageView.hashCode() + " startProgressBar mFileStatusView.getAnimation() = " + statusImageView.getAnimation());
        if (statusImageView.getAnimation() != null) {
            statusImageView.clearAnimation();
        }
        // For voice, stopping any animation makes the play/pause button visible again.
        if (contentType == ContentType.CONSUMER_VOICE) {
            view.findViewById(R.id.lpui_voice_play_pause_button).setVisibility(View.VISIBLE);
        }
    }
}
