/*
 * Shows a file or photo that the consumer sent: a thumbnail, a transfer status icon, an optional
 * caption and the text-bubble parts from its parent. A DownloadableFileViewProcessor holds the
 * file fields (type, preview and local URL, row id) and the status icon, and its three callbacks
 * switch that icon between hidden, download arrow and progress animation. resolveFileType maps an
 * extension to a fixed thumbnail for known types. The loaders then show either that drawable or an
 * ImageLoader result read from the file path, so resolveFileType has to run before them. Resending
 * hands the processor's file row id to the SDK.
 */
package app.chat.agentview;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.io.File;

import app.errors.ErrorCode;
import app.logging.Logger;
import app.messaging2.DrawableResources;
import app.messaging2.IdResources;
import app.messaging2.StringResources;
import com.evdedex.infra.utils.ImageLoader;
import filesharing.FileSharingType;
import com.evdedex.messaging.model.ChatMessage.ContentType;
import app.chat.state.ViewHolderState;
import files.FileState;
import fileutil.FileTypeUtils;
import sdk.messaging.SdkRegistry;

public class ConsumerFileViewHolder extends TextMessageViewHolder {

    private static final String TAG = "AmsConsumerFileViewHolder";
    public ImageView messageImage;
    public ImageView statusImage;
    /**
     * The anonymous subclass uses this field inside its callbacks, so those callbacks only work
     * once the constructor has assigned it.
     */
    public DownloadableFileViewProcessor fileProcessor;
    public boolean isKnownType;
    /**
     * Holds a drawable resource id for a known file type. It stays 0 until resolveFileType sets
     * it, and while it is 0 both loaders use ImageLoader instead.
     */
    public int thumbnailRes;
    public RelativeLayout messageContainer;
    public ContentType messageType;

    public ConsumerFileViewHolder(View itemView, ContentType messageType) {
        super(itemView, messageType);
        this.messageImage = (ImageView) itemView.findViewById(IdResources.lpui_message_image);
        this.statusImage = (ImageView) itemView.findViewById(IdResources.lpui_message_status_image);
        this.messageContainer = (RelativeLayout) itemView.findViewById(IdResources.lpui_consumer_view_holder);
        this.messageType = messageType;
        this.fileProcessor = new DownloadableFileViewProcessor(itemView, messageType) {

            // A finished transfer stops the animation and makes the icon INVISIBLE, which keeps
            // its layout space, unlike GONE.
            @Override
            public void onCompleted() {
                fileProcessor.stopAnimation();
                fileProcessor.statusImageView.setVisibility(View.INVISIBLE);
            }

            // When no transfer has started, the animation is stopped and the icon shows the
            // download arrow so the user can fetch the file.
            @Override
            public void onNotStarted() {
                fileProcessor.stopAnimation();
                fileProcessor.statusImageView.setVisibility(View.VISIBLE);
                fileProcessor.statusImageView.setImageResource(DrawableResources.lpmessaging_ui_image_download);
            }

            // During a transfer, the icon is made visible before the animation starts, so the
            // progress can be seen.
            @Override
            public void onProgress() {
                fileProcessor.statusImageView.setVisibility(View.VISIBLE);
                fileProcessor.startProgressAnimation();
            }

        };
    }

    @Override
    public void updateAccessibilityText() {
        Context context = getContext();
        if (context != null) {
            String you = context.getResources().getString(StringResources.lp_accessibility_you);
            // Only CONSUMER_DOCUMENT is spoken as a file; every other content type is spoken as a
            // photo.
            String photo = messageType == ContentType.CONSUMER_DOCUMENT ? context.getResources().getString(StringResources.lp_accessibility_file) : context.getResources().getString(StringResources.lp_accessibility_photo);
            String resendText = context.getResources().getString(StringResources.lp_accessibility_resend) + " " + photo;
            String statusText = getSpokenStatus();
            // Example: "<you>, <photo>: caption text, <timestamp> <status>", where the status text
            // comes from getSpokenStatus.
            setAccessibilityLabel(you + ", " + photo + ": " + messageTextView.getText().toString() + ", " + timestamp + " " + statusText);
            messageImage.setContentDescription(photo);
            // The error icon is described as the retry action, e.g. "<resend> <photo>".
            errorIcon.setContentDescription(resendText);
        }
    }

    @Override
    public int resendMessage(ViewHolderState viewState, ContentType messageType) {
        // The SDK's int result is returned as is; the file row id comes from the processor, so it
        // reflects the processor's current state.
        return SdkRegistry.getInstance().getSdkContext().resendFileMessage(viewState.getMessageId(), viewState.getConversationId(), fileProcessor.fileRowId, messageType);
    }

    /**
     * The parent restores first, then the processor, so fileType and both URLs are filled in
     * before they are read below. The type is resolved before any thumbnail loads, so a known type
     * shows its fixed icon. A preview URL wins over a local URL; with neither, the image is left
     * unchanged.
     */
    @Override
    public void restoreFromBundle(Bundle savedInstanceState, ViewHolderState viewState) {
        super.restoreFromBundle(savedInstanceState, viewState);
        fileProcessor.restoreState(savedInstanceState);
        Logger.instance.debug(TAG, "File type: " + fileProcessor.fileType);
        if (!TextUtils.isEmpty(fileProcessor.fileType)) {
            resolveFileType(fileProcessor.fileType);
        }
        // Load the image
        if (!TextUtils.isEmpty(fileProcessor.previewUrl)) {
            Uri previewUri = Uri.parse(fileProcessor.previewUrl);
            loadThumbnail(previewUri);
        } else if (!TextUtils.isEmpty(fileProcessor.localUrl)) {
            Uri localUri = Uri.parse(fileProcessor.localUrl);
            loadThumbnailWithoutPlaceholder(localUri);
        }
    }

