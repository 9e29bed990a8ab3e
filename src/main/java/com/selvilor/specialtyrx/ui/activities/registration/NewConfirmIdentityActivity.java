/*
 * Runs the identity-confirmation step of registration. One container shows the Rx entry fragment,
 * the quiz fragment or the lockout fragment, and screenState records which one so the back button
 * can choose its action. Intent extras seed the shared fields, above all demographicInfo, which
 * loadDemographicQuestions posts to the demographic endpoint after it records the caller's
 * FlowType. The success and error listeners then update appRefNumber, tokenId, quizId and
 * quizQuestions and report to the fragment that matches flowType. Both listeners also close the
 * performance trace that was opened under the request URL.
 */
package com.selvilor.specialtyrx.ui.activities.registration;

import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.request.TimedJsonRequest;
import app.support.ErrorCodeParser;
import app.support.ErrorMessages;
import app.support.UserAgent;

import analytics.AdobeAnalytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;
import analytics.PerformanceTracer;

import com.akamai.botman.CYFMonitor;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.data.models.registration.DemographicJSONResponseModel;
import com.selvilor.specialtyrx.ui.activities.BaseMenuActivity;
import com.selvilor.specialtyrx.utils.ActivityUtils;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OpenDemographicQuestionsListner gives ConfirmIdentityRxFragment's listener type a
 * way to switch the container to the quiz fragment through openDemographicQuestions.
 */
public class NewConfirmIdentityActivity extends BaseMenuActivity implements ConfirmIdentityRxFragment.OpenDemographicQuestionsListner {

    public static final String TAG = NewConfirmIdentityActivity.class.getName();

    /**
     * appRefNumber starts from the "transactionId" extra and is replaced by the response's app
     * reference number on each accepted demographic response; tokenId is likewise replaced by the
     * quiz reference id whenever the response carries a quiz.
     */
    public String appRefNumber = null, lnTransactionId = null;
    public String patientEmailId = null, tokenId = null;
    /**
     * Body of the demographic request; it stays null if the "demographicInfoJSONObj" extra fails
     * to parse, and that null is what loadDemographicQuestions passes on.
     */
    public JSONObject demographicInfo = null;

    public LNLockoutFragment lockoutFragment;
    public ConfirmIdentityQuizFragment quizFragment;
    public ConfirmIdentityRxFragment rxFragment;
    public FrameLayout fragmentHolder;
    /**
     * Raw List of quiz questions: filled from the "quizQuestion" extra, set to null at the start
     * of each load, rebuilt from a "0000" response and emptied on "0023" or "0025".
     */
    public List quizQuestions;
    public String quizId;

    /**
     * Records which fragment is in the container; each show method and each branch of
     * onBackPressed sets it together with its fragment transaction.
     */
    public enum ScreenState {
        RX,
        QUIZ,
        LOCKOUT
    }

    /**
     * Records which fragment asked for the current demographic load, so the listeners know whether
     * results and errors go to the quiz fragment or the Rx fragment.
     */
    public enum FlowType {
        RX,
        QUIZ
    }

