/*
 * Records microphone audio into files under a voice folder in the app's files directory and plays
 * audio files back, holding one recorder and one PlaybackPlayer at a time. Before recording or
 * playing it pauses other apps' media with media key events if music is active, and the stop and
 * cleanup paths resume it; externalAudioPaused carries that state between them. A recording runs
 * from startRecording to stopRecording, which is called directly or by the max-duration listener,
 * and event-bus broadcasts mark the start and the stop. play stores a caller's PlaybackCallback
 * under a key, prepares asynchronously and starts in onPlayerPrepared, where a noisy-audio
 * receiver is registered. Starting playback first stops any active recording.
 */
package com.evdedex.infra.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.KeyEvent;

import sdk.core.InfraManager;

import events.NameGenerator;
import app.core.EventBus;

import com.evdedex.infra.ICallback;

import encryption.CryptoHelper;

import app.errors.ErrorCode;

import app.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Audio utils.
 * This class handles audio file manipulation (record/playback)
 */
public class LPAudioUtils {
    private static final String TAG = "LPAudioUtils";

    /**
     * Relative subfolder, ending in a slash, that getVoiceFolder appends to baseDir. It is static,
     * so it applies to every instance.
     */
    public static String voiceFolder = "voice/";
    public final File baseDir;

    /**
     * Set only while a recording runs. Together with recordingFile it decides hasActiveRecording,
     * and stopRecording's finally block clears both.
     */
    public MediaRecorder recorder;
    /**
     * The single current player. The prepared and completion listeners compare against it to
     * ignore players that were replaced or cleaned up.
     */
    public PlaybackPlayer playbackPlayer;
    /**
     * PlaybackCallbacks by caller key. Each notifying path removes a callback before calling it,
     * so a later lookup of the same key finds nothing.
     */
    public final HashMap<String, PlaybackCallback> playbackCallbacks = new HashMap<>();
    public File recordingFile;
    public RecordingResultCallback recordingCallback;
    public CryptoHelper helper;
    public AudioManager audioManager;
    /**
     * True only when pauseExternalAudio found music active. continueExternalAudio does not clear
     * it, so each resume while it is true sends another play key.
     */
    public boolean externalAudioPaused;

    public interface PlaybackCallback {
        /**
         * This callback is invoked when playback ends.
         *
         * @param success true if the player played the whole file, false otherwise
         * @param path play path
         */
        void onPlaybackEnded(boolean success, String path);

        /**
         * This callback is invoked when the player starts playing a file.
         *
         * @param path the play path
         * @param playerDuration the duration of the recoding
         */
        void onPlayerPrepared(String path, int playerDuration);
    }

    /**
     * Interface for communicating back the recording file path after stop recording
     */
    public interface RecordingResultCallback {
        /**
         * Called by stopRecording after a successful stop, if this callback is still set. The
         * max-duration path clears it first, so it is not called there.
         */
        void onRecordingStopped(String filePath);

        /**
         * Receives the path when the max-duration limit ends the recording. It receives null when
         * starting fails or that stop fails.
         */
        void onRecordingResult(String filePath);
    }

    /**
     * Needs InfraManager.instance to hold an app context.
     */
    public LPAudioUtils() {
        final InfraManager infraManager = InfraManager.instance;
        baseDir = infraManager.getAppContext().getFilesDir();
        helper = new CryptoHelper();
        audioManager = (AudioManager) infraManager.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        externalAudioPaused = false;
    }

    /**
     * File name generator for recording
     * @return The recording file name
     */
    public static String newRecordingFileName() {
        // The .m4a extension matches the MPEG-4/AAC output that createRecorder sets up.
        return NameGenerator.generate() + ".m4a";
    }

