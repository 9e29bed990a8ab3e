/*
 * Runs the quiz step that confirms a user's identity during registration. It shows the host
 * activity's quiz questions as radio-button groups in a RecyclerView, checks on submit that every
 * question has a choice, and then sends two chained POST requests. The confirm button leads to
 * submitAnswers, then validateChoices; on status "0000" the validate listener takes a score token
 * and calls sendConfirmIdentityRequest, whose success listener opens NewManageAccountActivity.
 * Failures go to showErrorBanner, and a session timeout or wrong answers also call resetQuiz to
 * ask the activity for new questions. The adapter shares the fragment's questions list and reads
 * the showingErrors flag, so selections made in the rows are exactly what submitAnswers reads
 * back.
 */
package com.selvilor.specialtyrx.ui.activities.registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akamai.botman.CYFMonitor;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.DemographicResponseModel;
import com.selvilor.specialtyrx.data.models.registration.ValidateChoicesJSONResponseModel;
import com.selvilor.specialtyrx.ui.activities.NewManageAccountActivity;
import com.selvilor.specialtyrx.view.CVSHelveticaTextView;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;

import app.request.TimedJsonRequest;
import app.support.ErrorCodeParser;
import app.support.ErrorMessages;
import app.support.UserAgent;

import h5.ConfirmIdentityPayload;
import h5.ValidateChoicesPayload;

import analytics.AdobeAnalytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;
import analytics.PerformanceTracer;

import app.network3.VolleyRequestManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be hosted by NewConfirmIdentityActivity. onAttach keeps the host only when it is that type,
 * and many methods cast getActivity() to it, so another host would leave activity null or make
 * those casts throw ClassCastException.
 */
public class ConfirmIdentityQuizFragment extends Fragment
{
    public static final String TAG = "com.selvilor.specialtyrx.ui.activities.registration.a";

    public Context context;
    public View errorBanner;             // error banner at top of page
    public AppCompatTextView errorHeading;
    public AppCompatTextView errorExplanation;
    public Map answers;
    public RecyclerView questionList;
    public QuizAdapter adapter;
    public View rootView;
    public VolleyRequestManager identityHelper;
    public Button confirmButton;
    public NestedScrollView scroller;
    public LinearLayout scrollLinksLayout;
    /**
     * Set in onAttach. It supplies quizQuestions, appRefNumber, quizId and tokenId, and it loads
     * new questions in resetQuiz.
     */
    public NewConfirmIdentityActivity activity;

    /**
     * QuizAdapter is built with this same list object, so addAll in onCreateView or
     * restoreQuestions and clear in resetQuiz change what the adapter shows once it is notified.
     */
    public List questions = new ArrayList();  // quiz questions with their selected answers
    public boolean pending = false;
    public boolean showingErrors = false;      // set once answers are submitted; unanswered questions are then shown in red
    /**
     * Key passed to PerformanceTracer to fetch and stop the trace in the error listener below;
     * when no trace exists under it, getTrace yields null and the trace step is skipped.
     */
    public String traceId = null;
    public View contentView;

    /**
     * sends the error analytics for the given fragment
     * @param fragment
     * @param error
     */
    public static void forwardAnalyticsError(ConfirmIdentityQuizFragment fragment, String error){
        fragment.sendErrorAnalytics(error);
    }

