package com.selvilor.specialtyrx.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: the progress indicator, the OK error dialog and the screen name.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public void onSignOut() {
    }

    /** Opens a web page of the app (WebBasedActivity) with its page name. */
    public void startWebBasedActivity(String url, String pageName) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(this, "com.selvilor.specialtyrx.ui.activities.WebBasedActivity");
        intent.putExtra("load_url", url);
        intent.putExtra("page_name", pageName);
        startActivity(intent);
    }

    public void showProgress(boolean show) {
        showProgress(show, false);
    }

    public void showProgress(boolean show, boolean setRequestComplete) {
        showProgress(show, 0, false, null, setRequestComplete);
    }

    /** Shows (with the given message, 0 for none) or hides the progress dialog. */
    public void showProgress(boolean show, int messageRes, boolean cancelable,
                             DialogInterface.OnCancelListener onCancel, boolean setRequestComplete) {
        if (!show) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        }
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            if (messageRes != 0) {
                progressDialog.setMessage(getString(messageRes));
            }
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnCancelListener(onCancel);
            progressDialog.show();
        }
    }

    public void showOkErrorDialog(String message) {
        showOkErrorDialog(message, true, false);
    }

    public void showOkErrorDialog(int messageRes, boolean cancelable, boolean finishOnOk) {
        showOkErrorDialog(getString(messageRes), cancelable, finishOnOk);
    }

    /** An error with an OK button; finishOnOk closes the screen once OK is tapped. */
    public void showOkErrorDialog(String message, boolean cancelable, final boolean finishOnOk) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
}
