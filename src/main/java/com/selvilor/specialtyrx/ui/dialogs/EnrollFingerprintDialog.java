/*
 * Asks the user whether to turn on fingerprint sign-in and syncs the host activity's
 * fingerprintToggle with the answer. Choosing to use the fingerprint opens
 * FingerprintLoginFirstTimeDialog, checks the toggle and closes this dialog; choosing not now
 * unchecks the toggle and closes. Both paths look the toggle up in the host activity, so the
 * dialog must be shown from an activity that has that view. One character of the message text is
 * also restyled as a small superscript.
 */
package com.selvilor.specialtyrx.ui.dialogs;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvilor.specialtyrx.R;

import com.selvilor.specialtyrx.data.dao.AppDataStore;

public class EnrollFingerprintDialog extends DialogFragment {
    private static final String DIALOG_FRAGMENT_TAG = "myFragment";

    private Button mNotNowButton;
    private Button mUseFingerprintButton;
    private TextView title;
    AppDataStore dao;

    @Override
    @TargetApi(23)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = AppDataStore.getInstance();
        // Retained so the instance survives configuration changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fingerPrintEnrollDeviceView = inflater.inflate(R.layout.dialog_fingerprint_enrolldevice_container, container, false);

        //make the title of the dialog bold
        title = (TextView) fingerPrintEnrollDeviceView.findViewById(R.id.lbl_title);
        title.setTypeface(null, Typeface.BOLD);

        this.mUseFingerprintButton = (Button) fingerPrintEnrollDeviceView.findViewById(R.id.enrollDeviceButton);
        this.mNotNowButton = (Button) fingerPrintEnrollDeviceView.findViewById(R.id.cancelButton);

        // when the use fingerprint button is clicked
        mUseFingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(23)
            public void onClick(View v) {
                startOneSignIn();
            }
        });

        // when then not now button is clicked
        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(23)
            public void onClick(View v) {
                // Unchecks the host's toggle to match the declined choice; a host without this
                // view returns null and setChecked throws.
                ToggleButton fingerprintToggle = (ToggleButton) getActivity().findViewById(R.id.fingerprintToggle);
                fingerprintToggle.setChecked(false);
                dismiss();

            }
        });

        TextView enrollMessage = (TextView) fingerPrintEnrollDeviceView.findViewById(R.id.lbl_enroll_message);
        String enrollMsg = enrollMessage.getText().toString();
        SpannableString superscript =  new SpannableString(enrollMsg);
        // Offsets 126..127 mark a single character, which is made 10dp and raised; the message
        // must be at least 127 characters long or setSpan throws IndexOutOfBoundsException.
        superscript.setSpan(new AbsoluteSizeSpan(10, true), 126, 127, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        superscript.setSpan(new SuperscriptSpan(), 126, 127, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        enrollMessage.setText(superscript);

        return fingerPrintEnrollDeviceView;
    }

    /**
     * Shows the next dialog through this fragment's manager before dismissing itself, because
     * getFragmentManager and getActivity need the fragment still attached.
     */
    private void startOneSignIn() {
            FingerprintLoginFirstTimeDialog dialog = new FingerprintLoginFirstTimeDialog();

            dialog.show(getFragmentManager(), "myFragment");


            ToggleButton fingerprintToggle =  (ToggleButton)getActivity().findViewById(R.id.fingerprintToggle);
            fingerprintToggle.setChecked(true);

         //closing the current modal
            dismiss();
    }
}