    /**
     * Handles a failed request. It hides the progress indicator, stops the performance trace,
     * collects the message and response body, and logs them. It sends failure analytics when the
     * error parses, then picks an error code and shows a message in the page's error_view rather
     * than in the red banner.
     */
    public Response.ErrorListener lexisNexusErrorListener = new Response.ErrorListener() {
        // Kept on the listener object, so its value lasts from one failure to the next. Only the
        // branch with a non-empty message assigns it; on the first failure that does not go
        // through that branch it is still null.
        String errorCode;

        @Override
        public void onErrorResponse(VolleyError error) {

            ((NewConfirmIdentityActivity)getActivity()).showProgress(false);
            // Defaults that stand in the log output when the error, its message or its network
            // response is null; a networkCode of -1 means no response was received.
            String networkMessage = "no network message";
            String message = "no message";
            int networkCode = -1;

            if (error != null)
            {
                //perf
                Trace singleTrace = PerformanceTracer.getInstance().getTrace(getTraceId(ConfirmIdentityQuizFragment.this));
                // getTrace yields null when no trace is running under traceId. The status code is
                // attached only when the message parses, and the trace is then stopped so it
                // records this failure.
                if(singleTrace != null){
                    ErrorCodeParser.ParsedError parsedJSON = null;

                    parsedJSON = ErrorCodeParser.parse(error.getMessage());
                    if (parsedJSON != null) {
                        singleTrace.putAttribute("ResponseCode", Integer.toString(parsedJSON.getStatusCode()));
                    }
                    PerformanceTracer.getInstance().stopTrace(getTraceId(ConfirmIdentityQuizFragment.this));

                }

                if (error.getMessage() != null) {
                    message = error.getMessage();
                }

                if (error.networkResponse != null)
                {
                    if (error.networkResponse.data != null) {
                        // Decoded with the platform default charset, whereas the two listeners
                        // below decode bodies as UTF-8.
                        networkMessage = new String(error.networkResponse.data);
                    }

                    networkCode = error.networkResponse.statusCode;
                }
            }

            Log.d(TAG, "Received error:" +
                            "\n\n\tmessage:\t" + message +
                            "\n\tnetworkMessage\t" + networkMessage +
                            "\n\tnetworkCode\t" + networkCode
            );

            final String strErrorCode;
            // Analytics
            String strErrorMessage = null;
            ErrorCodeParser.ParsedError parsedJSON=null;

            // message starts as "no message" and is replaced only by a non-null getMessage(), so
            // this branch runs unless getMessage() returns an empty string. Only in that case is
            // the response body parsed instead.
            if (!TextUtils.isEmpty(message)) {
                parsedJSON = ErrorCodeParser.parse(message);
                if (parsedJSON != null)
                {
                    // Analytics error text in the form statusCode|statusDesc; for example, status
                    // 500 with description "Server Error" gives "500|Server Error".
                    strErrorMessage = parsedJSON.getStatusCode() + "|" + parsedJSON.getStatusDesc();

                    // send analytics
                    HashMap cvsAnalyticsEvent = new HashMap();
                    cvsAnalyticsEvent.put("result", "Failure");
                    cvsAnalyticsEvent.put("error", strErrorMessage);

                    // get instance of CVSAnalytics
                    CVSAnalytics cvsAnalytics = CVSAnalytics.getInstance(getActivity());
                    // Uses the same event name as the success path in
                    // confirmIdentitySuccessListener; only the result and error values differ
                    // ("Failure" here).
                    cvsAnalytics.trackEvent("Button Click: Registration|Step 2|Lexis Nexus|Continue", cvsAnalyticsEvent);
                    // Also records a page-state analytics hit that carries the same
                    // statusCode|statusDesc text as its error code.
                    forwardAnalyticsError(ConfirmIdentityQuizFragment.this, strErrorMessage);

                }

                // The code is taken from the second of exactly four ":::"-separated parts. For
                // example, "x:::3301:::y:::z" splits into 4 items, which gives "3301"; any other
                // number of parts gives "Network error".
                String[] errorItems = message.split(":::");
                if (errorItems.length == 4)
                {
                    errorCode = errorItems[1];
                }
                else
                {
                    errorCode = "Network error";
                }
            }
            else if (!TextUtils.isEmpty(networkMessage))
            {
                // This branch records analytics only; it does not assign errorCode, so the choice
                // below uses whatever value errorCode already holds.
                parsedJSON = ErrorCodeParser.parseResponseBody(networkMessage);
                if (parsedJSON != null)
                {
                    strErrorMessage = parsedJSON.getStatusCode() + "|" + parsedJSON.getStatusDesc();

                    // send analytics
                    HashMap cvsAnalyticsEvent = new HashMap();
                    cvsAnalyticsEvent.put("result", "Failure");
                    cvsAnalyticsEvent.put("error", strErrorMessage);

                    // get instance of CVSAnalytics
                    CVSAnalytics cvsAnalytics = CVSAnalytics.getInstance(getActivity());
                    cvsAnalytics.trackEvent("Button Click: Registration|Step 2|Lexis Nexus|Continue", cvsAnalyticsEvent);
                    forwardAnalyticsError(ConfirmIdentityQuizFragment.this, strErrorMessage);
                }
            }
            strErrorCode = errorCode;

            // The literals are on the left of equals, so a null code is safe here. Either of these
            // two codes shows the error-code message; any other value, including null and "Network
            // error", shows the general message.
            if ("3301".equals(strErrorCode) || "8888".equals(strErrorCode))
            {
                SpannableString spannableString = ErrorMessages.getErrorCodeMessage(getActivity());

                Log.d(TAG, "spannableString :: "+spannableString);
                forwardErrorDescription(ConfirmIdentityQuizFragment.this, spannableString);
            }
            else
            {
                SpannableString spannableString = ErrorMessages.getGeneralErrorMessage(getActivity());
                Log.d(TAG, "spannableString :: "+spannableString);
                forwardErrorDescription(ConfirmIdentityQuizFragment.this, spannableString);
            }

        }
    };

    /**
     * shows the error description of the given fragment
     * @param fragment
     * @param spannableString
     */
    public static void forwardErrorDescription(ConfirmIdentityQuizFragment fragment, SpannableString spannableString){
        fragment.showErrorDescription(spannableString);
    }

    /**
     * Writes into error_view, not the red errorBanner, and does not hide the progress indicator;
     * the calling listener has already done that.
     */
    private void showErrorDescription(SpannableString spannableString) {
        Log.d(TAG, "showError() --- spannableString :: "+spannableString);
        rootView.findViewById(R.id.error_view).setVisibility(View.VISIBLE);
        TextView errDesc = (TextView) rootView.findViewById(R.id.error_desc_text);
        // LinkMovementMethod makes any clickable spans in the message respond to taps.
        errDesc.setMovementMethod(LinkMovementMethod.getInstance());
        errDesc.setText(spannableString);


    }

