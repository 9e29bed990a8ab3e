/*
 * Passes challenge progress and completion on to a dialog activity. Progress updates are posted to
 * the main thread, while completion runs on the calling thread and then finishes the activity.
 * Exceptions from either path are logged rather than thrown.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;

import com.cyberfend.cyfsecurity.CCADialogActivity;

import app.challenge.ChallengeController;

import app.network.ErrorLogger;

/** Defines CCADialogActivity as the [CCAPresenterCallback] Listener. */
public class DialogPresenterCallback implements ChallengeController.CCAPresenterCallback {
  public final CCADialogActivity activity;

  public DialogPresenterCallback(CCADialogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgress(final float progress) {
    try {
      // Posting to the main looper runs the update on the UI thread whatever thread reports
      // progress.
      new Handler(Looper.getMainLooper())
          .post(
              new Runnable() {
                public void run() {
                  CCADialogActivity.V(activity).setProgress(progress);
                }
              });
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }
  }

  @Override
  public void onComplete() {
    try {
      CCADialogActivity.V(activity).f();
      // finish runs only if the preceding call did not throw.
      activity.finish();
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }
  }
}
