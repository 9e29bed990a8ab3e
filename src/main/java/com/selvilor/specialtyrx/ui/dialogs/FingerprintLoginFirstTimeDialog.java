/*
 * Shows the first-time fingerprint sign-in message with a bold heading and a confirm button that
 * only dismisses the dialog.
 */
package com.selvilor.specialtyrx.ui.dialogs;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;

public class FingerprintLoginFirstTimeDialog extends DialogFragment  {

    private Button mNotNowButton;
    private Button mConfirmButton;
    private TextView messageTitle;
    SharedPreferences dialogPreferences;
    String prefrencestring;

    @Override
    @TargetApi(21)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }

    @Override
    @TargetApi(23)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fingeprintfFailedView = inflater.inflate(R.layout.dialog_fingerprint_firsttime_container, container, false);
        // Bold styling goes on the lbl_message view; a null family with BOLD selects the default
        // bold typeface.
        messageTitle = (TextView) fingeprintfFailedView.findViewById(R.id.lbl_message);
        messageTitle.setTypeface(null, Typeface.BOLD);

        this.mConfirmButton = (Button) fingeprintfFailedView.findViewById(R.id.confirm_button);



        // Confirm closes the dialog and leaves the host's toggle as EnrollFingerprintDialog set it
        // before showing this one.
        this.mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return fingeprintfFailedView;
    }
}
