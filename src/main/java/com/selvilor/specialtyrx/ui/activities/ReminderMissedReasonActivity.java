/*
 * Lets the user pick why a reminder was skipped and returns that choice to the activity that
 * started this screen. Tapping a preset radio button finishes at once with result code 1 and a
 * "reason" extra holding the button text. Checking Other instead reveals a text field and Save,
 * and Save returns the typed text with an "Other" flag. Cancel, Save with nothing checked and Save
 * with empty Other text return RESULT_OK without adding a reason. Every result copies the launch
 * extras, and page views and chosen reasons go to analytics with the user's login and registration
 * state.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.data.dao.AppDataStore;

import java.util.HashMap;

import analytics.AdobeAnalytics;
import analytics.AnalyticsAction;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;

/**
 * Reminder Missed reason screen
 * Report if a reminder is skipped by patient
 *
 */
public class ReminderMissedReasonActivity extends BaseMenuActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Group holding the reason buttons; Save reads its checked id to decide what to return.
     */
    public RadioGroup rgReason;
    public EditText etOtherReason;
    public TextView tvCancel;
    public TextView tvSave;
    /**
     * Last button styled bold, kept so its style can be reset to normal when another button is
     * checked.
     */
    public RadioButton radioButton;
    public RadioButton rbOther;
    /**
     * Read from the reminder_type extra and used only in the interaction detail sent to analytics.
     */
    public String reminderType;
    public AppDataStore dataStore;
    /**
     * Launch extras; each result intent copies them back, so the caller gets its own keys plus any
     * reason.
     */
    public Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen has its own Cancel and Save bar, so the action bar is hidden.
        getSupportActionBar().hide();
        setMainContainerRootContent(R.layout.activity_reminder_missed_reason);
        bundle = getIntent().getExtras();
        dataStore = AppDataStore.getInstance();
        reminderType = bundle.getString("reminder_type");

        rbOther = findViewById(R.id.rbOther);
        rgReason = findViewById(R.id.rgReason);
        rgReason.setOnCheckedChangeListener(this);
        etOtherReason = findViewById(R.id.etOtherReason);
        // The text field and Save stay hidden until Other is checked; INVISIBLE keeps Save's space
        // in its bar, while GONE removes the field from the layout.
        etOtherReason.setVisibility(View.GONE);
        tvCancel = findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);
        tvSave = findViewById(R.id.tvSave);
        tvSave.setVisibility(View.INVISIBLE);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen counts as a new page view.
        trackPageView();
    }

    /**
     * Reminder reason tracking
     *
     */
    public final void trackReasonInteraction(String reason) {
        // The action name is the reason appended to a fixed prefix; for type T and reason R the
        // detail is the detail tag followed by T|R, so an empty reason leaves the detail ending in
        // the bar.
        StringBuilder reasonInteraction = new StringBuilder(AnalyticsAction.ACTION_REMINDER_MISSED_REASON.getValue()).append(reason);

        StringBuilder reminderInteractionDetail = new StringBuilder(AnalyticsPage.CVS_INTERACTION_DETAIL.getTag()).append(reminderType).append("|").append(reason);
        HashMap<String, Object> analyticsDataMap = new HashMap<>();
        // Logged in is reported as registered; registered but logged out as not logged in;
        // anything else as not logged in and unregistered.
        if(dataStore.isLoggedIn()){
            analyticsDataMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            analyticsDataMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else if (dataStore.isRegistered()){
            analyticsDataMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsDataMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else{
            analyticsDataMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsDataMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }

        analyticsDataMap.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_INTERACTION_DETAIL.getValue(), reminderInteractionDetail);
        analyticsDataMap.put(AnalyticsKey.CVS_INTERACTIONS.getValue(), AnalyticsPage.FORM_START_1.getTag());

        AdobeAnalytics.trackAction(reasonInteraction.toString(), analyticsDataMap);
    }

    /**
     * Track reminder missed reason page
     *
     */
    public final void trackPageView() {
        HashMap<String, Object> analyticsDataMap = new HashMap<>();
        // The page key and the state name passed to trackState come from the same event value.
        analyticsDataMap.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsEvent.REMINDER_MISSED_REASON.getValue());
        if(dataStore.isLoggedIn()){
            analyticsDataMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            analyticsDataMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else if (dataStore.isRegistered()){
            analyticsDataMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsDataMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else{
            analyticsDataMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsDataMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }
        analyticsDataMap.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_REMINDER_MISSED_REASON_PAGE_DETAIL.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.REMINDER_MISSED_REASON.getValue(), analyticsDataMap);
    }

    /**
     * Hides the keyboard when the user touches any view that is not an EditText
     */
    public void hideKeyboardOnTouchOutside(View view){
        // Each view that is not an EditText, ViewGroups included, gets a listener that hides the
        // keyboard; returning false leaves the touch unconsumed so the view still handles it.
        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        }

        // Recursion covers every view in the subtree below the given view.
        if(view instanceof ViewGroup){
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++){
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTouchOutside(innerView);
            }
        }
    }

    /**
     * Becomes true after the first check and is never reset.
     */
    public Boolean selected = false;

    /**
     * Check which radio button of reminders is checked
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // reset the previously checked button to normal style
        if(selected) {
            // radioButton is still null before the first check, so the flag keeps this reset from
            // running on it.
            radioButton.setTypeface(null, Typeface.NORMAL);
        }
        selected = true;
        radioButton = findViewById(checkedId);
        radioButton.setTypeface(null, Typeface.BOLD);
        // Other only reveals the input and Save; nothing is returned until Save is tapped.
        if(checkedId == R.id.rbOther){
            if(rbOther.isChecked()){
                etOtherReason.setVisibility(View.VISIBLE);
                etOtherReason.requestFocus();
                tvSave.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etOtherReason, InputMethodManager.SHOW_IMPLICIT);
            }
        }else{
            // A preset reason ends the screen at once, so the Other input and Save are hidden
            // first.
            tvSave.setVisibility(View.INVISIBLE);
            etOtherReason.setVisibility(View.GONE);
            radioButton = findViewById(checkedId);
            if(radioButton.isChecked()){
                String pushReason = radioButton.getText().toString();
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.putExtra("reason", pushReason);
                // Code 1 equals Activity.RESULT_FIRST_USER, unlike the RESULT_OK used by Cancel
                // and empty saves, so the caller can tell a reason was given.
                setResult(1, intent);
                trackReasonInteraction(pushReason);
                finish();
                // Sets the exit animation pair after finish; the same pair follows each finish in
                // this class.
                overridePendingTransition(R.anim.do_nothing,R.anim.slide_down);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCancel) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Cancel returns only the launch extras under RESULT_OK and sends no analytics.
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.do_nothing,R.anim.slide_down);
        } else if (id == R.id.tvSave) {
            int checkedId = rgReason.getCheckedRadioButtonId();
            // -1 means no button is checked; this is still sent to analytics, as the reason
            // Canceled.
            if (checkedId == -1) {
                Intent intent2 = new Intent();
                intent2.putExtras(bundle);
                setResult(RESULT_OK, intent2);
                trackReasonInteraction("Canceled");
                finish();
                overridePendingTransition(R.anim.do_nothing,R.anim.slide_down);
            } else if (checkedId == R.id.rbOther) {
                String otherReason = etOtherReason.getText().toString();
                // Empty Other text is handled like Cancel: RESULT_OK and no reason extra.
                if(otherReason.isEmpty()){
                    Intent intent1 = new Intent();
                    intent1.putExtras(bundle);
                    setResult(RESULT_OK, intent1);
                    finish();
                    overridePendingTransition(R.anim.do_nothing,R.anim.slide_down);
                }else{
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.putExtra("reason", otherReason);
                    // Marks the reason as typed text rather than a button label.
                    intent.putExtra("Other",true);
                    setResult(1, intent);
                    finish();
                    overridePendingTransition(R.anim.do_nothing,R.anim.slide_down);
                }
                // finish() does not end this method, so both branches reach this call; with empty
                // text the tracked reason is the empty string.
                trackReasonInteraction(otherReason);
            }
        }
    }
}
