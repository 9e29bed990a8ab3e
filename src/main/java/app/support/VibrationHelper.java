/*
 * Wraps the system Vibrator in a lazily created singleton and offers a one-shot vibration plus a
 * haptic-feedback path that first needs permission to write system settings. The static vibrator
 * is set only inside getInstance, and the instance methods rely on it. performHapticFeedback falls
 * back to vibrateIfSupported when the view does not perform the feedback.
 */
package app.support;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;

public class VibrationHelper {
    public static VibrationHelper instance = null;
    public static Vibrator vibrator = null;

    /**
     * The vibrator service is looked up only when the instance is first created.
     */
    public static VibrationHelper getInstance() {
        if (instance == null) {
            instance = new VibrationHelper();
            vibrator = (Vibrator) SpecialtyRxApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return instance;
    }

    public boolean hasVibrator() {
        return vibrator != null ? vibrator.hasVibrator() : false;
    }

    public void vibrateIfSupported(long milliseconds) {
        if (vibrator != null) {
            // Both branches vibrate; the only difference is that a device reporting a vibrator has
            // any running vibration cancelled first.
            if (hasVibrator()) {
                cancelVibration();

                vibrateOneShot(milliseconds);
            } else {
                vibrateOneShot(milliseconds);
            }

        }
    }

    public void performHapticFeedback(Activity activity, View v, long milliseconds) {

        boolean isvibrationSet = false;
        AppDataStore appDataStore = AppDataStore.getInstance();

        v.setHapticFeedbackEnabled(true);

        // With write access, the system haptic setting is switched on before the view is asked for
        // feedback.
        if (PermissionHelper.hasPermission(v.getContext(), Manifest.permission.WRITE_SECURE_SETTINGS) || Settings.System.canWrite(activity)) {

            Settings.System.putInt(v.getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);

            isvibrationSet = v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            if (!isvibrationSet) {

                vibrateIfSupported(milliseconds);
            }

        } else if (appDataStore.shouldRequestPermission(Manifest.permission.WRITE_SECURE_SETTINGS) && !Settings.System.canWrite(activity)) {
            // Without access, and only when the data store says to ask, this opens the
            // write-settings screen for this package with request code 101; in any other case
            // nothing happens.
            final int changeSettings = 101;
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())), changeSettings);
        }

    }


    public void cancelVibration() {
        if (vibrator != null && hasVibrator()) {
            vibrator.cancel();
        }
    }

   public final void vibrateOneShot(long milliseconds) {
        // -1 is VibrationEffect.DEFAULT_AMPLITUDE, which lets the device choose the strength;
        // VibrationEffect requires API 26 or later.
        final int defaultAmplitude = -1;

        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds, defaultAmplitude);
        vibrator.vibrate(vibrationEffect);

    }
}
