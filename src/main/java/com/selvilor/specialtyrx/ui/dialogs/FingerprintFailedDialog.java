/*
 * Shows a fingerprint-failure message with a bold title and a single confirm button that closes
 * the dialog.
 */
package com.selvilor.specialtyrx.ui.dialogs;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;

public class FingerprintFailedDialog extends DialogFragment {

    private Button mConfirmButton;
    private TextView title;
    private Intent intent;

    @Override
    @TargetApi(21)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes and given a light, no-action-bar dialog theme.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }

    @Override
    @TargetApi(23)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the DialogFragment adds the returned view
        // as its content.
        View fingeprintfFailedView = inflater.inflate(R.layout.dialog_fingerprint_failed_container, container, false);
        this.mConfirmButton = (Button) fingeprintfFailedView.findViewById(R.id.confirm_button);
        title = (TextView) fingeprintfFailedView.findViewById(R.id.lbl_title);
        // A null family with BOLD selects the default bold typeface, replacing any font set in the
        // layout.
        title.setTypeface(null, Typeface.BOLD);

        this.mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the only action; nothing else is recorded about the failure.
                dismiss();
            }
        });
        return fingeprintfFailedView;
    }

}
