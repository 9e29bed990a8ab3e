package com.selvilor.specialtyrx.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.akamai.botman.CYFMonitor;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.PerformanceTracer;
import app.request.TimedJsonRequest;
import app.support.UserAgent;
import app.validation.DialogHelper;
import app.validation.DialogModel2;
import app.validation.FieldValidator;

/**
 * The account step that follows a confirmed identity in registration. It receives the patient's
 * e-mail, the registration token id and how the identity was verified, asks for a password (with
 * the reset screen's password rules) and two security questions with their answers, and creates
 * the account; then the sign-in screen opens with the e-mail filled in.
 */
public class NewManageAccountActivity extends BaseActivity {

    public String patientEmailId;
    public String tokenId;
    public String verifiedBy;
    public long questionOneId, questionTwoId;
    public EditText passwordEdit, confirmPasswordEdit, question1Edit, question2Edit, answer1Edit, answer2Edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_manage_account);
        patientEmailId = getIntent().getStringExtra("patientEmailId");
        tokenId = getIntent().getStringExtra("tokenId");
        verifiedBy = getIntent().getStringExtra("verifiedBy");
        ((TextView) findViewById(R.id.new_account_email)).setText(patientEmailId);
        passwordEdit = findViewById(R.id.new_pass_edittext);
        confirmPasswordEdit = findViewById(R.id.confirm_pass_edittext);
        question1Edit = findViewById(R.id.security_question_1);
        question2Edit = findViewById(R.id.security_question_2);
        answer1Edit = findViewById(R.id.answer_1);
        answer2Edit = findViewById(R.id.answer_2);
        question1Edit.setOnClickListener(securityQuestionClickListener);
        question2Edit.setOnClickListener(securityQuestionClickListener);
        findViewById(R.id.create_account_button).setOnClickListener(view -> createAccount());
        PerformanceTracer.getInstance().stopTrace("android_spec_registration_pageload_createpwd");
    }

    /** Opens the question picker, as the edit-account screen does: 5000 fills question 1, 5001 question 2. */
    public View.OnClickListener securityQuestionClickListener = view -> {
        boolean first = view.getId() == R.id.security_question_1;
        Intent intent = new Intent(this, SecurityQuestionActivity.class);
        intent.putExtra("TITLE", getString(first ? R.string.question_1_truncated : R.string.question_2_truncated));
        intent.putExtra("SELECT_QUESTION", (first ? question2Edit : question1Edit).getText().toString());
        startActivityForResult(intent, first ? 5000 : 5001);
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK || intent == null) return;
        (requestCode == 5000 ? question1Edit : question2Edit).setText(intent.getStringExtra("Question"));
        (requestCode == 5000 ? question1Edit : question2Edit).setError(null);
        if (requestCode == 5000) questionOneId = intent.getLongExtra("QuestionID", 0);
        else questionTwoId = intent.getLongExtra("QuestionID", 0);
    }

    /** Checks the fields and sends the new account to the registration service with the registration token. */
    public void createAccount() {
        String password = passwordEdit.getText().toString();
        DialogModel2 passwords = FieldValidator.INSTANCE.validatePasswordFields(this, password,
                confirmPasswordEdit.getText().toString(), patientEmailId);
        if (!passwords.getEnabled()) {
            DialogHelper.INSTANCE.showAlert(this, passwords.getPositiveText(), passwords.getMessage(), passwords.getNegativeText());
            return;
        }
        boolean complete = true;
        for (EditText field : new EditText[] {question1Edit, answer1Edit, question2Edit, answer2Edit}) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.reg_error_txt));
                complete = false;
            }
        }
        if (!complete) return;
        JSONObject body = new JSONObject();
        try {
            body.put("email", patientEmailId).put("password", password).put("tokenId", tokenId)
                    .put("challengeQuestions", new JSONArray()
                            .put(new JSONObject().put("questionId", questionOneId).put("answer", answer1Edit.getText().toString().trim()))
                            .put(new JSONObject().put("questionId", questionTwoId).put("answer", answer2Edit.getText().toString().trim())));
        } catch (JSONException e) {
            // put only fails on non-finite numbers
        }
        showProgress(true);
        String url = SpecialtyRxApp.getInstance().getString(R.string.apigee_services_url)
                + SpecialtyRxApp.getInstance().getString(R.string.apigee_createaccount_uri);
        TimedJsonRequest request = new TimedJsonRequest(Request.Method.POST, url, body, createAccountListener, createAccountErrorListener) {
            @Override
            public Map getHeaders() {
                HashMap params = new HashMap();
                params.put(SpecialtyRxApp.getInstance().getString(R.string.apigee_header_name),
                        SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key));
                params.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), CYFMonitor.b());
                params.put("User-Agent", UserAgent.getUserAgent());
                return params;
            }
        };
        SpecialtyRxApp.getInstance().addToRequestQueue(request);
    }

    /** "0000" opens the sign-in screen with the e-mail filled in, as the reset flow does; any other status is an error. */
    public Response.Listener<JSONObject> createAccountListener = response -> {
        showProgress(false);
        if (!"0000".equals(response.optString("statusCode"))) {
            showOkErrorDialog(R.string.registration_generic_error, true, false);
            return;
        }
        Intent login = new Intent(this, MFALoginActivity.class);
        login.putExtra("EMAIL", patientEmailId);
        PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
        startActivity(login);
        finish();
    };

    public Response.ErrorListener createAccountErrorListener = (VolleyError error) -> {
        showProgress(false);
        showOkErrorDialog(R.string.registration_generic_error, true, false);
    };
}
