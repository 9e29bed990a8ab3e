/*
 * Collects a shipping address in six text fields and hands it back to the calling screen as a
 * ShippingInfoModel. onCreate binds the fields, fonts and listeners. Losing focus checks one field
 * with isFieldValid and marks it with updateFieldState, while save runs validateForm over every
 * field before buildShippingInfo and returnResult set RESULT_OK and finish. The state field is
 * filled from a picker started for a result, whose position returns through onActivityResult and
 * is kept in selectedStatePosition. errorMessages is built in onCreate before the listeners are
 * attached, and it supplies per-field error text.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.StateRepository;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.data.models.ShippingInfoModel;
import com.selvilor.specialtyrx.utils.UiUtils;

import app.support.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateShippingInfoActivity extends BaseMenuActivity {
    public boolean fromView = false;
    public EditText nameField;
    public EditText addressLine1Field;
    public EditText addressLine2Field;
    public EditText cityField;
    public EditText stateField;
    public EditText zipCodeField;
    public TextView cancelButton;
    public TextView saveButton;
    /**
     * Index of the chosen state in StateRepository's list; it is -1 until the picker returns a
     * selection, and it is sent back to the picker on each launch.
     */
    public int selectedStatePosition = -1;
    /**
     * Raw map from field view id to error string resource id; only the zip field has its own
     * message, and every other field falls back to the generic required text.
     */
    public Map errorMessages;
    public Typeface regularFont;
    public Typeface boldFont;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar; this screen offers its own cancel and save controls instead.
        getSupportActionBar().hide();
        setMainContainerRootContent(R.layout.activity_update_shipping_info);
        fromView = getIntent().getBooleanExtra("extra_from_view", false);
        // Both typefaces are loaded from asset files each time the screen is created, then applied
        // by hand to the headers, fields and buttons.
        regularFont = Typeface.createFromAsset(this.getAssets(), "fonts/helveticaneue.ttf");
        boldFont = Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaNeueBold.ttf");

        ((TextView) findViewById(R.id.tvScreenHeader)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.tvNewAddressText)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tvNameHeader)).setTypeface(regularFont);
        ((TextView) findViewById(R.id.tvShippingAddText)).setTypeface(regularFont);

        errorMessages = new HashMap<Integer, Integer>();
        errorMessages.put(R.id.shipping_field_zip_code, R.string.valid_zip);
        nameField = (EditText) findViewById(R.id.shipping_field_name);
        nameField.setTypeface(regularFont);
        addressLine1Field = (EditText) findViewById(R.id.shipping_field_addr_line1);
        addressLine1Field.setTypeface(regularFont);
        addressLine2Field = (EditText) findViewById(R.id.shipping_field_addr_line2);
        addressLine2Field.setTypeface(regularFont);
        cityField = (EditText) findViewById(R.id.shipping_field_city);
        cityField.setTypeface(regularFont);
        stateField = (EditText) findViewById(R.id.shipping_field_state);
        stateField.setTypeface(regularFont);
        zipCodeField = (EditText) findViewById(R.id.shipping_field_zip_code);
        zipCodeField.setTypeface(regularFont);
        cancelButton = (TextView) findViewById(R.id.tvCancel);
        cancelButton.setTypeface(regularFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets no result itself; it defers to the activity's back handling.
                onBackPressed();
            }
        });
        saveButton = (TextView) findViewById(R.id.tvSave);
        saveButton.setTypeface(regularFont);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is returned while any field fails; validateForm has already marked the
                // failures and moved focus.
                boolean success = validateForm();

                if (success) {
                    ShippingInfoModel info = buildShippingInfo();
                    returnResult(info);
                }
            }
        });

        // focusListener is already set at this point, because instance field initializers run
        // during construction, before onCreate.
        nameField.setOnFocusChangeListener(focusListener);
        addressLine1Field.setOnFocusChangeListener(focusListener);
        addressLine2Field.setOnFocusChangeListener(focusListener);
        cityField.setOnFocusChangeListener(focusListener);
        stateField.setOnFocusChangeListener(focusListener);
        zipCodeField.setOnFocusChangeListener(focusListener);

        // Clicking the state field launches the state picker.
        findViewById(R.id.shipping_field_state).setOnClickListener(stateClickListener);

    }

    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Checks a field only when it loses focus, so no error appears while the user is still
            // typing in it.
            if (!hasFocus) {
                boolean isValid = validateField(UpdateShippingInfoActivity.this, v);
                updateFieldState(v, isValid);
            }
        }
    };

    public View.OnClickListener stateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UpdateShippingInfoActivity.this, PickFromListActivity.class);
            Bundle extras = new Bundle();
            // Sends the full list of state names, a title and the current selection, which is -1
            // until one has been picked.
            extras.putStringArrayList("extra_arraylist_data", StateRepository.getStateNames());
            extras.putInt("extra_title_string_res_id", R.string.title_choose_state);
            extras.putInt("extra_result_selected_position", selectedStatePosition);
            intent.putExtras(extras);
            // The chosen position comes back through onActivityResult.
            startActivityForResult(intent, 1717);
        }
    };

    private boolean needsValidation(View v) {
        if (null == v) {
            return false;
        }
        // The second address line is optional; every other non-null view goes through the required
        // checks.
        boolean isValidationRequiredField =  R.id.shipping_field_addr_line2 != v.getId();

        return isValidationRequiredField;
    }

    private boolean isFieldValid(View v) {
        boolean isValid = true;

        boolean requiresStandardEmptyCheck = needsValidation(v);
        // Runs the checks for required fields, and for the optional line only when it has text; an
        // empty second line or a null view stays valid.
        if (requiresStandardEmptyCheck || (v instanceof EditText && !TextUtils.isEmpty(((EditText)v).getText()))) {
            switch (v.getId()){
                case R.id.shipping_field_zip_code:{
                    // The zip length is checked through ValidationUtils, and the name and
                    // address-line cases below also delegate to it.
                    isValid = ValidationUtils.isAtLeastFiveChars(((EditText)v).getText().toString());
                    break;
                }
                case R.id.shipping_field_name: {
                    isValid = ValidationUtils.isNonEmpty(((EditText)v).getText().toString());
                    break;
                }
                case R.id.shipping_field_addr_line1:
                case R.id.shipping_field_addr_line2:{
                    isValid = ValidationUtils.hasContent(((EditText)v).getText().toString());
                    break;
                }
                // Reached by the city and state fields, which only need to be non-empty.
                default:{
                    isValid = !TextUtils.isEmpty(((EditText)v).getText());
                    break;
                }
            }
        }

        return isValid;
    }

    /**
     * Validates all of the necessary fields. If valid, returns true and clears any messages. Otherwise, returns false
     * and displays messages.
     *
     * @return whether all fields are valid
     */
    public boolean validateForm() {
        // Every field is checked and marked, even after a failure. The checks run from zip up to
        // name, and each failure overwrites viewToFocus, so focus lands on the failing field
        // checked last; for example, if zip and city both fail, city receives focus.
        View viewToFocus = null;
        boolean success = true;
        boolean curValidated = false;

        curValidated = validateAndMark(zipCodeField);
        if (!curValidated) {
            viewToFocus = zipCodeField;
            success = false;
        }

        curValidated = validateAndMark(stateField);
        if (!curValidated) {
            viewToFocus = stateField;
            success = false;
        }

        curValidated = validateAndMark(cityField);
        if (!curValidated) {
            viewToFocus = cityField;
            success = false;
        }

        // With an empty second line this always passes, because isFieldValid skips the checks for
        // it.
        curValidated = validateAndMark(addressLine2Field);
        if (!curValidated) {
            viewToFocus = addressLine2Field;
            success = false;
        }

        curValidated = validateAndMark(addressLine1Field);
        if (!curValidated) {
            viewToFocus = addressLine1Field;
            success = false;
        }

        curValidated = validateAndMark(nameField);
        if (!curValidated) {
            viewToFocus = nameField;
            success = false;
        }

        if (null != viewToFocus) {
            viewToFocus.requestFocus();
        }

        return success;
    }

    /**
     * Static entry point to isFieldValid that takes the activity instance explicitly.
     */
    public static boolean validateField(UpdateShippingInfoActivity callback, View v) {
        return callback.isFieldValid(v);
    }

    /**
     * Builds the shipping info model based on the current state of the form.
     *
     * @return the completed shipping info model
     */
    public ShippingInfoModel buildShippingInfo() {
        // Reads each field again by view id rather than through the stored fields; all six values
        // are copied as typed, with no trimming.
        ShippingInfoModel model = new ShippingInfoModel();

        model.setRecipientName(((EditText) findViewById(R.id.shipping_field_name)).getText().toString());
        model.setAddressLine1(((EditText) findViewById(R.id.shipping_field_addr_line1)).getText().toString());

        model.setAddressLine2(((EditText) findViewById(R.id.shipping_field_addr_line2)).getText().toString());

        model.setCity(((EditText) findViewById(R.id.shipping_field_city)).getText().toString());
        model.setState(((EditText) findViewById(R.id.shipping_field_state)).getText().toString());
        model.setZipCode(((EditText) findViewById(R.id.shipping_field_zip_code)).getText().toString());

        return model;
    }

    /**
     * Gives the field its valid or error look and passes the result on, so validateForm can track
     * failures.
     */
    public boolean validateAndMark(View v) {
        boolean isValid = isFieldValid(v);
        if (isValid) {
            updateFieldState(v, true);
            return true;
        } else {
            updateFieldState(v, false);
            return false;
        }
    }

    public boolean isStateField(int viewId) {
        return viewId == R.id.shipping_field_state;
    }

    /**
     * Returns the given model to the parent activity, along with a result code based on whether it is present.
     *
     * @param info   the info to report back
     */
    public void returnResult(ShippingInfoModel info) {
        CVSAnalytics.getInstance(this).sendDeeplinkEvent("Delivery Address Changed");
        // A null model gives RESULT_CANCELED; the save button always passes a built model, so it
        // returns RESULT_OK.
        int resultCode = (null == info ? RESULT_CANCELED : RESULT_OK);

        // The model travels under the extra_shipping_info_model key in the intent handed to
        // setResult.
        Intent intent = new Intent(this, ReviewOrderActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("extra_shipping_info_model", info);
        intent.putExtras(extras);

        setResult(resultCode, intent);
        finish();
    }

    /**
     * Updates the view to show the state of it the field is valid.
     *
     * @param v      the view to change state
     * @param isValid the valid state
     */
    public void updateFieldState(View v, boolean isValid) {
        if (isValid) {
            // For a valid field, empty fields and the state field get no check mark; only a
            // non-empty field other than state gets the confirm icon.
            if (TextUtils.isEmpty(((EditText) v).getText()) || isStateField(v.getId())) {
                // The state field gets its arrow drawable on the right in place of any other
                // compound drawable.
                if (isStateField(v.getId())) {
                    ((EditText) v).setError(null);

                    ((EditText) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_text_arrow, 0);
                } else {
                    ((EditText) v).setError(null);
                }
            } else {
                    UiUtils.applyConfirmIcon((EditText) v);
            }
        } else {
            String error = null;
            // The map is keyed by boxed view ids, so a zip error shows the valid_zip text, while
            // an empty city, for example, shows error_field_required.
            if (errorMessages.containsKey(Integer.valueOf(v.getId()))) {
                error = getString(((Integer) errorMessages.get(Integer.valueOf(v.getId()))).intValue());
            } else {
                error = getString(R.string.error_field_required);
            }
            ((EditText) v).setError(error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is handled; a missing data intent or extra leaves selectedPos at -1, which
        // changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            int selectedPos = -1;
            if (data != null && data.hasExtra("extra_result_selected_position")) {
                selectedPos = data.getIntExtra("extra_result_selected_position",-1);
            }
            if (-1 != selectedPos) {
                this.selectedStatePosition = selectedPos;
                TextView stateEditText = (TextView) findViewById(R.id.shipping_field_state);
                // Shows the picked state's name from StateRepository, with its position stored
                // above for the next picker launch.
                stateEditText.setText(StateRepository.getState(selectedStatePosition).getName());
            }
        }
    }

}
