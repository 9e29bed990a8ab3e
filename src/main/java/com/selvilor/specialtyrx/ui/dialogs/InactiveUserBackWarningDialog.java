/*
 * Warns an inactive user who pressed back and offers three choices: stay, leave, or call a help
 * number. Cancel dismisses only the dialog, continue finishes the whole host activity, and tapping
 * the number opens the dialer with it filled in. Fonts are loaded from bundled assets on every
 * view creation and applied to the heading and body texts.
 */
package com.selvilor.specialtyrx.ui.dialogs;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;

public class InactiveUserBackWarningDialog extends DialogFragment {

    /**
     * Kept as a field because the click listener reads its text when tapped, not when the listener
     * is created.
     */
    TextView needHelpNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.inactive_user_back_press_dialog, container, false);
        Button cancel = (Button) view.findViewById(R.id.inactive_user_dialog_cancel);
        Button yes = (Button) view.findViewById(R.id.inactive_user_dialog_continue);
        TextView heading = (TextView) view.findViewById(R.id.inactive_user_dialog_heading);
        TextView text = (TextView) view.findViewById(R.id.inactive_user_dialog_text);
        TextView needHelpText = (TextView) view.findViewById(R.id.inactive_user_dialog_needHelpText);
        needHelpNumber = (TextView) view.findViewById(R.id.inactive_user_dialog_needHelpNumber);

        // Both font files must exist in the assets or createFromAsset throws.
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        heading.setTypeface(boldFont);
        text.setTypeface(regularFont);
        needHelpText.setTypeface(regularFont);
        needHelpNumber.setTypeface(regularFont);

        // Needs getDialog() to be non-null, so the fragment must be shown as a dialog; the
        // no-title request must come before content is set, which happens after onCreateView
        // returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only the dialog and leaves the activity running.
                getDialog().dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity, which also takes this dialog away with it.
                getActivity().finish();
            }
        });

        needHelpNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission. The number is taken from the displayed text, so that text must be
                // dialable.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + needHelpNumber.getText().toString()));
                // NEW_TASK lets the dialer start in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        return view;
    }
}