    /**
     * Save the recorded audio byte array to disk.
     *
     * @param byteArray the audio recording as a byte array
     * @return The saved file path. Null if the file could not be created or written.
     */
    public String saveBytesToDisk(byte[] byteArray) {
        // getVoiceFolder returns null if the folder cannot be made; the File constructor then uses
        // the bare file name.
        final File outFile = new File(getVoiceFolder(), newRecordingFileName());

        Logger.instance.debug(TAG, "saveByteArrayToDisk: filePath: " + outFile.getAbsolutePath());
        // try-with-resources closes the stream on every path. FileNotFoundException, a subclass of
        // IOException, must be caught first. Either failure is logged and returns null.
        try (FileOutputStream os = new FileOutputStream(outFile)) {
            os.write(byteArray);
        } catch (FileNotFoundException e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000029, "saveByteArrayToDisk: File not found", e);
            return null;
        } catch (IOException e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_0000002A, "saveByteArrayToDisk: IOException", e);
            return null;
        }

        Logger.instance.debug(TAG, "saveByteArrayToDisk: file absolute path: " + outFile.getAbsolutePath());
        return outFile.getAbsolutePath();
    }

    /**
     * starts recording audio to file.
     *
     * @param developerConfigFileName file name
     * @param maxVoiceDuration in ms
     * @param callback          Notified with the recording file path
     */
    public void startRecording(final String developerConfigFileName, final int maxVoiceDuration, final RecordingResultCallback callback) {
        Logger.instance.debug(TAG, "startRecording: start recording with max duration (ms) : " + maxVoiceDuration);
        this.recordingFile = new File(getVoiceFolder(), developerConfigFileName);
        recordingCallback = callback;

        // createRecorder releases any recorder still held before it builds a new one.
        recorder = createRecorder();
        recorder.setOutputFile(recordingFile.getPath());
        recorder.setMaxDuration(maxVoiceDuration);
        recorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                Logger.instance.debug(TAG, "onInfo: maximum recoding time reached. Stop the recording and call the callback");
                // On success the path goes through onRecordingResult and recordingCallback is
                // nulled, so stopRecording then skips onRecordingStopped. On failure the result is
                // null.
                stopRecording(new ICallback<String, Exception>() {
                    @Override
                    public void onSuccess(String recordingPath) {
                        if (recordingCallback != null) {
                            recordingCallback.onRecordingResult(recordingPath);
                            recordingCallback = null;
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        if (recordingCallback != null) {
                            recordingCallback.onRecordingResult(null);
                            recordingCallback = null;
                        }
                    }
                });
            }
        });
        // External audio is paused before prepare; if start fails it is resumed, the recorder is
        // released, the callback gets a null result and no started broadcast is sent.
        try {
            pauseExternalAudio();
            recorder.prepare();
            recorder.start();
        } catch (Throwable e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000025, "failed to start audio record", e);
            recorder.release();
            recorder = null;
            recordingFile = null;
            recordingCallback = null;
            continueExternalAudio();
            if (callback != null) {
                callback.onRecordingResult(null);
            }
            return;
        }

        // Published only when start succeeded.
        EventBus.publish("AUDIO_RECORDING_STARTED_BROADCAST");
    }

    /**
     * Stops the current recording
     *
     * @param callback Result callback returning the path of the recording file
     */
    public void stopRecording(ICallback<String, Exception> callback) {
        Logger.instance.debug(TAG, "stopRecording: stop recording");
        // With no recorder or no file, the callback gets an error and nothing is released.
        if (!hasActiveRecording()) {
            if (callback != null) {
                callback.onError(new Exception("missing recorded file"));
            }
            return;
        }
        // Read now because the finally block nulls recordingFile.
        final String path = recordingFile.getPath();
        Logger.instance.debug(TAG, "stopRecording: recording file path: " + path);
        // onSuccess runs before the stopped broadcast. The finally block always clears the
        // recorder state, even after a failed stop, so a later call reports an error.
        try {
            recorder.stop();
            recorder.release();
            // External audio resumes before any callback runs, on both the success path and the
            // failure path.
            continueExternalAudio();

            if (callback != null) {
                callback.onSuccess(path);
            }
            if (recordingCallback != null) {
                recordingCallback.onRecordingStopped(path);
            }
            EventBus.publish("AUDIO_RECORDING_STOPPED_BROADCAST");
        } catch (RuntimeException e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000026, "failed to stop audio record", e);
            recorder.release();
            continueExternalAudio();
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            recorder = null;
            recordingFile = null;
            recordingCallback = null;
        }
    }

    /**
     * Replaces any callback already stored under the same key.
     */
    public void putPlaybackCallback(String key, PlaybackCallback callback) {
        playbackCallbacks.put(key, callback);
    }

    /**
     * Stops the playback of an audio recording if it's currently playing.
     * This method cleans resources and notifies callbacks immediately, without waiting for callback to trigger.
     */
    public void stopPlayback() {
        if (playbackPlayer != null) {
            // Only a playing player produces onPlaybackEnded(false). A paused or still-preparing
            // player is cleaned up, and cleanupPlayback drops its callback without notice.
            if (playbackPlayer.isPlayingNow() && playbackPlayer.getPath() != null &&
                    (playbackPlayer.key != null) &&
                    (playbackCallbacks.containsKey(playbackPlayer.key))) {
                PlaybackCallback callback = playbackCallbacks.remove(playbackPlayer.key);
                if (callback != null) {
                    callback.onPlaybackEnded(false, playbackPlayer.getPath());
                }
            }
            cleanupPlayback();
        }
    }

    public final void cleanupPlayback() {
        // The field is nulled before stop and release, so listeners firing afterwards fail their
        // identity check and do nothing.
        final PlaybackPlayer player = this.playbackPlayer;
        this.playbackPlayer = null;
        if (player != null) {
            player.stop();
            player.release();
            continueExternalAudio();
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example when cleanup comes before prepare finished; that case is
            // only logged.
            try {
                InfraManager.instance.getAppContext().unregisterReceiver(headsetReceiver);
            } catch (IllegalArgumentException logged) {
                Logger.instance.warningWithThrowable(TAG, "cleanupPlayback: receiver is not registered", logged);
            }
            // Drops the callback without notifying it. stopPlayback and onPlaybackCompleted remove
            // and notify before they call this.
            playbackCallbacks.remove(player.getKey());
        }
    }

    public final void continueExternalAudio() {
        if (externalAudioPaused) {
            Logger.instance.debug(TAG, "continueExternalAudio: Replaying other audi");
            // A press and a release of the media play key, mirroring the pause keys sent by
            // pauseExternalAudio.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
            audioManager.dispatchMediaKeyEvent(event);
            event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);
            audioManager.dispatchMediaKeyEvent(event);
        }
    }

    public int getPlaybackDuration() {
        // Returns -1 with no player or with a player that is not playing, which includes paused
        // and preparing players; getPlaybackPosition returns 0 in the same cases.
        return playbackPlayer == null || !playbackPlayer.isPlaying() ? -1 : playbackPlayer.getDuration();
    }

    public int getPlaybackPosition() {
        return playbackPlayer == null || !playbackPlayer.isPlaying() ? 0 : playbackPlayer.getCurrentPosition();
    }

    public CryptoHelper getHelper() {
        return helper;
    }

    public final String getVoiceFolder() {
        // voiceFolder ends in a slash, so this names the voice subfolder of the files directory;
        // mkdirs also creates any missing parents.
        File folder = new File(baseDir + "/" + voiceFolder);

        if (folder.exists() || folder.mkdirs()) {
            return folder.getPath();
        } else {
            Logger.instance.error(TAG, ErrorCode.ERR_00000028, "getVoiceFolder: Audio folder could not be created");
        }
        return null;
    }

    public final PlaybackPlayer createPlayer(final String key,
                                        String path,
                                        MediaPlayer.OnCompletionListener completionListener) {
        // Releases the old player but leaves the field for the caller to set. In play the field is
        // already null when this runs.
        if (playbackPlayer != null) {
            playbackPlayer.release();
        }
        PlaybackPlayer mPlayer = new PlaybackPlayer(key, path);
        mPlayer.setOnCompletionListener(completionListener);
        return mPlayer;
    }

    public final MediaRecorder createRecorder() {
        if (recorder != null) {
            recorder.release();
        }
        final MediaRecorder mediaRecorder = new MediaRecorder();
        // Mono microphone audio, AAC at 16 kHz in an MPEG-4 container. The source is set before
        // the output format and the encoder after it, the order MediaRecorder requires.
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(16000);
        return mediaRecorder;
    }

    public boolean isPlayingFile(String filePath) {
        // False while the player is paused or still preparing, even for the same path.
        return playbackPlayer != null && playbackPlayer.isPlayingPath(filePath);
    }

    public final boolean hasActiveRecording() {
        return this.recordingFile != null && this.recorder != null;
    }

    public void play(final String filePath, final String key, final PlaybackCallback playbackCallback) {
        // With no callback nothing happens, and the current player is not stopped.
        if (playbackCallback == null) {
            return;
        }
        if (playbackPlayer != null) {
            if (playbackPlayer.isPlayingPath(filePath)) {
                // The new callback is not stored; the one already held for this player keeps
                // getting its events.
                return; // already playing
            }
            // Same file but not playing: if still preparing, wait for onPlayerPrepared; otherwise it
            // was paused, so resume it without preparing again. If the stored path is null, this call throws.
            if (playbackPlayer.getPath().equals(filePath)) { // valid file path. Provide callback to listeners on prepared and return
                if (!playbackPlayer.prepared) {
                    // onPlayerPrepared looks up the player's own key, so this callback is reached
                    // only if key equals the key the player was created with.
                    playbackCallbacks.put(key, playbackCallback);
                    return;
                }
                pauseExternalAudio();
                playbackPlayer.start();
                // The resumed player reports to this callback directly without storing it, so
                // completion goes to the callback stored under the player's key.
                playbackCallback.onPlayerPrepared(filePath, playbackPlayer.getDuration());
                return;
            }
            // callback user, we expect this was the current playing recording
            if (!playbackPlayer.getPath().equals(filePath) &&
                    playbackCallbacks.containsKey(playbackPlayer.key)) {
                // The replaced player's callback is removed and told that its playback ended
                // unsuccessfully.
                PlaybackCallback callback = playbackCallbacks.remove(playbackPlayer.key);
                if (callback != null) {
                    callback.onPlaybackEnded(false, playbackPlayer.getPath());
                }
            }
            // Released directly rather than through cleanupPlayback, so the receiver is not
            // unregistered and external audio is not resumed here.
            playbackPlayer.release();
            playbackPlayer = null;
        }
        if (hasActiveRecording()) {
            // Stopped with no result callback, but recordingCallback still gets
            // onRecordingStopped.
            stopRecording(null);
        }
        // Checked after the old player is gone, so an empty path still stops current playback
        // before it reports failure.
        if (TextUtils.isEmpty(filePath)) {
            playbackCallback.onPlaybackEnded(false, filePath);
            return;
        }

        File file = new File(filePath);
        // For a missing file no player is created and the callback is never called.
        if (file.exists()) {
            // Stored before preparing so that onPlayerPrepared and onPlaybackCompleted can find it
            // by key.
            playbackCallbacks.put(key, playbackCallback);
            playbackPlayer = createPlayer(key, filePath,
                    player -> onPlaybackCompleted(filePath, player)
            );

            try {
                playbackPlayer.setDataSource(filePath);
                // Both listeners capture filePath and act only after an identity check against
                // playbackPlayer.
                playbackPlayer.setOnPreparedListener(player -> onPlayerPrepared(filePath, player));
                playbackPlayer.prepareAsync();
            } catch (IOException e) {
                Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000027, "Exception while opening data source with media player.", e);
                playbackCallbacks.remove(key);
                playbackPlayer.release();
                playbackPlayer = null;
                playbackCallback.onPlaybackEnded(false, filePath);
            }
        }
    }

    /**
     * Runs when audio becomes noisy, the broadcast registered in onPlayerPrepared. stopPlayback
     * reports onPlaybackEnded(false) for a playing file and unregisters this receiver through
     * cleanupPlayback.
     */
    public DetectHeadsetUnpluggedBroadcastReceiver headsetReceiver = new DetectHeadsetUnpluggedBroadcastReceiver() {
        @Override
        public void onHeadsetUnplugged() {
            helper.onHeadsetUnplugged();
            stopPlayback();
        }
    };

    /**
     * The callback gets the duration in ms once prepared. The temporary player is released once
     * the duration is reported.
     */
    public static void fetchDuration(final String filePath, final ICallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            callback.onError(new Exception("file path is empty"));
            return;
        }
        // A separate MediaPlayer is used, so any current playback is left alone.
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.setOnPreparedListener(mediaPlayer -> {
                reportDuration(callback, mediaPlayer);
                mediaPlayer.release();
            });
            player.prepareAsync();
        } catch (IOException e) {
            Logger.instance.warningWithThrowable(TAG, "getDuration: error getting duration of file " + filePath, e);
            // Released here because the prepared listener that would release it never runs.
            player.release();
            callback.onError(e);
        }
    }

    public static void reportDuration(ICallback callback, MediaPlayer mediaPlayer) {
        // getDuration's millisecond value is passed boxed as an Integer through the raw ICallback.
        callback.onSuccess(mediaPlayer.getDuration());
    }

    public final void pauseExternalAudio() {
        // The flag is overwritten on every call, so it reflects only the latest check.
        if (audioManager.isMusicActive()) {
            externalAudioPaused = true;
            Logger.instance.debug(TAG, "pauseExternalAudio: other audio is playing. Pausing it...");
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
            audioManager.dispatchMediaKeyEvent(event);
            event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);
            audioManager.dispatchMediaKeyEvent(event);
        } else {
            externalAudioPaused = false;
        }
    }

    public final void onPlayerPrepared(String path, MediaPlayer player) {
        // A player that has since been replaced or cleaned up fails this check, and its prepare
        // event is ignored.
        if (playbackPlayer == player) {
            playbackPlayer.prepared = true;
            pauseExternalAudio();
            player.start();

            // Register the broadcast receiver for out to ear device change
            Logger.instance.debug(TAG, "onPrepared: Registering to detect unplugged headset");
            IntentFilter filter = new IntentFilter(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            // Registered on each successful prepare of the current player; cleanupPlayback
            // unregisters it.
            InfraManager.instance.getAppContext().registerReceiver(headsetReceiver, filter);

            // call callback to inform the play started playing
            PlaybackCallback playbackCallback = playbackCallbacks.get(playbackPlayer.getKey());
            // The callback is read but not removed, so it remains for onPlaybackEnded at
            // completion.
            if (playbackCallback != null) {
                playbackCallback.onPlayerPrepared(path, player.getDuration());
            }
        }
    }

    public final void onPlaybackCompleted(String path, MediaPlayer player) {
        if (!(player instanceof PlaybackPlayer)) {
            return;
        }
        PlaybackPlayer finishedPlayer = (PlaybackPlayer) player;
        // Removed first so the callback can still be notified after cleanupPlayback clears the map
        // entry.
        PlaybackCallback playbackCallback = playbackCallbacks.remove(((PlaybackPlayer) player).getKey());
        // we were in the middle of playing some player, and it has completed, so we need to cleanup,
        if (finishedPlayer == playbackPlayer) {
            //get player info for logger
            cleanupPlayback();
            // Taken from the player for logging; it equals the path captured in play.
            path = finishedPlayer.getPath();
            Logger.instance.debug(TAG, "Playback completed: " + path);
        }
        if (playbackCallback != null) {
            // Success is reported even when the finished player was no longer the current one.
            playbackCallback.onPlaybackEnded(true, path);
        }
    }

    public class PlaybackPlayer extends MediaPlayer {
        /**
         * Caller key used to find this player's PlaybackCallback.
         */
        public final String key;
        public final String path;
        /**
         * Set only in onPlayerPrepared. play uses it to tell a preparing player from a paused one.
         */
        public boolean prepared;

        public PlaybackPlayer(String key, String path) {
            this.key =  key;
            this.path = path;
        }

        public String getKey() {
            return key;
        }

        public String getPath () {
            return path;
        }

        public boolean isPlayingNow() {
            return isPlaying();
        }

        /**
         * False for an empty path and for a paused or preparing player.
         */
        public boolean isPlayingPath(String filePath) {
            return isPlaying() && !TextUtils.isEmpty(filePath) && filePath.equals(path);
        }
    }
}
