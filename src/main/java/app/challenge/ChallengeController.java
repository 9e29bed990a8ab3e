/*
 * Runs a challenge dialog through one shared instance and relays its outcome: dialog success,
 * cancel and failure go to the action callback, while progress and completion go to an optional
 * presenter. attachPresenter stores the presenter and then starts the challenge, which shows the
 * dialog with the current challengeToken and at once pushes the stored progress to the presenter.
 * progress and activeTasks are shared state that onFinish resets together under lock. Each dialog
 * callback catches and reports its own exceptions, so none reach the dialog.
 */
package app.challenge;

import com.akamai.botman.CYFMonitor;

import app.network.ErrorReporter;

public class ChallengeController {
    public static final ChallengeController instance = new ChallengeController();
    /**
     * Passed as-is to the dialog each time startChallenge runs.
     */
    public String challengeToken = "";
    /**
     * Must be set before the dialog reports success, cancel or failure; if it is null the call
     * throws and the exception is only reported.
     */
    public CYFMonitor.ChallengeActionCallback actionCallback;
    public CCAPresenterCallback presenterCallback;
    /**
     * Gates onFinish: while this is 0, a finish event does nothing.
     */
    public int activeTasks;
    public float progress;
    public final Object lock = new Object();


    public static ChallengeController getInstance() {
        return instance;
    }

    public final void startChallenge() {
        try {
            DialogManager.CCADialogCallback callback = new DialogManager.CCADialogCallback() {
                @Override
                public void onSuccess() {
                    try {
                        actionCallback.c();
                    } catch (Exception ex) {
                        ErrorReporter.logException(ex);
                    }
                }

                @Override
                public void onProgress(float f) {
                    try {
                        progress = f;
                        if (presenterCallback != null) {
                            presenterCallback.onProgress(progress);
                        }
                    } catch (Exception ex) {
                        ErrorReporter.logException(ex);
                    }
                }

                @Override
                public void onCancel() {
                    try {
                        actionCallback.a();
                    } catch (Exception ex) {
                        ErrorReporter.logException(ex);
                    }
                }

                @Override
                public void onFailure(String s) {
                    try {
                        actionCallback.b(s);
                    } catch (Exception ex) {
                        ErrorReporter.logException(ex);
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // With no active tasks, finish neither notifies the presenter nor resets
                        // progress.
                        if (activeTasks == 0) {
                            return;
                        }
                        if (presenterCallback != null) {
                            presenterCallback.onComplete();
                        }
                        // Reset the state under the lock so concurrent readers see a consistent pair
                        synchronized (lock) {
                            progress = 0f;
                            activeTasks = 0;
                        }
                    } catch (Exception ex) {
                        ErrorReporter.logException(ex);
                    }
                }
            };
            DialogManager.getInstance().show(callback, challengeToken);
            if (presenterCallback != null) {
                // Replays the stored progress so a newly attached presenter sees the current value
                // at once, e.g. 0.4 if an earlier run reported 0.4 and never finished.
                presenterCallback.onProgress(progress);
            }
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    public void stopChallenge() {
        try {
            DialogManager.getInstance().dismiss();
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    public void clearPresenterCallback() {
        this.presenterCallback = null;
    }

    public void attachPresenter(CCAPresenterCallback presenterCallback) {
        this.presenterCallback = presenterCallback;
        startChallenge();
    }

    public interface CCAPresenterCallback {
        void onProgress(float progress);

        void onComplete();
    }
}
