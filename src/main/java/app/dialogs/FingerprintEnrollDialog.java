/*
 * Asks the user to enroll a fingerprint. Enroll shows a ClickHandler dialog, checks the host
 * activity's fingerprintToggle and dismisses; Cancel unchecks that toggle and dismisses. The host
 * activity's layout must hold a ToggleButton with the id fingerprintToggle. One character of the
 * message text is restyled as a small superscript.
 */
package app.dialogs;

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

public class FingerprintEnrollDialog extends DialogFragment {

    public Button enrollButton, cancelButton;
    public TextView titleText;
    public AppDataStore dataAccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataAccess = AppDataStore.getInstance();
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // attachToRoot is false because DialogFragment adds the returned view itself.
        final View view = inflater.inflate(R.layout.dialog_fingerprint_enrolldevice_container, container, false);

        titleText = view.findViewById(R.id.lbl_title);
        titleText.setTypeface(null, Typeface.BOLD);

        enrollButton = view.findViewById(R.id.enrollDeviceButton);
        cancelButton = view.findViewById(R.id.cancelButton);

        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickHandler programmaticClick = new ClickHandler();
                // The new dialog is shown through the same fragment manager before this one is
                // dismissed.
                programmaticClick.show(getFragmentManager(),"myFragment");
                ((ToggleButton)getActivity().findViewById(R.id.fingerprintToggle)).setChecked(true);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ToggleButton)getActivity().findViewById(R.id.fingerprintToggle)).setChecked(false);
                dismiss();
            }
        });

        TextView ft = view.findViewById(R.id.lbl_enroll_message);
        String limit = ft.getText().toString();
        int start;
        int end;
        // The span covers exactly the character at index 126, because end is exclusive. The
        // message must be at least 127 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        start = 126;
        end = 127;

        SpannableString ss1 =  new SpannableString(limit);
        // Size 10 with dip set to true means 10 density-independent pixels. Both the size and the
        // superscript apply to that one character.
        ss1.setSpan(new AbsoluteSizeSpan(10, true), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ft.setText(ss1);

        return view;

    }

}
