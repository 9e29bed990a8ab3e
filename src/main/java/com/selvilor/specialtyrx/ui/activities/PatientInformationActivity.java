package com.selvilor.specialtyrx.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.StateRepository;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;
import com.selvilor.specialtyrx.data.models.RxOrderModel;
import com.selvilor.specialtyrx.utils.UiUtils;

import app.support.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Patient Information screen.
 * <p>
 * Part of the Refill Screen Flow:
 * ViewPrescriptionsActivity -> PatientInformationActivity
 */
public class PatientInformationActivity extends BaseBreadcrumbActivity
{

	public static final String TAG = "com.selvilor.specialtyrx.ui.activities.PatientInformationActivity";

	public String[] bestTimeOptions;
	public String[] insuranceRelationOptions;

	public int insuranceRelationIndex = 0;
	public int bestTimeIndex = -1;

	public RxOrderModel orderModel;

	/**
	 * Used to show error-message Strings when validating EditTexts. This map contains an Integer id
	 * that is mapped to the respective view and a StringRes id that is maps to an error-message.
	 * This map is for EditText views only.
	 */
	public Map errorMessages;

	/**
	 * Used to manage radio answers for all parent fields in this screen except changes to
	 * prescriptions. This map contains an Integer id that is mapped to the a boolean. The Integer id
	 * refers to the RadioGroup's id, and the boolean value, true indicates the parent field was
	 * answered 'yes'. This data structure is used to clean up detail fields if they were populated,
	 * and the respective yes radio button is then deselected. See {@link PhysicianQuestion} for
	 * more details.
	 */
	public HashMap radioAnswers;

	/**
	 * Used to manage radio answers for all child fields in the Physicians Changes Section. This map
	 * contains a String id that is mapped to the a boolean. The String id refers to the Physician's
	 * prescription id tied to the given question, and the boolean value, true indicates the parent
	 * field was answered 'yes'. This data structure is used to clean up detail fields if they were
	 * populated, and the respective yes radio button is then deselected. See
	 * {@link PhysicianQuestion} for more details.
	 */
	public HashMap physicianAnswers;

	// Maps used for fast lookup
	public Map fieldViews;
	public Map radioDetailWrappers;
	public HashMap physicianQuestions;

	public int refillCount = 0;
	public boolean fromView = false;
	public boolean answeredYes = false;

	public LinearLayout physicianContainer;

	public Button nextButton;

	public AlertDialog noAnswerDialog;
	public AlertDialog cancelDialog;


	private String getFlowLabel()
	{
		String label = "RFLLS: Refill Checkout Flow";
		if (fromView)
		{
			label = "RXHSTRY: View Rx History";
		}
		return label;
	}


	/**
	 * Retrieve all contact info data from the order model, if present. If there is data, then set
	 * it to the appropriate views.
	 * The best time to call is set to undefined if not present.
	 */
	public void bindContactInfo()
	{
		RxOrderModel.PatientInfoModel.ContactInformation contactInfo = orderModel.getPatientInfo().getContactInformation();
		((EditText) fieldViews.get(R.id.answer_preferred_phone)).setText(contactInfo.getPhoneNumber());

		EditText bestTime = ((EditText) fieldViews.get(R.id.answer_best_time));
		bestTimeIndex = contactInfo.getPreferredCallWindowIndex();
		// -1 means no call window was chosen, and the field is left blank.
		if (-1 != bestTimeIndex)
		{
			bestTime.setText(bestTimeOptions[bestTimeIndex]);
		}
		else
		{
			bestTime.setText("");
		}
	}

	public void bindInsurance()
	{
		RxOrderModel.PatientInfoModel.ChangeInsurance insurance = orderModel.getPatientInfo().getChangeInsurance();
		((EditText) fieldViews.get(R.id.answer_insurance_company_name)).setText(insurance.getInsurerName());
		((EditText) fieldViews.get(R.id.answer_insurance_company_phone)).setText(insurance.getMemberId());
		((EditText) fieldViews.get(R.id.answer_insurance_policy_holder_name)).setText(insurance.getGroupId());
		((EditText) fieldViews.get(R.id.answer_insurance_policy_holder_phone)).setText(insurance.getPlanName());
		((EditText) fieldViews.get(R.id.question_insurance_changes_detail_notes)).setText(insurance.getPolicyHolder());

		EditText relationship = ((EditText) fieldViews.get(R.id.answer_insurance_relationship));
		insuranceRelationIndex = insurance.getRelationshipIndex();
		// -1 means no relationship is stored, and the field is left blank.
		if (-1 != insuranceRelationIndex)
		{
			relationship.setText(insuranceRelationOptions[insuranceRelationIndex]);
		}
		else
		{
			relationship.setText("");
		}

	}

	/**
	 * Iterate through the existing physician questions and set them up again with the data found
	 * in the order details. Wrappers of prescriptions no longer in the order are removed.
	 */
	public void restorePhysicianWrappers()
	{
		if (null != orderModel && null != orderModel.getPrescriptions() && !orderModel.getPrescriptions().isEmpty())
		{
			boolean questionWrapperFound;
			List<String> prescriptionNumbersToBeRemoved = new ArrayList<String>();

			// Only go through the process if we are supposed to have any created already.
			if (null != physicianQuestions)
			{
				for (String rxNumber : (Set<String>) physicianQuestions.keySet())
				{
					questionWrapperFound = false;
					for (PrescriptionListResponse.RxDetails prescription : (List<PrescriptionListResponse.RxDetails>) orderModel.getPrescriptions())
					{
						// The search stops at the first prescription whose number matches. If none
						// matches, the flag stays false and the wrapper is dropped below.
						questionWrapperFound = prescription.getRxNumber().equals(rxNumber);
						if (questionWrapperFound)
						{
							break;
						}
					}

					if (questionWrapperFound)
					{
						PhysicianQuestion question = (PhysicianQuestion) physicianQuestions.get(rxNumber);
						if (null != question)
						{
							RxOrderModel.PatientInfoModel.ChangePhysician physician = orderModel.getPatientInfo().getChangePhysician(rxNumber);
							// A null physician with the flag set to true means the user answered
							// 'no' for this rx when answers were saved, so the wrapper is cleared.
							// Any other case, including a stored 'yes' with details, is bound from
							// the model.
							if (null == physician
									&& orderModel.getPatientInfo().getBooleanFlag(rxNumber))
							{
								question.clearWrapper();
							}
							else
							{
								question.bindPhysician(physician);
							}
						}
					}
					else if (null != physicianContainer)
					{
						boolean wrapperFound = false;

						int numberOfChildren = physicianContainer.getChildCount();
						for (int i = 0; i < numberOfChildren; i++)
						{
							// Each wrapper's tag is its rxNumber, set in addPhysicianWrapper, so
							// this finds the view for a prescription that has left the order.
							Object id = physicianContainer.getChildAt(i).getTag();
							if (rxNumber.equals(id))
							{
								physicianContainer.removeViewAt(i);
								wrapperFound = true;

								break;
							}
						}

						if (wrapperFound)
						{
							prescriptionNumbersToBeRemoved.add(rxNumber);
						}
					}
				}

				// Keys are removed only after the loop over keySet has finished. Removing them
				// during that loop would invalidate the iterator.
				for (String id : prescriptionNumbersToBeRemoved)
				{
					physicianQuestions.remove(id);
				}
			}
		}
	}


	/**
	 * If a given view is a field then call {@link #isViewValidState(View)} to determine if the input
	 * was valid or not, and then call {@link #updateFocusState(View, boolean)} to update UI changes.
	 * This method then returns the first invalid view encountered, to be used later in giving
	 * focus. If all views are valid, then the return will be null.
	 *
	 * @param wrapper the ViewGroup holding the fields.
	 * @return the first invalid view, or null if all views are valid.
	 */
	public View validateEditTexts(ViewGroup wrapper)
	{
		View badField = null;

		if (null != wrapper)
		{
			int count = wrapper.getChildCount();
			View checkedView;
			for (int i = 0; i < count; i++)
			{
				checkedView = wrapper.getChildAt(i);
				if (checkedView instanceof EditText)
				{
					if (!isViewValidState(checkedView))
					{
						if (null == badField)
						{
							// Return the first bad view to be used later for focus.
							badField = checkedView;
						}
						updateFocusState(checkedView, false);
					}
					else
					{
						updateFocusState(checkedView, true);
					}
				}
			}
		}

		return badField;
	}