    /**
     * Handles the first call, which validates the answers. Status "0000" lets the flow go on to
     * confirm identity using the returned score token. Any other status, or any exception (a
     * missing statusCode key, a failed Gson parse, a null activity), shows the generic banner,
     * which also hides the progress indicator.
     */
    public Response.Listener validateChoicesSuccessListener = new Response.Listener() {
        @Override
        public void onResponse(Object response)
        {
            try
            {
                JSONObject responseJSON = (JSONObject) response;
                // getString throws JSONException when the key is absent, and the catch below then
                // shows the generic banner.
                String tmpStr = responseJSON.getString("statusCode");

                if (tmpStr.equals("0000"))
                {
                    // pass into gson parser the payload with score token
                    ValidateChoicesJSONResponseModel jsonModel = new Gson().fromJson
                            (responseJSON.toString(), ValidateChoicesJSONResponseModel.class);
                    String scoreToken = jsonModel.getScoreToken();
                    // The payload pairs the score token from this response with the tokenId held
                    // by the host activity. The progress indicator stays visible while the second
                    // request runs.
                    JSONObject myPayload = new ConfirmIdentityPayload(scoreToken, "", getConfirmActivity(ConfirmIdentityQuizFragment.this).tokenId).build();

                    // call last apigee call: confirm identity
                    sendConfirmIdentityRequest(myPayload);
                }
                else
                {
                    showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page

                }
            }
            catch (Exception e)
            {
                showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page

            }

        }
    };

