package com.selvilor.specialtyrx.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.utils.ActivityUtils;
import com.selvilor.specialtyrx.utils.UiUtils;

import app.sync.VersionCheckTask;

/**
 * The base of every screen: the progress indicator, the OK error dialog and the web pages.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;
    public AlertDialog errorDialog;
    /**
     * Told when the user answers the in-app adherence dialog, so the screen can refresh.
     */
    public ActivityUtils.AdherenceDialogListener adherenceDialogListener;
    /**
     * Request code of the in-app adherence dialog's reason screen on a screen other than the home,
     * which handles its own.
     */
    public static final int MISSED_ALERT_REQUEST = 4223;

    /**
     * While the screen is in front, a reminder AlarmReceiver queues is shown in the in-app
     * adherence dialog; the screen's adherenceDialogListener is told when it is answered.
     */
    public BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialog dialog = UiUtils.createAdherenceDialogForReminder(BaseActivity.this,
                    SpecialtyRxApp.getInstance().peekReminder());
            if (dialog != null) {
                dialog.setOnDismissListener(shown -> {
                    if (adherenceDialogListener != null) {
                        adherenceDialogListener.onAction();
                    }
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(reminderReceiver,
                new IntentFilter("specialtyrx_action_reminder_available"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reminderReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MISSED_ALERT_REQUEST && data != null) {
            UiUtils.handleMissedReminder(this, data.getExtras());
        }
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public void showProgress(boolean state) {
        showProgress(state, R.string.progress_working, false, null, true);
    }

    public void showProgress(boolean state, boolean requestComplete) {
        showProgress(state, R.string.progress_working, false, null, requestComplete);
    }

    /**
     * Shows or hides the progress dialog. Hiding waits for requestComplete, so a screen that still
     * has a request out keeps its progress up.
     */
    public void showProgress(boolean state, int messageRes, boolean cancelable,
                             DialogInterface.OnCancelListener onCancel, boolean requestComplete) {
        if (state) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage(getString(messageRes));
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnCancelListener(onCancel);
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        } else if (requestComplete && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showOkErrorDialog(String message) {
        showOkErrorDialog(message, false, false);
    }

    public void showOkErrorDialog(int messageRes) {
        showOkErrorDialog(getString(messageRes), false, false);
    }

    public void showOkErrorDialog(int messageRes, boolean showTitle, boolean finishOnOk) {
        showOkErrorDialog(getString(messageRes), showTitle, finishOnOk);
    }

    public void showOkErrorDialog(int titleRes, int messageRes, boolean showTitle, boolean finishOnOk) {
        showDialog(getString(titleRes), getString(messageRes), finishOnOk);
    }

    /**
     * An OK dialog with the message; showTitle adds the error title, and finishOnOk closes the
     * screen when the user confirms.
     */
    public void showOkErrorDialog(String message, boolean showTitle, boolean finishOnOk) {
        showDialog(showTitle ? getString(R.string.error_title) : null, message, finishOnOk);
    }

    private void showDialog(String title, String message, final boolean finishOnOk) {
        if (isFinishing()) {
            return;
        }
        showProgress(false);
        errorDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnOk) {
                            finish();
                        }
                    }
                })
                .show();
    }

    public void startWebBasedActivity(String url, String title) {
        startWebBasedActivity(url, title, null);
    }

    public void startWebBasedActivity(String url, String title, String action) {
        Intent intent = new Intent(getApplicationContext(), WebBasedActivity.class);
        intent.putExtra("load_url", url);
        intent.putExtra("page_name", title);
        if (action != null) {
            intent.setAction(action);
        }
        startActivity(intent);
    }

    /**
     * Loads the app-config components (the app information) when they are not loaded yet, or
     * again when forceRefresh is set; SpecialtyRxApp.getUserSettings() holds them afterwards.
     */
    public void getFastComponents(AppDataStore dataStore, boolean forceRefresh) {
        if (forceRefresh || SpecialtyRxApp.getInstance().getUserSettings() == null) {
            VersionCheckTask task = new VersionCheckTask(this, false);
            task.setListener(pendingComponents -> { });
            task.execute();
        }
    }
}
