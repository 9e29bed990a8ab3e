/*
 * Extends the text bubble to show a voice message, which may have to be downloaded before it can
 * be played. bindVoiceMessage copies file and voice info from the MessageItem into fields. It then
 * either wires play/pause and the duration for a local file, or wires the download click and
 * applies the upload status. The anonymous DownloadableFileViewProcessor switches between the
 * status image and the play button as the load state changes. Playback goes through LPAudioUtils:
 * the holder registers as a listener, a linear ValueAnimator drives the progress bar over the clip
 * length, and setPlayingState, stopPlaying and recycle undo that.
 */
package app.chat.agentview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evdedex.infra.ICallback;
import com.evdedex.infra.controller.AudioPlayable;
import com.evdedex.infra.ui.view.ui.CustomTextView;
import com.evdedex.infra.utils.LPAudioUtils;
import com.evdedex.messaging.model.Message.ContentType;
import com.evdedex.messaging.model.MessageItem;

import chatdata.MessageContext;
import files.FileKind;
import loading.LoadTracker.LoadStatus;
import app.logging.Logger;
import resources.DrawableResources;
import resources.IdResources;
import resources.StringIds;
import sdk.SdkProvider;
import sharedresources.StringConstants;
import utils.ContextProvider;
import utils.DurationFormatter;

public class VoiceMessageViewHolder extends TextMessageViewHolder implements AudioPlayable {

    // voice view fields
    public ImageView playPauseButton;
    public ProgressBar progressBar;
    public CustomTextView durationText;
    public ImageView statusImage;
    /**
     * -1 until bindVoiceMessage or a restored bundle supplies the row id; it is passed to download
     * and resend requests.
     */
    public long fileRowId = -1;
    public String previewUri;
    /**
     * Same -1 default as fileRowId until bound.
     */
    public long voiceLength = -1;
    public LPAudioUtils audioUtils;
    /**
     * Reset to false on recycle; restoreInstanceState loads the duration only while it is false.
     */
    public boolean durationLoaded = false;
    /**
     * Its callbacks read previewUri, voiceLength, fileRowId and voiceUri when they run, so they
     * use the latest bound values.
     */
    public DownloadableFileViewProcessor loadStateController;
    public String sourceId;

    /**
     * Decides whether a play/pause tap stops or starts playback, and whether recycle cancels the
     * animation.
     */
    public boolean isPlaying = false;
    public String voiceUri;
    /**
     * Created anew for each playback in onPlayerPrepared or showCurrentPlaying;
     * setPlayingState(false) cancels it.
     */
    public ValueAnimator progressAnimator;

    public VoiceMessageViewHolder(@NonNull View itemView, ContentType consumerType, String sourceId) {

        super(itemView, consumerType);

        // Voice view initializations
        playPauseButton = itemView.findViewById(IdResources.lpui_voice_play_pause_button);
        progressBar = itemView.findViewById(IdResources.lpui_voice_play_progress_bar);
        durationText = itemView.findViewById(IdResources.lpui_voice_duration_text_view);
        statusImage = itemView.findViewById(IdResources.lpui_message_status_image);
        this.sourceId = sourceId;

        // Taken from the SDK context once per holder; playVoice stops whatever it is playing
        // before starting a new file.
        audioUtils = SdkProvider.get().getSdkContext().getAudioUtils();

        loadStateController = new DownloadableFileViewProcessor(itemView, consumerType) {

            @Override
            public void onProgress() {
                // Download in progress
                statusImageView.setVisibility(View.VISIBLE);
                // While a download runs, the status image replaces the play button and the
                // progress animation starts.
                playPauseButton.setVisibility(View.INVISIBLE);
                startProgressAnimation();
            }

            @Override
            public void onCompleted() {
                // Download completed
                stopAnimation();
                statusImageView.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNotStarted() {
                //Download not started
                stopAnimation();
                statusImageView.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.INVISIBLE);
                // The download icon appears and the click is rebound with the holder's current
                // fields, so a tap starts the download.
                statusImageView.setImageResource(DrawableResources.lpmessaging_ui_voice_download);
                //on download click
                bindDownloadClick(previewUri, voiceLength, fileRowId, voiceUri);
            }
        };
    }


