/*
 * Shows a debug dialog with fixed version, version code, build date and environment text. It lets
 * the user pick a refill cookie version (v1, v2 or auto) with three exclusive buttons and a
 * prescription cookie version with two radio buttons. Button clicks only update fields; nothing is
 * applied until OK, which hands both choices to the host HomePageActivity and closes the dialog.
 * The pristine flag tracks whether a manual version was chosen in this dialog instance, so
 * choosing auto afterwards shows a restart hint.
 */
package com.selvilor.specialtyrx.ui.dialogs;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import java.text.Format;
import java.text.SimpleDateFormat;

public class BuildInfoDialogFragment extends DialogFragment {

    private Button mOkButton;
    private Button mV1Button;
    private Button mV2Button;
    private Button mAutoButton;
    private TextView versionNumberVal;
    private TextView versionCodeVal;
    private TextView buildDateVal;
    private TextView environmentVal;
    private RadioButton presV1CookieRadio;
    private RadioButton presV2CookieRadio;
    private HomePageActivity homePageActivity;
    /**
     * True until v1 or v2 is tapped and never set back, so once it is cleared every later auto tap
     * shows the restart toast.
     */
    private boolean pristine = true;
    /**
     * Empty stands for auto; it holds v1 or v2 when a manual button was tapped last.
     */
    private String refillCookieVersion = "";



    /**
     * Returns the v1 prefix only when the v1 radio is checked; with v2 checked, or neither
     * checked, it falls back to the v2 prefix.
     */
    private String getSelectedPrescriptionCookieVersion(){

        String cookieVersion;
        if(presV1CookieRadio.isChecked())
            cookieVersion="prescripv1=";
        else if(presV2CookieRadio.isChecked())
            cookieVersion="prescripv2=";
        else
            cookieVersion="prescripv2=";

        return cookieVersion;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the selection fields across configuration changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View buildInfoView = inflater.inflate(R.layout.build_config_info, container, true);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sets a transparent window background; the no-title request has to come before the
            // dialog's content is added.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        this.mOkButton = (Button) buildInfoView.findViewById(R.id.okButton);
        this.mV1Button = (Button) buildInfoView.findViewById(R.id.v1Button);
        this.mV2Button = (Button) buildInfoView.findViewById(R.id.v2Button);
        this.mAutoButton = (Button) buildInfoView.findViewById(R.id.autoButton);
        this.versionNumberVal = (TextView) buildInfoView.findViewById(R.id.versionNumberVal);
        this.versionCodeVal = (TextView) buildInfoView.findViewById(R.id.versionCodeVal);
        this.buildDateVal = (TextView) buildInfoView.findViewById(R.id.buildDateVal);
        this.environmentVal = (TextView) buildInfoView.findViewById(R.id.environmentVal);

        this.presV1CookieRadio = (RadioButton) buildInfoView.findViewById(R.id.presV1CookieRadio);
        this.presV2CookieRadio = (RadioButton) buildInfoView.findViewById(R.id.presV2CookieRadio);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(),
                R.array.cookie_values, android.R.layout.simple_spinner_item);

        // Version values are fixed in code rather than read from the package.
        versionNumberVal.setText("2.76");
        versionCodeVal.setText(Integer.toString(114));
        Format formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Formats a fixed millisecond value as yyyy-MM-dd in the device's default time zone.
        buildDateVal.setText(formatter.format(1757687767774L).toString());
        String value = getContext().getResources().getString(R.string.env_name);
        // Shows the first four characters, so env_name must have at least four or substring
        // throws.
        environmentVal.setText(value.substring(0, 4));

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // homePageActivity is read at click time, so the assignment below is already in
                // place before any click can run.
                homePageActivity.setRefillCookie(refillCookieVersion,
                        getSelectedPrescriptionCookieVersion());
                dismiss();
            }
        });


        // The cast requires the dialog to be shown from a HomePageActivity; any other host throws
        // ClassCastException here.
        homePageActivity= (HomePageActivity) getActivity();



        mV1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the three buttons mutually exclusive by hand: select this one and clear
                // the others.
                v.setSelected(true);
                mV2Button.setSelected(false);
                mAutoButton.setSelected(false);
                pristine = false;
                refillCookieVersion = "v1";
            }
        });

        mV2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mV1Button.setSelected(false);
                v.setSelected(true);
                mAutoButton.setSelected(false);
                pristine = false;
                refillCookieVersion = "v2";
            }
        });

        mAutoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mV1Button.setSelected(false);
                mV2Button.setSelected(false);
                v.setSelected(true);

                // Toast only after a manual pick in this instance; a fresh dialog choosing auto
                // stays quiet.
                if(!pristine)
                    Toast.makeText(homePageActivity, "Please close the app and open again and select AUTO to ensure random selection", Toast.LENGTH_LONG).show();

                // Clearing back to empty restores the auto value sent on OK.
                refillCookieVersion = "";
            }
        });

        return buildInfoView;
    }
}