    public FlowType flowType;
    public ScreenState screenState;
    /**
     * URL of the last request, used as the key of the performance trace that
     * loadDemographicQuestions starts and the listeners stop.
     */
    public String requestUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the toolbar and fragmentholder lookups below can find
        // their views.
        setMainContainerRootContent(R.layout.confirmidentity_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.confirm_identity_title));
        toolbar.setContentDescription(getResources().getString(R.string.confirm_identity_title) + " " + getString(R.string.content_description_title));
        setUpEnabled(true);

        // The analytics screen event is sent once on each creation of the activity.
        CVSAnalytics.getInstance(getApplicationContext()).sendDeeplinkEvent("Screen: Registration|Step2|Lexis Nexus");

        // Without extras every intent-derived field, quizQuestions included, stays null.
        if (getIntent().getExtras() != null) {
            // An empty-string "quizQuestion" extra yields an empty list; any other value is cast
            // to a List.
            if (!getIntent().getExtras().getSerializable("quizQuestion").equals(""))
                quizQuestions = (List) getIntent().getExtras().getSerializable("quizQuestion");
            else quizQuestions = new ArrayList();

            appRefNumber = getIntent().getExtras().getString("transactionId");
            lnTransactionId = getIntent().getExtras().getString("LNTransactionId");
            quizId = getIntent().getExtras().getString("QuizId");
            patientEmailId = getIntent().getExtras().getString("patientEmailId");
            tokenId = getIntent().getExtras().getString("tokenId");

            // A parse failure is only logged and leaves demographicInfo null.
            try {
                demographicInfo = new JSONObject(getIntent().getExtras().getString("demographicInfoJSONObj"));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // Each fragment is created once per activity instance, and the show methods put the same
        // instance back into the container.
        rxFragment = new ConfirmIdentityRxFragment();
        quizFragment = new ConfirmIdentityQuizFragment();
        lockoutFragment = new LNLockoutFragment();

        fragmentHolder = findViewById(R.id.fragmentholder);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The Rx fragment goes first onto the back stack as "rxFrag", so screenState starts as RX.
        ft.replace(R.id.fragmentholder, rxFragment).addToBackStack("rxFrag").commit();
        screenState = ScreenState.RX;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops the registration page-load trace each time the screen resumes.
        PerformanceTracer.getInstance().stopTrace("android_spec_registration_pageload_confirmidentity");
    }

    @Override
    public void onBackPressed() {
        // On the quiz, a true canGoBack shows the confirmation dialog; otherwise the quiz entry is
        // popped and the Rx fragment returns. On lockout the Rx fragment is shown again. On Rx,
        // entered user input brings the confirmation dialog, and with none the activity finishes.
        if (screenState == ScreenState.QUIZ) {
            if(quizFragment.canGoBack()){
                ActivityUtils.confirmNavigateBack(this);
            }
            else{
                // Popping undoes the replace made in openDemographicQuestions, so screenState is
                // set back to RX to match the visible fragment.
                getSupportFragmentManager().popBackStack();
                screenState = ScreenState.RX;
            }
        } else {
            if (screenState == ScreenState.LOCKOUT) {
                // showRxFragment adds a new back stack entry instead of popping one, so each
                // return from lockout to Rx lengthens the stack.
                showRxFragment();
                screenState = ScreenState.RX;
            } else if (rxFragment.hasUserInput()) {
                ActivityUtils.confirmNavigateBack(this);
            } else {
                if (screenState != ScreenState.LOCKOUT) finish();
            }
        }
    }

    /**
     * Puts the quiz fragment over the Rx fragment under a "quizFrag" back stack entry, which
     * onBackPressed pops.
     */
    @Override
    public void openDemographicQuestions() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentholder, quizFragment).addToBackStack("quizFrag").commit();
        screenState = ScreenState.QUIZ;
    }

    /**
     * The success listener calls this for status "0025" in the quiz flow.
     */
    public void showLockoutFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentholder, lockoutFragment).addToBackStack("lockoutFragment").commit();
        screenState = ScreenState.LOCKOUT;
    }

    public void showRxFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentholder, rxFragment).addToBackStack("rxFrag").commit();
        screenState = ScreenState.RX;
    }

    /**
     * Sends a single demographic POST. The result arrives later in successListener or
     * errorListener, and both read flowType, so it is stored before the request is queued.
     */
    public void loadDemographicQuestions(FlowType flowType) {
        this.flowType = flowType;
        // Because of this reset, a response that fills nothing, such as one without a quiz, leaves
        // quizQuestions null rather than holding questions from an earlier load.
        quizQuestions = null;

        // This local requestUrl shadows the field, which is assigned further down from the built
        // request.
        String requestUrl = SpecialtyRxApp.getInstance().getString(R.string.apigee_services_url) + SpecialtyRxApp.getInstance().getString(R.string.apigee_demographic_uri);
        Request<JSONObject> demographicRequest = new TimedJsonRequest(Request.Method.POST, requestUrl, demographicInfo, successListener, errorListener) {

                // Headers are rebuilt on each call: the consumer key under a configured header
                // name, the value of CYFMonitor.b() under a second configured name, and the app's
                // User-Agent.
                @Override
                public Map getHeaders() {
                    HashMap headers = new HashMap();

                    headers.put(SpecialtyRxApp.getInstance().getString(R.string.apigee_header_name), SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key));
                    headers.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), CYFMonitor.b());
                    headers.put("User-Agent", UserAgent.getUserAgent());
                    return headers;
                }
            };
        // 3 seconds becomes 3000 ms, with 0 retries and a backoff multiplier of 1.0, so there is
        // one attempt that fails if no reply comes within 3000 ms.
        demographicRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(3),
                0,
                1.0f
        ));
        // The trace key is the request's own URL, the same string the listeners pass to getTrace
        // and stopTrace.
        this.requestUrl = demographicRequest.getUrl();
        PerformanceTracer.getInstance().startTrace(this.requestUrl);
        SpecialtyRxApp.getInstance().addToRequestQueue(demographicRequest);
    }

    /**
     * Body status codes "0000", "0023" and "0025" count as success. Any other code, or any
     * exception while reading the body, shows the error message for the current flow.
     */
    public Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            showProgress(false);

            // The trace is tagged "0000" for every HTTP success, whatever statusCode the body
            // holds.
            Trace myTrace = PerformanceTracer.getInstance().getTrace(requestUrl);
            if (myTrace != null) {
                myTrace.putAttribute("ResponseCode", "0000");
                PerformanceTracer.getInstance().stopTrace(requestUrl);
            }

            try {
                if (response.getString("statusCode").equals("0000") || response.getString("statusCode").equals("0023") || response.getString("statusCode").equals("0025")) {

                    // Gson reads the whole body a second time into the typed model; both the model
                    // and the raw JSONObject are used below.
                    DemographicJSONResponseModel demographicJSONResponseModel = new Gson().fromJson(response.toString(), DemographicJSONResponseModel.class);

                    if (demographicJSONResponseModel != null) {

                        if (demographicJSONResponseModel.getRegistrationDetailsInfo() != null) {

                            appRefNumber = demographicJSONResponseModel.getRegistrationDetailsInfo().getAppRefNumber();

                            if (demographicJSONResponseModel.getRegistrationDetailsInfo().getQuiz() != null) {
                                tokenId = demographicJSONResponseModel.getRegistrationDetailsInfo().getQuiz().getReferenceId();

                                // For "0023" or "0025", tokenId is still updated, but any existing
                                // question list is emptied and no new questions are parsed.
                                if (response.getString("statusCode").equals("0023") || response.getString("statusCode").equals("0025")) {

                                    if (quizQuestions != null) {
                                        quizQuestions.clear();
                                    } else {
                                        quizQuestions = null;
                                    }

                                } else {
                                    // For "0000", quizId comes from the question set when one is
                                    // present, and quizQuestions is rebuilt from the model.
                                    if (demographicJSONResponseModel.getRegistrationDetailsInfo().getQuiz().getQuestionSet() != null){
                                        quizId = demographicJSONResponseModel.getRegistrationDetailsInfo().getQuiz().getQuestionSet().getQuestionSetId();
                                    }
                                    quizQuestions = ErrorCodeParser.toQuizQuestions(demographicJSONResponseModel);
                                }
                            }

                        }

                        // The same "Continue" click event is sent, with result and error both set
                        // to "Success", for each of the three accepted codes.
                        Map<String, String> eventAttributes = new HashMap<>();
                        eventAttributes.put("result", "Success");
                        eventAttributes.put("error", "Success");
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Button Click: Registration|Step 1|Continue", (HashMap<String, String>) eventAttributes);

                        // Example: with flowType QUIZ, "0000" makes the quiz fragment
                        // restoreQuestions, "0025" shows lockout and "0023" changes no fragment
                        // here. With flowType RX, rxFragment.onResume() is called directly for
                        // every accepted code.
                        if(flowType.equals(FlowType.QUIZ)){
                            if (response.getString("statusCode").equals("0000")) {
                                quizFragment.restoreQuestions();
                            }else if(response.getString("statusCode").equals("0025")){
                                // "0025" sends the user to the lockout screen
                                showLockoutFragment();
                            }
                        } else if(flowType.equals(FlowType.RX)){
                            rxFragment.onResume();
                        }

                        Log.d(TAG, demographicJSONResponseModel.toString());
                    }
                } else {
                    // Any other statusCode reaches this branch; no analytics event is sent and
                    // only the flow's error message is shown.
                    if(flowType.equals(FlowType.QUIZ)) {
                        quizFragment.showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.quizErrorMessage(NewConfirmIdentityActivity.this));
                    }else if(flowType.equals(FlowType.RX)){
                        SpannableString spannableString = ErrorMessages.rxErrorMessage(NewConfirmIdentityActivity.this);
                        rxFragment.showErrorMessage(spannableString);
                    }

                    Log.d(TAG, response.toString());
                }


            } catch (Exception e) {
                // A body with no "statusCode" key makes getString throw JSONException, which also
                // ends here.
                if(flowType.equals(FlowType.QUIZ)) {
                    quizFragment.showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.quizErrorMessage(NewConfirmIdentityActivity.this));
                }else if(flowType.equals(FlowType.RX)){
                    SpannableString spannableString = ErrorMessages.rxErrorMessage(NewConfirmIdentityActivity.this);
                    rxFragment.showErrorMessage(spannableString);
                }

                Log.e(TAG, "Exception in parsing demographic response data " + e.getMessage());
            }

        }
    };

    /**
     * Reads the HTTP error body as UTF-8 JSON and lets ErrorCodeParser take out the status code
     * and description. Analytics are sent only when that parse yields a result, and every branch
     * ends by showing the generic error for the flow.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showProgress(false);

            // errorMsg stays null when the error carries no network response, and the JSONObject
            // built from it then fails into the catch below.
            String errorMsg = null;
            if (error != null) {
                try {
                    NetworkResponse resp = error.networkResponse;
                    if (resp != null) {
                        errorMsg = new String(resp.data, StandardCharsets.UTF_8).toString();
                    }
                    JSONObject errorJsonRes = new JSONObject(errorMsg);

                    ErrorCodeParser.ParsedError parsedError = ErrorCodeParser.parseErrorResponse(errorJsonRes);

                    // The trace is tagged with the parsed numeric status code when there is one,
                    // and stopTrace runs even when the parse gave null.
                    Trace myTrace = PerformanceTracer.getInstance().getTrace(requestUrl);
                    if (parsedError != null && myTrace != null) {
                        myTrace.putAttribute("ResponseCode", Integer.toString(parsedError.getStatusCode()));
                    }
                    PerformanceTracer.getInstance().stopTrace(requestUrl);
                    if (parsedError != null) {

                        // Example: status code 401 with description "Unauthorized" gives
                        // "401|Unauthorized", which goes to Adobe state tracking and into the
                        // "error" attribute of the Continue click event.
                        String errMsg = parsedError.getStatusCode() + "|" + parsedError.getStatusDesc();
                        trackRegistrationError(errMsg);

                        Map<String, String> eventAttributes = new HashMap<>();
                        eventAttributes.put("result", "Failure");
                        eventAttributes.put("error", errMsg);
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Button Click: Registration|Step 1|Continue", (HashMap<String, String>) eventAttributes);

                        parsedError.getStatusCode();
                        SpannableString spannableString = null;
                        Log.d(TAG, "spannableString :: " + spannableString);

                        // The message shown here does not depend on the parsed code: the quiz flow
                        // gets the banner and the Rx flow gets the Rx error text.
                        if(flowType.equals(FlowType.QUIZ)) {
                            quizFragment.showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.quizErrorMessage(NewConfirmIdentityActivity.this));
                        }else if(flowType.equals(FlowType.RX)){
                            spannableString = ErrorMessages.rxErrorMessage(NewConfirmIdentityActivity.this);
                            rxFragment.showErrorMessage(spannableString);
                        }
                    } else {
                        if(flowType.equals(FlowType.QUIZ)) {
                            quizFragment.showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.quizErrorMessage(NewConfirmIdentityActivity.this));
                        }else if(flowType.equals(FlowType.RX)){
                            SpannableString spannableString = ErrorMessages.rxErrorMessage(NewConfirmIdentityActivity.this);
                            rxFragment.showErrorMessage(spannableString);
                        }
                    }
                } catch (Exception e) {
                    if(flowType.equals(FlowType.QUIZ)) {
                        quizFragment.showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.quizErrorMessage(NewConfirmIdentityActivity.this));
                    }else if(flowType.equals(FlowType.RX)){
                        SpannableString spannableString = ErrorMessages.rxErrorMessage(NewConfirmIdentityActivity.this);
                        rxFragment.showErrorMessage(spannableString);
                    }

                    Log.e(TAG, e.getMessage());
                }
            } else {
                // With a null error the message is shown and the trace is stopped without a
                // ResponseCode attribute.
                if(flowType.equals(FlowType.QUIZ)) {
                    quizFragment.showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.quizErrorMessage(NewConfirmIdentityActivity.this));
                }else if(flowType.equals(FlowType.RX)){
                    SpannableString spannableString = ErrorMessages.rxErrorMessage(NewConfirmIdentityActivity.this);
                    rxFragment.showErrorMessage(spannableString);
                }

                PerformanceTracer.getInstance().stopTrace(requestUrl);
            }
        }
    };

    /**
     * Sends the registration-start state to Adobe with fixed page, login, registration, platform
     * and detail tags plus the error code passed in; all four subsection keys get the patients
     * tag.
     */
    public final void trackRegistrationError(String errorCode) {
        Map<String, String> startParams = new HashMap<>();
        startParams.put(AnalyticsKey.CVS_PAGE.getKey(), AnalyticsPage.REGISTRATION_PAGE_NAME.getTag());
        startParams.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
        startParams.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        startParams.put(AnalyticsKey.CVS_PLATFORM.getKey(), AnalyticsPage.CVS_PLATFORM.getTag());
        startParams.put(AnalyticsKey.CVS_SUBSECTION1.getKey(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getTag());
        startParams.put(AnalyticsKey.CVS_SUBSECTION2.getKey(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getTag());
        startParams.put(AnalyticsKey.CVS_SUBSECTION3.getKey(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getTag());
        startParams.put(AnalyticsKey.CVS_SUBSECTION4.getKey(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getTag());
        startParams.put(AnalyticsKey.CVS_PAGE_DETAIL.getKey(), AnalyticsPage.REGISTRATION_PAGE_DETAIL.getTag());
        startParams.put(AnalyticsKey.CVS_REGISTRATION_SELF_SERVICE_TYPE.getKey(), AnalyticsPage.REGISTRATION_TYPE_PATIENT.getTag());
        startParams.put(AnalyticsKey.CVS_REGISTRATION_SELF_SERVICE_TRANSACTION_START.getKey(), AnalyticsPage.REGISTRATION_FORM_START.getTag());
        // This is the only value that changes between calls; errorListener passes the
        // "code|description" string it builds.
        startParams.put(AnalyticsKey.CVS_ERROR_CODE.getKey(), errorCode);
        startParams.put(AnalyticsKey.CVS_SITE_ERROR.getKey(), AnalyticsPage.REGISTRATION_FORM_START.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.REGISTRATION_START.getName(), startParams);
    }

}
