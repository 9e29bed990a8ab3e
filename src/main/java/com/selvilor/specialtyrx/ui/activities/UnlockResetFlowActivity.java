/*
 * Runs a three-screen account-unlock or password-reset flow in one activity: name, email and date
 * of birth look up the user's challenge questions, one question's answer is verified, and a new
 * password is then submitted. Each step queues a Volley request on requestQueueManager; the lookup
 * stores a token ID in userDataStore that the verify and reset requests both send, so the steps
 * must run in that order. Screens change by toggling layout visibility, and field checks run in
 * focusChangeListener, forced by focusing and then clearing focus. Each request's URL keys its
 * Firebase performance trace, which the matching success or error listener stops.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import app.request.ResetPasswordRequest;
import app.request.UnlockUserQuestionRequest;
import app.request.VerifyChallengeAnswerRequest;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.ResetPasswordResponseModel;
import com.selvilor.specialtyrx.api.models.response.UnlockUserQuestionResponseModel;
import com.selvilor.specialtyrx.api.models.response.VerifyChallengeAnswerResponseModel;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.fragments.DatePickerFragment;
import com.selvilor.specialtyrx.utils.UiUtils;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import analytics.AdobeAnalytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;
import analytics.PerformanceTracer;

import app.network3.VolleyRequestManager;
import app.service.request.ResetPasswordXmlRequest;
import app.service.request.UnlockUserChallengeQuestionsXmlRequest;
import app.service.request.VerifyAnswersRequest;
import app.support.ErrorCodeParser;
import app.support.RemoteConfigProvider;
import app.support.ValidationUtils;
import app.validation.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class UnlockResetFlowActivity extends BaseMenuActivity implements DatePickerFragment.DatePickerListener, TextWatcher {

    public static final String LOG_TAG = UnlockResetFlowActivity.class.getName();

    /**
     * Shared request queue; its XML adapter is handed to each of the three request wrappers built
     * in this class, and addRequest sends them.
     */
    public VolleyRequestManager requestQueueManager;
    /**
     * Holds the token ID from the lookup response, which the answer check and the password reset
     * read back; the analytics methods also read its login and registration state.
     */
    public AppDataStore userDataStore;

    public EditText passwordField;
    public EditText confirmPasswordField;
    public Button confirmPasswordVisibilityButton;
    public Button passwordVisibilityButton;
    public EditText dobField;
    public EditText answerField;
    public TextView infoText;

    /**
     * -1 means no date has been picked yet; dateSelected replaces all three with the picker's
     * values.
     */
    public int selectedYear = -1;
    public int selectedMonth = -1;
    public int selectedDay = -1;

    public Button passwordContinueButton;

    /**
     * Set from the UNLOCK_ACCOUNT intent extra in onCreate, true when the extra is missing; it
     * picks the action-bar title, the first info text and the screen-name prefix.
     */
    public boolean unlockAccount = true;

    /**
     * Screen index read by getStepSuffix for the screen name; 0 and any value outside 1 to 5
     * report " Screen 1".
     */
    public int flowStep = 0;
    /**
     * Both flags turn true on any text change in the first-name or date-of-birth field, including
     * text set from code, and onBackPressed reports them as Yes/No events.
     */
    public boolean firstNameEntered = false;
    public boolean dobEntered = false;
    /**
     * The picked date in yyyy-MM-dd form, written by dateSelected.
     */
    public String formattedDob;

    /**
     * Wrong answers given for the current question; when it reaches 2, verifyAnswerListener
     * switches questions and sets it back to 0.
     */
    public int wrongAnswerCount = 0;
    /**
     * Email returned by the lookup response and passed to the login screen after a successful
     * reset.
     */
    public String emailAddress;

    /**
     * The question whose answer is sent; null until the spinner picks a real entry, and
     * validateChallengeFields refuses to send while it is null.
     */
    public UnlockUserQuestionResponseModel.ChallengeQuestion selectedQuestion;
    /**
     * The question moved to the front when verifyAnswerListener switches questions; it then also
     * becomes selectedQuestion.
     */
    public UnlockUserQuestionResponseModel.ChallengeQuestion currentQuestion;
    /**
     * Kept in spinner order: spinner position p, for p of 1 or more, is element p - 1, because
     * position 0 holds the placeholder text.
     */
    public List<UnlockUserQuestionResponseModel.ChallengeQuestion> challengeQuestions;

    public String pendingMessage = "";

    /**
     * Request URLs kept as trace keys so a listener can stop the trace its request started:
     * lookupUrl for the lookup, verifyUrl for the answer check, unlockUrl for the password reset.
     */
    public String lookupUrl = null;
    public String verifyUrl = null;
    public String unlockUrl = null;

    public Spinner challengeSpinner = null;
    public FrameLayout spinnerFrame = null;
    public RelativeLayout answerLayout = null;

    public TextView challengeErrorView = null;
    public ImageButton hideShowAnswerButton = null;
    /**
     * Whether the answer shows in plain text; flipped by toggleAnswerVisibility.
     */
    public boolean answerVisible = false;
    public RemoteConfigProvider configProvider = null;
    public FirebaseRemoteConfig remoteConfig = null;
    /**
     * Read from the enable_mfa_login_flow remote-config key in onCreate.
     */
    public boolean mfaLoginEnabled = true;

    public View.OnClickListener passwordContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // isFieldValid runs the focus check on each field, so the password must pass
            // isValidPassword10 and the confirmation must equal it; because of &&, the
            // confirmation is checked only when the password passes.
            if (isFieldValid(passwordField) && isFieldValid(confirmPasswordField)) {
                showProgress(true);
                // Sends the token saved from the lookup together with the new password.
                ResetPasswordXmlRequest request = new ResetPasswordXmlRequest(userDataStore.getTokenId(), passwordField.getText().toString());
                // Success goes to resetPasswordListener; a failure goes to verifyErrorListener,
                // shared with the answer check, which picks the trace to stop by looking up both
                // verifyUrl and unlockUrl.
                ResetPasswordRequest webServiceRequest = new ResetPasswordRequest(requestQueueManager.getXmlAdapter(), request, resetPasswordListener, verifyErrorListener);
                unlockUrl = webServiceRequest.getUrl();
                PerformanceTracer.getInstance().startTrace(unlockUrl);
                requestQueueManager.addRequest(webServiceRequest);
            } else {
                Toast.makeText(view.getContext(), getString(R.string.incomplete_fields), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Finishes the activity; onCreate sets it on the three cancel buttons.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UnlockResetFlowActivity.this.finish();
        }
    };

    public View.OnClickListener questionContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // validateChallengeFields needs a selected question and a non-empty answer with no
            // error set; otherwise only the toast shows and nothing is sent.
            if (validateChallengeFields()) {
                showProgress(true);

                Map<String, String> params = new HashMap<String, String>();
                // A single entry: the selected question's ID mapped to the trimmed answer.
                params.put(selectedQuestion.getQuestionID(), answerField.getText().toString().trim());

                VerifyAnswersRequest request = new VerifyAnswersRequest(params, userDataStore.getTokenId());
                // Success goes to verifyAnswerListener, failure to verifyErrorListener.
                VerifyChallengeAnswerRequest webServiceRequest = new VerifyChallengeAnswerRequest(requestQueueManager.getXmlAdapter(),request, verifyAnswerListener, verifyErrorListener);
                verifyUrl = webServiceRequest.getUrl();
                PerformanceTracer.getInstance().startTrace(verifyUrl);
                requestQueueManager.addRequest(webServiceRequest);
            } else {
                Toast.makeText(view.getContext(), getString(R.string.incomplete_fields), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public Response.Listener<ResetPasswordResponseModel> resetPasswordListener = new Response.Listener<ResetPasswordResponseModel>() {
        @Override
        public void onResponse(ResetPasswordResponseModel result) {
            // The reset trace gets ResponseCode "0000" and is stopped before the result is read,
            // so it ends whatever status comes back.
            Trace resetPage = PerformanceTracer.getInstance().getTrace(unlockUrl);
            if(resetPage !=null) {
                resetPage.putAttribute("ResponseCode", "0000");
                PerformanceTracer.getInstance().stopTrace(unlockUrl);
            }
            showProgress(false);

            // A null result only ends the trace and hides progress; no outcome event is sent.
            if (result != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                if (result.getStatusCode() == 0) {
                    params.put("reset_password_outcome_attribute", "Succeeded");
                    findViewById(R.id.errorBox).setVisibility(View.GONE);

                    // Status 0 opens the login screen with RESET set to true and the email from
                    // the lookup; finish() then closes this flow so it is not left under the login
                    // screen.
                    Intent returnIntent = new Intent(UnlockResetFlowActivity.this, MFALoginActivity.class);

                    returnIntent.putExtra("RESET", true);
                    returnIntent.putExtra("EMAIL", emailAddress);
                    PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
                    startActivity(returnIntent);
                    finish();

                } else{
                    // Any nonzero status shows the service-error dialog and records the outcome as
                    // an error.
                    showOkErrorDialog(R.string.error_service, true, true);
                    params.put("reset_password_outcome_attribute", "Error: Error Contacting Service");
                }
                CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);
            }
        }
    };

    public Response.Listener<VerifyChallengeAnswerResponseModel> verifyAnswerListener = new Response.Listener<VerifyChallengeAnswerResponseModel>() {
        @Override
        public void onResponse(VerifyChallengeAnswerResponseModel result) {
            Trace verifyAnswer = PerformanceTracer.getInstance().getTrace(verifyUrl);
            if(verifyAnswer!=null) {
                verifyAnswer.putAttribute("ResponseCode", "0000");
                PerformanceTracer.getInstance().stopTrace(verifyUrl);
            }
            showProgress(false);

            // Codes 2004 and 7703 are both handled as a wrong answer: the field shows an error and
            // takes focus, and the counter below decides whether to switch questions. A status
            // other than these and 0 only ends the trace and hides progress.
            if (result.getStatusCode() == 2004 || result.getStatusCode() == 7703) {
                answerField.setError(getString(R.string.incorrect_answer));
                answerField.requestFocus();
                TextView questionText = findViewById(R.id.challenge_question_text);
                // After two wrong answers, switch to another challenge question
                if(++wrongAnswerCount==2){
                    // The missed question moves to the end of the list. Example with [A, B, C] and
                    // B selected: removal leaves [A, C], A becomes current and its text is shown,
                    // and B is appended to give [A, C, B].
                    challengeQuestions.remove(selectedQuestion);
                    currentQuestion = challengeQuestions.get(0);
                    questionText.setText(currentQuestion.getQuestionDescription());
                    challengeQuestions.add(selectedQuestion);
                    // Keep the spinner entries in the same order as challengeQuestions
                    @SuppressWarnings("unchecked")
                    ArrayAdapter<String> questionAdapter = (ArrayAdapter<String>) challengeSpinner.getAdapter();
                    // The adapter gets the same move, so the spinner reads placeholder, A, C, B
                    // and again matches the list one position later.
                    questionAdapter.remove(selectedQuestion.getQuestionDescription());
                    questionAdapter.add(selectedQuestion.getQuestionDescription());
                    // Position 1 is challengeQuestions.get(0), the new current question.
                    // selectedQuestion is also set directly, because when the old selection was
                    // already position 1 the index does not change and the spinner's selection
                    // callback cannot be relied on.
                    challengeSpinner.setSelection(1);
                    selectedQuestion = currentQuestion;
                    wrongAnswerCount = 0;
                }

            } else if (result.getStatusCode() == 0) {
                PerformanceTracer.getInstance().startTrace("android_spec_forgotpwd_pageload_newpwd");
                findViewById(R.id.challenge_question_layout).setVisibility(View.GONE);
                findViewById(R.id.infoText).setVisibility(View.GONE);
                findViewById(R.id.errorBox).setVisibility(View.GONE);
                findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
                if(PerformanceTracer.getInstance().getTrace("android_spec_forgotpwd_pageload_newpwd")!=null)
                    PerformanceTracer.getInstance().stopTrace("android_spec_forgotpwd_pageload_newpwd");
                trackCreatePasswordPage();
            }
        }
    };

    public Response.Listener<UnlockUserQuestionResponseModel> unlockQuestionsListener = new Response.Listener<UnlockUserQuestionResponseModel>() {
        @Override
        public void onResponse(UnlockUserQuestionResponseModel result) {
            Trace lookupAnswer = PerformanceTracer.getInstance().getTrace(lookupUrl);
            if(lookupAnswer !=null) {
                lookupAnswer.putAttribute("ResponseCode", "0000");
                PerformanceTracer.getInstance().stopTrace(lookupUrl);
            }
            showProgress(false);
            findViewById(R.id.errorBox).setVisibility(View.GONE);

            if (result != null) {

                // Saved for the answer check and the password reset, which both send it.
                userDataStore.setTokenId(result.getHeader().getTokenId());
                infoText.setText(getString(R.string.verify_identity_text));

                challengeQuestions = result.getChallengeQuestions();
                List<String> questionDescriptions = new ArrayList<>();
                // Placeholder at position 0, then the question descriptions in response order,
                // which keeps spinner position p matched to challengeQuestions element p - 1.
                questionDescriptions.add(getResources().getString(R.string.security_question_default));

                if (challengeQuestions != null && !challengeQuestions.isEmpty()) {

                    for (int i = 0; i < challengeQuestions.size(); i++) {
                        UnlockUserQuestionResponseModel.ChallengeQuestion question = challengeQuestions.get(i);
                        questionDescriptions.add(question.getQuestionDescription());
                    }

                    ArrayAdapter<String> questionAdapter = new ArrayAdapter<String>(getApplicationContext(),
                            android.R.layout.simple_spinner_dropdown_item) {

                        // Draws the placeholder row gray and the question rows black in the
                        // drop-down list.
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {

                            View view = super.getDropDownView(position, convertView, parent);
                            final TextView textView = (TextView) view;
                            if (position == 0) {
                                textView.setTextColor(Color.GRAY);
                            } else {
                                textView.setTextColor(Color.BLACK);
                            }

                            // Posted so it runs after this method returns; it lets long question
                            // texts wrap onto several lines.
                            textView.post(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setSingleLine(false);
                                }
                            });

                            return view;
                        }

                        // Makes the placeholder row unselectable in the drop-down, so the user can
                        // pick only real questions.
                        @Override
                        public boolean isEnabled(int position) {
                            return position != 0;
                        }
                    };
                    questionAdapter.addAll(questionDescriptions);

                    challengeSpinner.setAdapter(questionAdapter);
                } else {
                    // With no questions there is nothing to answer, so the outcome is recorded and
                    // the activity is finished.
                    Log.d(LOG_TAG, "No challenge questions received!");

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("reset_password_outcome_attribute", "Error: No challenge questions received");
                    CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);
                    UnlockResetFlowActivity.this.finish();
                }
                // Hides the identity fields and shows the question screen, timing that switch in
                // its own trace.
                PerformanceTracer.getInstance().startTrace("android_spec_forgotpwd_pageload_secquestion");
                findViewById(R.id.inputFieldsLayout).setVisibility(View.GONE);
                findViewById(R.id.challenge_question_layout).setVisibility(View.VISIBLE);
                if(PerformanceTracer.getInstance().getTrace("android_spec_forgotpwd_pageload_secquestion")!=null)
                    PerformanceTracer.getInstance().stopTrace("android_spec_forgotpwd_pageload_secquestion");
                trackSecurityQuestionPage();
                // Kept for the login screen that opens after a successful reset.
                emailAddress = result.getEmailAddress();
            }
        }
    };

    /**
     * Error path of the identity lookup. It sets the lookup trace's ResponseCode when
     * ErrorCodeParser yields a result, stops the trace, logs the error, then shows a message in
     * the error box or a dialog depending on the service code, sending an outcome event in each
     * branch.
     */
    public Response.ErrorListener resetErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Trace lookupAnswer = PerformanceTracer.getInstance().getTrace(lookupUrl);
            if(lookupAnswer !=null)
            {
                if(error!=null){
                    ErrorCodeParser.ParsedError myErr = ErrorCodeParser.parse(error.getMessage());

                    if(myErr!=null)
                        lookupAnswer.putAttribute("ResponseCode", Integer.toString(myErr.getStatusCode()));
                }
                PerformanceTracer.getInstance().stopTrace(lookupUrl);
            }
            HashMap<String,String> params = new HashMap<>();
            showProgress(false);

            // Defaults for the log line when the error, its network response or its body is
            // missing.
            String errorMessage = "no message";
            String networkErrorMessage = "no network message";
            int networkErrorCode = -1;

            if (error != null) {
                errorMessage = error.getMessage();
                NetworkResponse errorResponse = error.networkResponse;
                if (errorResponse != null) {
                    // new String(byte[]) decodes the body with the platform's default charset.
                    byte[] errorData = errorResponse.data;
                    if (errorData != null)
                        networkErrorMessage = new String(error.networkResponse.data);

                    networkErrorCode = error.networkResponse.statusCode;
                }
            }
            Log.d(LOG_TAG, "Received error:\n\n\tmessage:\t" + errorMessage + "\n\tnetworkMessage\t" + networkErrorMessage + "\n\tnetworkCode\t" + networkErrorCode);

            // Shown here, then hidden again by the branches that show a dialog instead.
            findViewById(R.id.errorBox).setVisibility(View.VISIBLE);
            TextView errorText = findViewById(R.id.error_text);

            // Example: the message "a:::8002:::b:::text" splits into four parts, part 1 is 8002
            // and the member-not-found text is shown; an unlisted code would show part 3, "text",
            // as is.
            if (errorMessage != null && errorMessage.contains(":::")) {
                // The service error code is the second ":::"-separated part, its text the fourth
                String[] errorStrings = errorMessage.split(":::");
                switch (Integer.valueOf(errorStrings[1])) {
                    case 7732:
                        errorText.setText(getString(R.string.edit_account_new_password_error_desc));

                        params.put("reset_password_outcome_attribute", "Error: Error Contacting Service");
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);

                        break;
                    // 7702 and 8888 share one branch: the error box is hidden and a call dialog
                    // with the deactivated-account strings is shown.
                    case 7702:
                    case 8888:

                        findViewById(R.id.errorBox).setVisibility(View.GONE);

                        params.put("reset_password_outcome_attribute", "Error: Account Locked");
                        DialogHelper.INSTANCE.showCallDialog(UnlockResetFlowActivity.this, getString(R.string.account_unlock_deactivated_header_msg), getString(R.string.account_unlock_deactivated));
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);

                        break;
                    case 8002:
                        errorText.setText(getString(R.string.member_not_found));
                        params.put("reset_password_outcome_attribute", "Error: Member not found");
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);
                        break;

                    // 3004 replaces the box with the session-expired dialog.
                    case 3004:
                        findViewById(R.id.errorBox).setVisibility(View.GONE);
                        showOkErrorDialog(R.string.unlock_session_expired, true, true);
                        params.put("reset_password_outcome_attribute", "Error: Session Timeout");
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);
                        break;

                    case -1:
                        errorText.setText(getString(R.string.error_service));
                        params.put("reset_password_outcome_attribute", "Error: Error Contacting Service");
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);
                        break;
                    // Unlisted codes show the service's own text from part 3 and put it in the
                    // event.
                    default:
                        errorText.setText(errorStrings[3]);
                        params.put("reset_password_outcome_attribute", "Error: " + errorStrings[3]);
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);
                        break;
                }
            } else {
                // A null message, or one without ":::", gets the generic service error.
                errorText.setText(getString(R.string.error_service));
                params.put("reset_password_outcome_attribute", "Error: Error Contacting Service");
                CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);
            }
        }
    };

    /**
     * Error path shared by the answer check and the password reset. It looks up the traces under
     * verifyUrl and unlockUrl, sets ResponseCode on the verify trace when it exists and otherwise
     * on the reset trace, and stops that one; the message is then read as in resetErrorListener.
     */
    public Response.ErrorListener verifyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Trace verifyAnswer = PerformanceTracer.getInstance().getTrace(verifyUrl);
          Trace pwdReset = PerformanceTracer.getInstance().getTrace(unlockUrl);
          if(verifyAnswer!=null || pwdReset!=null) {
               if(error!=null){
                  ErrorCodeParser.ParsedError myErr = ErrorCodeParser.parse(error.getMessage());
                   if(myErr!=null){
                    if(verifyAnswer!=null)
                        verifyAnswer.putAttribute("ResponseCode", Integer.toString(myErr.getStatusCode()));
                    else if(pwdReset!=null)
                           pwdReset.putAttribute("ResponseCode", Integer.toString(myErr.getStatusCode()));
                   }
                }
                if(verifyAnswer!=null)
                    PerformanceTracer.getInstance().stopTrace(verifyUrl);
                 else if(pwdReset!=null)
                    PerformanceTracer.getInstance().stopTrace(unlockUrl);
            }
            HashMap<String,String> params = new HashMap<>();
            showProgress(false);

            String errorMessage = "no message";
            String networkErrorMessage = "no network message";
            int networkErrorCode = -1;

            if (error != null) {
                errorMessage = error.getMessage();
                NetworkResponse errorResponse = error.networkResponse;
                if (errorResponse != null) {
                    byte[] errorData = errorResponse.data;
                    if (errorData != null)
                        networkErrorMessage = new String(error.networkResponse.data);

                    networkErrorCode = error.networkResponse.statusCode;
                }
            }
            Log.d(LOG_TAG, "Received error:\n\n\tmessage:\t" + errorMessage + "\n\tnetworkMessage\t" + networkErrorMessage + "\n\tnetworkCode\t" + networkErrorCode);


            findViewById(R.id.errorBox).setVisibility(View.VISIBLE);
            TextView errorText = findViewById(R.id.error_text);


            if (errorMessage != null && errorMessage.contains(":::")) {
                // The service error code is the second ":::"-separated part, its text the fourth
                String[] errorStrings = errorMessage.split(":::");
                switch (Integer.valueOf(errorStrings[1])) {

                    case 7732:
                        errorText.setText(getString(R.string.edit_account_new_password_error_desc));
                        params.put("reset_password_outcome_attribute", "Error: Error Contacting Service");
                        break;

                    case 8002:
                        errorText.setText(getString(R.string.member_not_found));
                        params.put("reset_password_outcome_attribute", "Error: Member not found");
                        break;

                    // Unlike the lookup errors, 7702 and 8888 here show an OK dialog with the
                    // locked-account strings rather than the call dialog.
                    case 7702:
                    case 8888:
                        findViewById(R.id.errorBox).setVisibility(View.GONE);
                        params.put("reset_password_outcome_attribute", "Error: Account Locked");
                        showOkErrorDialog(R.string.account_unlock_locked_header_msg, R.string.account_unlock_locked, false, true);
                        break;

                    case 3004:
                        findViewById(R.id.errorBox).setVisibility(View.GONE);
                        showOkErrorDialog(R.string.unlock_session_expired, true, true);
                        params.put("reset_password_outcome_attribute", "Error: Session Timeout");
                        break;

                    case -1:
                        errorText.setText(getString(R.string.error_service));
                        params.put("reset_password_outcome_attribute", "Error: Error Contacting Service");
                        break;
                    default:
                        errorText.setText(errorStrings[3]);
                        params.put("reset_password_outcome_attribute", "Error: " + errorStrings[3]);
                        break;
                }
            } else {
                errorText.setText(getString(R.string.error_service));
                params.put("reset_password_outcome_attribute", "Error: Error Contacting Service");
            }
            // One outcome event covers all branches above, each of which has set
            // reset_password_outcome_attribute.
            CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Reset Password Outcome", params);
        }
    };


    /**
     * Checks a field when it loses focus, either setting an error text or, through markFieldValid,
     * clearing it and showing the check icon; validateFields and isFieldValid force this check by
     * focusing and then clearing focus. The cast holds because onCreate registers this listener
     * only on EditText fields.
     */
    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText field = (EditText) v;
            String text = field.getText().toString();

            if (!hasFocus) {
                switch (v.getId()) {
                    // A non-empty answer also resets the answer box background and hides the
                    // answer error that validateChallengeFields shows.
                    case R.id.answer_text:
                        if (!TextUtils.isEmpty(text)) {
                            markFieldValid(v);
                            RelativeLayout answerLayout = findViewById(R.id.answer_layout);
                            answerLayout.setBackground(getDrawable(R.drawable.spinner_bg));
                            TextView errorView = findViewById(R.id.challenge_answer_error);
                            errorView.setVisibility(View.INVISIBLE);
                        } else {
                            field.setError(getString(R.string.incorrect_answer));
                        }
                        break;
                    case R.id.create_password:
                        if (!ValidationUtils.isValidPassword10(text)) {
                            field.setError(getString(R.string.enter_valid_password));
                        } else {
                            markFieldValid(v);
                        }
                        break;

                    case R.id.confirm_password:
                        // The confirmation fails when it differs from the password or is empty.
                        if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString()) || TextUtils.isEmpty(confirmPasswordField.getText())) {
                            field.setError(getString(R.string.password_no_match));
                        } else {
                            markFieldValid(v);
                        }
                        break;

                    case R.id.date_of_birth:
                        validateDateOfBirth(v, text);
                        break;

                    case R.id.email_address:
                        if (!ValidationUtils.isValidEmail(text)) {
                            field.setError(getString(R.string.invalid_email_address));
                        } else {
                            markFieldValid(v);
                        }
                        break;

                    case R.id.first_name:
                        if (!ValidationUtils.isNonEmpty(text)) {
                            field.setError(getString(R.string.empty_first_name));
                        } else {
                            markFieldValid(v);
                        }
                        break;

                    case R.id.last_name:
                        if (!ValidationUtils.isNonEmpty(text)) {
                            field.setError(getString(R.string.empty_last_name));
                        } else {
                            markFieldValid(v);
                        }
                        break;

                    // A field with no case of its own only needs some text.
                    default:
                        if (TextUtils.isEmpty(text)) {
                            field.setError(getString(R.string.incorrect_answer));
                        } else {
                            markFieldValid(v);
                        }

                }
            } else if(hasFocus){
                // When the date field gains focus without an error showing, performClick runs the
                // click listener set on it in onCreate.
                if ((v.getId() == R.id.date_of_birth) && TextUtils.isEmpty(field.getError()))
                    v.performClick();
            }
        }
    };

    /**
     * Screen-name prefix, unlock or reset depending on unlockAccount.
     */
    private String getFlowTitle() {
        if (unlockAccount) {
            return "ACCNT: Account Unlock";
        } else {
            return "ACCNT: Reset Password";
        }
    }

    /**
     * Example: flowStep 3 gives " Screen 4 - New Password", so with unlockAccount false
     * getScreenName returns "ACCNT: Reset Password Screen 4 - New Password".
     */
    private String getStepSuffix() {
        switch (flowStep) {
            case 1: {
                return " Screen 2";
            }
            case 2: {
                return " Screen 3 - Failure (modal) (optional)";
            }
            case 3: {
                return " Screen 4 - New Password";
            }
            case 4: {
                return " Screen 5 - New Password Set (modal)";
            }
            case 5: {
                return " - Timeout (modal)";
            }
            case 0:
            default: {
                return " Screen 1";
            }
        }
    }

    /**
     * Checks the fields in list order and returns false if any ends up with an error text; it
     * keeps going after a failure, so every field shows its own error at once.
     */
    private boolean validateFields(List<EditText> fields) {

        boolean allValid = true;

        for (EditText field : fields) {

            // HTML escaping leaves digits and '/', '-' and '.' unchanged, so the date check still
            // sees the separators it strips.
            String enteredText = StringEscapeUtils.escapeHtml4(field.getText().toString());

            if(field.getId() == R.id.date_of_birth) {
                // The date is checked here on the escaped text and again by the focus check below
                // on the raw text; both set or clear the same error.
                validateDateOfBirth(field, enteredText);
            }

            // Focusing and clearing focus makes focusChangeListener run its losing-focus check,
            // which writes the error read next.
            field.requestFocus();
            field.clearFocus();

            if (!TextUtils.isEmpty(field.getError())) {
                allValid = false;
            }
        }
        return allValid;
    }

    /**
     * Wires the first screen's continue button: once the given fields validate, the date text is
     * turned into a Date and the lookup request is queued with the trimmed names and email. The
     * list order is the order validateFields checks them.
     */
    public final void setupDateOfBirthContinue(final List<EditText> fields, final EditText fnField, final EditText lnField, final EditText emailField) {

        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateFields(fields)) {

                    String date = "";
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // Date(String) reads the field as rewritten by formatDateOfBirth or set by
                        // dateSelected; for example "07/04/1990" and "July 04, 1990" both become
                        // "1990-07-04".
                        date = simpleDateFormat.format(new Date(dobField.getText().toString()));
                    } catch (Exception e) {
                        // An unreadable date leaves the string empty; parsing it below fails
                    }

                    try {
                        showProgress(true);
                        // The formatted string is parsed back into a Date for the request; an
                        // empty string throws ParseException, which the catch below logs.
                        UnlockUserChallengeQuestionsXmlRequest unlockXmlRequest = new UnlockUserChallengeQuestionsXmlRequest(fnField.getText().toString().trim(),
                                lnField.getText().toString().trim(), emailField.getText().toString().trim(),
                                new SimpleDateFormat("yyyy-MM-dd").parse(date));

                        // Lookup success goes to unlockQuestionsListener, failure to
                        // resetErrorListener.
                        UnlockUserQuestionRequest request = new UnlockUserQuestionRequest(requestQueueManager.getXmlAdapter(), unlockXmlRequest, unlockQuestionsListener,
                                resetErrorListener);
                        lookupUrl = request.getUrl();
                        PerformanceTracer.getInstance().startTrace(lookupUrl);
                        requestQueueManager.addRequest(request);
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "Could not parse date of birth string");
                    }
                } else {
                    Toast.makeText(UnlockResetFlowActivity.this, getString(R.string.incomplete_fields), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The eye icon, spoken label and input type follow the answerVisible flag: a visible answer is
     * plain text, a hidden one masked. A null button skips the toggle and then throws at the icon
     * update.
     */
    public final void toggleAnswerVisibility(ImageButton hideShowButton, View v) {

        if (hideShowButton != null) {
            answerVisible = !answerVisible;
            answerField.setInputType(answerVisible ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        }

        if (answerVisible) {
            hideShowButton.setImageResource(R.drawable.eye_show);
            hideShowButton.setContentDescription(getApplicationContext().getString(R.string.secuity_eye_shown_message));
            // A new delegate is installed on each toggle, so the spoken label of the click action
            // follows the current state.
            ViewCompat.setAccessibilityDelegate(hideShowButton, new ShowAnswerAccessibilityDelegate(this));
        } else {
            hideShowButton.setImageResource(R.drawable.eye_hide);
            hideShowButton.setContentDescription(getApplicationContext().getString(R.string.secuity_eye_hidden_message));
            ViewCompat.setAccessibilityDelegate(hideShowButton, new HideAnswerAccessibilityDelegate(this));
        }

    }


    /**
     * Runs every check rather than stopping at the first, so a missing question and a missing
     * answer are flagged together; returns true only when none fails.
     */
    public final boolean validateChallengeFields() {
        int invalidCount = 0;

        // Null means the spinner still shows the placeholder.
        if (selectedQuestion == null) {
            ++invalidCount;
            spinnerFrame.setBackground(getDrawable(R.drawable.error_layout_box));
            TextView errorView = findViewById(R.id.challenge_question_error);
            errorView.setVisibility(View.VISIBLE);
        }

        if (answerField.getText().toString() == null || TextUtils.isEmpty(answerField.getText().toString())) {
            ++invalidCount;
            RelativeLayout answerLayout = findViewById(R.id.answer_layout);
            answerLayout.setBackground(getDrawable(R.drawable.error_layout_box));
            TextView errorView = findViewById(R.id.challenge_answer_error);
            errorView.setVisibility(View.VISIBLE);
        }

        // An error left on the answer field, from a wrong-answer response or the focus check, also
        // blocks sending.
        if (!TextUtils.isEmpty(answerField.getError())) {
            ++invalidCount;
        }

        return invalidCount <= 0;
    }

    /**
     * Returns the day limit for a two-digit month string; a month shorter than two characters gets
     * 31. February gets 29 only for a four-digit leap year, so ("02", "2000") gives 29 and ("02",
     * "1900") gives 28; months outside 1 to 12 fall to 30.
     */
    public final int daysInMonth(String selectedMonth, String enteredYear) {

        if (selectedMonth.length() < 2) {
            return 31;
        }

        switch (Integer.parseInt(selectedMonth)) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;

            case 2:
                return (enteredYear.length() == 4 && isLeapYear(Integer.parseInt(enteredYear))) ? 29 : 28;

            default:
                return 30;
        }
    }

    /**
     * Gregorian rule: divisible by 4 and either by 400 or not by 100, so 2024 and 2000 are leap
     * years and 1900 is not.
     */
    private boolean isLeapYear(int year) {
        return (
                (year % 4 == 0) && ((year % 400 == 0) || (year % 100 != 0))
        );
    }

    /**
     * Expects at least eight characters, month, day and year digits in that order; anything past
     * the eighth is dropped. For example "02301999" becomes "02/30/1999", and since
     * daysInMonth("02", "1999") is 28 the field gets the invalid-date error.
     */
    public final void formatDateOfBirth(String enteredDateOfBirth) {

        String updated = enteredDateOfBirth.substring(0, 2) + "/" + enteredDateOfBirth.substring(2, 4) + "/" + enteredDateOfBirth.substring(4, 8);


        // Writing the field fires its text watcher, which sets dobEntered.
        dobField.setText(StringEscapeUtils.escapeHtml4(updated));

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        String[] parts = updated.split("/");

        String selectedMonth = parts[0];
        String selectedDay = parts[1];
        String enteredYear = parts[2];

        // Checks run month, day, year, and the first failure sets the error; a year after the
        // current calendar year fails, while any earlier year passes.
        if (Integer.parseInt(selectedMonth) > 12) {
            dobField.setError(getString(R.string.forgetPass_dob_valid_date));
        } else if (Integer.parseInt(selectedDay) > daysInMonth(selectedMonth, enteredYear)) {
            dobField.setError(getString(R.string.forgetPass_dob_valid_date));
        } else if (Integer.parseInt(enteredYear) > currentYear) {
            dobField.setError(getString(R.string.forgetPass_dob_valid_date));
        } else {
            // A date passing all three checks clears the error and gets the check icon.
            dobField.setError(null);
            markFieldValid(dobField);
        }
    }

    /**
     * Forces the focus check on the field and reports it valid when no error text remains.
     */
    public final boolean isFieldValid(EditText field) {
        field.requestFocus();
        field.clearFocus();
        return TextUtils.isEmpty(field.getError());
    }

    /**
     * Clears any error, removes the field's compound drawables, then shows confirm_icon on its
     * right.
     */
    private void markFieldValid(View field) {
        EditText editText = (EditText) field;
        editText.setError(null);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.confirm_icon, 0);
    }

    /**
     * True only when the password passes isValidPassword10 and the confirmation equals it exactly.
     */
    public final boolean passwordsMatch() {

        return ValidationUtils.isValidPassword10(passwordField.getText().toString()) &&
                passwordField.getText().toString().equals(confirmPasswordField.getText().toString());
    }

    /**
     * Strips '.', '-' and '/' and hands the rest to formatDateOfBirth when at least eight
     * characters remain; shorter or empty text gets the invalid-date error. For example
     * "07-04-1990" becomes "07041990" and is formatted, while "7/4/1990" leaves "741990" and
     * fails.
     */
    public final void validateDateOfBirth(View view, String enteredDateOfBirth) {
        if (!TextUtils.isEmpty(enteredDateOfBirth)) {

            String noDashes = enteredDateOfBirth.replaceAll("\\.", "");
            noDashes = noDashes.replaceAll("-", "");
            noDashes = noDashes.replaceAll("/", "");

            if (noDashes.length() >= 8) {
                formatDateOfBirth(noDashes);
            } else {
                ((EditText) view).setError(getString(R.string.forgetPass_dob_valid_date));
            }
        } else {
            ((EditText) view).setError(getString(R.string.forgetPass_dob_valid_date));
        }
    }

    /**
     * Sends the first screen's page state. The login and registration tags follow userDataStore:
     * logged in reports logged-in and registered, registered alone reports not-logged-in and
     * registered, otherwise not-logged-in and unregistered. The other two track methods build the
     * same map with their own page and detail tags and event name.
     */
    private void trackUnlockAccountPage() {

        HashMap<String, String> analyticsData = new HashMap<>();

        analyticsData.put(AnalyticsKey.CVS_PAGE.getKey(), AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT.getTag());

        if (userDataStore.isLoggedIn()) {
            analyticsData.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            analyticsData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else if (userDataStore.isRegistered()) {
            analyticsData.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            analyticsData.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }

        analyticsData.put(AnalyticsKey.CVS_PLATFORM.getKey(), AnalyticsPage.CVS_PLATFORM.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION1.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION2.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION3.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION4.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_PAGE_DETAIL.getKey(), AnalyticsPage.CVS_RESET_PASSWORD_UNLOCK_ACCOUNT_PAGEDETAIL.getTag());

        AdobeAnalytics.trackState(AnalyticsEvent.RESET_PASSWORD_UNLOLCK_ACCOUNT.getName(), analyticsData);
    }

    /**
     * Same map as trackUnlockAccountPage with the create-new-password page, detail and event;
     * called when the password screen appears.
     */
    private void trackCreatePasswordPage() {

        HashMap<String, String> analyticsData = new HashMap<>();

        analyticsData.put(AnalyticsKey.CVS_PAGE.getKey(), AnalyticsPage.CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD.getTag());

        if (userDataStore.isLoggedIn()) {
            analyticsData.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            analyticsData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else if (userDataStore.isRegistered()) {
            analyticsData.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            analyticsData.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }

        analyticsData.put(AnalyticsKey.CVS_PLATFORM.getKey(), AnalyticsPage.CVS_PLATFORM.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION1.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION2.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION3.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION4.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_PAGE_DETAIL.getKey(), AnalyticsPage.CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_PAGEDETAIL.getTag());

        AdobeAnalytics.trackState(AnalyticsEvent.RESET_PASSWORD_CREATE_NEW_PASSWORD.getName(), analyticsData);
    }

    /**
     * Same map with the security-question page, detail and event; called when the question screen
     * appears.
     */
    public final void trackSecurityQuestionPage() {

        HashMap<String, String> analyticsData = new HashMap<>();

        analyticsData.put(AnalyticsKey.CVS_PAGE.getKey(), AnalyticsPage.CVS_RESET_PASSWORD_SECURITY_QUESTION.getTag());

        if (userDataStore.isLoggedIn()) {
            analyticsData.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            analyticsData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else if (userDataStore.isRegistered()) {
            analyticsData.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            analyticsData.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsData.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }

        analyticsData.put(AnalyticsKey.CVS_PLATFORM.getKey(), AnalyticsPage.CVS_PLATFORM.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION1.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION2.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION3.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_SUBSECTION4.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsData.put(AnalyticsKey.CVS_PAGE_DETAIL.getKey(), AnalyticsPage.CVS_RESET_PASSWORD_SECUITY_QUESTION_PAGEDETAIL.getTag());

        AdobeAnalytics.trackState(AnalyticsEvent.RESET_PASSWORD_SECURITY_QUESTION.getName(), analyticsData);
    }


    /**
     * Returns a listener that switches a password field between masked and visible text and
     * relabels the clicked button. Each call makes a new listener with its own capsLocked flag, so
     * the two password fields toggle independently; with a null field the click does nothing.
     */
    public final View.OnClickListener createCapsToggleListener(final EditText textField) {
        return new View.OnClickListener() {
            public boolean capsLocked = false;

            @Override
            public void onClick(View v) {
                if (textField != null) {
                    capsLocked = !capsLocked;


                    textField.setInputType(capsLocked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                    textField.invalidate();

                    // Puts the cursor back after the last character once the input type has
                    // changed.
                    textField.setSelection(textField.length());

                    // The clicked view must be a Button for the relabel.
                    Button btn = (Button) v;
                    btn.setText(capsLocked ? R.string.hide_caps : R.string.show_caps);
                }
            }
        };
    }

    /**
     * Hands the button to toggleAnswerVisibility on each click.
     */
    public final View.OnClickListener createAnswerToggleListener(final ImageButton hideShowButton) {
        return v -> toggleAnswerVisibility(hideShowButton, v);
    }

    /**
     * Builds the first screen and wires the listeners; the question and password screens live in
     * the same layout and are shown later by the response listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setMainContainerRootContent(R.layout.activity_unlock_reset_flow);

        final Intent intent = getIntent();

        setUpEnabled(true);
        requestQueueManager = VolleyRequestManager.getInstance(this);
        userDataStore = AppDataStore.getInstance();

        TextView pwtextView1 = findViewById(R.id.pass_text_1);
        TextView pwtextView2 = findViewById(R.id.pass_text_2);
        TextView pwtextView3 = findViewById(R.id.pass_text_3);
        TextView pwtextView4 = findViewById(R.id.pass_text_4);

        EditText firstName = findViewById(R.id.first_name);
        EditText lastName = findViewById(R.id.last_name);
        // This local EditText shadows the emailAddress field, which later holds the email string
        // from the lookup response.
        EditText emailAddress = findViewById(R.id.email_address);

        configProvider = RemoteConfigProvider.getInstance(this);
        remoteConfig = configProvider.getRemoteConfig();
        // The remote-config value is read once, here.
        mfaLoginEnabled = remoteConfig.getBoolean("enable_mfa_login_flow");

        // Any change, even a character typed and then deleted, marks the first name as entered for
        // onBackPressed.
        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                firstNameEntered = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordField = findViewById(R.id.create_password);
        confirmPasswordField = findViewById(R.id.confirm_password);

        passwordField.setOnFocusChangeListener(focusChangeListener);
        confirmPasswordField.setOnFocusChangeListener(focusChangeListener);
        dobField = findViewById(R.id.date_of_birth);

        answerField = findViewById(R.id.answer_text);

        infoText = findViewById(R.id.infoText);
        infoText.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

        // Same for the date field, including text written by formatDateOfBirth or dateSelected.
        dobField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dobEntered = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // IME Done on the date field runs the date check at once; returning false leaves the
        // action's default handling in place.
        dobField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
                if (actionCode == EditorInfo.IME_ACTION_DONE) {

                    validateDateOfBirth(dobField, StringEscapeUtils.escapeHtml4(dobField.getText().toString()));
                }
                return false;
            }
        });

        // A missing extra means unlock mode.
        unlockAccount = (intent.getBooleanExtra("UNLOCK_ACCOUNT", true));
        if (unlockAccount) {
            getSupportActionBar().setTitle(getString(R.string.unlock_title));
            infoText.setText(getString(R.string.unlock_info_text));
        } else {
            getSupportActionBar().setTitle(getString(R.string.reset_title));
            infoText.setText(getString(R.string.reset_password_info));
        }

        // Updates the four password-rule texts as the new password is typed.
        passwordField.addTextChangedListener(new ValidationUtils.PasswordRuleWatcher(pwtextView1, pwtextView2, pwtextView3,
                pwtextView4, passwordField));

        answerField.setOnFocusChangeListener(focusChangeListener);
        // The activity's own afterTextChanged re-checks passwordsMatch after edits to either
        // password field.
        passwordField.addTextChangedListener(this);
        confirmPasswordField.addTextChangedListener(this);

        // This order is the order validateFields checks the first screen; the same fields get the
        // focus check and the regular typeface.
        List<EditText> dateOfBirthValidationFields = Arrays.asList(firstName, lastName, emailAddress, dobField);
        for (EditText field : dateOfBirthValidationFields) {
            field.setOnFocusChangeListener(focusChangeListener);
            field.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
        }

        passwordContinueButton = findViewById(R.id.passwordContinue);

        setupDateOfBirthContinue(dateOfBirthValidationFields, firstName, lastName, emailAddress);

        findViewById(R.id.questionContinue).setOnClickListener(questionContinueListener);

        passwordContinueButton.setOnClickListener(passwordContinueListener);

        findViewById(R.id.cancelButton).setOnClickListener(cancelListener);
        findViewById(R.id.questionCancel).setOnClickListener(cancelListener);
        findViewById(R.id.passwordCancel).setOnClickListener(cancelListener);

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        passwordVisibilityButton = findViewById(R.id.create_password_visibility_button);
        passwordVisibilityButton.setOnClickListener(createCapsToggleListener(passwordField));

        confirmPasswordVisibilityButton = findViewById(R.id.confirm_password_visibility_button);
        confirmPasswordVisibilityButton.setOnClickListener(createCapsToggleListener(confirmPasswordField));

        trackUnlockAccountPage();

        // No question counts as chosen until the user picks one.
        selectedQuestion = null;
        challengeSpinner = findViewById(R.id.challenge_question_spinner);
        hideShowAnswerButton = findViewById(R.id.hide_show_answer_button);
        hideShowAnswerButton.setOnClickListener(createAnswerToggleListener(hideShowAnswerButton));
        spinnerFrame = findViewById(R.id.spinner_frame);
        challengeErrorView = findViewById(R.id.challenge_question_error);

        // Position i maps to challengeQuestions.get(i - 1); position 0, the placeholder, leaves
        // selectedQuestion as it was, while a real pick also clears the question error styling.
        challengeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                if (i != 0) {
                    selectedQuestion = challengeQuestions.get(i - 1);
                    spinnerFrame.setBackground(getDrawable(R.drawable.spinner_bg));
                    challengeErrorView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Stops the forgot-password page-load trace if one is running, before the superclass resume.
     */
    @Override
    public void onResume() {
        if(PerformanceTracer.getInstance().getTrace("android_spec_forgotpwd_pageload")!=null) {
            PerformanceTracer.getInstance().stopTrace("android_spec_forgotpwd_pageload");
        }

        super.onResume();
    }

    /**
     * Date picker callback; month goes to Calendar.set, which counts months from 0. For example
     * (1990, 6, 4) shows "July 04, 1990" and stores formattedDob "1990-07-04".
     */
    @Override
    public void dateSelected(int year, int month, int day) {

        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

        Calendar calendar = Calendar.getInstance();

        calendar.set(year, month, day);

        dobField.setText(sdf.format(calendar.getTime()).trim());

        formattedDob = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()).trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Enables the password continue button once passwordsMatch holds.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (passwordsMatch()) {
            passwordContinueButton.setEnabled(true);
        }
    }

    /**
     * Joins the flow prefix and step suffix, for example "ACCNT: Account Unlock Screen 1".
     */
    @Override
    public String getScreenName() {

        return getFlowTitle() + getStepSuffix();
    }

    /**
     * Lets the superclass handle Back first, then records whether the first name and date of birth
     * were ever edited, one Yes/No event each.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (firstNameEntered) {
            HashMap<String, String> analyticsParams = new HashMap<String, String>();
            analyticsParams.put("Entered", "Yes");
            CVSAnalytics.getInstance(getApplicationContext()).trackEvent("ForgotPassword_First Name Entered", analyticsParams);
        } else {
            HashMap<String, String> analyticsParams = new HashMap<String, String>();
            analyticsParams.put("Entered", "No");
            CVSAnalytics.getInstance(getApplicationContext()).trackEvent("ForgotPassword_First Name Entered", analyticsParams);
        }

        if (dobEntered) {
            HashMap<String, String> analyticsParams = new HashMap<String, String>();
            analyticsParams.put("Entered", "Yes");
            CVSAnalytics.getInstance(getApplicationContext()).trackEvent("ForgotPassword_DOB Entered", analyticsParams);
        } else {
            HashMap<String, String> analyticsParams = new HashMap<String, String>();
            analyticsParams.put("Entered", "No");
            CVSAnalytics.getInstance(getApplicationContext()).trackEvent("ForgotPassword_DOB Entered", analyticsParams);
        }

    }
}
