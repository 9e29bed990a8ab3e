/*
 * Collects the patient's (or a parent's and a minor's) demographic details, checks them as the
 * user types and leaves fields, and sends them as one demographics POST. bindViews finds every
 * view, fills the state spinner and attaches the focus listener, the text watchers and the click
 * handlers; the date-of-birth watcher rebuilds typed digits into MM/dd/yyyy as the user goes.
 * Pressing continue runs submitDemographics, which calls isFormValid and validateFields and builds
 * the request body from the field values. It then queues a timed JSON request whose URL also names
 * a performance trace. jsonListener opens NewConfirmIdentityActivity with the parsed quiz and ids
 * when the status code is accepted, while errorListener and showErrorView turn failures into a
 * message at the top of the scroll view. firstErrorField, selectedStateIndex, demographicJson and
 * requestUrl are instance state that these steps hand to one another.
 */
package com.selvilor.specialtyrx.ui.activities.registration;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.request.TimedJsonRequest;

import analytics.AdobeAnalytics;
import analytics.AnalyticsAction;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;
import analytics.PerformanceTracer;

import app.network3.VolleyRequestManager;

import app.support.ErrorCodeParser;
import app.support.ErrorMessages;
import app.support.PermissionHelper;
import app.support.UserAgent;
import app.support.ValidationUtils;

import model.DemographicRequestBody;

import com.akamai.botman.CYFMonitor;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.DemographicResponseModel;
import com.selvilor.specialtyrx.data.models.registration.DemographicJSONResponseModel;
import com.selvilor.specialtyrx.ui.activities.BaseMenuActivity;
import com.selvilor.specialtyrx.ui.activities.StaticContentViewActivity;
import com.selvilor.specialtyrx.ui.fragments.DatePickerFragment;
import com.selvilor.specialtyrx.ui.fragments.RegistrationDatePickerFragment;
import com.selvilor.specialtyrx.utils.ActivityUtils;
import com.selvilor.specialtyrx.view.CVSHelveticaEditText;
import com.selvilor.specialtyrx.view.CVSHelveticaTextView;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click handler, so onClick switches on view ids for continue, cancel, the
 * arrow toggle, the privacy link and the eye button. As the picker listener it gets the chosen
 * date through dateSelected.
 */
public class NewRegistrationActivity extends BaseMenuActivity implements RegistrationDatePickerFragment.DatePickerListener,View.OnClickListener{
    public static final String TAG = NewRegistrationActivity.class.getName();

    /**
     * Must appear word for word inside the registration_subtext2 string. setupSubtext2 finds it
     * with indexOf to bold it, and a missing phrase would give -1, making setSpan throw
     * IndexOutOfBoundsException while bindViews runs.
     */
    public String notPatientPrompt = "Not yet a patient of ours?";
    /**
     * Number behind the link in the registration_subtext2 text, and the one dialed after a grant
     * for request code 13. setupSubtext2 places its clickable span with indexOf, so the resource
     * text must contain it.
     */
    public String callNumber = "1-800-555-0100";
    /**
     * URL of the last demographics request, copied from the request in submitDemographics. The
     * listeners use it as the name of the performance trace started there, so it is null until the
     * first submission.
     */
    public String requestUrl;
    /**
     * Text of the link that opens the about page. setupSubtext2 finds it in registration_subtext2
     * with indexOf, so it has to match that resource exactly.
     */
    public String learnMoreText = "Learn more about Example Pharmacy";
    /**
     * Phrase bolded by setupSubtext1. Like the other span texts it is located with indexOf and
     * must occur in registration_subtext1.
     */
    public String currentPatientsText = "Current Example Pharmacy patients:";
    /**
     * Number behind the link in notPatientText, and the one dialed for permission request code 14.
     * setupNotPatientLink needs it to be present in that view's layout text.
     */
    public String secondaryPhone = "1-800-555-0199";
    /**
     * First field that failed in the current validation pass. Each branch of validateFields sets
     * it only while it is null, so the earliest failing field in list order wins;
     * scrollToFirstError clears it after scrolling.
     */
    public CVSHelveticaEditText firstErrorField;
    public CVSHelveticaEditText patientFirstName;
    public CVSHelveticaEditText patientLastName;
    public CVSHelveticaEditText emailAddress;
    public CVSHelveticaEditText dateOfBirth;
    public CVSHelveticaEditText homeAddress;
    public CVSHelveticaEditText homeCity;
    public CVSHelveticaEditText patientPhone;
    public CVSHelveticaEditText zipAddress;
    public CVSHelveticaEditText parentFirstName;
    public CVSHelveticaEditText parentLastName;
    public CVSHelveticaTextView nonPatientParentText;
    public Button continueButton;
    public CVSHelveticaTextView notPatientText;
    public RadioButton parentRadio;
    public RadioButton patientRadio;
    public LinearLayout parentInfoContainer;
    public LinearLayout patientInfoContainer;
    public ImageView patientArrow;
    public CVSHelveticaTextView callText;
    public CVSHelveticaTextView cancelRegTextView;

    public CVSHelveticaTextView parentFirstNameError;
    public CVSHelveticaTextView parentLastNameError;

    public CVSHelveticaTextView patientFirstNameError;
    public CVSHelveticaTextView patientLastNameError;
    public CVSHelveticaTextView patientEmailError;
    public CVSHelveticaTextView patientDobError;
    public CVSHelveticaTextView patientZipError;
    public CVSHelveticaTextView patientAddressError;

    public CVSHelveticaTextView genderError;
    public CVSHelveticaTextView radioOptionError;

    public CVSHelveticaTextView subtextView;
    /**
     * Patient fields in form order. validateFields walks this order, which decides which failing
     * field becomes firstErrorField.
     */
    public List<CVSHelveticaEditText> allEditableFields ;
    public int ageLimit = 90;
    /**
     * JSON body of the last demographics request. submitDemographics builds it before the request
     * is queued, and jsonListener passes it on to the next screen; onCreate resets it to null.
     */
    public JSONObject demographicJson;
    public RadioButton maleRadio;
    public RadioButton femaleRadio;
    /**
     * Last date picked in the dialog, stored by dateSelected with the zero-based month the picker
     * reports. -1 means nothing was picked yet.
     */
    public int selectedYear = -1, selectedMonth = -1, selectedDay = -1;
    /**
     * Parent name fields followed by every patient field. bindViews attaches focusListener to each
     * of them, and isFormValid validates this list when the parent option is chosen.
     */
    public List<CVSHelveticaEditText> editableFields;
    public ScrollView scrollView;
    public CVSHelveticaTextView patientCityError;
    public CVSHelveticaTextView patientPhoneError;
    public RelativeLayout dobLayout;
    /**
     * Set by dispatchKeyEvent when a delete key goes down while the date field has text. The date
     * watcher checks it on its next change, clears it and leaves that one edit unformatted, so
     * removing a slash or a digit is not rebuilt at once.
     */
    public boolean dateDeleted = false;
    /**
     * Whether the date of birth is shown in clear text. The eye button flips it and switches the
     * date field between the masked and the visible password input variations.
     */
    public boolean passwordVisible=false;
    public ImageButton eyeButton;
    public CVSHelveticaTextView patientStateError;
    public Spinner stateSpinner;
    /**
     * Spinner position of the chosen state. It starts at 0, the disabled hint, and onItemSelected
     * stores only positions above 0, so 0 means no state was picked and validateState fails.
     */
    public int selectedStateIndex;
    /**
     * State codes indexed by spinner position. submitDemographics reads
     * stateCodes[selectedStateIndex], so this array and state_list must keep the same order, hint
     * position included.
     */
    public String[] stateCodes;
    public FrameLayout spinnerFrame;
    public VolleyRequestManager apiClient;