    /**
     * An empty or null caption uses GONE rather than INVISIBLE, so an image-only message takes no
     * space for text.
     */
    @Override
    public void setMessageText(String text, boolean hasLinks) {
        super.setMessageText(text, hasLinks);
        if (TextUtils.isEmpty(text)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
        }
    }


    public DownloadableFileViewProcessor getAttachment() {
        return fileProcessor;
    }

    /**
     * Either view can be null if findViewById found no match, so each one is checked; both get the
     * same listener so a tap anywhere on the bubble acts the same.
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        if (messageImage != null)
            messageImage.setOnClickListener(onClickListener);
        if (messageContainer != null)
            messageContainer.setOnClickListener(onClickListener);
    }

    public void setLongClickListener(View.OnLongClickListener onLongClickListener) {
        if (messageImage != null)
            messageImage.setOnLongClickListener(onLongClickListener);
        if (messageContainer != null)
            messageContainer.setOnLongClickListener(onLongClickListener);
    }

    /**
     * The extension is lowercased so "PDF" and "pdf" map alike; a null extension throws here. A
     * known type outside the four cases gets the broken-image icon. An unknown type only clears
     * isKnownType and leaves thumbnailRes as it was, which the loaders ignore.
     */
    public final void resolveFileType(String fileExtension) {
        FileSharingType fileType = FileSharingType.fromExtension(fileExtension.toLowerCase());
        if (FileTypeUtils.isKnown(fileType)) {
            isKnownType = true;

            switch (fileType) {
                case PDF:
                    thumbnailRes = DrawableResources.lp_pdf_thumbnail;
                    break;
                case DOCX:
                    thumbnailRes = DrawableResources.lp_docx_thumbnail;
                    break;
                case XLSX:
                    thumbnailRes = DrawableResources.lp_xlsx_thumbnail;
                    break;
                case PPTX:
                    thumbnailRes = DrawableResources.lp_pptx_thumbnail;
                    break;
                default:
                    thumbnailRes = DrawableResources.lp_messaging_ui_icon_image_broken;
                    break;
            }

        } else  {
            isKnownType = false;
        }
    }

    public final void loadThumbnail(Uri uri) {
        try {
            Resources resources = statusImage.getContext().getResources();
            Resources.Theme theme = statusImage.getContext().getTheme();
            // The vector drawable is only the error image; the broken-image icon is the
            // placeholder shown while loading.
            VectorDrawableCompat placeholder = VectorDrawableCompat.create(resources, DrawableResources.lpmessaging_ui_image_light_large, theme);
            // For a known type the uri is never read, so it may be null here.
            if (isKnownType && thumbnailRes != 0) {
                messageImage.setImageResource(thumbnailRes);
            } else {
                ImageLoader
                        .with(itemView.getContext())
                        .load(new File(uri.getPath()))
                        .placeholder(DrawableResources.lp_messaging_ui_icon_image_broken)
                        .error(placeholder)
                        .fit()
                        .centerCrop()
                        .noFade()
                        .into(messageImage);
            }
        } catch (Exception e) {
            // Any failure, including a null uri reaching uri.getPath, is caught and logged, and
            // the image keeps whatever it showed before.
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000112, "Failed to set message image: ", e);
        }
    }

    /**
     * Example: extension "pdf" with an empty local URL counts as known, so it takes the else
     * branch, loadThumbnail(null) shows the PDF icon, and the upload status is applied. The
     * preview branch runs only when there is no local file and the type is unknown; there, a
     * missing preview URL gives PREVIEW_ERROR and the broken-image icon.
     */
    public void showPreview(String previewUrl, String localUrl, FileState.LoadStatus fileTransferStatus, String fileExtension) {
        resolveFileType(fileExtension);
        final boolean isLocalUrlEmpty = TextUtils.isEmpty(localUrl);
        if (isLocalUrlEmpty && !isKnownType) {
            if (!TextUtils.isEmpty(previewUrl)) {
                Uri previewUri = Uri.parse(previewUrl);
                loadThumbnail(previewUri);
                fileProcessor.applyDownloadStatus(fileTransferStatus);
            } else {
                fileProcessor.applyUploadStatus(FileState.LoadStatus.PREVIEW_ERROR);
                messageImage.setImageResource(DrawableResources.lp_messaging_ui_icon_image_broken);
            }
        } else {
            // A null uri reaches this branch only for a known type, which loadThumbnail shows
            // without reading the uri.
            Uri localUri = isLocalUrlEmpty ? null : Uri.parse(localUrl);
            loadThumbnail(localUri);
            fileProcessor.applyUploadStatus(fileTransferStatus);
        }

    }

    /**
     * Unlike loadThumbnail, there is no error drawable and no catch, so for an unknown type a null
     * uri or a loader failure reaches the caller.
     */
    public final void loadThumbnailWithoutPlaceholder(Uri uri) {
        if (isKnownType && thumbnailRes != 0) {
            messageImage.setImageResource(thumbnailRes);
        } else {
            Logger.instance.debug(TAG, "At setMessageImageNoPlaceholder: " + isKnownType + " " + thumbnailRes);
            ImageLoader
                    .with(itemView.getContext())
                    .load(new File(uri.getPath()))
                    .placeholder(DrawableResources.lp_messaging_ui_icon_image_broken)
                    .fit()
                    .centerCrop()
                    .noFade()
                    .into(messageImage);
        }
    }

    /**
     * Clearing the drawable keeps a reused holder from briefly showing the previous message's
     * thumbnail.
     */
    @Override
    public void clearContent() {
        super.clearContent();
        messageImage.setImageDrawable(null);
    }
}
