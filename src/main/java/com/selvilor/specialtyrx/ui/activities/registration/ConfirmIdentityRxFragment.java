package com.selvilor.specialtyrx.ui.activities.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvilor.specialtyrx.R;

import org.json.JSONException;

/**
 * The Rx-number step of identity confirmation. Continue adds the prescription number to the host's
 * demographic info and posts it again (the host's RX flow); when the reply has brought quiz
 * questions, the host's onResume call here opens the quiz through OpenDemographicQuestionsListner.
 * The host shows request errors through showErrorMessage.
 */
public class ConfirmIdentityRxFragment extends Fragment {

    /**
     * Implemented by the host activity, which swaps in the demographic quiz.
     */
    public interface OpenDemographicQuestionsListner {
        void openDemographicQuestions();
    }

    public NewConfirmIdentityActivity host;
    public EditText rxNumber;
    public View errorLayout;
    public TextView errorText;
    public boolean requestPending = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NewConfirmIdentityActivity) {
            host = (NewConfirmIdentityActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.confirm_identity_rx, container, false);
        rxNumber = root.findViewById(R.id.rx_number);
        errorLayout = root.findViewById(R.id.rx_error_layout);
        errorText = root.findViewById(R.id.rx_error_text);
        errorLayout.setVisibility(View.GONE);
        Button continueButton = root.findViewById(R.id.rx_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });
        return root;
    }

    public void onContinueClicked() {
        if (!hasUserInput()) {
            showErrorMessage(new SpannableString(getString(R.string.confirm_identity_rx_empty)));
            return;
        }
        errorLayout.setVisibility(View.GONE);
        if (host.demographicInfo != null) {
            try {
                host.demographicInfo.put("rxNumber", rxNumber.getText().toString().trim());
            } catch (JSONException e) {
                // put only fails on non-finite numbers
            }
        }
        requestPending = true;
        host.showProgress(true);
        host.loadDemographicQuestions(NewConfirmIdentityActivity.FlowType.RX);
    }

    /**
     * Called by the host after a demographic reply of the RX flow: opens the quiz once questions
     * have come.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (requestPending && host != null && host.quizQuestions != null && !host.quizQuestions.isEmpty()) {
            requestPending = false;
            ((OpenDemographicQuestionsListner) host).openDemographicQuestions();
        }
    }

    public boolean hasUserInput() {
        return rxNumber != null && !TextUtils.isEmpty(rxNumber.getText().toString().trim());
    }

    public void showErrorMessage(SpannableString message) {
        requestPending = false;
        if (errorLayout == null) {
            return;
        }
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setMovementMethod(LinkMovementMethod.getInstance());
        errorText.setText(message);
    }
}
