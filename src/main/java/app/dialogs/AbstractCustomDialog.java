/*
 * Supplies UiUtils custom dialog callbacks with button labels and an optional title. Negative and
 * neutral clicks just dismiss the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.selvilor.specialtyrx.utils.UiUtils;

public abstract class AbstractCustomDialog implements UiUtils.CustomDialogInterface {

    private String mTitle;
    /**
     * Defaults to a single "Ok" label. The String[] constructor replaces this array, and the title
     * constructor keeps the default.
     */
    private String[] buttonText = {"Ok"};

    public AbstractCustomDialog() {
    }

    public AbstractCustomDialog(String[] buttonText)
    {
        this.buttonText = buttonText;
    }

    public AbstractCustomDialog(String title) {
        mTitle = title;
    }

    @Override
    public String[] getButtonText() {
        return buttonText;
    }

    @Override
    public String getTitleText() { return !TextUtils.isEmpty(mTitle) ? mTitle : null; }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onNeutralClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
