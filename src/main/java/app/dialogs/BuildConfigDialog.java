/*
 * Shows a build-information dialog with fixed version, build-date and environment text. It lets
 * the user pick a cookie mode (V1, V2 or AUTO) with three buttons and a cookie prefix with two
 * radio buttons. The button listeners share the fields cookieValue and autoSelectAllowed. OK
 * passes cookieValue and the prefix from selectCookiePrefix to the host HomePageActivity, then
 * dismisses. The host must be a HomePageActivity, since onCreateView casts it.
 */
package app.dialogs;

import android.app.DialogFragment;
import android.graphics.Color;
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
import java.util.Date;

public class BuildConfigDialog extends DialogFragment {

    public Button okButton, v1Button, v2Button, autoButton;
    public TextView environmentVal, versionNumberVal, versionCodeVal, buildDateVal;
    public RadioButton v1CookieRadio, v2CookieRadio;
    public HomePageActivity homeActivityRef;
    public boolean autoSelectAllowed = true;
    public String cookieValue = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps cookieValue and autoSelectAllowed across configuration
        // changes while the dialog is shown.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_NoActionBar);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.build_config_info, container, true);

        // getDialog is null when the fragment is not shown as a dialog, hence the checks.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }


        okButton = view.findViewById(R.id.okButton);
        v1Button = view.findViewById(R.id.v1Button);
        v2Button = view.findViewById(R.id.v2Button);
        autoButton = view.findViewById(R.id.autoButton);
        versionNumberVal = view.findViewById(R.id.versionNumberVal);
        versionCodeVal = view.findViewById(R.id.versionCodeVal);
        buildDateVal = view.findViewById(R.id.buildDateVal);
        environmentVal = view.findViewById(R.id.environmentVal);
        v1CookieRadio = view.findViewById(R.id.presV1CookieRadio);
        v2CookieRadio = view.findViewById(R.id.presV2CookieRadio);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext() , R.array.cookie_values, android.R.layout.simple_spinner_item);
        // The version name, version code and build timestamp below are fixed literals, not read at
        // runtime.
        versionNumberVal.setText("2.82");
        versionCodeVal.setText(Integer.toString(121));

        // SimpleDateFormat uses the device's default time zone, so the same timestamp can show a
        // different day on different devices.
        Format dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(1777665280653L);

        buildDateVal.setText(dateFormat.format(date).toString());
        // Shows only the first four characters of env_name. That string must have at least four
        // characters, or substring throws StringIndexOutOfBoundsException.
        environmentVal.setText(getContext().getResources().getString(R.string.env_name).substring(0,4));


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // homeActivityRef is read at click time, so the assignment below, made after this
                // listener is attached, is already in place before any click.
                homeActivityRef.setRefillCookies(cookieValue, selectCookiePrefix());
                dismiss();
            }
        });

        homeActivityRef = (HomePageActivity) getActivity();


        v1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing V1 or V2 marks only that button as selected and clears
                // autoSelectAllowed. Nothing here sets it back to true.
                v1Button.setSelected(true);
                v2Button.setSelected(false);
                autoButton.setSelected(false);
                autoSelectAllowed = false;
                cookieValue = "v1";
            }
        });

        v2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v1Button.setSelected(false);
                v2Button.setSelected(true);
                autoButton.setSelected(false);
                autoSelectAllowed = false;
                cookieValue = "v2";
            }
        });

        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v1Button.setSelected(false);
                v2Button.setSelected(false);
                autoButton.setSelected(true);
                // Once V1 or V2 has been chosen, AUTO still empties cookieValue, which OK then
                // sends, but it also shows a restart toast.
                if (!autoSelectAllowed)
                {
                    Toast.makeText(homeActivityRef,"Please close the app and open again and select AUTO to ensure random selection",Toast.LENGTH_LONG).show();
                }
                cookieValue = "";
            }
        });

        return view;

    }


    /**
     * Returns "prescripv1=" only when the V1 radio is checked. With V2 checked, or with neither
     * checked, it returns "prescripv2=".
     */
    public final String selectCookiePrefix()
    {
        String returnString  = "prescripv2=";
        if (v1CookieRadio.isChecked()){
            returnString = "prescripv1=";
        } else if (v2CookieRadio.isChecked())
        {
            returnString = "prescripv2=";
        }
        return returnString;
    }

}