    /**
     * Checks one field when it loses focus and shows or hides the matching error text below it,
     * whereas validateFields runs a whole list on submit. Several cases share the same pattern: a
     * message on the field or in its error view, cleared when the rule passes.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The cast holds because bindViews attaches this listener only to the fields in
            // editableFields. The text is read on both focus gain and focus loss but is used only
            // on loss.
            String text = ((CVSHelveticaEditText) view).getText().toString();
            // Nothing happens when a field gains focus, so an error stays visible until the user
            // leaves the field again or a text watcher clears it.
            if (!hasFocus) {
                switch (view.getId()) {
                    case R.id.editEmailAddress:
                        // An empty email gets the general required-field text, and a non-empty one
                        // that fails the strict email check gets the invalid-address text. An
                        // empty error string still puts the field in its error state, while the
                        // wording goes to patientEmailError.
                        if(!TextUtils.isEmpty(text)){
                            if (!ValidationUtils.isValidEmailStrict(text)) {
                                ((CVSHelveticaEditText) view).setError("");
                                patientEmailError.setVisibility(View.VISIBLE);
                                patientEmailError.setText(getResources().getString(R.string.invalid_email_address_new_reg));
                            }else {
                                ((CVSHelveticaEditText) view).setError(null);
                                patientEmailError.setVisibility(View.GONE);
                            }
                        }else {
                            ((CVSHelveticaEditText) view).setError("");
                            patientEmailError.setVisibility(View.VISIBLE);
                            patientEmailError.setText(getResources().getString(R.string.reg_error_txt));

                        }
                        break;

                    case R.id.editPatientFirstName:
                        // An empty first name puts the empty-first-name text on the field and
                        // shows patientFirstNameError. Anything ValidationUtils counts as
                        // non-empty clears both.
                        if(!(ValidationUtils.isNonEmpty(text))){
                            ((CVSHelveticaEditText) view).setError(getString(R.string.empty_first_name));
                            patientFirstNameError.setVisibility(View.VISIBLE);
                        }
                        else{
                            ((CVSHelveticaEditText) view).setError(null);
                            patientFirstNameError.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.editPatientLastName:
                        if(!(ValidationUtils.isNonEmpty(text))){
                            ((CVSHelveticaEditText) view).setError(getString(R.string.empty_last_name));
                            patientLastNameError.setVisibility(View.VISIBLE);
                        }
                        else{
                            ((CVSHelveticaEditText) view).setError(null);
                            patientLastNameError.setVisibility(View.GONE);
                        }
                        break;

                    // Runs its checks in a fixed order: empty, then shape, then future. Only the
                    // first rule that fails sets the message, and each failure also swaps
                    // dobLayout to the error border.
                    case R.id.editDateOfBirth:
                        if(!ValidationUtils.isNonEmpty(text)){
                            dateOfBirth.setError(getString(R.string.reg_error_txt));
                            patientDobError.setText(getString(R.string.reg_error_txt));
                            patientDobError.setVisibility(View.VISIBLE);
                            dobLayout.setBackground(getResources().getDrawable(R.drawable.new_registration_edittect_error, null));
                        }
                        else if(!isDateValid()){
                            // Text is present but isDateValid rejected it, for example a part that
                            // is too short or a February day above 28 in a non-leap year.
                            dateOfBirth.setError(getString(R.string.reg_dob_valid_date));
                            patientDobError.setText(getString(R.string.reg_dob_valid_date));
                            patientDobError.setVisibility(View.VISIBLE);
                            dobLayout.setBackground(getResources().getDrawable(R.drawable.new_registration_edittect_error, null));
                        }

                        else if(isFutureDate()){
                            // The date is well formed, but isFutureDate found it later than the
                            // current moment.
                            dateOfBirth.setError(getString(R.string.reg_dob_future));
                            patientDobError.setText(getResources().getString(R.string.reg_dob_future));
                            patientDobError.setVisibility(View.VISIBLE);
                            dobLayout.setBackground(getResources().getDrawable(R.drawable.new_registration_edittect_error, null));
                        }
                        else{
                            dateOfBirth.setError(null);
                            patientDobError.setVisibility(View.GONE);
                            // Only this branch puts the white border back on dobLayout; the error
                            // branches here and in validateFields swap in the error drawable.
                            dobLayout.setBackground(getResources().getDrawable(R.drawable.new_registration_white_border, null));
                        }

                        break;

                    case R.id.editHomeAddress:
                        if (!ValidationUtils.hasContent(text)) {
                            ((EditText) view).setError(getString(R.string.street_number_name));
                            patientAddressError.setVisibility(View.VISIBLE);
                        }
                        else {
                            ((EditText) view).setError(null);
                            patientAddressError.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.editHomeCity:
                        if(TextUtils.isEmpty(text)){
                            ((CVSHelveticaEditText) view).setError("");
                            patientCityError.setVisibility(View.VISIBLE);
                            patientCityError.setText(getResources().getString(R.string.reg_error_txt));

                        }else {
                            ((CVSHelveticaEditText) view).setError(null);
                            patientCityError.setVisibility(View.GONE);

                        }
                        break;

                    case R.id.editZipAddress:
                        if(!TextUtils.isEmpty(text)){
                            // A non-empty ZIP must pass ValidationUtils.isAtLeastFiveChars. On
                            // success the error text is made INVISIBLE rather than GONE, so it
                            // keeps its space in the layout.
                            if (!ValidationUtils.isAtLeastFiveChars(text)) {
                                ((CVSHelveticaEditText) view).setError("");
                                patientZipError.setVisibility(View.VISIBLE);
                                patientZipError.setText(getResources().getString(R.string.zip_code_invalid));

                            } else {
                                ((CVSHelveticaEditText) view).setError(null);
                                patientZipError.setVisibility(View.INVISIBLE);

                            }

                        }else {
                            ((CVSHelveticaEditText) view).setError("");
                            patientZipError.setVisibility(View.VISIBLE);
                            patientZipError.setText(getResources().getString(R.string.reg_error_txt));

                        }

                        break;

                    case R.id.patient_phone:
                        // Phone rules live in validatePhone, so the blur check and isFormValid
                        // show the same messages.
                        validatePhone();
                        break;

                    case R.id.editParentFirstName:
                        // Parent name checks mirror the patient ones but write to the parent error
                        // views.
                        if(!(ValidationUtils.isNonEmpty(text))){
                            ((CVSHelveticaEditText) view).setError(getString(R.string.empty_first_name));
                            parentFirstNameError.setVisibility(View.VISIBLE);
                        }
                        else{
                            ((CVSHelveticaEditText) view).setError(null);
                            parentFirstNameError.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.editParentLastName :
                        if(!(ValidationUtils.isNonEmpty(text))){
                            ((CVSHelveticaEditText) view).setError(getString(R.string.empty_last_name));
                            parentLastNameError.setVisibility(View.VISIBLE);
                        }
                        else{
                            ((CVSHelveticaEditText) view).setError(null);
                            parentLastNameError.setVisibility(View.GONE);
                        }
                        break;

                }
            }
        }


    };

    /**
     * Runs once from onCreate after the layout is set. It looks up every view, fills the state
     * spinner and wires the focus, text and click listeners; the listeners read the fields
     * assigned here, so the lookups come first.
     */
    private void bindViews() {
        callText = findViewById(R.id.textViewCall);
        continueButton = findViewById(R.id.continueRegistration);
        subtextView = findViewById(R.id.registration_description);
        parentRadio = findViewById(R.id.radioButtonParent);
        patientRadio = findViewById(R.id.radioButtonPatient);
        maleRadio = findViewById(R.id.checkBoxMale);
        femaleRadio = findViewById(R.id.checkBoxFemale);
        parentInfoContainer = findViewById(R.id.parenInfoContainer);
        patientInfoContainer = findViewById(R.id.patientInfoContainer);
        nonPatientParentText = findViewById(R.id.non_patient_parent_txt);
        patientArrow = findViewById(R.id.checkBox_patientarrow);
        patientFirstName =  findViewById(R.id.editPatientFirstName);
        patientLastName =  findViewById(R.id.editPatientLastName);
        emailAddress =  findViewById(R.id.editEmailAddress);
        dateOfBirth =  findViewById(R.id.editDateOfBirth);
        homeAddress =  findViewById(R.id.editHomeAddress);
        zipAddress =  findViewById(R.id.editZipAddress);
        parentFirstName =  findViewById(R.id.editParentFirstName);
        parentLastName =  findViewById(R.id.editParentLastName);
        cancelRegTextView =  findViewById(R.id.textCancelRegistration);
        parentFirstNameError =  findViewById(R.id.parent_fname_error);
        parentLastNameError =  findViewById(R.id.parent_lname_error);
        patientFirstNameError =  findViewById(R.id.patient_fname_error);
        patientLastNameError =  findViewById(R.id.patient_lname_error);
        patientEmailError =  findViewById(R.id.patient_email_error);
        patientDobError =  findViewById(R.id.patient_dob_error);
        patientAddressError =  findViewById(R.id.patient_address_error);
        patientZipError =  findViewById(R.id.patient_zip_error);
        radioOptionError =  findViewById(R.id.radio_option_error);
        genderError =  findViewById(R.id.radio_gender_error);
        patientCityError =  findViewById(R.id.patient_city_error);
        patientPhoneError =  findViewById(R.id.patient_phone_error);
        patientPhone =  findViewById(R.id.patient_phone);
        homeCity =  findViewById(R.id.editHomeCity);
        eyeButton = findViewById(R.id.eye_button);
        dobLayout = findViewById(R.id.dobRelativeLayout);
        stateSpinner= findViewById(R.id.state_spinner);
        spinnerFrame= findViewById(R.id.spinner_frame);
        patientStateError= findViewById(R.id.patient_state_error);

        // Read before the adapter is built so that submitDemographics can map a spinner position
        // to the code at the same index.
        stateCodes = getResources().getStringArray(R.array.state_code_list);

        // Adapter whose item 0 is a grey, disabled hint. Real states start at position 1, which is
        // why position 0 means nothing was chosen.
        ArrayAdapter<String> stateArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item) {


            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                // Greys the hint row in the dropdown and keeps real states black. Dropdown views
                // can be recycled, so both colors are set every time.
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 keeps the hint from being picked in the dropdown, so once a
                // real state is chosen selectedStateIndex cannot go back to 0.
                if (position == 0) {
                    // First item is used as a hint
                    return false;
                } else {
                    return true;
                }
            }

        };

        // Items come from state_list; its first entry is the one shown as the disabled hint.
        stateArrayAdapter.addAll(getResources().getStringArray(R.array.state_list));
        stateSpinner.setAdapter(stateArrayAdapter);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner also reports its initial selection at position 0. Ignoring it leaves
                // selectedStateIndex and the error state alone until a real state is picked; that
                // pick clears the error border and text.
                if(i!=0){
                    selectedStateIndex=i;
                    spinnerFrame.setBackground(getDrawable(R.drawable.state_spinner_layout_bg));
                    patientStateError.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Adds dashes while typing. When the text grows to 3 or 7 characters a dash is appended,
        // so typing 1234567890 gives 123-456-7890; deleting adds none because the length shrinks.
        patientPhone.addTextChangedListener(new TextWatcher() {
            int lastLength;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Length before the edit, compared afterwards to tell typing apart from deleting.
                lastLength = patientPhone.length();

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Despite its name this is the text length after the edit, not the cursor
                // position, so the dash rule works for typing at the end.
                int currentCursorPosition = patientPhone.getText().toString().length();

                // append calls this watcher again, but the length is then 4 or 8, so no second
                // dash is added and the calls do not loop.
                if (lastLength < currentCursorPosition
                        && (currentCursorPosition == 3 || currentCursorPosition == 7))
                    patientPhone.append("-");

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Patient fields only. They are used when the patient option is chosen, and also to mark
        // field errors when no option is chosen.
        allEditableFields = Arrays.asList(patientFirstName, patientLastName, emailAddress, dateOfBirth, homeAddress,zipAddress, homeCity, patientPhone);
        editableFields = Arrays.asList(parentFirstName, parentLastName,patientFirstName, patientLastName, emailAddress, dateOfBirth, homeAddress,zipAddress, homeCity, patientPhone);

        // Blur validation goes on every field in editableFields, parent names included.
        for (CVSHelveticaEditText editableField : editableFields) {
            editableField.setOnFocusChangeListener(focusListener);
        }
        // The two subtext views get their spans here, after subtextView and callText were found
        // above.
        setupSubtext1();
        setupSubtext2();
        eyeButton.setOnClickListener(this);
        cancelRegTextView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // Looked up just before setupNotPatientLink, which reads this view's text to place the
        // phone link.
        notPatientText = findViewById(R.id.textNotPatient);
        setupNotPatientLink();
        nonPatientParentText.setOnClickListener(this);
        patientArrow.setOnClickListener(this);
        findViewById(R.id.email_privacy_policy).setOnClickListener(this);
        // The two option buttons uncheck each other in their handlers rather than through a group.
        // Choosing parent shows both containers, resets the patient button's drawable from any red
        // minor marking and hides the option error.
        parentRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    patientRadio.setButtonDrawable(R.drawable.radio_button_custom_selector);
                    parentInfoContainer.setVisibility(View.VISIBLE);
                    patientInfoContainer.setVisibility(View.VISIBLE);
                    radioOptionError.setVisibility(View.GONE);
                    // Unchecking the patient button fires its listener with false, which does
                    // nothing, so the two handlers do not call each other back and forth.
                    patientRadio.setChecked(false);
                    trackParentMinorSelected();
                }
            }
        });
        // Choosing patient hides the parent container, and isFormValid then validates
        // allEditableFields alone.
        patientRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    parentInfoContainer.setVisibility(View.GONE);
                    patientInfoContainer.setVisibility(View.VISIBLE);
                    radioOptionError.setVisibility(View.GONE);
                    parentRadio.setChecked(false);
                    trackPatientSelected();
                }
            }
        });

        // Gender buttons also exclude each other by hand. Checking one clears the red outline that
        // validateFields puts on both when neither is chosen.
        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    genderError.setVisibility(View.GONE);
                    femaleRadio.setChecked(false);
                    maleRadio.setButtonDrawable(R.drawable.radio_button_custom_selector);
                    femaleRadio.setButtonDrawable(R.drawable.radio_button_custom_selector);

                }
                // Hides the soft keyboard through the window token of this button whenever its
                // checked state changes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(maleRadio.getWindowToken(), 0);
            }
        });

        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    genderError.setVisibility(View.GONE);
                    maleRadio.setChecked(false);
                    maleRadio.setButtonDrawable(R.drawable.radio_button_custom_selector);
                    femaleRadio.setButtonDrawable(R.drawable.radio_button_custom_selector);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(femaleRadio.getWindowToken(), 0);

                }

            }
        });

        // Name watchers react to each keystroke: clearing the field shows its error at once, and
        // typing any character hides it without waiting for blur.
        parentFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    parentFirstName.setError(null);
                    parentFirstNameError.setVisibility(View.GONE);
                }
                else {
                    // An empty error string still marks the field as in error; the visible wording
                    // comes from parentFirstNameError.
                    parentFirstName.setError("");
                    parentFirstNameError.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        parentLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    parentLastName.setError(null);
                    parentLastNameError.setVisibility(View.GONE);
                }
                else {
                    parentLastName.setError("");
                    parentLastNameError.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        patientFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    patientFirstName.setError(null);
                    patientFirstNameError.setVisibility(View.GONE);
                }
                else {
                    patientFirstName.setError("");
                    patientFirstNameError.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        patientLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    patientLastName.setError(null);
                    patientLastNameError.setVisibility(View.GONE);
                }
                else {
                    patientLastName.setError("");
                    patientLastNameError.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each change rebuilds the whole string from its month, day and year parts, writes it back
        // with setText and then places the cursor. returnVal holds the text being built and split
        // holds its current parts.
        dateOfBirth.addTextChangedListener(new TextWatcher() {

            // Last text this watcher wrote. Comparing against it ends the nested call caused by
            // setText, and it is the value restored when an edit would go past ten characters.
            public String prevEnteredVal = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charS, int start, int before, int count) {

                // A delete key press flagged by dispatchKeyEvent skips one formatting pass, so
                // removing a slash or a padded digit is not rebuilt straight away.
                if(dateDeleted) {
                    dateDeleted = false;
                } else {
                    // Reformats the typed text as MM/dd/yyyy, adding "/" and leading zeros
                    CharSequence returnVal = charS;
                    boolean addSlash = false;
                    int updateCursor = 0;

                    // setText below calls this method again with the text it just wrote; this
                    // return ends that second call.
                    if (charS.toString().equals(prevEnteredVal)) return;

                    System.out.println("char " + charS + " " + start + "  " + before + "  " + count);

                    if (charS.length() > 0) {

                        // More than ten characters cannot be MM/dd/yyyy, so the edit is reverted
                        // to the last written text.
                        if (charS.length() > 10) {
                            returnVal = prevEnteredVal;

                        } else {

                            // Starts as true and is cleared by branches that keep the cursor next
                            // to the edit. Later it decides whether the cursor jumps two places to
                            // pass an inserted slash.
                            addSlash = true;
                            // Whether the changed text ends in a slash, whether just typed or left
                            // from the last pass.
                            boolean lastCharSlash = Character.toString(charS.charAt(charS.length() -1)).equalsIgnoreCase("/");
                            // String.split drops trailing empty strings, so 12/ splits into one
                            // part and 12/31/ into two. The branches below depend on that count,
                            // and text made only of slashes gives no parts at all.
                            String[] split = charS.toString().split("/");
                            String month;
                            String date;

                            // month part
                            if (split.length > 0) {
                                month = split[0];

                                if (!TextUtils.isDigitsOnly(month)) {
                                    // a non digit was typed, drop it
                                    returnVal = String.valueOf(charS.subSequence(0, charS.length() - 1));
                                    addSlash = false;
                                } else if (lastCharSlash && month.length() == 1) {
                                    // A single month digit followed by a slash. 3/ becomes 03//
                                    // through the format and 03/ after the trim below; 0/ is not
                                    // padded and is trimmed to 0.
                                    if (Integer.parseInt(month) != 0) {
                                        returnVal = String.format("0%s/", charS);
                                    }

                                    returnVal = String.valueOf(returnVal.subSequence(0 ,returnVal.length() - 1));

                                } else if (month.length() == 1 && Integer.parseInt(month) > 1) {
                                    // A single month digit from 2 to 9 cannot start a two-digit
                                    // month, so it is padded: typing 5 gives 05/. Any day and year
                                    // parts already present are kept after it.
                                    if (split.length > 2) {
                                        returnVal = String.format("0%s/%s/%s", month, split[1], split[2]);
                                    } else if (split.length > 1) {
                                        returnVal = String.format("0%s/%s/", month, split[1]);
                                    } else {
                                        returnVal = String.format("0%s/", charS);

                                    }
                                    // The cursor lands after the added zero and slash: an edit at
                                    // position 0 moves the cursor to 3, just past 05/.
                                    updateCursor = start + 3;
                                } else if (month.length() > 2) {

                                    if (split.length > 2) {
                                        // an extra digit went into the month while day and year are already there
                                        if (split[1].length() > 1) {
                                            // The day already has two digits, so the extra month
                                            // digit is just removed.
                                            returnVal = String.format("%s/%s/%s", month.subSequence(0, month.length() - 1),
                                                    split[1], split[2]);
                                        } else {
                                            // The day has one digit, so the extra month digit is
                                            // tried as the first day digit. If that two-digit day
                                            // is too big for the month, the old day gets a leading
                                            // zero instead.
                                            String newDate = String.valueOf(month.charAt(month.length() - 1));
                                            if (Integer.parseInt(newDate + split[1]) > getDaysInMonth(month.substring(0, month.length() - 1))) {
                                                returnVal = String.format("%s/0%s/%s",
                                                        month.subSequence(0, month.length() - 1),
                                                        split[1], split[2]);

                                            } else {
                                                returnVal = String.format("%s/%s/%s",
                                                        month.subSequence(0, month.length() - 1),
                                                        newDate + split[1], split[2]);

                                                // Split again so that the day and year checks below
                                                // see the rebuilt parts.
                                                split = returnVal.toString().split("/");
                                            }

                                        }
                                    } else if (split.length == 2) {
                                        // digits for the day went into the month part

                                        String errorVal;
                                        // Character at the edit position, which is the digit just
                                        // typed. An edit outside the month part gives an empty
                                        // value, and nothing is regrouped.
                                        if (start >= 0 && start < month.length()) {
                                            errorVal = String.valueOf(month.charAt(start));
                                        } else {
                                            errorVal = "";
                                        }
                                        if (!TextUtils.isEmpty(errorVal)) {
                                            if (month.length() > 4) {
                                                // First two digits above 12 cannot be a month, so
                                                // the digits are regrouped depending on whether the
                                                // typed digit was the first one.
                                                if (Integer.parseInt(month.subSequence(0, 2).toString()) > 12) {
                                                    if (start == 0) {
                                                        returnVal = String.format("%s/%s/%s", month.subSequence(1, 3),
                                                                month.subSequence(3, month.length()), split[1]);

                                                    } else {
                                                        returnVal = String.format("0%s/%s/%s", month.subSequence(0, 1),
                                                                month.subSequence(3, month.length()), split[1]);
                                                    }

                                                } else if (Integer.parseInt(month.subSequence(3, month.length()).toString()) > getDaysInMonth(month.subSequence(0, 2).toString())) {
                                                    // The digits after the month exceed the month's
                                                    // limit, so only a digit typed in the day area is
                                                    // kept, zero-padded, as the day.
                                                    if (start >= 3) {
                                                        returnVal = String.format("%s/0%s/%s", month.subSequence(0, 2),
                                                                month.charAt(start), split[1]);
                                                    }

                                                } else {
                                                    // Otherwise the first two digits are the month, the
                                                    // digits from the fourth on are the day, and the old
                                                    // second part becomes the year.
                                                    returnVal = String.format("%s/%s/%s", month.subSequence(0, 2),
                                                            month.subSequence(3, month.length()), split[1]);
                                                }

                                                split = returnVal.toString().split("/");
                                            }  else if (month.length() == 4) {
                                                // Exactly four digits before the only slash: digits
                                                // abcd become ab/cd/, followed by whatever was after
                                                // the slash as the year.
                                                returnVal = String.format("%s/%s/%s", month.subSequence(0, 2),
                                                        month.subSequence(2, 4), split[1]);

                                                split = returnVal.toString().split("/");
                                            } else if (Integer.parseInt(errorVal) <= getDaysInMonth(month.substring(0, month.length() - 1))) {
                                                if (month.length() > 2) {
                                                    // A digit typed at the very start. A 0 or 1 stays as
                                                    // the first month digit, while a larger digit
                                                    // becomes a padded one-digit month, with the
                                                    // remaining month digits moving to the day.
                                                    if (start == 0) {
                                                        if (Integer.parseInt(errorVal) <= 1) {
                                                            returnVal = String.format("%s/%s/%s",
                                                                    errorVal, month.subSequence(start + 1, month.length()), split[1]);
                                                        } else {
                                                            returnVal = String.format("0%s/%s/%s",
                                                                    errorVal, month.subSequence(start + 1, month.length()), split[1]);
                                                            updateCursor = start + 3;
                                                        }

                                                    } else if (start == 1 || start == 2) {
                                                        // A digit typed second or third. If the first two
                                                        // digits exceed 12, the first digit becomes a padded
                                                        // month and the rest the day, which is padded when
                                                        // too large. Otherwise the first two digits stay as
                                                        // the month and the typed digit becomes the day.
                                                        if (Integer.parseInt(month.subSequence(0, 2).toString()) > 12) {
                                                            String dayValue = month.subSequence(1, month.length()).toString();
                                                            if (Integer.parseInt(month.subSequence(1, month.length()).toString()) > getDaysInMonth(month.subSequence(0, 1).toString())) {
                                                                returnVal = String.format("0%s/0%s/%s", month.subSequence(0, 1),
                                                                        month.subSequence(2, month.length()), split[1]);
                                                            } else {
                                                                returnVal = String.format("0%s/%s/%s", month.subSequence(0, 1),
                                                                        dayValue, split[1]);
                                                            }

                                                        } else {
                                                            returnVal = String.format("%s/%s/%s", month.subSequence(0, 2),
                                                                    errorVal, split[1]);
                                                        }
                                                        updateCursor = start + 3;

                                                    }
                                                }
                                                split = returnVal.toString().split("/");
                                            } else {
                                                // The typed digit is too large to start a two-digit
                                                // day for this month, so it becomes a zero-padded
                                                // one-digit day.
                                                returnVal = String.format("%s/0%s/%s", month.subSequence(0,
                                                        month.length() - 1), errorVal, split[1]);
                                                split = returnVal.toString().split("/");
                                            }
                                            // A regrouping took place, so the cursor is moved as
                                            // if a slash were inserted.
                                            addSlash = true;
                                        } else {
                                            addSlash = false;
                                        }
                                    } else {
                                        // more than two digits typed for the month, split off the day
                                        returnVal = String.format("%s/%s", month.subSequence(0, 2), month.subSequence(2, 3));
                                        // The cursor moves two past the edit to land after the new
                                        // slash: typing the third digit of 123 at position 2 puts
                                        // the cursor at 4, after 12/3.
                                        updateCursor = start + 2;
                                        split = returnVal.toString().split("/");
                                        addSlash = false;
                                    }
                                } else if (Integer.parseInt(month) > 12) {
                                    // A two-digit month above 12 is impossible, so the last digit
                                    // is removed and 13 becomes 1. With day and year present, the
                                    // cursor stays at the edit position.
                                    if (!lastCharSlash) {
                                        if (split.length > 2) {
                                            returnVal = String.format("%s/%s/%s", month.subSequence(0, month.length() - 1),
                                                    split[1], split[2]);
                                            updateCursor = start;
                                        } else {
                                            returnVal = String.valueOf(charS.subSequence(0, charS.length() - 1));
                                        }

                                    }
                                    addSlash = false;
                                } else {
                                    // Month 00 is not allowed, so the second zero is dropped and
                                    // any day and year parts are kept.
                                    if (month.length() == 2 && Integer.parseInt(month) == 0) {
                                        if (split.length > 2 && !TextUtils.isEmpty(split[1]) && !TextUtils.isEmpty(split[2])) {
                                            returnVal = String.format("%s/%s/%s", month.subSequence(0, 1), split[1],
                                                    split[2]);
                                        } else if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                                            returnVal = String.format("%s/%s", month.subSequence(0, 1), split[1]);
                                        } else {
                                            returnVal = String.valueOf(charS.subSequence(0, charS.length() - 1));

                                        }

                                    }
                                    // A valid month from this branch leaves the cursor right after
                                    // the typed character.
                                    addSlash = false;
                                }
                            } else {
                                // No parts at all, as with text made only of slashes, so there is
                                // no month to check.
                                addSlash = false;
                                month = null;
                            }

                            // Limit for the day checks below. A null or non-numeric month makes
                            // getDaysInMonth fall back to 31.
                            int daysInMonth = getDaysInMonth(month);

                            // day part
                            if (split.length > 1) {
                                date = split[1];
                                if (TextUtils.isDigitsOnly(date)) {
                                    // A one-digit day followed by a slash gets a leading zero
                                    // unless it is 0: 12/5/ becomes 12/05, and the length rule at
                                    // the end adds the slash back, giving 12/05/.
                                    if (lastCharSlash && date.length() == 1) {
                                        if (Integer.parseInt(date) != 0) {
                                            returnVal = String.format("%s/0%s/", month, date);
                                        }


                                        returnVal = String.valueOf(returnVal.subSequence(0, returnVal.length() - 1));
                                        updateCursor = start + 3;
                                        addSlash = true;

                                    } else if (date.length() == 1 && Integer.parseInt(date) > 3) {
                                        // a single day digit above 3 gets a leading zero
                                        if (returnVal.toString().split("/").length <= 2) {
                                            // For example 12/4 becomes 12/04/, since no day from
                                            // 40 upwards exists; any year part is kept.
                                            returnVal = String.format("%s/0%s/", month, date);
                                        } else {
                                            returnVal = String.format("%s/0%s/%s", month, date, split[2]);
                                        }

                                        updateCursor = start + 3;
                                        addSlash = true;
                                    } else if (!TextUtils.isEmpty(date) && date.length() <= 2 && Integer.parseInt(date) > daysInMonth) {

                                        // A one- or two-digit day above the month's limit loses
                                        // its last digit. With month 02 the limit is 29, so 02/30
                                        // becomes 02/3 and the cursor stays at the edit.
                                        if (returnVal.toString().split("/").length > 2) {
                                            returnVal = String.format("%s/%s/%s", month, date.subSequence(0, date.length() - 1), split[2]);
                                        } else {
                                            returnVal = String.format("%s/%s", month, date.subSequence(0, date.length() - 1));
                                        }

                                        split = returnVal.toString().split("/");
                                        updateCursor = start;
                                        addSlash = false;

                                    } else if (TextUtils.isEmpty(date) || date.length() <= 2 && Integer.parseInt(date) <= daysInMonth) {
                                        // Day 00 is not allowed, so the second zero is dropped
                                        // while the month and any year are kept.
                                        if (!TextUtils.isEmpty(date) && date.length() == 2 && Integer.parseInt(date) == 0) {
                                            if (split.length > 2 && !TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[2])) {
                                                returnVal = String.format("%s/%s/%s", split[0], date.subSequence(0, 1),
                                                        split[2]);
                                            } else if (split.length > 1 && !TextUtils.isEmpty(split[0])) {
                                                returnVal = String.format("%s/%s", split[0], date.subSequence(0, 1));
                                            } else {
                                                returnVal = String.valueOf(returnVal.subSequence(0, returnVal.length() - 1));
                                            }
                                            addSlash = false;
                                        }
                                    } else {
                                        // the day part holds more than two digits, move the rest to the year
                                        if (returnVal.toString().split("/").length < 2) {
                                            // When the rebuilt text has no day part yet, the long
                                            // day is split into all but its last digit and a year
                                            // made of that last digit.
                                            returnVal = String.format("%s/%s/%s", month, date.subSequence(0, date.length() - 1),
                                                    date.charAt(date.length() - 1));
                                            split = returnVal.toString().split("/");
                                        } else if (returnVal.toString().split("/").length == 2) {

                                            if (start == 3 && date.charAt(start) > 3) {
                                                if (date.length() == 5) {
                                                    returnVal = String.format("%s/%s/%s", month, returnVal.charAt(start)
                                                            , date.subSequence(1, date.length()));
                                                } else if (date.length() == 6) {
                                                    int prevDate = Integer.parseInt(String.valueOf(date.subSequence(0, 1).toString() + returnVal.charAt(start)));
                                                    if (prevDate > daysInMonth) {
                                                        returnVal = String.format("%s/%s/%s", month, date.subSequence(0, 1),
                                                                date.subSequence(start + 1, date.length()));
                                                    } else {
                                                        returnVal = String.format("%s/%s/%s", month, returnVal.charAt(start),
                                                                date.subSequence(1, date.length()));
                                                        updateCursor = start + 3;
                                                    }

                                                }

                                            } else {
                                                // The first two digits are the candidate day. If
                                                // they fit the month, they stay as the day and the
                                                // rest becomes the year: typing 5 at position 5
                                                // turns 12/315 into 12/31/5. If they do not fit,
                                                // only the first digit stays and the digits from the
                                                // third on become the year.
                                                int dateInt = Integer.parseInt(String.valueOf(date.subSequence(0, 2)));
                                                if (dateInt > daysInMonth) {
                                                    returnVal = String.format("%s/%s/%s", month, date.subSequence(0, 1),
                                                            date.subSequence(2, date.length()));
                                                } else {
                                                    String dateToUse = date.subSequence(2, date.length()).toString();
                                                    // A year candidate longer than four digits starts
                                                    // one digit later, which keeps it at four.
                                                    if (dateToUse.length() > 4) {
                                                        dateToUse = date.subSequence(3, date.length()).toString();
                                                    }

                                                    returnVal = String.format("%s/%s/%s", month, date.subSequence(0, 2),
                                                            dateToUse);
                                                    // The cursor goes two past the edit, after the
                                                    // inserted slash: 5 typed at position 5 leaves it at
                                                    // 7, the end of 12/31/5.
                                                    updateCursor = start + 2;


                                                }
                                            }
                                            split = returnVal.toString().split("/");
                                        } else if (returnVal.toString().split("/").length > 2) {
                                            // With a year already present, a day that is too long
                                            // is replaced by the day from the last written text,
                                            // and the year is kept.
                                            returnVal = String.format("%s/%s/%s", month, prevEnteredVal.split("/")[1],
                                                    split[2]);

                                            split = returnVal.toString().split("/");
                                        }
                                        // The day was split or regrouped, so the cursor is moved
                                        // as if a slash were inserted.
                                        addSlash = true;

                                    }

                                } else {
                                    // a non digit was typed, drop it
                                    returnVal = String.valueOf(returnVal.subSequence(0, returnVal.length() - 1));
                                    addSlash = false;
                                }

                            } else {
                                date = null;
                            }

                            // year part
                            if (split.length > 2) {
                                // Year part: a non-digit is dropped, and more than four digits
                                // bring back the last written year.
                                String year = split[2];
                                if (!TextUtils.isDigitsOnly(year)) {
                                    returnVal = String.valueOf(returnVal.subSequence(0, returnVal.length() - 1));
                                } else if (year.length() > 4) {
                                    // Keeps the month and day just computed but takes the year
                                    // from prevEnteredVal, so a fifth year digit has no effect.
                                    returnVal = String.format("%s/%s/%s", month, date, prevEnteredVal.split("/")[2]);
                                }
                                addSlash = false;

                            }

                            // Adds the slash once the month or the day is complete: 12 becomes 12/
                            // and 12/31 becomes 12/31/.
                            if (returnVal.length() == 2 || returnVal.length() == 5) {
                                returnVal = String.format("%s/", returnVal);
                                addSlash = true;
                            }

                            // The rebuilt value becomes the text written below and the reference
                            // for the next call.
                            prevEnteredVal = returnVal.toString();

                        }
                        System.out.println("final  " + returnVal + "  " + prevEnteredVal);

                        // This call fires the watcher again; the equality check near the top
                        // returns at once because the text now matches prevEnteredVal.
                        dateOfBirth.setText(prevEnteredVal);

                        System.out.println("char " + addSlash);

                        try {
                            // The cursor goes one past the edit for a plain character, two past
                            // when a slash was inserted, or to updateCursor when a branch set one.
                            // At start 10 without a slash it stays at the edit.
                            int selection = start;
                            if (addSlash) {
                                if (updateCursor == 0) {
                                    selection = start + 2;
                                } else {
                                    selection = updateCursor;
                                }
                            } else if (start != 10) {
                                if (updateCursor == 0) {
                                    selection = start + 1;
                                } else {
                                    selection = updateCursor;
                                }
                            }
                            dateOfBirth.setSelection(selection);
                        } catch (IndexOutOfBoundsException e) {
                            // A computed position past the end of the rewritten text throws here.
                            // For example, after 13 is cut to 1 the cursor would go to 2 in a
                            // one-character text, so it falls back to the end of the text.
                            Log.e(TAG, "Exception in addTextChangedListener" , e);
                            dateOfBirth.setSelection(prevEnteredVal.length());
                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Address and city watchers behave like the name watchers: an empty field shows its error
        // at once and any text hides it.
        homeAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(!TextUtils.isEmpty(s)){
                    homeAddress.setError(null);
                    patientAddressError.setVisibility(View.GONE);
                }
                else {
                    homeAddress.setError("");
                    patientAddressError.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        homeCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(!TextUtils.isEmpty(s)){
                    homeCity.setError(null);
                    patientCityError.setVisibility(View.GONE);
                }
                else {
                    homeCity.setError("");
                    patientCityError.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Request codes 13 (callNumber) and 14 (secondaryPhone) must match the codes passed to
     * PermissionHelper.requestPermission in the call spans. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both phone links share this handling, and the request code decides which number is
        // dialed.
        switch (requestCode) {
            case 13:
            case 14:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults.length > 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Anything but exactly one granted entry shows the denied toast and dials
                    // nothing.
                    Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show();
                    // Code 14 comes from the link in notPatientText and code 13 from the one in
                    // the subtext. ACTION_DIAL opens the dialer with the number filled in instead
                    // of placing the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (requestCode == 14 ? secondaryPhone : callNumber)));
                    startActivity(intent);
                }
                break;
            default:
                // Other request codes belong to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Handles a typed demographics response. It ends the request's trace with a success code and
     * opens the identity confirmation screen with the quiz, ids, email and token taken from the
     * response.
     */
    public Response.Listener<DemographicResponseModel> demographicListener = new Response.Listener<DemographicResponseModel>() {
        @Override
        public void onResponse(DemographicResponseModel response) {
            showProgress(false);
            System.out.println(response);
            // The trace was started under requestUrl in submitDemographics. The lookup can return
            // null, so the attribute is set only when a trace is found.
            Trace perfTrace = PerformanceTracer.getInstance().getTrace(requestUrl);
            if (perfTrace != null) {
                perfTrace.putAttribute("ResponseCode", "0000");
                PerformanceTracer.getInstance().stopTrace(requestUrl);
            }
            Intent confirmIdentityIntent = new Intent(NewRegistrationActivity.this, NewConfirmIdentityActivity.class);
            // The quiz list goes into the Intent as a Serializable extra, so its runtime type must
            // be serializable.
            confirmIdentityIntent.putExtra("quizQuestion", (Serializable) response.getQuizQuestions());
            confirmIdentityIntent.putExtra("transactionId", response.getTransactionID());
            confirmIdentityIntent.putExtra("LNTransactionId", response.getLNTransactionID());
            // The quiz id travels as text, so the long is converted with Long.toString.
            confirmIdentityIntent.putExtra("QuizId", Long.toString(response.getQuizId()));
            confirmIdentityIntent.putExtra("patientEmailId", emailAddress.getText().toString());
            confirmIdentityIntent.putExtra("tokenId", response.getHeader().getTokenId());
            HashMap<String, String> variableInfo = new HashMap<>();
            variableInfo.put("result", "Success");
            variableInfo.put("error", "Success");
            CVSAnalytics.getInstance(getApplicationContext()).
                    trackEvent("Button Click: Registration|Step 1|Continue", variableInfo);
            // A page-load trace for the next screen starts just before startActivity, so the
            // measured time covers that screen opening.
            PerformanceTracer.getInstance().startTrace("android_spec_registration_pageload_confirmidentity");
            startActivity(confirmIdentityIntent);

        }
    };

    /**
     * Handles the raw JSON response that submitDemographics requests. Three status codes count as
     * success and lead to the identity confirmation screen; any other code, or any exception while
     * reading the body, shows the generic error panel.
     */
    public Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Progress is hidden first, so it goes away even when parsing fails below.
            showProgress(false);
            Trace perfTrace = PerformanceTracer.getInstance().getTrace(requestUrl);
            if (perfTrace != null) {
                perfTrace.putAttribute("ResponseCode", "0000");
                PerformanceTracer.getInstance().stopTrace(requestUrl);
            }
            try {
                // getString throws JSONException when statusCode is absent, and the catch below
                // turns that into the generic error.
                if (response.getString("statusCode").equals("0000") || response.getString("statusCode").equals("0023") || response.getString("statusCode").equals("0025")) {
                    Gson gson = new Gson();
                    // Gson maps the whole body onto the response model, and fields absent from the
                    // JSON stay null, hence the checks below.
                    DemographicJSONResponseModel demographicResponse = gson.fromJson(response.toString(), DemographicJSONResponseModel.class);

                    if (demographicResponse != null) {
                        String tokenID = "";
                        String transactionID = "";
                        String LNTransactionID = "";
                        String QuizId = "";

                        // Each id starts as an empty string, so missing details, quiz or question
                        // set send empty extras instead of nulls.
                        if(demographicResponse.getRegistrationDetailsInfo() != null) {
                            transactionID = demographicResponse.getRegistrationDetailsInfo().getAppRefNumber();
                            if (demographicResponse.getRegistrationDetailsInfo().getQuiz() != null) {
                                tokenID = demographicResponse.getRegistrationDetailsInfo().getQuiz().getReferenceId();
                                // A quiz can come without a question set, in which case QuizId
                                // stays empty.
                                QuizId = demographicResponse.getRegistrationDetailsInfo().getQuiz().getQuestionSet() != null ?
                                        demographicResponse.getRegistrationDetailsInfo().getQuiz().getQuestionSet().getQuestionSetId() : "";

                            }
                        }
                        Intent confirmIntent = new Intent(NewRegistrationActivity.this, NewConfirmIdentityActivity.class);
                        // status codes 0023 and 0025 come without quiz questions
                        if (response.getString("statusCode").equals("0023") || response.getString("statusCode").equals("0025")) {
                            // Here the quiz extra is an empty String; in the other branch it holds
                            // what ErrorCodeParser.toQuizQuestions returns.
                            confirmIntent.putExtra("quizQuestion","");

                        }
                        else {
                            confirmIntent.putExtra("quizQuestion",ErrorCodeParser.toQuizQuestions(demographicResponse));
                        }
                        // Forwards the exact body that was sent. submitDemographics sets it before
                        // the request is queued.
                        confirmIntent.putExtra("demographicInfoJSONObj",demographicJson.toString());
                        confirmIntent.putExtra("transactionId", transactionID);
                        confirmIntent.putExtra("LNTransactionId", LNTransactionID);
                        confirmIntent.putExtra("QuizId", QuizId);
                        confirmIntent.putExtra("patientEmailId", emailAddress.getText().toString());
                        confirmIntent.putExtra("tokenId", tokenID);
                        HashMap<String, String> variableInfo = new HashMap<>();
                        variableInfo.put("result", "Success");
                        variableInfo.put("error", "Success");
                        CVSAnalytics.getInstance(getApplicationContext()).
                                trackEvent("Button Click: Registration|Step 1|Continue", variableInfo);
                        PerformanceTracer.getInstance().startTrace("android_spec_registration_pageload_confirmidentity");
                        startActivity(confirmIntent);
                        Log.d(TAG, demographicResponse.toString());
                    }
                } else {
                    // Any status code outside the accepted three shows the generic message; no
                    // analytics event is sent in this case.
                    showErrorView(ErrorMessages.getGenericError(NewRegistrationActivity.this));
                    Log.d(TAG, response.toString());

                }
            } catch (Exception e) {
                // Covers a missing statusCode, Gson failures and any other exception while
                // building the Intent.
                showErrorView(ErrorMessages.getGenericError(NewRegistrationActivity.this));
                Log.e(TAG, "Exception in parsing demographic response data " + e.getMessage());
            }


        }
    };


    /**
     * Error listener given to the demographics request. It reads the error body as JSON, lets
     * ErrorCodeParser pick out a status code, records that code for analytics and the trace, and
     * shows a message chosen by code.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            showProgress(false);
            try {
                JSONObject errorJSON = null;
                SpannableString spannableString = null;
                if (error != null) {
                    if (error.networkResponse != null) {
                        // The body bytes are decoded as UTF-8 before parsing. A body that is not
                        // JSON leaves errorJSON null, which leads to the generic message below.
                        String jsonError = new String(error.networkResponse.data, StandardCharsets.UTF_8).toString();

                        try {
                            errorJSON = new JSONObject(jsonError);
                        } catch (JSONException e) {
                            Log.e(TAG, "Error converting error response to JSON " + e.getMessage());
                        }

                    } else {
                        // No network response, for example when no connection was made, gives the
                        // generic message.
                        spannableString = ErrorMessages.getGenericError(NewRegistrationActivity.this);
                    }
                    // The panel is shown right away. When a body was read the text is still null
                    // at this point and is replaced by the message chosen below.
                    showErrorView(spannableString);

                    ErrorCodeParser.ParsedError result = null;
                    // parseErrorResponse runs only on a body that parsed as JSON; otherwise result
                    // stays null and the generic branch applies.
                    if (errorJSON != null)
                        result = ErrorCodeParser.parseErrorResponse(errorJSON);


                    // The attribute and the stop use requestUrl, the key the trace was started
                    // with; the trace is stopped even when no code was parsed.
                    Trace perfTrace = PerformanceTracer.getInstance().getTrace(requestUrl);
                    if (result != null && perfTrace != null) {
                        perfTrace.putAttribute("ResponseCode", Integer.toString(result.getStatusCode()));
                    }

                    PerformanceTracer.getInstance().stopTrace(requestUrl);

                    if (result != null) {
                        // The analytics error string joins code and description with a pipe, for
                        // example 7709|description.
                        String errorCodeString = result.getStatusCode() + "|" + result.getStatusDesc();
                        trackRegistrationStart(errorCodeString);
                        HashMap<String, String> variableInfo = new HashMap<>();
                        variableInfo.put("result", "Failure");
                        variableInfo.put("error", errorCodeString);
                        CVSAnalytics.getInstance(getApplicationContext()).
                                trackEvent("Button Click: Registration|Step 1|Continue", variableInfo);

                        // Codes 7700 and 7721 show the verification message, 7709 the user_exists
                        // text and 7707 the existing-user message; any other code shows the
                        // generic one.
                        switch (result.getStatusCode()) {
                            case 7700:
                            case 7721:
                                spannableString = ErrorMessages.getVerificationError(NewRegistrationActivity.this);
                                break;
                            case 7709:
                                spannableString = new SpannableString(getResources().getString(R.string.user_exists));
                                break;

                            case 7707:
                                spannableString = ErrorMessages.getExistingUserError(NewRegistrationActivity.this);
                                break;
                            default:
                                spannableString = ErrorMessages.getGenericError(NewRegistrationActivity.this);
                                break;
                        }
                        Log.d(TAG, "spannableString :: " + spannableString);
                        showErrorView(spannableString);

                    } else {
                        // A body that is missing, not JSON or without a recognized code gives the
                        // generic message.
                        spannableString = ErrorMessages.getGenericError(NewRegistrationActivity.this);
                        showErrorView(spannableString);


                    }
                } else {
                    // A null error still ends the trace.
                    PerformanceTracer.getInstance().stopTrace(requestUrl);
                    spannableString = ErrorMessages.getGenericError(NewRegistrationActivity.this);
                    showErrorView(spannableString);
                }
            } catch (Exception e) {
                // Any exception while handling the error falls back to the generic message.
                SpannableString spannableString = ErrorMessages.getGenericError(NewRegistrationActivity.this);

                showErrorView(spannableString);
            }
        }
    };

    /**
     * Error handler that works from the error's message text rather than its body. ErrorCodeParser
     * reads a code from that text for analytics and the trace, and a message of four :::-separated
     * parts supplies the code that picks the text shown.
     */
    public Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            showProgress(false);
            SpannableString spannableString;
            // Add the response code to the Firebase performance trace
            Trace perfTrace = PerformanceTracer.getInstance().getTrace(requestUrl);
            if (error != null) {
                // The code is put on the trace, and the trace stopped, only when a code was parsed
                // from the message.
                ErrorCodeParser.ParsedError result = ErrorCodeParser.parse(error.getMessage());
                if (result != null) {
                    if (perfTrace != null) {
                        perfTrace.putAttribute("ResponseCode", Integer.toString(result.getStatusCode()));
                    }
                    PerformanceTracer.getInstance().stopTrace(requestUrl);

                }
            }
            // These defaults only fill the debug log below when the error has no message or
            // response.
            String message = "no message";
            String networkMessage = "no network message";
            int networkCode = -1;
            if (error != null) {
                if (error.getMessage() != null) {
                    message = error.getMessage();
                }
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        networkMessage = new String(error.networkResponse.data);
                    }
                    networkCode = error.networkResponse.statusCode;
                }
            }
            Log.d(TAG, "Received error:\n\n\tmessage:\t" + message
                    + "\n\tnetworkMessage\t" + networkMessage + "\n\tnetworkCode\t" + networkCode);

            // Stays Network error unless the message has four parts; that value leads to the
            // generic text.
            String errorCode = "Network error";
            if(!TextUtils.isEmpty(message)) {
                // The second of four parts is taken as the code: a message a:::7709:::b:::c yields
                // 7709.
                String[] splitMsg = message.split(":::");

                 ErrorCodeParser.ParsedError result = ErrorCodeParser.parse(message);

                if (result != null) {
                    String errorCodeString = result.getStatusCode() + "|" + result.getStatusDesc();
                    trackRegistrationStart(errorCodeString);
                    HashMap<String, String> variableInfo = new HashMap<>();
                    variableInfo.put("result", "Failure");
                    variableInfo.put("error", errorCodeString);
                    CVSAnalytics.getInstance(getApplicationContext()).
                            trackEvent("Button Click: Registration|Step 1|Continue", variableInfo);
                }
                if (splitMsg.length == 4) {
                    errorCode = splitMsg[1];
                }



            }
            else if (!TextUtils.isEmpty(networkMessage)) {
                ErrorCodeParser.ParsedError networkResult = ErrorCodeParser.parseResponseBody(networkMessage);
                if (networkResult != null) {
                    String errorCodeString = networkResult.getStatusCode() + "|" + networkResult.getStatusDesc();
                    trackRegistrationStart(errorCodeString);
                    HashMap<String, String> variableInfo = new HashMap<>();
                    variableInfo.put("result", "Failure");
                    variableInfo.put("error", errorCodeString);
                    CVSAnalytics.getInstance(getApplicationContext()).
                            trackEvent("Button Click: Registration|Step 1|Continue", variableInfo);
                }
            }

            // 7700 and 7721 lead to the verification message, and 7707 and 7709 both lead to the
            // existing-user message.
            if (errorCode.equals("7700") || errorCode.equals("7721"))  {
                spannableString = ErrorMessages.getVerificationError(NewRegistrationActivity.this);

            }
            else if (errorCode.equals("7709") || errorCode.equals("7707")) {
                spannableString = ErrorMessages.getExistingUserError(NewRegistrationActivity.this);

            } else {
                spannableString = ErrorMessages.getGenericError(NewRegistrationActivity.this);

            }
            Log.d(TAG, "spannableString :: " + spannableString);
            showErrorView(spannableString);

        }
    };

    /**
     * Shows the error panel at the top of the form. It makes the panel visible, scrolls the scroll
     * view to the top and sets the message with LinkMovementMethod so that clickable spans in the
     * message respond to taps.
     */
    private void showErrorView(SpannableString errorMessageValue) {

        Log.d(TAG, "showError() -- spannableString :: " + errorMessageValue);
        findViewById(R.id.error_view).setVisibility(View.VISIBLE);
        TextView errorText = findViewById(R.id.error_desc_text);
        // Looked up again on each call and stored in the field.
        scrollView = findViewById(R.id.scrollView);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        errorText.setMovementMethod(LinkMovementMethod.getInstance());
        errorText.setText(errorMessageValue);
    }

    /**
     * The layout is set through the base class before bindViews, since bindViews finds its views
     * in that layout; the request manager and demographicJson are then prepared for this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainContainerRootContent(R.layout.new_registration);
        setUpEnabled(true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.registration_title));
        CVSAnalytics.getInstance(getApplicationContext()).
                trackScreen("Screen: Registration Start");

        bindViews();

        float density = getResources().getDisplayMetrics().density;
        System.out.println("Density "+density);
        // The request manager is obtained per activity, while the demographics request itself is
        // queued through the application object in submitDemographics.
        apiClient = VolleyRequestManager.getInstance(this);
        demographicJson = null;


    }

    @Override
    public void onStart() {
        super.onStart();



    }

    // Largest day number allowed for the given month
    private int getDaysInMonth(String month) {
        // 31 is used for every month other than 2, 4, 6, 9 and 11, including values that fail to
        // parse.
        int month_date = 31;
        try {

            // Integer.parseInt throws NumberFormatException for null, empty or non-digit text, so
            // such input returns 31.
            int mon = Integer.parseInt(month);
            if(mon == 4 || mon == 6 || mon == 9 || mon==11){
                month_date = 30;
            }
            else if(mon==2){
                // February allows 29 because the year may not be typed yet; isDateValid later
                // rejects day 29 in a non-leap year.
                month_date = 29;
            }


        }catch (NumberFormatException exp){
            Log.e(TAG,"Exception in parsing month " + exp.getMessage());
        }
        return month_date;
    }

    /**
     * Makes the secondary number inside notPatientText tappable. With CALL_PHONE already granted
     * it opens the dialer; otherwise it requests the permission with code 14, and
     * onRequestPermissionsResult dials once it is granted.
     */
    public final void setupNotPatientLink() {
        SpannableString phoneText = new SpannableString(notPatientText.getText().toString());
        ClickableSpan phoneCall = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (!PermissionHelper.hasPermission(NewRegistrationActivity.this, Manifest.permission.CALL_PHONE)) {
                    PermissionHelper.requestPermission(NewRegistrationActivity.this, Manifest.permission.CALL_PHONE, 14);
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + secondaryPhone));
                    startActivity(intent);
                }
            }

            // Overriding updateDrawState without calling super sets only the color, so the link is
            // drawn without the default underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.deals_and_rewards_red));
            }
        };

        // The span covers the number's place in the view's current text. If that text does not
        // contain secondaryPhone, indexOf gives -1 and setSpan throws.
        phoneText.setSpan(phoneCall, notPatientText.getText().toString().indexOf(secondaryPhone), notPatientText.getText().toString().indexOf(secondaryPhone) + secondaryPhone.length(), 0);
        notPatientText.setMovementMethod(LinkMovementMethod.getInstance()); // without LinkMovementMethod, link can not click
        notPatientText.setText(phoneText);
    }

    /**
     * Bolds currentPatientsText inside registration_subtext1 and shows the result in subtextView.
     */
    public final void setupSubtext1() {
        String subtext = getResources().getString(R.string.registration_subtext1);
        SpannableString string = new SpannableString(subtext);
        string.setSpan(new StyleSpan(Typeface.BOLD), subtext.indexOf(currentPatientsText), subtext.indexOf(currentPatientsText) + currentPatientsText.length(), 0);
        subtextView.setMovementMethod(LinkMovementMethod.getInstance()); // without LinkMovementMethod, link can not click
        subtextView.setText(string);

    }

    /**
     * Builds the registration_subtext2 text with a bold prompt, a phone link using request code 13
     * and a link to the about page, then shows it in callText rather than subtextView.
     */
    public final void setupSubtext2() {
        String subtext = getResources().getString(R.string.registration_subtext2);
        SpannableString string = new SpannableString(subtext);
        string.setSpan(new StyleSpan(Typeface.BOLD), subtext.indexOf(notPatientPrompt), subtext.indexOf(notPatientPrompt) + notPatientPrompt.length(), 0);
        // Same permission-then-dial flow as setupNotPatientLink, but with callNumber and request
        // code 13.
        ClickableSpan phoneCall = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (!PermissionHelper.hasPermission(NewRegistrationActivity.this, Manifest.permission.CALL_PHONE)) {
                    PermissionHelper.requestPermission(NewRegistrationActivity.this, Manifest.permission.CALL_PHONE, 13);
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.deals_and_rewards_red));
            }
        };
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent aboutActivity = new Intent();
                aboutActivity.setClass(NewRegistrationActivity.this, StaticContentViewActivity.class);
                // The about screen is a general static-content activity; the extras tell it which
                // layout and title resources to show.
                int content = R.layout.activity_about;

                int title = R.string.about;
                aboutActivity.putExtra("static_content_layout_id", content);
                aboutActivity.putExtra("static_content_title_id", title);
                startActivity(aboutActivity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.deals_and_rewards_red));
            }
        };
        // Each span is placed with indexOf in the resource text, so callNumber and learnMoreText
        // must both appear in registration_subtext2.
        string.setSpan(phoneCall, subtext.indexOf(callNumber), subtext.indexOf(callNumber) + callNumber.length(), 0);
        string.setSpan(clickSpan, subtext.indexOf(learnMoreText), subtext.indexOf(learnMoreText) + learnMoreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        callText.setMovementMethod(LinkMovementMethod.getInstance()); // without LinkMovementMethod, link can not click
        callText.setText(string);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Ends the demographics page-load trace once the screen is in front, then records the page
        // view. Both run on every resume, including a return from the next screen.
        PerformanceTracer.getInstance().stopTrace("android_spec_registration_pageload_demographics");
        trackPageLoad();

    }

    /**
     * Runs the checks for the chosen option and returns true only if all of them pass. With no
     * option chosen it shows the option and gender errors, runs validateFields to mark the fields,
     * and returns false.
     */
    public final boolean isFormValid() {
        boolean result = false;

        if (parentRadio.isChecked()) {
             // The single & operators do not short-circuit, so validatePhone and validateState
             // still run and show their errors after validateFields fails.
             result = this.validateFields(editableFields) && this.validateFields(allEditableFields)
                       & validatePhone() & validateState();
        }
        else if (patientRadio.isChecked()) {
            result = this.validateFields(allEditableFields) & validatePhone() & validateState();
        }
        else {
            // No option chosen, so the result stays false whatever the fields hold.
            radioOptionError.setVisibility(View.VISIBLE);
            if(!femaleRadio.isChecked() && !maleRadio.isChecked()){
                genderError.setVisibility(View.VISIBLE);
                femaleRadio.setButtonDrawable(R.drawable.red_outline);
                maleRadio.setButtonDrawable(R.drawable.red_outline);

            }

            // Called only for the error marks it sets; its return value is ignored because the
            // result is already false.
            this.validateFields(allEditableFields);
        }
        return result;
    }

    /**
     * Checks each field in the given order by view id, shows or clears its error and returns false
     * if any fails. It also records the first failure in firstErrorField and, on every call,
     * checks that a gender is chosen.
     */
    public final boolean validateFields(List<CVSHelveticaEditText> fieldsToBeValidated) {
        boolean result = true;

        for (CVSHelveticaEditText field : fieldsToBeValidated) {

            // Fields are matched by view id, so a field whose id has no case here passes without a
            // check.
            switch (field.getId()) {

                case R.id.editPatientFirstName:
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.empty_first_name));
                        patientFirstNameError.setVisibility(View.VISIBLE);
                        result = false;

                        // Stored only while no earlier field has failed, so scrollToFirstError
                        // goes to the first failing field in list order.
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editPatientFirstName);
                        }
                    } else {
                        field.setError(null);
                        patientFirstNameError.setVisibility(View.GONE);
                    }
                    break;

                case R.id.editPatientLastName:
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.empty_last_name));
                        patientLastNameError.setVisibility(View.VISIBLE);
                        result = false;
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editPatientLastName);
                        }
                    } else {
                        field.setError(null);
                        patientLastNameError.setVisibility(View.GONE);
                    }
                    break;

                case R.id.editEmailAddress:
                    // An empty email puts the invalid-address text on the field; a non-empty one
                    // must pass the strict email check.
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.invalid_email_address));
                        patientEmailError.setVisibility(View.VISIBLE);
                        result = false;
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editEmailAddress);
                        }
                    } else {

                        if (ValidationUtils.isValidEmailStrict(field.getText().toString())) {
                            field.setError(null);
                            patientEmailError.setVisibility(View.GONE);
                        }
                        else{
                            field.setError("");
                            patientEmailError.setVisibility(View.VISIBLE);
                            patientEmailError.setText(getResources().getString(R.string.invalid_email_address));
                            result = false;
                            if (firstErrorField == null) {
                                firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editEmailAddress);
                            }
                        }
                    }
                    break;

                // Date checks run in order: empty, then shape through isDateValid, then future
                // date, then the minor rule for the patient option.
                case R.id.editDateOfBirth:
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.select_dob));
                        patientDobError.setVisibility(View.VISIBLE);
                        result = false;
                        dobLayout.setBackground(getResources().getDrawable(R.drawable.new_registration_edittect_error, null));
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editDateOfBirth);
                        }
                    } else if((ValidationUtils.isNonEmpty(field.getText().toString())) && isDateValid()){

                        if(isFutureDate()){
                            dateOfBirth.setError(getString(R.string.reg_dob_future));
                            patientDobError.setText(getResources().getString(R.string.reg_dob_future));
                            patientDobError.setVisibility(View.VISIBLE);
                            dobLayout.setBackground(getResources().getDrawable(R.drawable.new_registration_edittect_error, null));
                            result = false;
                            if (firstErrorField == null) {
                                firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editDateOfBirth);
                            }
                        }

                        else if(isMinor() && patientRadio.isChecked()){
                            // Patient option with a birth date less than 13 years back: the
                            // patient button turns red, the minor message goes to the error panel
                            // and analytics records the case. Choosing the parent option later
                            // resets the button's drawable.
                            patientRadio.setButtonDrawable(R.drawable.red_radio);
                            showErrorView(ErrorMessages.getMinorError(this));
                            trackRegistrationStart("6|If you are filling out this form on behalf of a minor,choose the parent of minor option");
                            result = false;
                            // break leaves the switch and skips the rest of the date case; the
                            // loop goes on with the next field.
                            break;

                        }
                        else{
                            field.setError(null);
                            patientDobError.setVisibility(View.GONE);
                        }
                    }

                    else {
                        // Text is present but rejected by isDateValid; submitDemographics also
                        // requires isDateValid before sending.
                        dateOfBirth.setError(getString(R.string.reg_error_txt));
                        patientDobError.setText(getString(R.string.reg_error_txt));
                        patientDobError.setVisibility(View.VISIBLE);
                        dobLayout.setBackground(getResources().getDrawable(R.drawable.new_registration_edittect_error, null));
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editDateOfBirth);
                        }
                    }
                    break;


                case R.id.editHomeAddress:
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.street_number_name));
                        patientAddressError.setVisibility(View.VISIBLE);
                        result = false;
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editHomeAddress);
                        }
                    } else {
                        field.setError(null);
                        patientAddressError.setVisibility(View.GONE);
                    }
                    break;

                case R.id.editHomeCity:
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.valid_zip));
                        patientCityError.setVisibility(View.VISIBLE);
                        result = false;
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editHomeCity);
                        }
                    } else {
                        field.setError(null);
                        patientCityError.setVisibility(View.GONE);
                    }
                    break;

                case R.id.editZipAddress:
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.valid_zip));
                        patientZipError.setVisibility(View.VISIBLE);
                        result = false;
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editZipAddress);
                        }
                    } else {

                        // A ZIP passes with at least five characters, as tested by
                        // ValidationUtils.isAtLeastFiveChars; the error view is made INVISIBLE and
                        // keeps its space.
                        if (ValidationUtils.isAtLeastFiveChars(field.getText().toString())) {
                            field.setError(null);
                            patientZipError.setVisibility(View.INVISIBLE);
                        }
                        else{

                            field.setError(getString(R.string.valid_zip));
                            patientZipError.setVisibility(View.VISIBLE);
                            patientZipError.setText(getResources().getString(R.string.zip_code_invalid));
                            result = false;
                            if (firstErrorField == null) {
                                firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editZipAddress);
                            }
                        }
                    }
                    break;

                case R.id.editParentFirstName:
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.empty_first_name));
                        parentFirstNameError.setVisibility(View.VISIBLE);
                        result = false;
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editParentFirstName);
                        }
                    } else {
                        field.setError(null);
                        parentFirstNameError.setVisibility(View.GONE);
                    }
                    break;

                case R.id.editParentLastName:
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.empty_last_name));
                        parentLastNameError.setVisibility(View.VISIBLE);
                        result = false;
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.editParentLastName);
                        }
                    } else {
                        field.setError(null);
                        parentLastNameError.setVisibility(View.GONE);
                    }
                    break;

                case R.id.patient_phone:
                    // Only emptiness is checked here; the format check is in validatePhone, which
                    // isFormValid runs alongside this method.
                    if (TextUtils.isEmpty(field.getText())) {
                        field.setError(getString(R.string.valid_zip));
                        patientPhoneError.setVisibility(View.VISIBLE);
                        result = false;
                        if (firstErrorField == null) {
                            firstErrorField = (CVSHelveticaEditText) findViewById(R.id.patient_phone);
                        }
                    } else {
                        field.setError(null);
                        patientPhoneError.setVisibility(View.GONE);
                    }
                    break;

            }
        }

        // Gender is checked on every call, after the fields. When neither is chosen both buttons
        // get a red outline, which stays until a gender is picked.
        if(!femaleRadio.isChecked() && !maleRadio.isChecked()){
            genderError.setVisibility(View.VISIBLE);
            femaleRadio.setButtonDrawable(R.drawable.red_outline);
            maleRadio.setButtonDrawable(R.drawable.red_outline);
            result = false;

        }

        return result;
    }

    /**
     * Leap years are those divisible by 4, except centuries, which must also be divisible by 400.
     * So 1996 and 2000 are leap years and 1900 is not.
     */
    public static boolean isLeapYear(int year){
        if (year % 4 != 0) return false;
        else if (year % 400 == 0) return true;
        else if (year % 100 == 0) return false;
        else return true;
    }

    /**
     * Brings the first failing field into view and focuses its parent. firstErrorField must be
     * non-null when this is called, which both callers check first.
     */
    public final void scrollToFirstError() {
        // post defers the work to the view's message queue, so it runs after the current
        // validation pass has finished.
        firstErrorField.post(new Runnable() {
            @Override
            public void run() {
                // requestChildFocus on the grandparent asks it to bring the field's parent into
                // view. The casts rely on the field sitting inside a View whose own parent is a
                // ViewParent.
                firstErrorField.getParent()
                        .getParent()
                        .requestChildFocus((View) firstErrorField.getParent(),
                                (View) firstErrorField.getParent());
                ((View) firstErrorField.getParent()).requestFocus();
                // Cleared after the scroll so that the next validation pass records its own first
                // failure.
                firstErrorField = null;
            }
        });
    }


    /**
     * Returns the field text, or an empty string when the text is null or empty, so the request
     * body gets no null from a field.
     */
    public final String getTextValue(AppCompatEditText field) {
        if (field.getText() != null && !TextUtils.isEmpty(field.getText().toString())) {
            return field.getText().toString();
        } else {
            return "";
        }
    }
    /**
     * Handler for the continue button: validates, then builds and queues the demographics request.
     * On failure it scrolls to the first field error and, for a bad date, shows the date error
     * again.
     */
    public final void submitDemographics() {

        // isDateValid is required in addition to isFormValid, so a malformed date always blocks
        // sending.
        if (isFormValid() && isDateValid()) {
            // Progress is shown and any earlier error panel is hidden before the request; the
            // listeners hide progress again.
            showProgress(true);
            findViewById(R.id.error_view).setVisibility(View.GONE);
            String dobStr = "";
            try {
                // Date(String) reads the MM/dd/yyyy text, and SimpleDateFormat writes it as
                // yyyy-MM-dd for the request body.
                dobStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(getTextValue(dateOfBirth)));
            } catch (Exception ex) {
                // the date of birth is sent empty when it cannot be parsed
            }

            // validateState passed, so the index is above 0 and points at a real code.
            String patientState = stateCodes[selectedStateIndex];

            // Gender is Male when the male button is checked and Female otherwise; validateFields
            // has already failed the form when neither is checked.
            DemographicRequestBody body = new DemographicRequestBody(getTextValue(patientFirstName), getTextValue(patientLastName), maleRadio.isChecked() ? "Male": "Female", dobStr, getTextValue(emailAddress), getTextValue(homeAddress),  "", getTextValue(zipAddress),getTextValue(patientPhone),patientState,getTextValue(homeCity));
            // Kept in demographicJson so that jsonListener can forward the same body to the next
            // screen.
            demographicJson = body.toJson();
            // POST to the service URL built from two string resources, with jsonListener for
            // responses and errorListener for failures.
            Request<JSONObject> request = new TimedJsonRequest(
                    Request.Method.POST,
                    SpecialtyRxApp.getInstance().getString(R.string.apigee_services_url) + SpecialtyRxApp.getInstance().getString(R.string.apigee_demographic_uri),
                    demographicJson
                    , jsonListener, errorListener) {
                @Override
                public Map getHeaders() {
                    // Headers are built anew on each call: an API key header, a header whose value
                    // comes from CYFMonitor.b(), and the app's user agent.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(SpecialtyRxApp.getInstance().getString(R.string.apigee_header_name), SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key));
                    headers.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), CYFMonitor.b());
                    headers.put("User-Agent", UserAgent.getUserAgent());
                    return headers;
                }
            };
            // The request's URL names the performance trace, and the listeners look up the same
            // trace through requestUrl.
            requestUrl = request.getUrl();
            PerformanceTracer.getInstance().startTrace(requestUrl);
            // Queued with a tag through the application object rather than through apiClient.
            SpecialtyRxApp.getInstance().addTaggedRequest(request,"DEMOGRAPHICSCALL");

        } else {
            // For a bad date, it first scrolls to the first failing field if one was recorded,
            // then puts the select-date text back on the date field.
            if(!isDateValid()){
                if (firstErrorField != null) {
                    scrollToFirstError();
                }
                dateOfBirth.setError(getString(R.string.select_dob));
                patientDobError.setVisibility(View.VISIBLE);

            }
            else {
                if (firstErrorField != null) {
                    scrollToFirstError();
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.continueRegistration: submitDemographics();
                break;
            case R.id.checkBox_patientarrow:
            // The arrow and the text both toggle notPatientText. Hiding it shows the right arrow
            // with a 7 pixel top margin, showing it shows the down arrow with 20; LayoutParams
            // margins are raw pixels, not dp.
            case R.id.non_patient_parent_txt: if(notPatientText.getVisibility() == View.VISIBLE){
                patientArrow.setBackground(getResources().getDrawable(R.drawable.arrow));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) patientArrow.getLayoutParams();
                params.topMargin = 7;
                notPatientText.setVisibility(View.GONE);
            }else {
                patientArrow.setBackground(getResources().getDrawable(R.drawable.arrow_down_black));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) patientArrow.getLayoutParams();
                params.topMargin = 20;
                notPatientText.setVisibility(View.VISIBLE);
            }
                break;
            // Cancel closes the screen directly, without the back-press confirmation.
            case R.id.textCancelRegistration: finish();
                break;
            // The privacy link opens the static-content activity with the privacy layout and
            // title.
            case R.id.email_privacy_policy: Intent privacyActivity=new Intent(view.getContext(),StaticContentViewActivity.class);
                privacyActivity.putExtra("static_content_layout_id", R.layout.activity_privacy);
                privacyActivity.putExtra("static_content_title_id",R.string.privacy);
                startActivity(privacyActivity);
                break;
            case R.id.eye_button:
                if (dateOfBirth != null) {
                    passwordVisible = !passwordVisible;
                    // The eye button masks or reveals the date of birth by switching between the
                    // password and visible-password variations of a text input.
                    dateOfBirth.setInputType(passwordVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if(passwordVisible){
                        eyeButton.setImageResource(R.drawable.eye_show);
                        eyeButton.setContentDescription(getApplicationContext().getString(R.string.registration_eye_shown_message));
                        // A new accessibility delegate on each toggle labels the click action with
                        // what the next tap will do, matching the updated content description.
                        ViewCompat.setAccessibilityDelegate(eyeButton, new AccessibilityDelegateCompat() {

                            @Override
                            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                                super.onInitializeAccessibilityNodeInfo(v, info);
                                AccessibilityNodeInfoCompat.AccessibilityActionCompat touchAction = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, getApplicationContext().getString(R.string.registration_show_message));
                                info.addAction(touchAction);
                            }
                        });
                    }else {
                        eyeButton.setImageResource(R.drawable.eye_hide);
                        eyeButton.setContentDescription(getApplicationContext().getString(R.string.registration_eye_hidden_message));
                        ViewCompat.setAccessibilityDelegate(eyeButton, new AccessibilityDelegateCompat() {

                            @Override
                            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                                super.onInitializeAccessibilityNodeInfo(v, info);
                                AccessibilityNodeInfoCompat.AccessibilityActionCompat touchAction = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, getApplicationContext().getString(R.string.registration_hide_message));
                                info.addAction(touchAction);
                            }
                        });

                    }
                }
                break;
            case R.id.editDateOfBirth:
                showDatePicker();
                break;
            default:break;
        }

    }

    /**
     * True only when the date field has three slash-separated parts and the parsed date lies after
     * the current moment. Any parse error returns false.
     */
    public final boolean isFutureDate(){
        try{
            String dobStr = dateOfBirth.getText().toString();

            if (!TextUtils.isEmpty(dobStr) && dobStr.contains("/")) {
                String[] dobStrAry = dobStr.split("/");
                if (dobStrAry.length > 2) {
                    try{
                        Calendar currentDate = Calendar.getInstance();
                        Calendar dob = Calendar.getInstance();
                        // Date(String) reads MM/dd/yyyy as local midnight, so a birth date of
                        // today is not in the future.
                        Date dobDate = new Date(dobStr);
                        dob.setTime(dobDate);
                        int compare = currentDate.compareTo(dob);
                        // Calendar.compareTo returns -1 here when now is before the birth date.
                        if(compare==-1){
                            return true;
                        }
                    }
                    catch (Exception exp){
                        return false;
                    }
                }
            }
        }
        catch (Exception ex){
            return false;
        }
        return false;
    }

    /**
     * Checks the shape only: three parts, month and day of at least two characters, and a year of
     * at least four characters that is not 0000. It also rejects a February day above 28 in a
     * non-leap year; anything else, or a parse error, gives false.
     */
    public final boolean isDateValid(){
        String dobStr = dateOfBirth.getText().toString();
        try {
            if (!TextUtils.isEmpty(dobStr) && dobStr.contains("/")) {
                String[] dobStrAry = dobStr.split("/");
                if (dobStrAry.length > 2 && dobStrAry[0].length() > 1 && dobStrAry[1].length() > 1 && dobStrAry[2].length() > 3 && !dobStrAry[2].equals("0000")) {
                    // days after February 28 need a leap year
                    if (!isLeapYear(Integer.parseInt(dobStrAry[2])) && Integer.parseInt(dobStrAry[0]) == 2 && Integer.parseInt(dobStrAry[1]) > 28) {
                        // For example, day 29 of month 02 fails in a year such as 1900 and passes
                        // in 2000.
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred in verifyDate method " + e.getMessage());
        }
        return false;
    }

    /**
     * Called by the date picker dialog. It writes the chosen date in the same MM/dd/yyyy shape the
     * typing formatter produces and clears the date error.
     */
    @Override
    public void dateSelected(int year, int monthOfYear, int dayOfMonth) {
        selectedYear = year;
        selectedMonth = monthOfYear;
        selectedDay = dayOfMonth;
        // Locale.US fixes the digits and the pattern whatever the device locale.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        // Calendar.set takes the zero-based month that the picker reports, so no adjustment is
        // needed.
        cal.set(year,monthOfYear,dayOfMonth);
        // setText runs the date watcher, which writes a complete MM/dd/yyyy value back unchanged.
        dateOfBirth.setText(f.format(cal.getTime()).trim());
        dateOfBirth.setError(null);
        patientDobError.setVisibility(View.GONE);

    }

    // True when the patient option is chosen and the date of birth is less than 13 years back
    public final boolean isMinor() {
        // Starts as false, so the parent option, an incomplete date or a parse error all count as
        // not a minor.
        boolean status = false;

        if (patientRadio.isChecked()) {

            try {
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                String dobStr = dateOfBirth.getText().toString();

                if (dobStr.contains("/")) {
                    String[] dobStrAry = dobStr.split("/");
                    if (dobStrAry.length > 2) {
                        try {
                            String yearVal = dobStrAry[2];

                            // Requires a year of at least four digits, then a second and a first
                            // part of at least two digits each, before the text is parsed.
                            if (yearVal != null && yearVal.length() > 3 && TextUtils.isDigitsOnly(dobStrAry[2])) {

                                String mon = dobStrAry[1];

                                if (mon != null && mon.length() > 1 && TextUtils.isDigitsOnly(dobStrAry[1])) {
                                    String dateStr = dobStrAry[0];
                                    if (dateStr != null && dateStr.length() > 1 && TextUtils.isDigitsOnly(dobStrAry[0])) {

                                        Calendar dob = Calendar.getInstance();
                                        Date dobDate = new Date(dobStr);
                                        dob.setTime(dobDate);
                                        int yyyy = dob.get(Calendar.YEAR);
                                        // Counts whole years between the birth year and now: under
                                        // 13 is a minor, over 13 is not, and exactly 13 is settled
                                        // by month and day.
                                        int res = year - yyyy;

                                        if (res < 13) {
                                            status = true;
                                        } else if (res == 13) {
                                            // At exactly 13, a birth month later than the current
                                            // month is still a minor. In the same month the
                                            // birthday must fall before today's day to count as
                                            // 13, so a birthday on today's day still counts as a
                                            // minor.
                                            int mm = dob.get(Calendar.MONTH);
                                            int nowMonth = now.get(Calendar.MONTH);
                                            if (mm == nowMonth) {
                                                int dd = dob.get(Calendar.DAY_OF_MONTH);
                                                int nowDay = now.get(Calendar.DAY_OF_MONTH);

                                                if (dd < nowDay) {
                                                    status = false;
                                                } else {
                                                    status = true;
                                                }
                                            } else if (mm > nowMonth) {
                                                status = true;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            status = false;
                        }
                    }
                }
            } catch (Exception ex) {
                status = false;
            }
        }
        return status;
    }


    /**
     * Opens the date dialog at the date already typed, or at year 1960, month index 0 and day 1
     * when the field is empty or cannot be parsed; Calendar months are zero-based, so 0 is
     * January.
     */
    public final void showDatePicker() {
        Calendar c = Calendar.getInstance();
        DialogFragment dateFragment =null;
        String dobStr = "";
        if (!TextUtils.isEmpty(dateOfBirth.getText().toString())) {

            try {
                dobStr = dateOfBirth.getText().toString();
                Calendar dob = Calendar.getInstance();
                Date dobDate = new Date(dobStr);
                dob.setTime(dobDate);

                dateFragment = RegistrationDatePickerFragment.newInstance(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
            } catch (Exception ex) {
                dateFragment = RegistrationDatePickerFragment.newInstance(1960,0,1);
            }

        } else {
            dateFragment = RegistrationDatePickerFragment.newInstance(1960,0,1);
        }
        // Shown with the framework fragment manager because the dialog is an
        // android.app.DialogFragment; the tag comes from DatePickerFragment.
        dateFragment.show(getFragmentManager(), DatePickerFragment.CLASS_NAME);
    }

    // Asks for confirmation before leaving when the form has any input
    @Override
    public void onBackPressed() {
        // Any typed name, email, date, address or ZIP, or any chosen option or gender, leads to
        // ActivityUtils.confirmNavigateBack instead of leaving.
        if (!TextUtils.isEmpty(parentFirstName.getText().toString()) || !TextUtils.isEmpty(parentLastName.getText().toString()) || !TextUtils.isEmpty(patientFirstName.getText().toString())
                || !TextUtils.isEmpty(patientLastName.getText().toString()) || !TextUtils.isEmpty(emailAddress.getText().toString()) || !TextUtils.isEmpty(dateOfBirth.getText().toString())
                || !TextUtils.isEmpty(homeAddress.getText().toString()) || !TextUtils.isEmpty(zipAddress.getText().toString()) || maleRadio.isChecked() ||
                femaleRadio.isChecked() || parentRadio.isChecked() || patientRadio.isChecked()
             ) {
            ActivityUtils.confirmNavigateBack(this);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Sends a registration-start analytics state carrying the given error code. Callers pass
     * code|description strings from parsed errors, or the fixed minor message.
     */
    private void trackRegistrationStart(String errorCode) {
        HashMap<String, String> variableInfo = new HashMap<>();
        variableInfo.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsPage.REGISTRATION_PAGE_NAME.getValue());
        variableInfo.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getValue());
        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getValue());
        variableInfo.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getValue());
        variableInfo.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        variableInfo.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        variableInfo.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        variableInfo.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());

        variableInfo.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.REGISTRATION_PAGE_DETAIL.getValue());

        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_SELF_SERVICE_TYPE.getValue(), AnalyticsPage.REGISTRATION_TYPE_PATIENT.getValue());

        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_SELF_SERVICE_TRANSACTION_START.getValue(), AnalyticsPage.REGISTRATION_FORM_START.getValue());

        variableInfo.put(AnalyticsKey.CVS_ERROR_CODE.getValue(), errorCode);
        variableInfo.put(AnalyticsKey.CVS_SITE_ERROR.getValue(), AnalyticsPage.REGISTRATION_FORM_START.getValue());
        AdobeAnalytics.trackState(AnalyticsEvent.REGISTRATION_START.getValue(),variableInfo);

    }

    /**
     * Records an analytics action when the parent-of-minor option is chosen.
     */
    public final void trackParentMinorSelected() {
        HashMap<String, String> variableInfo = new HashMap<>();
        variableInfo.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getValue());
        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getValue());
        variableInfo.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getValue());

        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_SELF_SERVICE_TYPE.getValue(), AnalyticsPage.REGISTRATION_TYPE_PARENT_MINOR.getValue());
        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_SELF_SERVICE_TRANSACTION_START.getValue(), AnalyticsPage.REGISTRATION_FORM_START.getValue());

        AdobeAnalytics.trackAction(AnalyticsAction.ACTION_REGISTRATION_TYPE_PARENT_MINOR.getValue(),variableInfo);

    }

    /**
     * Key events pass through here before reaching the views. A delete key going down while the
     * date field has text sets dateDeleted for the date watcher, and the event is then passed on
     * to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent KEvent) {

        if (KEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {

            if(KEvent.getAction() == KeyEvent.ACTION_DOWN && !(dateOfBirth.getText().toString().equalsIgnoreCase(""))) {
                dateDeleted = true;
            }
        }
        return super.dispatchKeyEvent(KEvent);
    }

    /**
     * Records an analytics action when the patient option is chosen.
     */
    public final void trackPatientSelected() {
        HashMap<String, String> variableInfo = new HashMap<>();
        variableInfo.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getValue());
        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getValue());
        variableInfo.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getValue());

        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_SELF_SERVICE_TYPE.getValue(), AnalyticsPage.REGISTRATION_TYPE_PATIENT.getValue());
        AdobeAnalytics.trackAction(AnalyticsAction.ACTION_REGISTRATION_TYPE_PATIENT.getValue(),variableInfo);

    }

    /**
     * Sends the registration page-view state; onResume calls it, so it is sent again on every
     * resume.
     */
    public final void trackPageLoad() {
        HashMap<String, String> variableInfo = new HashMap<>();
        variableInfo.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsPage.REGISTRATION_PAGE_NAME.getValue());
        variableInfo.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getValue());
        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getValue());
        variableInfo.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getValue());
        variableInfo.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        variableInfo.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        variableInfo.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());
        variableInfo.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_SUBSECTION_PATIENTS.getValue());

        variableInfo.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.REGISTRATION_PAGE_DETAIL.getValue());

        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_SELF_SERVICE_TYPE.getValue(), AnalyticsPage.REGISTRATION_TYPE_PATIENT.getValue());

        variableInfo.put(AnalyticsKey.CVS_REGISTRATION_SELF_SERVICE_TRANSACTION_START.getValue(), AnalyticsPage.REGISTRATION_FORM_START.getValue());

        AdobeAnalytics.trackState(AnalyticsEvent.REGISTRATION_START.getValue(),variableInfo);

    }

    /**
     * Shared by the blur listener and isFormValid. Empty text gives the required-field message,
     * text rejected by ValidationUtils.isValidPhoneNumber gives the invalid-number message, and a
     * valid number clears the field error and its text view.
     */
    public final boolean validatePhone()
    {
        boolean status = true;

        String phoneNumber = patientPhone.getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
            patientPhone.setError("");
            patientPhoneError.setVisibility(View.VISIBLE);
            patientPhoneError.setText(getResources().getString(R.string.reg_error_txt));
            status = false;

        }
        else if (!ValidationUtils.isValidPhoneNumber(phoneNumber)) {
            patientPhone.setError("");
            patientPhoneError.setVisibility(View.VISIBLE);
            patientPhoneError.setText(getResources().getString(R.string.phone_number_invalid_msg));
            status = false;
        } else {
            patientPhone.setError(null);
            patientPhoneError.setVisibility(View.GONE);
        }

        return status;
    }

    /**
     * Fails while selectedStateIndex is 0, the hint position, switching the spinner frame to the
     * error box and showing the required-field text. Otherwise it restores the normal frame.
     */
    public final boolean validateState(){
        boolean status=true;

        if(selectedStateIndex!=0){
            spinnerFrame.setBackground(getDrawable(R.drawable.state_spinner_layout_bg));
            patientStateError.setVisibility(View.GONE);
        }else{
            status= false;
            spinnerFrame.setBackground(getDrawable(R.drawable.error_layout_box));
            patientStateError.setVisibility(View.VISIBLE);
            patientStateError.setText(getResources().getString(R.string.reg_error_txt));
        }

        return status;
    }

}