    /**
     * Expects an error body shaped as {"fault":{"type":...}}. A type that matches either
     * session-timeout string resource (ignoring case) shows the timeout banner and loads a fresh
     * quiz; any other type shows the generic banner. When networkResponse is null, respBody is
     * null, the JSONObject constructor throws, and the catch shows the generic banner.
     */
    public Response.ErrorListener validateChoicesErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            if (error != null)
            {
                String respBody = error.networkResponse != null ? (new String(error.networkResponse.data, StandardCharsets.UTF_8)).toString() : null;
                JSONObject jsonObjError = null;
                String faultType = null;

                try
                {
                    jsonObjError = new JSONObject(respBody);
                    jsonObjError = jsonObjError.getJSONObject("fault");
                    faultType = jsonObjError.getString("type");

                    if (faultType.equalsIgnoreCase(getString((R.string.session_timeout_refId_timeout_fault_desc))) ||
                        faultType.equalsIgnoreCase(getString((R.string.session_timeout_transaction_expired_desc)))
                    )
                    {
                        showErrorBanner(getString(R.string.session_timeout_heading), ErrorMessages.getSessionTimeoutMessage(getActivity()));
                        // Runs after showErrorBanner has hidden progress; resetQuiz shows it again
                        // while the new questions load, and the timeout banner stays visible.
                        resetQuiz(); // get new questions
                    }
                    else
                    {
                        showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page

                    }


                }
                catch (Exception e)
                {
                    showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page

                    Log.e(TAG, "Error converting error response to JSON " + e.getMessage());
                }
            }
            else
            {
                showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page

            }

        }
    };

    /**
     * Handles the final call. On success it records success analytics, hides progress, starts a
     * page-load trace and opens NewManageAccountActivity, passing the email, token id and a fixed
     * verifiedBy value as string extras.
     */
    public Response.Listener confirmIdentitySuccessListener = new Response.Listener()
    {
        @Override
        public void onResponse(Object response)
        {
            try
            {
                JSONObject responseJSON = (JSONObject) response;
                String tmpStr = responseJSON.getString("statusCode");

                // Any status other than "0000" shows the generic banner, which also clears the
                // progress indicator.
                if (tmpStr.equals("0000"))
                {
                    ValidateChoicesJSONResponseModel jsonModel = new Gson().fromJson
                            (responseJSON.toString(), ValidateChoicesJSONResponseModel.class);

                    //Analytics
                    // create hashmap for models
                    HashMap cvsAnalyticsEvent = new HashMap();
                    cvsAnalyticsEvent.put("result", "Success");
                    cvsAnalyticsEvent.put("error", "Success");

                    // get instance of CVSAnalytics
                    CVSAnalytics cvsAnalytics = CVSAnalytics.getInstance(getActivity());
                    cvsAnalytics.trackEvent("Button Click: Registration|Step 2|Lexis Nexus|Continue", cvsAnalyticsEvent);

                    String patientEmailId = ((NewConfirmIdentityActivity)getActivity()).patientEmailId;
                    ((NewConfirmIdentityActivity)getActivity()).showProgress(false);
                    Intent i = new Intent(getActivity(), NewManageAccountActivity.class);
                    i.putExtra("patientEmailId", patientEmailId);
                    i.putExtra("tokenId", ((NewConfirmIdentityActivity)getActivity()).tokenId);
                    i.putExtra("verifiedBy", "LexisNexus");


                    //trace for pageload
                    PerformanceTracer.getInstance().startTrace("android_spec_registration_pageload_createpwd");

                    startActivity(i);
                }
                else
                {
                    showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page
                }
            }
            catch (Exception e)
            {
                showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page

                Log.e(TAG, e.getMessage());
            }

        }
    };

    /**
     * Handles failures of the confirm-identity call. The body is read inside the try, so a null
     * networkResponse or a body that is not JSON also falls through to the generic banner.
     */
    public Response.ErrorListener confirmIdentityErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            if (error != null)
            {
                try
                {
                String respBody = error.networkResponse != null ? (new String(error.networkResponse.data, StandardCharsets.UTF_8)).toString() : null;

                    JSONObject jsonObjError = new JSONObject(respBody);
                    ErrorCodeParser.ParsedError parsedJSON = ErrorCodeParser.parseErrorResponse(jsonObjError);

                    // Only code 7712, meaning wrong answers, gets a message and a new quiz. Any
                    // other parsed code shows the generic banner. If parsedJSON is null, the call here throws
                    // and the generic banner is shown.
                    if (parsedJSON.getStatusCode() == 7712)  // answers not good, show message and reset quiz
                    {
                        String errorHead = getResources().getString(R.string.answers_incorrect_heading);
                        String errDesc = getResources().getString(R.string.answers_incorrect_explanation);
                        // The plain resource text is wrapped with no spans, only because
                        // showErrorBanner takes a SpannableString.
                        SpannableString spannableString = new SpannableString(errDesc);
                        showErrorBanner(errorHead, spannableString);              // red at top or page
                        resetQuiz();
                    }
                    else
                    {
                        showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page
                    }
                }
                catch (Exception e)
                {
                    showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page

                    Log.e(TAG, e.getMessage());
                }
            }
            else
            {
                showErrorBanner(getString(R.string.something_wrong_heading), ErrorMessages.getSomethingWrongMessage(getActivity()));              // red at top or page

            }
        }
    };

    /**
     * Posts the payload to the services base URL plus the confirm-identity path, both read from
     * string resources. Volley calls getHeaders when it performs the request, so the consumer-key
     * header, the value from CYFMonitor.b() and the User-Agent are read at send time. Responses go
     * to the confirmIdentity listeners.
     */
    public void sendConfirmIdentityRequest(JSONObject myPayload)
    {
        String confirmIdUrl = SpecialtyRxApp.getInstance().getString(R.string.apigee_services_url);
        String confirmIdUri = SpecialtyRxApp.getInstance().getString(R.string.apigee_confirmidentity_uri);
        String url = confirmIdUrl + confirmIdUri;
        TimedJsonRequest jsonObjectRequest = new TimedJsonRequest(Request.Method.POST, url, myPayload,
                confirmIdentitySuccessListener, confirmIdentityErrorListener)
        {
            @Override
            public Map getHeaders()
            {
                HashMap params = new HashMap();
                params.put(SpecialtyRxApp.getInstance().getString(R.string.apigee_header_name),
                        SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key)
                );
                // Akamai bot manager header
                params.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key),
                        CYFMonitor.b());
                params.put("User-Agent", UserAgent.getUserAgent());
                return params;
            }
        };
        SpecialtyRxApp.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    public boolean canGoBack()
    {
        return false;
    }

    /**
     * scrolls page to top
     */
    public final void scrollToTop()
    {
        // fullScroll also moves focus to the topmost focusable child; scrollTo then jumps straight
        // to y = 0 instead of waiting on a smooth scroll.
        scroller.fullScroll(View.FOCUS_UP);
        scroller.scrollTo(0, 0);
    }

    /**
     * Appends the activity's current quizQuestions, rebinds the rows and hides the progress shown
     * by resetQuiz. It adds rather than replaces, so the list should be empty first, as resetQuiz
     * leaves it.
     */
    public void restoreQuestions()
    {
        questions.addAll(activity.quizQuestions);
        populateQuestions();
        ((NewConfirmIdentityActivity)getActivity()).showProgress(false);
    }

    /**
     * Clears showingErrors so the new questions are not tinted red, and empties the shared list
     * before asking the activity for QUIZ-flow questions. The adapter is not notified here, and
     * the progress indicator stays on until the questions are restored.
     */
    public void resetQuiz()
    {
        showingErrors = false;
        questions.clear();
        ((NewConfirmIdentityActivity)getActivity()).showProgress(true);

        activity.loadDemographicQuestions(NewConfirmIdentityActivity.FlowType.QUIZ);
        scroller.smoothScrollTo(0,0);
    }

    /**
     * Unselects every choice model on the adapter's questions and sets each question's answered
     * flag to true. notifyDataSetChanged runs once for each choice inside the inner loop.
     */
    public final void resetChoices()
    {
        for (DemographicResponseModel.QuizQuestion question : (List<DemographicResponseModel.QuizQuestion>) adapter.getItems())
        {
            question.setAnswered(true);
            for (DemographicResponseModel.QuizQuestion.Choice choice : question.getChoices())
            {
                choice.setSelected(false);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * called from onResume(), sends SAM analytics
     */
    public final void sendPageViewAnalytics()
    {
        // Builds the page-state map for this registration step: page name, not-logged-in state,
        // unregistered state, platform, four subsection entries and the page detail.
        HashMap cvsAnalyticsEvent = new HashMap();
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_PAGE.getValue(),AnalyticsPage.REGISTRATION_LEXIS_NEXIS_PAGE_NAME.getValue() );
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(),AnalyticsPage.CVS_NOT_LOGIN_STATE.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.REGISTRATION_LEXIS_NEXIS_PAGE_DETAIL.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_REGISTRATION_RX_SAM.getValue(), AnalyticsPage.REGISTRATION_CONFIRM_IDENTITY_LEXIS_NEXIS_SAM.getValue());
        // Sent from onResume, so the page view is recorded each time the fragment returns to the
        // foreground.
        AdobeAnalytics.trackState(AnalyticsEvent.REGISTRATION_LEXIS_NEXIS.getValue(), cvsAnalyticsEvent);

    }

    /**
     * send SAM analytics for errorCode
     * @param errorCode
     */
    public final void sendErrorAnalytics(String errorCode)
    {
        // Carries the same ten entries as sendPageViewAnalytics, plus the error code (for example
        // "500|Server Error" from the error listener) and a site-error value.
        HashMap cvsAnalyticsEvent = new HashMap();
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_PAGE.getValue(),AnalyticsPage.REGISTRATION_LEXIS_NEXIS_PAGE_NAME.getValue() );
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(),AnalyticsPage.CVS_NOT_LOGIN_STATE.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.REGISTRATION_LEXIS_NEXIS_PAGE_DETAIL.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_REGISTRATION_RX_SAM.getValue(), AnalyticsPage.REGISTRATION_CONFIRM_IDENTITY_LEXIS_NEXIS_SAM.getValue());
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_ERROR_CODE.getValue(), errorCode);
        cvsAnalyticsEvent.put(AnalyticsKey.CVS_SITE_ERROR.getValue(), AnalyticsPage.REGISTRATION_FORM_START.getValue());
        AdobeAnalytics.trackState(AnalyticsEvent.REGISTRATION_LEXIS_NEXIS.getValue(), cvsAnalyticsEvent);
    }

    /**
     * shows the red error banner at the top of the page
     * @param heading
     * @param description
     */
    public void showErrorBanner(String heading, SpannableString description)
    {
        ((NewConfirmIdentityActivity)getActivity()).showProgress(false);
        // Hides progress first, so every failure path that ends here also stops the spinner. It
        // then scrolls to the top where the banner sits and removes the per-question links left by
        // an earlier submit, so only the new heading and description show.
        scroller.smoothScrollTo(0, 0);
        errorBanner.setVisibility(View.VISIBLE);
        scrollLinksLayout.removeAllViews();
        errorHeading.setText(heading);
        errorExplanation.setText(description);
        errorExplanation.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * called when quiz fragment is attached, keeps the hosting activity.
     */
    @Override
    public void onAttach(Context context)
    {

        super.onAttach(context);
        // When the host is some other type, activity stays null, and onCreateView fails when it
        // reads activity.quizQuestions.
        if (context instanceof NewConfirmIdentityActivity)
        {
            activity = (NewConfirmIdentityActivity) context;
        }
    }

    /**
     * called when quiz fragment is created.  build the page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Order matters here: questions are copied from the activity before the adapter wraps the
        // list, and every view is looked up before populateQuestions (which needs questionList)
        // and resetChoices (which needs adapter) run.
        rootView = inflater.inflate(R.layout.confirm_identity_quiz, container, false);
        context = getActivity();
        // Reset so a recreated view does not start with red unanswered rows left from an earlier
        // submit.
        showingErrors = false;
        identityHelper = VolleyRequestManager.getInstance(getActivity());
        scroller = (NestedScrollView) rootView.findViewById(R.id.ln_page_scroller);
        answers = new HashMap();

        if (questions != null)
        {
            // Adds the host's questions to the list the adapter will share; activity must already
            // have been set in onAttach.
            questions.addAll(activity.quizQuestions);
        }
        questionList = (RecyclerView) rootView.findViewById(R.id.confirm_identity_demeographic_question_list);
        adapter = new QuizAdapter(context, questions);
        errorHeading = (AppCompatTextView) rootView.findViewById(R.id.error_banner_heading);
        errorBanner = rootView.findViewById(R.id.error_banner_layout);
        errorExplanation = (AppCompatTextView) rootView.findViewById(R.id.error_banner_explanation);
        scrollLinksLayout = (LinearLayout) rootView.findViewById(R.id.scroll_to_links_layout);
        // Hidden until a submit finds unanswered questions or a request fails.
        errorBanner.setVisibility(View.GONE);

        // populateQuestions sets each selectedChoiceId back to 0L (unanswered), and resetChoices
        // then unselects every choice model.
        populateQuestions();
        resetChoices();

        confirmButton = (Button) rootView.findViewById(R.id.confirm_identity);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked(ConfirmIdentityQuizFragment.this);
            }
        });



        // Posted so the scroll runs after layout, once the scroller has measured its content.
        scroller.post(() -> scrollToTop());

        return rootView;
    }


    /**
     * called when this quiz fragment is resumed, sends page view analytics.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        sendPageViewAnalytics();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * called when user clicks confirm identity button.  submit the answers for validation.
     */
    public static void onSubmitClicked(ConfirmIdentityQuizFragment fragment)
    {
        fragment.submitAnswers();
    }

    /**
     * binds the quiz questions to the list and clears their selected answers
     */
    public void populateQuestions()
    {
        // With an empty list nothing is bound: the adapter and layout manager are not attached.
        // Each call that does bind installs a fresh vertical LinearLayoutManager.
        if (questions != null && questions.size() > 0)
        {
            questionList.setAdapter(adapter);

            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            questionList.setLayoutManager(layoutManager);
            for (DemographicResponseModel.QuizQuestion question : (List<DemographicResponseModel.QuizQuestion>) questions)
            {
                // 0L is the unanswered value that submitAnswers checks and that bindQuestion uses
                // to decide on red tinting.
                question.setSelectedChoiceId(0L);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Setting showingErrors and notifying first makes every row rebind, so unanswered rows turn
     * red. Each unanswered question then adds a tappable red link under the banner. With none
     * unanswered, the answers are sent for validation.
     */
    public final void submitAnswers()
    {
        showingErrors = true;
        adapter.notifyDataSetChanged();
        AppCompatTextView errorLinkTextView;
        scrollLinksLayout.removeAllViews();

        SpannableString question;
        StringBuilder questionValue = new StringBuilder();

        // check for unchecked questions
        boolean hasAccessErrors = false;
        for (int i = 0; i < adapter.getItems().size(); i++)
        {
            DemographicResponseModel.QuizQuestion dQuestion = (DemographicResponseModel.QuizQuestion) QuizAdapter.getItemsOf(adapter).get(i);
            final int questionPosition = i;

            // onCheckedChanged replaces 0L with the chosen button's choice id, so a choice whose
            // own id is 0 would also read as unanswered.
            if (dQuestion.getSelectedChoiceId() == 0L)
            {
                hasAccessErrors = true;
                // The banner's heading and text are set again for each unanswered question, always
                // to the same two resources; the banner is also made focusable and announced to
                // accessibility services.
                errorBanner.setVisibility(View.VISIBLE);
                errorBanner.setFocusable(true);
                errorBanner.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                errorHeading.setText(R.string.info_missing_heading);
                errorExplanation.setText(R.string.info_missing_description);

                // add live links to the question errors
                errorLinkTextView = new AppCompatTextView(context);
                question = new SpannableString(dQuestion.getQuizQuestion());
                // questionValue collects the text of each unanswered question, one per line. The
                // content description is rebuilt each time, so the last one lists them all; for
                // unanswered "Q1" and "Q3" it ends with "Q1\nQ3\n".
                questionValue.append(question).append("\n");
                errorBanner.setContentDescription(getString(R.string.content_description_error)
                        + " " + errorHeading.getText() + " " + errorExplanation.getText() + " " + questionValue.toString());
                // On tap, finds the list's child view at this question's index, posts a scroll
                // toward it, and focuses that row for accessibility. getChildAt counts the list's
                // current child views, so the index matches the question's position when the rows
                // are laid out from the first one.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        View childView =  getQuestionList(ConfirmIdentityQuizFragment.this).getChildAt(questionPosition);
                        RecyclerView.ViewHolder holder = getQuestionList(ConfirmIdentityQuizFragment.this).getChildViewHolder(childView);
                        getScroller(ConfirmIdentityQuizFragment.this).post(()-> {
                            scrollToQuestion(questionPosition);
                        });
                        holder.itemView.setFocusable(true);
                        holder.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                    }

                    // Position 0 scrolls to the question list's top y; any other position, for
                    // example 2, scrolls to the confirm button's y instead of to the row itself.
                    public final void scrollToQuestion(int questionPosition) {
                        if (questionPosition == 0){
                            getScroller(ConfirmIdentityQuizFragment.this).scrollTo(0, (int) getQuestionList(ConfirmIdentityQuizFragment.this).getY());

                        } else {
                            getScroller(ConfirmIdentityQuizFragment.this).scrollTo(0, (int) getConfirmButton(ConfirmIdentityQuizFragment.this).getY());
                        }
                    }
                };
                // The span covers the whole question text, from 0 to its length, so the entire
                // line is tappable.
                question.setSpan(clickableSpan, 0,dQuestion.getQuizQuestion().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                errorLinkTextView.setText(question);
                errorLinkTextView.setTextColor(getResources().getColor(R.color.deals_and_rewards_red, null));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 15-pixel bottom margin separates consecutive links; LayoutParams margins are
                // in pixels.
                params.setMargins(0, 0, 0, 15);
                errorLinkTextView.setLayoutParams(params);
                errorLinkTextView.setFocusable(true);
                // Without LinkMovementMethod the ClickableSpan would not receive taps.
                errorLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
                errorLinkTextView.setContentDescription(dQuestion.getQuizQuestion() + " " + getString(R.string.content_description_question));
                scrollLinksLayout.addView(errorLinkTextView);

            }
        }

        if (!hasAccessErrors)
        {
            // no errors, trigger progressbar/webcall
            ((NewConfirmIdentityActivity)getActivity()).showProgress(true);
            errorBanner.setVisibility(View.GONE);

            // A new local map that hides the answers field; only this map goes into the payload.
            final Map answers = new HashMap();

            for (DemographicResponseModel.QuizQuestion question1 : (List<DemographicResponseModel.QuizQuestion>) QuizAdapter.getItemsOf(adapter))
            {
                // Keys and values are decimal strings of the long ids; for example, question 101
                // answered with choice 5 becomes "101" mapped to "5".
                answers.put(Long.toString(question1.getQuestionID()), Long.toString(question1.getSelectedChoiceId()));
            }

            // The transaction id (appRefNumber) and quizId come from the host activity. They must belong to the
            // same quiz whose questions are shown here.
            ValidateChoicesPayload idPayload = new ValidateChoicesPayload(activity.appRefNumber, activity.quizId, answers);
            validateChoices(idPayload.build());
        }
        else  // we have unanswered questions, set scroll to top
        {
            // This smoothScrollTo call takes scroller.getTop() as its second argument, while every other call
            // here passes 0.
            scroller.smoothScrollTo(0, scroller.getTop());
        }

    }

    /**
     * Shows progress (already on from submitAnswers), then posts the payload to the services base
     * URL plus the validate-choices path. It uses the same three headers as
     * sendConfirmIdentityRequest, and responses go to the validateChoices listeners.
     */
    public void validateChoices(JSONObject myPayload)
    {
        ((NewConfirmIdentityActivity)getActivity()).showProgress(true);
        String validateChoicesUrl = SpecialtyRxApp.getInstance().getString(R.string.apigee_services_url);
        String validateChoicesUri = SpecialtyRxApp.getInstance().getString(R.string.apigee_validatechoices_uri);
        String url = validateChoicesUrl + validateChoicesUri;
        TimedJsonRequest jsonObjectRequest = new TimedJsonRequest(Request.Method.POST, url, myPayload,
                validateChoicesSuccessListener, validateChoicesErrorListener)
        {
            @Override
            public Map getHeaders()
            {
                HashMap params = new HashMap();
                params.put(SpecialtyRxApp.getInstance().getString(R.string.apigee_header_name),
                        SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key)
                );
                params.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key),
                        CYFMonitor.b());
                params.put("User-Agent", UserAgent.getUserAgent());
                return params;
            }
        };
        SpecialtyRxApp.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * View holder for one quiz question and its choices.
     */
    public class QuizViewHolder extends RecyclerView.ViewHolder
    {
        public String questionId;
        public CVSHelveticaTextView questionText;
        public RadioGroup choicesGroup;
        public LinearLayout errorLayout;
        public RelativeLayout questionLayout;
        
        public QuizViewHolder(View rootView)
        {
            super(rootView);

            this.questionText = (CVSHelveticaTextView) rootView.findViewById(R.id.ln_quiz_question_text);
            this.choicesGroup = (RadioGroup) rootView.findViewById(R.id.choices_radio_group);
            this.errorLayout = (LinearLayout) rootView.findViewById(R.id.question_error_layout);
            this.questionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_ln_questions_layout);

        }
    }

    /**
     * Adapter that shows the quiz questions with their choices as radio buttons.
     */
    public class QuizAdapter extends RecyclerView.Adapter
    {

        public LayoutInflater inflater;
        public List items;
        public Context context;

        public QuizAdapter(Context context, List items)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.context = context;
        }

        /**
         * Returns the same list object as getItems().
         */
        public static List getItemsOf(QuizAdapter adapter) {
            return adapter.items;
        }

        @Override
        public QuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = inflater.inflate(R.layout.ln_question_choices, parent, false);
            QuizViewHolder holder = new QuizViewHolder(contentView);
            return holder;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            if(this.items!=null){
                return this.items.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindQuestion((QuizViewHolder) holder, position);

        }

        /**
         * Fills a row for question i. It reuses the row's radio buttons by index and adds new ones
         * only as needed. Each button's id is its index + 1, and its tag is the choice id, which
         * onCheckedChanged reads back. For example, a question with 3 choices bound into a row
         * holding 4 buttons reuses ids 1 to 3 and then removes the fourth.
         */
        public void bindQuestion(QuizViewHolder viewHolder, int i) {

            DemographicResponseModel.QuizQuestion questionItem = (DemographicResponseModel.QuizQuestion) this.getItem(i);
            
            viewHolder.questionText.setText(questionItem.getQuizQuestion());
            viewHolder.questionId = String.valueOf(questionItem.getQuestionID());
            viewHolder.questionLayout.setTag(questionItem.getQuestionID());

            int recycledChoiceButtonId = 0;

            for (DemographicResponseModel.QuizQuestion.Choice choice : questionItem.getChoices())
            {
                RadioButton btn;  // the final button we will fill in

                // Radio buttons are reused across rebinds by position. A new button is added only
                // when the group has fewer children than this question has choices. Extra buttons
                // left over from a question with more choices are removed after the loop.
                if (viewHolder.choicesGroup.getChildAt(recycledChoiceButtonId) == null)
                {
                    btn = new RadioButton(context);
                    // A button at index k is always created with id k + 1, and reused buttons keep
                    // that id, so onCheckedChanged can turn an id back into an index with
                    // checkedId - 1.
                    btn.setId(recycledChoiceButtonId + 1);  // radio buttons IDs start with 1
                    viewHolder.choicesGroup.addView(btn);
                }
                else  // get recycled button
                {
                    btn = (RadioButton) viewHolder.choicesGroup.getChildAt(recycledChoiceButtonId);
                }
                btn.setText(choice.getChoiceText());
                btn.setPadding(5,0,0,0);
                btn.setTextSize(14);
                // Stores the choice id; onCheckedChanged casts this tag to Long and saves it as
                // the question's selected choice.
                btn.setTag(choice.getChoiceId());

                //
                // set color
                //
                if (isShowingErrors(ConfirmIdentityQuizFragment.this) && questionItem.getSelectedChoiceId()==0L)  // question not answered after submit, tint red
                {
                    // Red tint only after a submit and only while this question is still
                    // unanswered; the row's error layout is shown and its text is appended to any
                    // existing content description.
                    btn.getButtonDrawable().setColorFilter(getResources().getColor(R.color.deals_and_rewards_red, null), PorterDuff.Mode.SRC_IN);
                    viewHolder.errorLayout.setVisibility(View.VISIBLE);

                    if (viewHolder.itemView.getContentDescription() != null) {
                        viewHolder.itemView.setContentDescription(viewHolder.itemView.getContentDescription().toString()
                                + viewHolder.errorLayout.getContentDescription());
                    }
                }
                else   // reset this button
                {
                    btn.getButtonDrawable().setColorFilter(getResources().getColor(R.color.black, null), PorterDuff.Mode.SRC_IN);
                    viewHolder.errorLayout.setVisibility(View.GONE);
                }
                recycledChoiceButtonId++;
            }
            // Removes the buttons left over from a question that had more choices than this one.
            while (viewHolder.choicesGroup.getChildCount() > recycledChoiceButtonId)
            {
                viewHolder.choicesGroup.removeViewAt(recycledChoiceButtonId);
            }

            //
            // add a state change listener
            //
            viewHolder.choicesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // checkedId - 1 turns the button id back into its child index, and the Long
                    // tag becomes the question's selected choice id.
                    RadioButton checkedButton = (RadioButton) group.getChildAt(checkedId - 1);
                    questionItem.setSelectedChoiceId((Long) checkedButton.getTag());

                    // color all buttons
                    for (int i = 0; i < group.getChildCount(); i++)
                    {
                        RadioButton btn = (RadioButton) group.getChildAt(checkedId - 1);
                        btn.getButtonDrawable().setColorFilter(getResources().getColor(R.color.black, null), PorterDuff.Mode.SRC_IN);
                    }
                    // Rebinds every row, so a question answered after a failed submit loses its
                    // red tint through bindQuestion's else branch.
                    getAdapter(ConfirmIdentityQuizFragment.this).notifyDataSetChanged();
                }
            });

        }

        @Nullable
        public Object getItem(int position){
            // Returns null when the list is null; otherwise an index out of range throws from
            // List.get.
            return items == null? null: items.get(position);
        }


        public List getItems() {
            return items;
        }
    }

    /**
     * These static getters return the fragment's fields and are called with
     * ConfirmIdentityQuizFragment.this from the listeners, spans and adapter above.
     */
    public static QuizAdapter getAdapter(ConfirmIdentityQuizFragment fragment) {
        return fragment.adapter;
    }

    public static NestedScrollView getScroller(ConfirmIdentityQuizFragment fragment) {
        return fragment.scroller;
    }

    public static RecyclerView getQuestionList(ConfirmIdentityQuizFragment fragment) {
        return fragment.questionList;
    }

    public static Button getConfirmButton(ConfirmIdentityQuizFragment fragment) {
        return fragment.confirmButton;
    }

    public static NewConfirmIdentityActivity getConfirmActivity(ConfirmIdentityQuizFragment fragment) {
        return fragment.activity;
    }

    public static String getTraceId(ConfirmIdentityQuizFragment fragment) {
        return fragment.traceId;
    }

    /**
     * Read by bindQuestion on every bind to decide whether unanswered rows are tinted red.
     */
    public static boolean isShowingErrors(ConfirmIdentityQuizFragment fragment) {
        return fragment.showingErrors;
    }
}