	/**
	 * Bind views to corresponding field IDs and set listeners
	 */
	public void bindViews()
	{
		Typeface helveticaTypeface = Typeface.createFromAsset(getAssets(), "fonts/helveticaneue.ttf");

		((TextView) findViewById(R.id.tvPatientInfoHeader)).setTypeface(helveticaTypeface);

		((TextView) findViewById(R.id.question_physical_mental_changes)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_no_physical_mental_changes)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_yes_physical_mental_changes)).setTypeface(helveticaTypeface);

		Integer question_physical_mental_changes_detail_comments = R.id.question_physical_mental_changes_detail_comments;
		((EditText) findViewById(R.id.question_physical_mental_changes_detail_comments)).setTypeface(helveticaTypeface);

		((TextView) findViewById(R.id.question_insurance_changes)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_no_insurance_changes)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_yes_insurance_changes)).setTypeface(helveticaTypeface);

		Integer answer_insurance_company_name = R.id.answer_insurance_company_name;
		((EditText) findViewById(R.id.answer_insurance_company_name)).setTypeface(helveticaTypeface);

		Integer answer_insurance_company_phone = R.id.answer_insurance_company_phone;
		((EditText) findViewById(R.id.answer_insurance_company_phone)).setTypeface(helveticaTypeface);

		Integer answer_insurance_policy_holder_name = R.id.answer_insurance_policy_holder_name;
		((EditText) findViewById(R.id.answer_insurance_policy_holder_name)).setTypeface(helveticaTypeface);

		Integer answer_insurance_policy_holder_phone = R.id.answer_insurance_policy_holder_phone;
		((EditText) findViewById(R.id.answer_insurance_policy_holder_phone)).setTypeface(helveticaTypeface);

		Integer question_insurance_changes_detail_notes = R.id.question_insurance_changes_detail_notes;
		((EditText) findViewById(R.id.question_insurance_changes_detail_notes)).setTypeface(helveticaTypeface);

		Integer answer_insurance_relationship = R.id.answer_insurance_relationship;
		((EditText) findViewById(R.id.answer_insurance_relationship)).setTypeface(helveticaTypeface);


		((TextView) findViewById(R.id.tvNotesInsuranceChange)).setTypeface(helveticaTypeface);
		((TextView) findViewById(R.id.question_insurance_changes)).setTypeface(helveticaTypeface);

		((TextView) findViewById(R.id.question_dosage_change)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_no_dosage_change)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_yes_dosage_change)).setTypeface(helveticaTypeface);

		Integer question_dosage_change_detail_comments = R.id.question_dosage_change_detail_comments;
		((EditText) findViewById(R.id.question_dosage_change_detail_comments)).setTypeface(helveticaTypeface);

		((TextView) findViewById(R.id.question_doses_left)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_no_doses_left)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_yes_doses_left)).setTypeface(helveticaTypeface);

		Integer question_doses_left_detail_comments = R.id.question_doses_left_detail_comments;
		((EditText) findViewById(R.id.question_doses_left_detail_comments)).setTypeface(helveticaTypeface);

		((TextView) findViewById(R.id.question_administering_issues)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_no_administering_issues)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_yes_administering_issues)).setTypeface(helveticaTypeface);

		Integer question_administering_issues_detail_comments = R.id.question_administering_issues_detail_comments;
		((EditText) findViewById(R.id.question_administering_issues_detail_comments)).setTypeface(helveticaTypeface);

		((TextView) findViewById(R.id.question_request_contact)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_no_request_contact)).setTypeface(helveticaTypeface);
		((RadioButton) findViewById(R.id.radio_yes_request_contact)).setTypeface(helveticaTypeface);

		((TextView) findViewById(R.id.tvProvidePhysicianInfo)).setTypeface(helveticaTypeface);
		Integer answer_preferred_phone = R.id.answer_preferred_phone;
		((EditText) findViewById(R.id.answer_preferred_phone)).setTypeface(helveticaTypeface);

		Integer answer_best_time = R.id.answer_best_time;
		((EditText) findViewById(R.id.answer_best_time)).setTypeface(helveticaTypeface);


		Typeface helveticaTypefaceBold = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");

		((Button) findViewById(R.id.button_cancel)).setTypeface(helveticaTypefaceBold);
		findViewById(R.id.button_cancel).setOnClickListener(clickListener);

		nextButton = (Button) findViewById(R.id.button_next);
		nextButton.setTypeface(helveticaTypefaceBold);
		nextButton.setOnClickListener(clickListener);

		physicianContainer = (LinearLayout) findViewById(R.id.question_physician_changes_wrapper);

		List prescriptions;
		if (null != orderModel)
		{
			prescriptions = orderModel.getPrescriptions();
			if (null != prescriptions && !prescriptions.isEmpty())
			{
				clearPhysicianWrappers();
				for (Iterator i = prescriptions.iterator(); i.hasNext(); )
				{
					PrescriptionListResponse.RxDetails prescription = (PrescriptionListResponse.RxDetails) i.next();
					addPhysicianWrapper(prescription);
				}
			}
		}

		radioDetailWrappers = new HashMap();
		radioDetailWrappers.put(R.id.radioGroup_physical_mental_changes, R.id.question_physical_mental_changes_detail_wrapper);
		radioDetailWrappers.put(R.id.radioGroup_insurance_changes, R.id.question_insurance_changes_detail_wrapper);
		radioDetailWrappers.put(R.id.radioGroup_dosage_change, R.id.question_dosage_change_detail_wrapper);
		radioDetailWrappers.put(R.id.radioGroup_doses_left, R.id.question_doses_left_detail_wrapper);
		radioDetailWrappers.put(R.id.radioGroup_administering_issues, R.id.question_administering_issues_detail_wrapper);
		radioDetailWrappers.put(R.id.radioGroup_request_contact, R.id.question_request_contact_detail_wrapper);

		setupRadioGroups();

		errorMessages = new HashMap();
		errorMessages.put(R.id.answer_hospital_phone, R.string.error_invalid_phone_number);
		errorMessages.put(answer_insurance_company_phone, R.string.error_invalid_phone_number);
		errorMessages.put(R.id.answer_physician_phone, R.string.error_invalid_phone_number);
		errorMessages.put(answer_preferred_phone, R.string.error_invalid_phone_number);
		errorMessages.put(answer_insurance_policy_holder_phone, R.string.error_invalid_phone_number);

		errorMessages.put(R.id.answer_hospital_zip_code, R.string.valid_zip);
		errorMessages.put(R.id.answer_hospital_address, R.string.error_empty_details);

		errorMessages.put(question_physical_mental_changes_detail_comments, R.string.error_empty_details);
		errorMessages.put(question_dosage_change_detail_comments, R.string.error_empty_details);
		errorMessages.put(question_doses_left_detail_comments, R.string.error_empty_details);
		errorMessages.put(question_administering_issues_detail_comments, R.string.error_empty_details);

		errorMessages.put(answer_insurance_company_name, R.string.error_insurance_name);
		errorMessages.put(R.id.answer_physician_name, R.string.error_physician_name);
		errorMessages.put(answer_insurance_policy_holder_name, R.string.error_policy_holder_name);

		errorMessages.put(answer_insurance_relationship, R.string.error_choose_relationship);
		errorMessages.put(answer_best_time, R.string.error_choose_best_time);


		fieldViews = new HashMap();
		fieldViews.put(question_physical_mental_changes_detail_comments, (EditText) findViewById(R.id.question_physical_mental_changes_detail_comments));

		fieldViews.put(answer_insurance_company_name, (EditText) findViewById(R.id.answer_insurance_company_name));

		EditText insuranceCompanyPhone = (EditText) findViewById(R.id.answer_insurance_company_phone);
		insuranceCompanyPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		fieldViews.put(answer_insurance_company_phone, insuranceCompanyPhone);

		fieldViews.put(answer_insurance_policy_holder_name, (EditText) findViewById(R.id.answer_insurance_policy_holder_name));

		EditText insurancePolicyPhone = (EditText) findViewById(R.id.answer_insurance_policy_holder_phone);
		insurancePolicyPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		fieldViews.put(answer_insurance_policy_holder_phone, insurancePolicyPhone);

		fieldViews.put(question_insurance_changes_detail_notes, (EditText) findViewById(R.id.question_insurance_changes_detail_notes));

		EditText insuranceRelationship = (EditText) findViewById(R.id.answer_insurance_relationship);
		insuranceRelationship.setOnClickListener(answerClickListener);
		fieldViews.put(answer_insurance_relationship, insuranceRelationship);

		fieldViews.put(question_dosage_change_detail_comments, (EditText) findViewById(R.id.question_dosage_change_detail_comments));
		fieldViews.put(question_doses_left_detail_comments, (EditText) findViewById(R.id.question_doses_left_detail_comments));
		fieldViews.put(question_administering_issues_detail_comments, (EditText) findViewById(R.id.question_administering_issues_detail_comments));

		EditText preferredPhone = (EditText) findViewById(R.id.answer_preferred_phone);
		preferredPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		fieldViews.put(answer_preferred_phone, preferredPhone);

		EditText bestTime = (EditText) findViewById(R.id.answer_best_time);
		bestTime.setOnClickListener(answerClickListener);
		fieldViews.put(answer_best_time, bestTime);

		Iterator iterator = fieldViews.values().iterator();
		while (iterator.hasNext())
		{
			EditText editText = (EditText) iterator.next();
			if (null != editText)
			{
				editText.setOnFocusChangeListener(focusListener);
			}
		}

		// Restore previously saved answers.
		restoreAnswers();
	}

	/**
	 * The validation to enable the next button.
	 *
	 * @return true if all fields pass the data validation; false otherwise.
	 */
	public boolean validateForm()
	{
		boolean valid = true;
		RadioGroup parent;
		View failedView;
		View badView = null;

		Iterator iterator = radioDetailWrappers.keySet().iterator();
		while (iterator.hasNext())
		{
			Integer id = (Integer) iterator.next();
			parent = (RadioGroup) findViewById(id);
			// A group with no selection returns -1 from getCheckedRadioButtonId. findViewById(-1)
			// returns null, so an unanswered group fails the whole form and ends the loop.
			if (null != findViewById(parent.getCheckedRadioButtonId()))
			{
				int radioId = findViewById(parent.getCheckedRadioButtonId()).getId();
				if (radioId == R.id.radio_yes_physical_mental_changes
						|| radioId == R.id.radio_yes_insurance_changes
						|| radioId == R.id.radio_yes_dosage_change
						|| radioId == R.id.radio_yes_doses_left
						|| radioId == R.id.radio_yes_administering_issues
						|| radioId == R.id.radio_yes_request_contact
						|| radioId == R.id.radio_yes_physician_changes)
				{

					failedView = validateEditTexts((ViewGroup) findViewById((Integer) radioDetailWrappers.get(id)));
					if (null != failedView)
					{
						if (null == badView)
						{
							badView = failedView;
						}
						valid = false;
					}
					else
					{
						// answeredYes is only ever set to true here. Once any 'yes' section
						// validates, it stays true for the life of this activity, even if that
						// answer is later changed to 'no'.
						answeredYes = true;
					}
				}
			}
			else
			{
				valid = false;
				break;
			}
		}

		if (null != physicianContainer)
		{
			int childCount = physicianContainer.getChildCount();
			String key;
			PhysicianQuestion question;
			for (int i = 0; i < childCount; i++)
			{
				key = (String) physicianContainer.getChildAt(i).getTag();
				// The lookup uses the rxNumber tag that each wrapper gets when it is inflated.
				// Every child of physicianContainer must therefore have an entry in
				// physicianQuestions.
				question = (PhysicianQuestion) physicianQuestions.get(key);
				if (null != findViewById(question.getRadioGroup().getCheckedRadioButtonId()))
				{
					if (question.getRadioGroup().getCheckedRadioButtonId() == R.id.radio_yes_physician_changes)
					{
						failedView = validateEditTexts(question.getWrapper());
						if (null != failedView)
						{
							valid = false;
							if (null == badView)
							{
								badView = failedView;
							}
						}
						else
						{
							answeredYes = true;
						}
					}
				}
				else
				{
					valid = false;
					break;
				}
			}
		}

		if (null != badView)
		{
			// Give focus only once, and show all bad data.
			badView.requestFocus();
		}
		if (answeredYes)
		{
			Log.d(TAG,"JCAHO came here");
		}

		return valid;
	}

	/**
	 * This sets up the event listener you are planning to implement for the radio group. You could be binding the
	 * physician questions, or any other question.
	 * @param radioGroup the designated radio group.
	 */
	public void setupRadioListener(RadioGroup radioGroup)
	{
		if(null != radioGroup)
		{
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					ViewGroup wrapper = null;
					boolean isPhysician = false;
					Integer wrapperId = (Integer) radioDetailWrappers.get(group.getId());

					PhysicianQuestion question = null;
					if (null != wrapperId)
					{
						wrapper = (ViewGroup) findViewById(wrapperId);
					}
					else if (group.getTag() instanceof PhysicianQuestion)
					{
						isPhysician = true;
						question = (PhysicianQuestion) group.getTag();
						wrapper = question.getWrapper();
					}

					boolean resId = checkedId == R.id.radio_yes_physical_mental_changes
							|| checkedId == R.id.radio_yes_insurance_changes
							|| checkedId == R.id.radio_yes_dosage_change
							|| checkedId == R.id.radio_yes_doses_left
							|| checkedId == R.id.radio_yes_administering_issues
							|| checkedId == R.id.radio_yes_request_contact
							|| checkedId == R.id.radio_yes_physician_changes;

					// Validation runs before this change is recorded in the answer maps. It reads
					// the live radio state, so the next button's colour matches the selection the
					// user just made.
					if (validateForm())
					{
						nextButton.setBackgroundColor(getResources().getColor(R.color.cvs_dark_blue));
					}
					else
					{
						nextButton.setBackgroundColor(getResources().getColor(R.color.darker_grey));
					}

					if (null != wrapper)
					{
						if (resId)
						{
							// Previously hidden so clean up all fields in case left over data from previous use is
							// present.
							if (isWrapperEmpty(wrapper))
							{
								// question is null for the fixed sections. In that case the state
								// picker index is not touched.
								clearWrapper(wrapper, question);
							}
							wrapper.setVisibility(View.VISIBLE);
						}
						else
						{
							if (!isWrapperEmpty(wrapper))
							{
								// Ask for confirmation before clearing the entered details.
								showNoAnswerDialog(group.getId(), wrapper.getId(), question);
								// The answer is not recorded here. The dialog's confirm or cancel
								// callback writes radioAnswers or physicianAnswers once the user
								// decides, so returning early keeps the map from changing before
								// then.
								return;
							}

							clearWrapper(wrapper, question);
						}
					}

					if (isPhysician)
					{
						physicianAnswers.put(question.getRxNumber(), resId);
					}
					else
					{
						radioAnswers.put(group.getId(), resId);
					}
				}
			});
		}
	}

	@Override
	public String getScreenName()
	{
		return getFlowLabel() + " Step 2";
	}

	/**
	 * Iterate through the radio detail wrappers to setup radio groups on check change
	 * events.
	 */
	public void setupRadioGroups()
	{
		// Set up the radio groups with the radio wrappers.
		if (null != radioDetailWrappers)
		{
			Iterator iterator = radioDetailWrappers.keySet().iterator();
			while (iterator.hasNext())
			{
				// Fixed groups find their detail wrapper through radioDetailWrappers. Physician
				// groups instead use the PhysicianQuestion stored in their tag.
				setupRadioListener((RadioGroup)findViewById((Integer) iterator.next()));
			}
		}
		// Set up any physician question radio group.
		if (null != physicianContainer)
		{
			int size = physicianContainer.getChildCount();
			for (int i = 0; i < size; i++)
			{
				// Each wrapper that was inflated into physicianContainer gets the same listener as
				// the fixed radio groups.
				setupRadioListener((RadioGroup)physicianContainer.getChildAt(i).findViewById(R.id.radioGroup_physician_changes));
			}
		}
	}

	/**
	 * Set up a touch event listener for all views other than EditText views, which in turn
	 * will hide the keyboard if tapped outside EditText.
	 */
	public void hideKeyboardOnTouchOutside(View view)
	{
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText))
		{
			view.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Returning false lets the touch carry on to the view's normal handling.
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup)
		{
			// The recursion covers every nested layout, so a tap anywhere outside an EditText
			// hides the keyboard.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View innerView = ((ViewGroup) view).getChildAt(i);
				hideKeyboardOnTouchOutside(innerView);
			}
		}
	}

	/**
	 * Clear up data inside an activated wrapper data in the event that the users checked 'yes' for
	 * any question, then later switched around to 'no'.
	 */
	public void clearDetailWrapper(int wrapperId)
	{
		ViewGroup wrapper = (ViewGroup) findViewById(wrapperId);

		clearWrapper(wrapper, null);
	}

	/**
	 * Clear up data inside an activated wrapper data in the event that the users checked 'yes' for
	 * any question, then later switched around to 'no'. This method is meant to be able to work with
	 * physician questions as well.
	 */
	public void clearWrapper(ViewGroup wrapper, PhysicianQuestion question)
	{
		if (null != wrapper)
		{
			View currView;
			int childCount = wrapper.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				currView = wrapper.getChildAt(i);
				if (currView instanceof EditText)
				{
					EditText field = (EditText) currView;
					field.setText("");

					field.setError(null);
					if (isSpecialField(currView.getId()))
					{
						field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_text_arrow, 0);

						switch (currView.getId())
						{
							case R.id.answer_best_time:
								// -1 marks no best time chosen. bindContactInfo and saveAnswers
								// treat -1 the same way.
								bestTimeIndex = -1;

								break;

							case R.id.answer_insurance_relationship:
								insuranceRelationIndex = 0;
								// The relationship field is reset to option 0 rather than left
								// blank. isWrapperEmpty relies on this when it treats index 0 as
								// empty.
								field.setText(insuranceRelationOptions[insuranceRelationIndex]);

								break;

							case R.id.answer_hospital_state:
								if (null != question)
								{
									// -1 marks no state chosen. bindPhysician then shows an empty
									// state field.
									question.setSelectedIndex(-1);
								}

								break;
						}
					}
				}
			}
			// Clearing the wrapper also hides it. A wrapper passed here that the user should still
			// see has to be made visible again by the caller.
			wrapper.setVisibility(View.GONE);
		}
	}

	/**
	 * Remove all physician question wrappers.
	 */
	public void clearPhysicianWrappers()
	{
		if (null == physicianContainer)
		{
			return;
		}

		physicianContainer.removeAllViews();
		if(null != physicianQuestions)
		{
			physicianQuestions.clear();
		}
	}

	/**
	 * Returns the respective text from a field view.
	 */
	public final String getFieldText(int id)
	{
		return ((EditText) fieldViews.get(id)).getText().toString();
	}

	/**
	 * Returns a string value from an EditText.
	 */
	public final String getEditText(EditText input)
	{
		return  input.getText().toString();
	}

	/**
	 * Given the prescription related details, generate the relevant question wrapper for it.
	 * This method assigns the generated wrapper to the {@link #physicianContainer}. The rx details
	 * are used directly to pre-populate some drug-related data.
	 *
	 * @param prescription the rx details tied to the prescription belonging to a physician's changes
	 *                     caregiver question.
	 * @see #physicianContainer
	 */
	public void addPhysicianWrapper(PrescriptionListResponse.RxDetails prescription)
	{
		if (null == physicianContainer || null == prescription)
		{
			return;
		}

		LayoutInflater inflater = getLayoutInflater();
		// attachToRoot is false, so the layout params come from the container but the view is
		// added explicitly further down, only after it has been fully set up.
		View wrapper = inflater.inflate(R.layout.patient_information_question_doctor, physicianContainer, false);
		PhysicianQuestion question = new PhysicianQuestion();
		question.setRxNumber(prescription.getRxNumber());

		question.setQuestionTitle((TextView) wrapper.findViewById(R.id.question_physician_changes));
		question.setRadioGroup((RadioGroup) wrapper.findViewById(R.id.radioGroup_physician_changes));
		question.setWrapper((ViewGroup) wrapper.findViewById(R.id.question_physician_changes_detail_wrapper));
		question.setPhysicianName((EditText) wrapper.findViewById(R.id.answer_physician_name));
		question.setPhysicianPhone((EditText) wrapper.findViewById(R.id.answer_physician_phone));
		question.setHospitalName((EditText) wrapper.findViewById(R.id.answer_hospital_name));
		question.setHospitalPhone((EditText) wrapper.findViewById(R.id.answer_hospital_phone));
		question.setHospitalAddress((EditText) wrapper.findViewById(R.id.answer_hospital_address));
		question.setHospitalCity((EditText) wrapper.findViewById(R.id.answer_hospital_city));
		question.setHospitalState((EditText) wrapper.findViewById(R.id.answer_hospital_state));
		question.setHospitalZip((EditText) wrapper.findViewById(R.id.answer_hospital_zip_code));

		question.getQuestionTitle().setText(Html.fromHtml(getString(R.string.question_physician_changes_per_rx, prescription.getDrugName())));
		question.getHospitalState().setOnClickListener(new StateClickListener(question.getRadioGroup()));

		question.getPhysicianPhone().addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		question.getHospitalPhone().addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// The radio group carries its PhysicianQuestion as a tag. setupRadioListener,
		// StateClickListener and saveAnswers all read it back from there.
		question.getRadioGroup().setTag(question);
		// The wrapper's tag is the rxNumber. restorePhysicianWrappers and validateForm use it to
		// match views to questions.
		wrapper.setTag(question.getRxNumber());

		question.getPhysicianName().setOnFocusChangeListener(focusListener);
		question.getPhysicianPhone().setOnFocusChangeListener(focusListener);
		question.getHospitalName().setOnFocusChangeListener(focusListener);
		question.getHospitalPhone().setOnFocusChangeListener(focusListener);
		question.getHospitalAddress().setOnFocusChangeListener(focusListener);
		question.getHospitalCity().setOnFocusChangeListener(focusListener);
		question.getHospitalState().setOnFocusChangeListener(focusListener);
		question.getHospitalZip().setOnFocusChangeListener(focusListener);


		physicianContainer.addView(wrapper);

		if (null == physicianAnswers)
		{
			physicianAnswers = new HashMap();
		}
		if (null == physicianQuestions)
		{
			physicianQuestions = new HashMap();
		}
		Log.i(TAG, "Inflated wrapper for rxNumber:" + question.getRxNumber());
		physicianQuestions.put(question.getRxNumber(), question);
		// Every new question starts out as not answered 'yes'. A later put for the same rxNumber
		// replaces both the question and its answer.
		physicianAnswers.put(question.getRxNumber(), false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			int selectedPosition = -1;
			if (null != data && data.hasExtra("extra_result_selected_position"))
			{
				selectedPosition = data.getIntExtra("extra_result_selected_position", -1);
			}

			// A missing extra or a cancelled pick leaves the current selection unchanged.
			if (-1 != selectedPosition)
			{
				switch (requestCode)
				{
					// The request codes pair with the ones used in answerClickListener and
					// StateClickListener. The selected position indexes the same option list that
					// was sent to the picker.
					case 1414:
						bestTimeIndex = selectedPosition;
						((TextView)findViewById(R.id.answer_best_time)).setText(bestTimeOptions[selectedPosition]);

						break;

					case 1212:
						insuranceRelationIndex = selectedPosition;
						((TextView)findViewById(R.id.answer_insurance_relationship)).setText(insuranceRelationOptions[selectedPosition]);

						break;

					case 1313:
						// The custom id is the rxNumber that StateClickListener put in, and it
						// picks which physician question receives the state.
						String id = data.getStringExtra("extra_result_custom_id");
						((PhysicianQuestion)physicianQuestions.get(id)).setSelectedIndex(selectedPosition);
						((PhysicianQuestion)physicianQuestions.get(id)).getHospitalState().setText(  StateRepository.fromIndex(selectedPosition).getDisplayName());
						break;
				}
			}
		}

	}

	@Override
	public void onBackPressed()
	{
		saveAnswers();

		// Redirect user up to the View Prescriptions Activity screen.
		Intent intent = new Intent(this, ViewPrescriptionsActivity.class);
		// Together these flags reuse a ViewPrescriptionsActivity already in the task and remove
		// every activity above it, this one included.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle data = new Bundle();
		// The order model is sent back with the answers just saved, so the previous screen
		// receives them.
		data.putParcelable("extra_order_data_model", orderModel);
		intent.putExtras(data);

		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setMainContainerRootContent(R.layout.activity_patient_information);
		hideKeyboardOnTouchOutside(findViewById(R.id.layout_patient_information));
		setUpEnabled(true);

		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();

		if (null != data)
		{
			orderModel = (RxOrderModel) data.getParcelable("extra_order_data_model");
			Log.d(TAG, "Found order details!");
			refillCount = data.getInt("REFILLCOUNT_FOR_ANALYTICS");
			fromView = data.getBoolean("extra_from_view", false);
		}

		// bindViews needs orderModel from the extras to build the physician wrappers, and it ends
		// by restoring the answers.
		bindViews();

		track(0);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		if (null != intent)
		{
			setIntent(intent);
		}

		// restore the state of the prescriptions
		if (null != getIntent())
		{
			Bundle extras = getIntent().getExtras();
			if (null != extras && extras.containsKey("extra_order_data_model"))
			{
				orderModel = (RxOrderModel) extras.getParcelable("extra_order_data_model");
				// When an existing instance is reused through FLAG_ACTIVITY_SINGLE_TOP, the new
				// order model is rebound onto views that already exist.
				restoreAnswers();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Dialogs are dismissed only when the activity is ending, so they do not outlive its
		// window.
		if (isFinishing())
		{
			// Dismiss any open dialogs.
			if (null != noAnswerDialog)
			{
				noAnswerDialog.dismiss();
				noAnswerDialog = null;
			}
			if (null != cancelDialog)
			{
				cancelDialog.dismiss();
				cancelDialog = null;
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (validateForm())
		{
			nextButton.setBackgroundColor(getResources().getColor(R.color.cvs_dark_blue));
		}
		else
		{
			nextButton.setBackgroundColor(getResources().getColor(R.color.darker_grey));
		}
	}

	/**
	 * Determines if a given wrapper has default data in it by verifying all EditText views are empty.
	 */
	public boolean isWrapperEmpty(ViewGroup wrapper)
	{
		if (null != wrapper)
		{
			View currView;
			int childCount = wrapper.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				currView = wrapper.getChildAt(i);
				if(currView instanceof EditText)
				{
					if (!TextUtils.isEmpty(((EditText) currView).getText()))
					{
						//This code is added specially for insurance relationship field, since the  default value for that field is
						// not empty, we need ot check separately
						if(isSpecialField(currView.getId()) && insuranceRelationIndex == 0)
						{
							continue;
						}
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * @return true if the id belongs to one of the fields filled through a picker.
	 */
	public boolean isSpecialField(int id)
	{
		return id == R.id.answer_best_time
				|| id == R.id.answer_hospital_state
				|| id == R.id.answer_insurance_relationship;
	}

	public final boolean isTextField(View view)
	{
		if(view == null)
		{
			return false;
		}

		switch(view.getId())
		{
			case R.id.question_insurance_changes_detail_notes:

			case R.id.answer_hospital_name:
			case R.id.answer_hospital_phone:
			case R.id.answer_hospital_address:
			case R.id.answer_hospital_city:
			case R.id.answer_hospital_state:
			case R.id.answer_hospital_zip_code:
				return false;

			default:
				return true;
		}
	}

	/**
	 * Validates the input data of a field view. Optional fields that are left empty are
	 * considered valid.
	 *
	 * @param view the view in question, to verify it is a valid field or not.
	 * @return true if the input of the view is valid, false otherwise.
	 */
	public final boolean isViewValidState(View view)
	{
		// The ids that isTextField rejects are optional. They are validated only when they hold
		// text, so an empty optional field passes. Every other EditText is always validated, which
		// means it is required.
		if(isTextField(view) || (view instanceof EditText && !TextUtils.isEmpty(((EditText) view).getText())))
		{
			switch(view.getId())
			{
				case R.id.answer_hospital_zip_code:
					return ValidationUtils.isAtLeastFiveChars(((EditText)view).getText().toString());

				case R.id.answer_hospital_address:
					return ValidationUtils.hasContent(((EditText)view).getText().toString());

				case R.id.answer_hospital_phone:
				case R.id.answer_insurance_company_phone:
				case R.id.answer_insurance_policy_holder_phone:
				case R.id.answer_physician_phone:
				case R.id.answer_preferred_phone:
					EditText phoneInput = (EditText) view;
					// The empty check is repeated on top of the phone format check, so a blank
					// required phone field is always reported as invalid.
					return ValidationUtils.isValidPhoneNumber(phoneInput.getText().toString()) && !TextUtils.isEmpty(phoneInput.getText());

				case R.id.answer_insurance_policy_holder_name:
				case R.id.answer_physician_name:
					return ValidationUtils.isNonEmpty(((EditText)view).getText().toString());

				default:
					return !TextUtils.isEmpty(((EditText) view).getText());
			}
		}

		// Optional fields left empty, and any view that is not an EditText but is still rejected
		// by isTextField, end up here as valid.
		return true;
	}

	public final void logDeselectYes()
	{
		CVSAnalytics.getInstance(this).trackScreen(getFlowLabel() + " - Deselecting Yes Answer (modal)");
	}

	public final void logCancelOrder()
	{
		CVSAnalytics.getInstance(this).trackScreen(getFlowLabel() + " - Canceling Order (modal)");
	}

	/**
	 * Update the focus state for a given EditText, either showing an error or a confirmation.
	 *
	 * @param view the given EditText to evaluate and apply the focus effects.
	 * @param validState validating state, to evaluate if the given field must show an error or a
	 * confirmation/approval.
	 */
	public void updateFocusState(View view, boolean validState)
	{
		if(validState)
		{
			// Picker fields never get the confirm icon. They keep their arrow drawable, so the
			// user can still see they open a list.
			if ((!TextUtils.isEmpty(((EditText) view).getText())) && !isSpecialField(view.getId()))
			{
				UiUtils.applyConfirmIcon(((EditText) view));
			}
			else if (isSpecialField(view.getId()))
			{
				((EditText) view).setError(null);
				((EditText) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_text_arrow, 0);
			}
			else
			{
				((EditText) view).setError(null);
			}
		}
		else
		{
			((EditText) view).setError(getString(((Integer) errorMessages.get(view.getId())).intValue()));
		}
	}

	/**
	 * Show a dialog asking if the user wants to cancel the refill process.
	 */
	public void showCancelDialog()
	{
		if (null != cancelDialog)
		{
			cancelDialog.dismiss();
			cancelDialog = null;
		}

		UiUtils.CustomDialogInterface customInterface = new UiUtils.CustomDialogInterface()
		{
			public String[] getButtonText()
			{
				return new String[]{getString(R.string.yes), getString(R.string.no)};
			}

			public String getTitleText()
			{
				return null;
			}

			@Override
			public void onNegativeClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				cancelDialog = null;
			}

			@Override
			public void onNeutralClick(DialogInterface dialog, int whichButton)
			{

			}

			public void onPositiveClick(DialogInterface dialog, int whichButton)
			{
				// Send user back to prior screen, clearing up the stack.
				Intent intent = new Intent(PatientInformationActivity.this, ViewPrescriptionsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("extra_flag_cancel", true);
				startActivity(intent);
			}
		};

		// Any earlier cancel dialog has already been dismissed above, so only one is shown at a
		// time.
		cancelDialog = UiUtils.createDialogFromResId(this, R.string.confirmation_message_cancel_order, customInterface, true);
		logCancelOrder();
		cancelDialog.show();
	}

	/**
	 * Show a separate dialog as a confirmation when the user selects no on any of the top questions.
	 * Upon cancellation, the corresponding radio will be ticked back on.
	 */
	public void showNoAnswerDialog(final int switchId, final int wrapperId, final PhysicianQuestion question)
	{
		if (null != noAnswerDialog)
		{
			// cancel() runs the old dialog's cancel listener, which reverts its radio group to its
			// earlier answer before the new dialog replaces it.
			noAnswerDialog.cancel();
			noAnswerDialog.dismiss();
			noAnswerDialog = null;
		}

		CharSequence formattedText = TextUtils.concat(Html.fromHtml(getString(R.string.confirmation_message_answer_no_1)), getString(R.string.confirmation_message_answer_no_2));
		UiUtils.CustomDialogInterface customInterface = new UiUtils.CustomDialogInterface()
		{
			public String[] getButtonText()
			{
				return new String[]{getString(R.string.yes), getString(R.string.no)};
			}

			public String getTitleText()
			{
				return null;
			}

			@Override
			public void onNegativeClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}

			@Override
			public void onNeutralClick(DialogInterface dialog, int whichButton)
			{

			}

			public void onPositiveClick(DialogInterface dialog, int whichButton)
			{
				if (null != question)
				{
					clearWrapper(question.getWrapper(), question);
					physicianAnswers.put(question.getRxNumber(), false);
				}
				else if (radioDetailWrappers.containsKey(switchId) && wrapperId == ((Integer) radioDetailWrappers.get(switchId)).intValue())
				{
					clearDetailWrapper(wrapperId);
					radioAnswers.put(switchId, false);
				}
				else
				{
					Log.wtf(TAG, "Reached un-reachable state... switchId=" + switchId + " wrapperId=" + wrapperId);
				}

				dialog.dismiss();
				noAnswerDialog = null;
			}
		};

		// The message is flattened with toString, which drops any HTML styling taken from the
		// first part.
		noAnswerDialog = UiUtils.createDialogFromString(this, formattedText.toString(), customInterface, true);
		noAnswerDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						if (null != question)
						{
							RadioGroup group = question.getRadioGroup();
							int count = group.getChildCount();
							View view;
							ArrayList<RadioButton> list = new ArrayList<RadioButton>();
							for (int j = 0; j < count; j++)
							{
								view = group.getChildAt(j);
								if (view instanceof RadioButton)
								{
									list.add((RadioButton) view);
									// The radio that is not checked now is the one checked before
									// the user switched. Checking it reverts the group to its
									// earlier answer and triggers the group's change listener
									// again, which validates the form once more.
									if (view.getId() != group.getCheckedRadioButtonId())
									{
										// Set new toggle state
										((RadioButton) view).setChecked(true);
									}
								}
							}
							physicianAnswers.put(question.getRxNumber(), true);
						}
						else
						{
							RadioGroup target = (RadioGroup) findViewById(switchId);
							View targetRadio;
							int count = target.getChildCount();
							ArrayList<RadioButton> list = new ArrayList<RadioButton>();
							for (int j = 0; j < count; j++)
							{
								targetRadio = target.getChildAt(j);
								if (targetRadio instanceof RadioButton)
								{
									list.add((RadioButton) targetRadio);
									if (targetRadio.getId() != target.getCheckedRadioButtonId())
									{
										// Set new toggle state
										((RadioButton)findViewById(targetRadio.getId())).setChecked(true);
									}
								}
							}
							Log.d(TAG, "you have " + list.size() + " radio buttons");
							radioAnswers.put(switchId, true);
						}

						dialog.dismiss();
						noAnswerDialog = null;
					}
				});
		logDeselectYes();
		noAnswerDialog.show();
	}

	/**
	 * Click listener for next/cancel to trigger the respective event actions.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.button_next:
					if (validateForm())
					{
						Log.d(TAG, "Found all fields were valid");
						Intent intent;

						saveAnswers();
						Log.d(TAG, "answered yes? " + answeredYes);

						intent = new Intent(PatientInformationActivity.this, ReviewOrderActivity.class);
						Bundle data = new Bundle();
						data.putInt("extra_refill_count", refillCount);
						data.putParcelable("extra_order_data_model", orderModel);
						data.putBoolean("extra_from_view", fromView);
						data.putBoolean("User said yes",answeredYes);

						intent.putExtras(data);

						startActivity(intent);
					}
					else
					{
						Log.d(TAG, "Found all fields were not valid");
					}
					break;

				case R.id.button_cancel:
					showCancelDialog();
					break;
			}
		}
	};

	/**
	 * OnFocusChangeListener for EditText to verify the data on lost-focus.
	 */
	public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (!hasFocus)
			{
				updateFocusState(v, isViewValidState(v));
			}
		}
	};

	/**
	 * This listener is meant for the EditTexts that have pickers. The listener prepares the
	 * respective intent arrays and attributes before launching the picker activity.
	 */
	public View.OnClickListener answerClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent(PatientInformationActivity.this, PickFromListActivity.class);

			Bundle data = new Bundle();
			int itemId = view.getId();
			String[] optionList = null;
			int optionIndex = -1;
			int resultCode = -1;
			int titleId = -1;

			switch (itemId)
			{
				case R.id.answer_insurance_relationship:
					optionList = insuranceRelationOptions;
					optionIndex = insuranceRelationIndex;
					titleId = R.string.title_choose_relationship;
					resultCode = 1212;

					break;

				case R.id.answer_best_time:
					optionList = bestTimeOptions;
					optionIndex = bestTimeIndex;
					titleId = R.string.title_choose_best_time;
					resultCode = 1414;

					break;
			}

			// Only the two picker fields set a request code. Any other clicked view leaves it at
			// -1 and does not launch the picker.
			if (-1 != resultCode)
			{
				data.putStringArray("extra_array_data", optionList);
				data.putInt("extra_title_string_res_id", titleId);
				// The current index is sent so the picker can show the existing choice. It is -1
				// when nothing has been chosen yet.
				data.putInt("extra_result_selected_position", optionIndex);

				intent.putExtras(data);
				startActivityForResult(intent, resultCode);
			}
		}
	};

	/**
	 * Click listener for the hospital state picker of a physician question. It prepares the
	 * respective intent arrays and attributes before launching the picker activity.
	 */
	public class StateClickListener implements View.OnClickListener
	{
		public RadioGroup radioGroup;

		public StateClickListener(RadioGroup radioGroup)
		{
			this.radioGroup = radioGroup;
		}

		@Override
		public void onClick(View view)
		{
			if(view.getId() == R.id.answer_hospital_state)
			{
				// The index is read when the click happens, so the picker always shows the latest
				// state chosen for this question.
				int selectedIndex = ((PhysicianQuestion)radioGroup.getTag()).getSelectedIndex();
				String id = ((PhysicianQuestion)radioGroup.getTag()).getRxNumber();

				Intent intent = new Intent(PatientInformationActivity.this, PickFromListActivity.class);
				Bundle data = new Bundle();
				data.putStringArrayList("extra_arraylist_data", StateRepository.getStateNames());
				data.putInt("extra_title_string_res_id", R.string.title_choose_state);
				data.putInt("extra_result_selected_position", selectedIndex);
				data.putString("extra_result_custom_id", id);

				intent.putExtras(data);
				startActivityForResult(intent, 1313);
			}
		}
	}

	/**
	 * Holds the set of views related to each physician question in the Physician's Changes
	 * Requested section of this screen.
	 * Class topView: patient_information_question_doctor
	 */
	public class PhysicianQuestion
	{

		public RadioGroup radioGroup;
		public ViewGroup wrapper;

		public TextView questionTitle;

		public EditText physicianName;
		public EditText physicianPhone;
		public EditText hospitalName;
		public EditText hospitalPhone;
		public EditText hospitalAddress;
		public EditText hospitalCity;
		public EditText hospitalState;
		public EditText hospitalZip;

		public String rxNumber;

		public int selectedIndex = -1;

		public boolean answered = false;
		public RadioButton yesRadio;

		public void setQuestionTitle(TextView questionTitle)
		{
			this.questionTitle = questionTitle;
		}

		/**
		 * Stores the selected index through the picker.
		 *
		 * @param selectedIndex position of item selected.
		 */
		public void setSelectedIndex(int selectedIndex)
		{
			this.selectedIndex = selectedIndex;
		}

		/**
		 * Takes the data from a physician entry, if existing, and sets it to the specific views for
		 * a {@link PhysicianQuestion} object.
		 */
		public void bindPhysician(RxOrderModel.PatientInfoModel.ChangePhysician physician)
		{
			boolean useDefault = null == physician;
			getPhysicianName().setText(useDefault ? "" : physician.getFirstName());
			getPhysicianPhone().setText(useDefault ? "" : physician.getLastName());
			getHospitalName().setText(useDefault ? "" : physician.getSpecialty());
			getHospitalPhone().setText(useDefault ? "" : physician.getPracticeName());
			getHospitalAddress().setText(useDefault ? "" : physician.getPhone());
			getHospitalCity().setText(useDefault ? "" : physician.getFax());
			getHospitalZip().setText(useDefault ? "" : physician.getEmail());

			// A missing physician, or a stored status of -1, leaves the state field empty.
			int index = useDefault ? -1 : physician.getStatus();
			if (-1 != index)
			{
				getHospitalState().setText( StateRepository.fromIndex(index).getDisplayName());
			}
			else
			{
				getHospitalState().setText("");
			}

			if (!useDefault)
			{
				RadioGroup group = getRadioGroup();
				Log.d(TAG, "selected option: " + group.getCheckedRadioButtonId());
			}
		}

		/**
		 * Clears up data for any valid related wrapper fields when the selection is changed from
		 * 'yes' to 'no'.
		 */
		public void clearWrapper()
		{
			if (null != getWrapper())
			{
				PatientInformationActivity.this.clearWrapper(getWrapper(), this);
			}
		}

		/**
		 * @return the EditText containing the possible hospital address data.
		 */
		public EditText getHospitalAddress()
		{
			return hospitalAddress;
		}

		/**
		 * @return the EditText containing the possible hospital city data.
		 */
		public EditText getHospitalCity()
		{
			return hospitalCity;
		}

		/**
		 * @return the EditText containing the possible hospital name data.
		 */
		public EditText getHospitalName()
		{
			return hospitalName;
		}

		/**
		 * @return the EditText containing the possible hospital phone data.
		 */
		public EditText getHospitalPhone()
		{
			return hospitalPhone;
		}

		/**
		 * @return the EditText containing the possible hospital state data.
		 */
		public EditText getHospitalState()
		{
			return hospitalState;
		}

		/**
		 * @return the EditText containing the possible hospital ZIP code data.
		 */
		public EditText getHospitalZip()
		{
			return hospitalZip;
		}

		/**
		 * @return the EditText containing the possible physician's name data.
		 */
		public EditText getPhysicianName()
		{
			return physicianName;
		}

		/**
		 * @return the EditText containing the possible physician's phone data.
		 */
		public EditText getPhysicianPhone()
		{
			return physicianPhone;
		}

		/**
		 * @return the RadioGroup supporting the related physician questions.
		 */
		public RadioGroup getRadioGroup()
		{
			return radioGroup;
		}

		/**
		 * @return the ViewGroup containing the physician details.
		 */
		public ViewGroup getWrapper()
		{
			return wrapper;
		}

		/**
		 * @return the prescription number tied to the physician question.
		 */
		public String getRxNumber()
		{
			return rxNumber;
		}

		/**
		 * @return the TextView acting as the question base title for a physician question radio group.
		 */
		public TextView getQuestionTitle()
		{
			return questionTitle;
		}

		/**
		 * @return the selected position chosen by the user, which in turn is associated to a
		 * hospital state.
		 */
		public int getSelectedIndex()
		{
			return selectedIndex;
		}

		public void setYesRadio(RadioButton yesRadio)
		{
			this.yesRadio = yesRadio;
		}

		/**
		 * @param hospitalAddress the EditText containing the possible hospital address data.
		 */
		public void setHospitalAddress(EditText hospitalAddress)
		{
			this.hospitalAddress = hospitalAddress;
		}

		/**
		 * @param hospitalCity the EditText containing the possible hospital city data.
		 */
		public void setHospitalCity(EditText hospitalCity)
		{
			this.hospitalCity = hospitalCity;
		}

		/**
		 * @param hospitalName the EditText containing the possible hospital name data.
		 */
		public void setHospitalName(EditText hospitalName)
		{
			this.hospitalName = hospitalName;
		}

		/**
		 * @param hospitalPhone the EditText containing the possible hospital phone data.
		 */
		public void setHospitalPhone(EditText hospitalPhone)
		{
			this.hospitalPhone = hospitalPhone;
		}

		/**
		 * @param hospitalState the EditText containing the possible hospital state data.
		 */
		public void setHospitalState(EditText hospitalState)
		{
			this.hospitalState = hospitalState;
		}

		/**
		 * @param hospitalZip the EditText containing the possible hospital ZIP code data.
		 */
		public void setHospitalZip(EditText hospitalZip)
		{
			this.hospitalZip = hospitalZip;
		}

		/**
		 * @param physicianName the EditText containing the possible physician's name data.
		 */
		public void setPhysicianName(EditText physicianName)
		{
			this.physicianName = physicianName;
		}

		/**
		 * @param physicianPhone the EditText containing the possible physician's phone data.
		 */
		public void setPhysicianPhone(EditText physicianPhone)
		{
			this.physicianPhone = physicianPhone;
		}

		/**
		 * @param radioGroup the RadioGroup supporting the related physician questions.
		 */
		public void setRadioGroup(RadioGroup radioGroup)
		{
			this.radioGroup = radioGroup;
		}

		/**
		 * @param wrapper the ViewGroup containing the physician details.
		 */
		public void setWrapper(ViewGroup wrapper)
		{
			this.wrapper = wrapper;
		}

		/**
		 * @param rxNumber the prescription number tied to the physician question.
		 */
		public void setRxNumber(String rxNumber)
		{
			this.rxNumber = rxNumber;
		}

	}

	/**
	 * Save answers before moving to the review screen, or before the user navigates up to prior screen.
	 */
	public void saveAnswers()
	{
		RxOrderModel.PatientInfoModel patientInfoModel = new RxOrderModel.PatientInfoModel();
		// radioAnswers is the same map that restoreAnswers took from or placed in the model. Later
		// changes to it are therefore visible through the new patient info.
		patientInfoModel.setExtraValues(radioAnswers);

		// Insurance Model
		RxOrderModel.PatientInfoModel.ChangeInsurance insuranceModel = new RxOrderModel.PatientInfoModel.ChangeInsurance();
		// A section that was never answered has no key in radioAnswers and is treated as 'no'. Its
		// insurance model is then saved empty.
		boolean insuranceAnswer = radioAnswers.get(R.id.radioGroup_insurance_changes) == null ? false : ((Boolean)radioAnswers.get(R.id.radioGroup_insurance_changes)).booleanValue();
		if (insuranceAnswer)
		{
			insuranceModel.setInsurerName(getFieldText(R.id.answer_insurance_company_name));
			insuranceModel.setMemberId(getFieldText(R.id.answer_insurance_company_phone));
			insuranceModel.setGroupId(getFieldText(R.id.answer_insurance_policy_holder_name));
			insuranceModel.setPlanName(getFieldText(R.id.answer_insurance_policy_holder_phone));
			insuranceModel.setPolicyHolder(getFieldText(R.id.question_insurance_changes_detail_notes));
			insuranceModel.setRelationshipIndex(insuranceRelationIndex);
		}
		patientInfoModel.setChangeInsurance(insuranceModel);

		// Physician Model
		if (null != physicianContainer)
		{
			// For every tag aka rxNumber, make a new physician object.
			int childCount = physicianContainer.getChildCount();
			PhysicianQuestion physicianQuestion;
			RadioGroup physicianGroup;
			RadioButton noButton;
			RadioButton yesButton;
			for (int i = 0; i < childCount; i++)
			{
				physicianGroup = (RadioGroup) physicianContainer.getChildAt(i).findViewById(R.id.radioGroup_physician_changes);
				noButton = (RadioButton) physicianContainer.getChildAt(i).findViewById(R.id.radio_no_physician_changes);
				yesButton = (RadioButton) physicianContainer.getChildAt(i).findViewById(R.id.radio_yes_physician_changes);

				if (null != physicianGroup)
				{
					if(physicianGroup.getTag() instanceof PhysicianQuestion)
					{
						physicianQuestion = (PhysicianQuestion)physicianGroup.getTag();

						RxOrderModel.PatientInfoModel.ChangePhysician changePhysician = new RxOrderModel.PatientInfoModel.ChangePhysician();
						// The physician section is stored unless 'no' is checked. That includes a
						// question with no selection at all.
						if (!noButton.isChecked())
						{
							// If all edit fields are empty, store no physician details for this rx.
							if(isWrapperEmpty(physicianQuestion.getWrapper()))
							{
								// A false flag with no physician marks a 'yes' with no details, so
								// restorePhysicianWrappers binds empty fields instead of clearing
								// the wrapper.
								patientInfoModel.putBooleanFlag(physicianQuestion.getRxNumber(), false);
							}
							else
							{
								changePhysician.setPhysicianId(physicianQuestion.getRxNumber());
								changePhysician.setFirstName(getEditText(physicianQuestion.getPhysicianName()));
								changePhysician.setLastName(getEditText(physicianQuestion.getPhysicianPhone()));
								changePhysician.setSpecialty(getEditText(physicianQuestion.getHospitalName()));
								changePhysician.setPracticeName(getEditText(physicianQuestion.getHospitalPhone()));
								changePhysician.setPhone(getEditText(physicianQuestion.getHospitalAddress()));
								changePhysician.setFax(getEditText(physicianQuestion.getHospitalCity()));
								changePhysician.setStatus(physicianQuestion.getSelectedIndex());
								changePhysician.setEmail(getEditText(physicianQuestion.getHospitalZip()));

								patientInfoModel.putChangePhysician(physicianQuestion.getRxNumber(), changePhysician);
								physicianQuestion.setYesRadio(yesButton);
							}
						}
						else
						{
							// Push a null change physician object to denote there was no change for this rx.
							patientInfoModel.putChangePhysician(physicianQuestion.getRxNumber(), null);
							// Also push the boolean flag to denote this rx number was part of the screen.
							patientInfoModel.putBooleanFlag(physicianQuestion.getRxNumber(), true);
						}
					}
				}
			}

		}

		// Contact Info Model
		RxOrderModel.PatientInfoModel.ContactInformation contactInfoModel = new RxOrderModel.PatientInfoModel.ContactInformation();
		boolean contactAnswer = radioAnswers.get(R.id.radioGroup_request_contact) == null ? false : ((Boolean)radioAnswers.get(R.id.radioGroup_request_contact)).booleanValue();

		if (contactAnswer)
		{
			contactInfoModel.setPhoneNumber(getFieldText(R.id.answer_preferred_phone));
			contactInfoModel.setPreferredCallWindowIndex(bestTimeIndex);
		}
		patientInfoModel.setContactInformation(contactInfoModel);

		// Information based on the radio questions
		HashMap otherInfo = new HashMap();
		if (radioAnswers.get(R.id.radioGroup_physical_mental_changes) == null ? false : ((Boolean)radioAnswers.get(R.id.radioGroup_physical_mental_changes)).booleanValue())
		{
			otherInfo.put(R.id.radioGroup_physical_mental_changes, getFieldText(R.id.question_physical_mental_changes_detail_comments));
		}

		if ((radioAnswers.get(R.id.radioGroup_dosage_change) == null ? false : ((Boolean)radioAnswers.get(R.id.radioGroup_dosage_change)).booleanValue()))
		{
			otherInfo.put(R.id.radioGroup_dosage_change, getFieldText(R.id.question_dosage_change_detail_comments));
		}

		if (radioAnswers.get(R.id.radioGroup_doses_left) == null ? false : ((Boolean)radioAnswers.get(R.id.radioGroup_doses_left)).booleanValue())
		{
			otherInfo.put(R.id.radioGroup_doses_left, getFieldText(R.id.question_doses_left_detail_comments));
		}

		if (radioAnswers.get(R.id.radioGroup_administering_issues) == null ? false : ((Boolean)radioAnswers.get(R.id.radioGroup_administering_issues)).booleanValue())
		{
			otherInfo.put(R.id.radioGroup_administering_issues, getFieldText(R.id.question_administering_issues_detail_comments));
		}

		patientInfoModel.setStringValues(otherInfo);
		// This replaces the whole patient info. Anything that was in the model but not rebuilt
		// above is dropped.
		orderModel.setPatientInfo(patientInfoModel);
	}

	/**
	 * @precondition order details objects are non-null.
	 *
	 * Restore order details for this screen's data if relevant fields exist. If the detail
	 * objects are not expected for this screen, then default the respective instances.
	 */
	public void restoreAnswers()
	{
		if (null == orderModel)
		{
			// Without an order model, the screen has nothing to show or save, so the activity
			// closes.
			Log.wtf(TAG, "Lost order details!");
			finish();
			return;
		}

		// Instantiate only if the patient info object is not present.
		if (null == orderModel.getPatientInfo())
		{
			orderModel.setPatientInfo(new RxOrderModel.PatientInfoModel());
		}

		if (null == orderModel.getPatientInfo().getExtraValues() || orderModel.getPatientInfo().getExtraValues().isEmpty())
		{
			// The new map is put into the model right away, so answers recorded later through
			// radioAnswers are carried along with the order.
			radioAnswers = new HashMap();
			RxOrderModel.PatientInfoModel patientInfo = orderModel.getPatientInfo();
			patientInfo.setExtraValues(radioAnswers);
			orderModel.setPatientInfo(patientInfo);
		}
		else
		{
			radioAnswers = orderModel.getPatientInfo().getExtraValues();
		}

		// The option arrays are loaded before the loop below. bindContactInfo and bindInsurance
		// index into them.
		bestTimeOptions = RxOrderModel.PatientInfoModel.ContactInformation.getPreferredCallWindows();
		insuranceRelationOptions = RxOrderModel.PatientInfoModel.ChangeInsurance.getInsuranceRelationships();

		HashMap otherInfo = orderModel.getPatientInfo().getStringValues();
		Iterator iterator = radioAnswers.keySet().iterator();

		while (iterator.hasNext())
		{
			Integer key = (Integer) iterator.next();
			// Only sections that have a saved answer are restored. Sections with no entry keep
			// their initial layout state.
			switch (key)
			{
				case R.id.radioGroup_physical_mental_changes:
					((EditText) fieldViews.get(R.id.question_physical_mental_changes_detail_comments)).setText((CharSequence) otherInfo.get(R.id.radioGroup_physical_mental_changes));

					// Checking the radio runs the group's listener. That listener shows the
					// wrapper, or clears it if the answer is 'no', so detail text must be set
					// before this call.
					if ((Boolean)radioAnswers.get(key))
					{
						((RadioButton) findViewById(R.id.radio_yes_physical_mental_changes)).setChecked(true);
					}
					else
					{
						((RadioButton) findViewById(R.id.radio_no_physical_mental_changes)).setChecked(true);
					}

					break;

				case R.id.radioGroup_dosage_change:
					((EditText) fieldViews.get(R.id.question_dosage_change_detail_comments)).setText((CharSequence) otherInfo.get(R.id.radioGroup_dosage_change));

					if ((Boolean)radioAnswers.get(key))
					{
						((RadioButton) findViewById(R.id.radio_yes_dosage_change)).setChecked(true);
					}
					else
					{
						((RadioButton) findViewById(R.id.radio_no_dosage_change)).setChecked(true);
					}

					break;

				case R.id.radioGroup_doses_left:
					((EditText) fieldViews.get(R.id.question_doses_left_detail_comments)).setText((CharSequence) otherInfo.get(R.id.radioGroup_doses_left));

					if ((Boolean)radioAnswers.get(key))
					{
						((RadioButton) findViewById(R.id.radio_yes_doses_left)).setChecked(true);
					}
					else
					{
						((RadioButton) findViewById(R.id.radio_no_doses_left)).setChecked(true);
					}

					break;

				case R.id.radioGroup_request_contact:
					bindContactInfo();

					if ((Boolean)radioAnswers.get(key))
					{
						((RadioButton) findViewById(R.id.radio_yes_request_contact)).setChecked(true);
					}
					else
					{
						((RadioButton) findViewById(R.id.radio_no_request_contact)).setChecked(true);
					}

					break;

				case R.id.radioGroup_administering_issues:
					((EditText) fieldViews.get(R.id.question_administering_issues_detail_comments)).setText((CharSequence) otherInfo.get(R.id.radioGroup_administering_issues));

					if ((Boolean)radioAnswers.get(key))
					{
						((RadioButton) findViewById(R.id.radio_yes_administering_issues)).setChecked(true);
					}
					else
					{
						((RadioButton) findViewById(R.id.radio_no_administering_issues)).setChecked(true);
					}

					break;

				case R.id.radioGroup_insurance_changes:
					bindInsurance();

					if ((Boolean)radioAnswers.get(key))
					{
						((RadioButton) findViewById(R.id.radio_yes_insurance_changes)).setChecked(true);
					}
					else
					{
						((RadioButton) findViewById(R.id.radio_no_insurance_changes)).setChecked(true);
					}

					break;
			}
		}

		// Physician wrappers are restored last, after the order model's patient info is known to
		// be non-null.
		restorePhysicianWrappers();
	}


}