    public final void onDownloadClicked(String previewUri, long voiceLength, long fileRowId, String voiceUri, View view) {
        // The download is requested only when the socket for sourceId is ready; otherwise the
        // failed animation plays and no request is made. sourceId fills both id arguments of
        // requestDownload.
        if (SdkProvider.get().getSdkContext().socketManager.isSocketReady(sourceId)) {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", "onClick: Download voice file " + previewUri);
            SdkProvider.get().getSdkContext().requestDownload(FileKind.VOICE, sourceId, sourceId, previewUri, voiceLength, fileRowId, voiceUri);

        } else {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", "onClick: Socket not ready, play" +
                    " fail animation");
            loadStateController.startFailedAnimation();
        }
    }

    public final void bindDownloadClick(String previewUri, long voiceLength, long fileRowId, String voiceUri) {
        // The lambda captures the arguments at bind time; a later bind with new values replaces
        // this listener.
        statusImage.setOnClickListener(
                v -> VoiceMessageViewHolder.this.onDownloadClicked(
                        previewUri,
                        voiceLength,
                        fileRowId,
                        voiceUri, v
                )
        );
    }


    public final void loadDuration(String fullImagePath) {
        // The duration arrives through the callback: on success the text is made visible and
        // formatted from milliseconds, on error it is set to 00:00.
        LPAudioUtils.fetchDuration(fullImagePath, new ICallback<Integer, Exception>() {

            @Override
            public void onSuccess(Integer durationMs) {
                Logger.instance.debug("AmsConsumerVoiceViewHolder", "onSuccess: set the duration string from milliseconds: " + durationMs);
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(DurationFormatter.formatDuration(durationMs));
            }

            @Override
            public void onError(Exception error) {
                Logger.instance.warningWithThrowable("AmsConsumerVoiceViewHolder", "onError: error getting the voice file duration. Set 00:00", error);
                durationText.setText("00:00");
            }
        });
    }

    public final void onPlayPauseClicked(String fullImagePath, View view) {
        // isPlaying picks the branch: a tap while playing stops playback, otherwise the given file
        // starts.
        if (isPlaying) {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", "Play/pause button clicked. Stop playing");
            stopPlaying();
        } else {
            Logger.instance.debug("AmsConsumerVoiceViewHolder", "Play/pause button clicked. Start playing file: " + fullImagePath);
            playVoice(fullImagePath);
        }
    }

    public final void bindPlayPauseClick(String fullImagePath) {
        playPauseButton.setOnClickListener(
                v -> VoiceMessageViewHolder.this.onPlayPauseClicked(
                        fullImagePath, v
                )
        );
    }


    public void playVoice(String fullImagePath) {
        Logger.instance.debug("AmsConsumerVoiceViewHolder", "playVoiceMessage: play audio file: " + fullImagePath);

        // Registers this holder with the audio helper; onPlaybackEnded and stopPlaying remove it
        // again.
        audioUtils.getHelper().addListener(this);

        // Stop any audio that is still playing
        audioUtils.stopPlayback();

        // Start playing the new file
        audioUtils.play(fullImagePath, fullImagePath, new LPAudioUtils.PlaybackCallback() {

            @MainThread
            @Override
            public void onPlayerPrepared(@Nullable String sourceId, int expectedDuration) {

                setPlayingState(true);
                // Values run from 0 to expectedDuration over expectedDuration ms, so the animated
                // value equals elapsed milliseconds; for a 5000 ms clip, progress reads 2000 of a
                // 5000 maximum after two seconds.
                progressAnimator = ValueAnimator.ofInt(0, expectedDuration);
                progressAnimator.setDuration(expectedDuration);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressBar.setMax(expectedDuration);
                progressAnimator.addUpdateListener(animation -> updateProgress(animation));
                progressAnimator.start();

            }

            @MainThread
            @Override
            public void onPlaybackEnded(boolean reachedEndOfFile, @Nullable String filePath) {
                Logger.instance.debug("AmsConsumerVoiceViewHolder", "onPlaybackCompleted: audio playback reached end of file");

                // Unregisters and resets the button and progress, whether or not the end of the
                // file was reached.
                audioUtils.getHelper().removeListener(VoiceMessageViewHolder.this);
                setPlayingState(false);
            }

            private void updateProgress(ValueAnimator animation) {
                progressBar.setProgress((int) animation.getAnimatedValue());
            }
        });


    }

    /**
     * Shows a clip that is already playing at position location, without restarting the player.
     */
    public void showCurrentPlaying(String fullImagePath, int location, int expectedDuration) {
        Logger.instance.debug("AmsConsumerVoiceViewHolder",
                "setCurrentPlaying: binding currently playing file. FilePath = " + fullImagePath + ", Location = " + location + ", Duration = " + expectedDuration);
        setPlayingState(true);

        // Add listener for status - isPlaying, etc
        audioUtils.getHelper().addListener(this);

        Logger.instance.debug("AmsConsumerVoiceViewHolder", "setCurrentPlaying: current location: " + audioUtils.getPlaybackPosition());
        // The animator starts at location and runs only for the remaining time: location 3000 with
        // expectedDuration 10000 animates from 3000 to 10000 over 7000 ms against a maximum of
        // 10000.
        progressAnimator = ValueAnimator.ofInt(location, expectedDuration);
        progressAnimator.setDuration(expectedDuration - location);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressBar.setMax(expectedDuration);
        progressAnimator.addUpdateListener(VoiceMessageViewHolder.this::onAnimationUpdate);
        progressAnimator.start();

        // Installs a callback for this path so the end of the ongoing playback resets this holder;
        // onPlayerPrepared is ignored because playback has already started.
        audioUtils.putPlaybackCallback(fullImagePath, new LPAudioUtils.PlaybackCallback() {

            @MainThread
            @Override
            public void onPlayerPrepared(@Nullable String sourceId, int expectedDuration) {
                // Do nothing
            }

            @MainThread
            @Override
            public void onPlaybackEnded(boolean reachedEndOfFile, @Nullable String filePath) {
                Logger.instance.debug("AmsConsumerVoiceViewHolder", "onPlaybackCompleted: audio playback reached end of file");

                audioUtils.getHelper().removeListener(VoiceMessageViewHolder.this);
                setPlayingState(false);
            }
        });
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        progressBar.setProgress((int) animation.getAnimatedValue());
    }


    @Override
    public void stopPlaying() {
        Logger.instance.debug("AmsConsumerVoiceViewHolder", "stopPlaying: stop playing audio file");
        // Unregisters, stops the player and resets the button and progress bar.
        audioUtils.getHelper().removeListener(VoiceMessageViewHolder.this);
        audioUtils.stopPlayback();
        setPlayingState(false);
    }

    /**
     * While playing, the pause icon and description show; otherwise the play icon shows,
     * progressAnimator is cancelled and progress returns to 0, so an animator must already exist
     * when false is passed.
     */
    public final void setPlayingState(boolean isPlaying) {
        this.isPlaying = isPlaying;
        final Drawable drawable;
        if (isPlaying) {
            drawable = ContextCompat.getDrawable(itemView.getContext(), DrawableResources.lp_messaging_ui_ic_voice_pause);
            playPauseButton.setContentDescription(ContextProvider.getContext().getString(StringConstants.lp_accessibility_audio_pause_button));
        } else {
            drawable = ContextCompat.getDrawable(itemView.getContext(), DrawableResources.lp_messaging_ui_ic_voice_play);
            playPauseButton.setContentDescription(ContextProvider.getContext().getString(StringConstants.lp_accessibility_audio_play_button));
            progressAnimator.cancel();
            progressBar.setProgress(0);
        }
        playPauseButton.setImageDrawable(drawable);
    }

    public void bindVoiceMessage(String fullImagePath, LoadStatus loadStatus, MessageItem messageItem) {
        // The duration stays hidden until loadDuration succeeds.
        durationText.setVisibility(View.INVISIBLE);

        previewUri = messageItem.getFileInfo().getPreviewUri();
        voiceLength = messageItem.getVoiceInfo().getVoiceLength();
        fileRowId = messageItem.getFileInfo().getFileRowId();
        voiceUri = messageItem.getVoiceInfo().getVoiceUri();

        // A non-empty local path means the file is on the device, so play controls and the
        // download status apply; otherwise only the preview exists, a download click is bound and
        // the upload status is shown.
        if (!TextUtils.isEmpty(fullImagePath)) {
            // we have local url, we should play
            Logger.instance.debug("AmsConsumerVoiceViewHolder", statusImage.hashCode() + " fullImagePath available loadStatus = " + loadStatus);
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), DrawableResources.lp_messaging_ui_ic_voice_play));
            // Bind to data
            loadDuration(fullImagePath);

            //onclick to play
            bindPlayPauseClick(fullImagePath);

            loadStateController.applyDownloadStatus(loadStatus);
        } else {
            // from previewUri
            Logger.instance.debug("AmsConsumerVoiceViewHolder", statusImage.hashCode() + " previewUri available loadStatus = " + loadStatus);
            bindDownloadClick(previewUri, voiceLength, fileRowId, voiceUri);
            loadStateController.applyUploadStatus(loadStatus);
        }
    }

    @Override
    public void updateAccessibilityDescription() {
        final Context ctx = getContext();
        if (ctx != null) {
            String you = ctx.getResources().getString(StringIds.lp_accessibility_you);
            String voice = ctx.getResources().getString(StringIds.lp_accessibility_voice);
            String resend = ctx.getResources().getString(StringIds.lp_accessibility_resend) + " " + voice;

            errorIcon.setContentDescription(resend);
            // Reads as you, voice and the timestamp; the error icon's label combines resend with
            // the same voice word.
            String contentDescription = you + ", " + voice + ": " + timestamp;
            setAccessibilityText(contentDescription);
        }
    }

    @Override
    public int resendMessage(MessageContext messageContext, ContentType messageContentType) {
        Logger.instance.debug("AmsConsumerVoiceViewHolder", "resend: resending message: " + Logger.instance.maskValue(messageContext.getMessageText()));
        // Resends as a file message using the event id, the conversation id and the bound
        // fileRowId; the message text is masked in the log.
        return SdkProvider.get().getSdkContext().resendFileMessage(messageContext.getEventId(), messageContext.getConversationId(), fileRowId, messageContentType);
    }

    @Override
    public void restoreInstanceState(Bundle bundle, MessageContext messageContext) {

        super.restoreInstanceState(bundle, messageContext);

        loadStateController.restoreState(bundle);

        // Keeps the current row id when the bundle has none.
        fileRowId = bundle.getLong("EXTRA_FILE_ROW_ID", fileRowId);
        String fullImagePath = bundle.getString("EXTRA_LOCAL_URL", null);

        // if didn't load the duration yet and fullImagePath is available
        if (!durationLoaded && !TextUtils.isEmpty(fullImagePath)) {
            loadDuration(fullImagePath);
            //bind click to play/pause button
            bindPlayPauseClick(fullImagePath);
        }
        updateAccessibilityDescription();
    }

    @Override
    public void recycle() {
        super.recycle();
        Logger.instance.debug("AmsConsumerVoiceViewHolder", "recycle: recycling AmsConsumerVoiceViewHolder");
        // Only an active playback needs its animator cancelled, progress reset and listener
        // removed; the player itself is not stopped here.
        if (isPlaying) {
            progressAnimator.cancel();
            progressBar.setProgress(0);
            audioUtils.getHelper().removeListener(this);
        }
        // Both flags are cleared so the next bind starts from a stopped state.
        durationLoaded = false;
        isPlaying = false;
    }
}
