/*
 * Lets a signed-in user change their password, email address and two security-question answers
 * from one form, where each section is sent only if the user filled it in. Every keystroke in a
 * watched field reruns onTextChanged, which validates all sections together and enables Save only
 * when each section is either blank or valid. Save starts each filled section: the password goes
 * through EditAccountViewModel and comes back through LiveData observers, while the email and the
 * answers go out as Volley requests whose listeners set per-section done flags. Success handlers
 * call finishIfComplete, which closes the screen once all four flags are true and no required
 * field shows an error. pendingSteps records which sections were started, so untouched sections
 * count as done.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.ResponseCodes;
import com.selvilor.specialtyrx.api.models.response.ChallengeQuestions;
import com.selvilor.specialtyrx.api.models.response.LoginResponse;
import com.selvilor.specialtyrx.api.models.response.UpdateEmailAddressResponseModel;
import com.selvilor.specialtyrx.api.models.response.UpdateSecurityQuestionResponseModel;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.mvvm.EditAccountViewModel;
import com.selvilor.specialtyrx.mvvm.UpdatePasswordState;
import com.selvilor.specialtyrx.utils.UiUtils;
import com.selvilor.specialtyrx.view.CVSHelveticaTextView;

import analytics.AdobeAnalytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;

import app.crypto.DefaultJoseEncryptionManager;
import app.dialogs.AbstractCustomDialog;
import app.dialogs.LabelStyle;
import app.network3.VolleyRequestManager;
import app.request.ChallengeQuestionsRequest;
import app.request.UpdateEmailRequest2;
import app.request.UpdateSecurityQuestionRequest;
import app.service.request.ChallengeQuestionsRequestBody;
import app.service.request.UpdateAccountInfoRequest;
import app.service.request.UpdateChallengeQuestionRequest;
import app.support.ErrorCodeParser;
import app.support.RemoteConfigProvider;
import app.support.ValidationUtils;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The fields are public and mutable, and the Volley listeners and LiveData observers below read
 * and write them. Volley and LiveData deliver on the main thread, so all this state is touched
 * from one thread.
 */
@SuppressWarnings("deprecation")
@AndroidEntryPoint
public class EditAccountActivity extends HiltInjectedActivity implements View.OnClickListener, TextWatcher {
	public static final String TAG = EditAccountActivity.class.getName();
	/**
	 * Rebuilt on each Cancel click as the list of fields checked for unsaved text.
	 */
	public List allFields;
	/**
	 * Filled from the QUESTION_NUMBERS string-list extra, and null when that extra is absent or
	 * questions are disabled. Index 0 is question one and index 1 is question two, and each entry
	 * is a 1-based number string, so "3" selects challengeQuestions.get(2) in fillQuestionTexts.
	 */
	public ArrayList questionNumbers;
	public EditText newPasswordEdit, confirmPasswordEdit, newEmailEdit, confirmEmailEdit;
	public EditText securityQuestion1Edit;
	public EditText answer1Edit;
	public EditText securityQuestion2Edit;
	public EditText answer2Edit;
	public Button cancelButton, saveButton;
	/**
	 * Set in onCreate to six fields, or to eight when security questions are shown.
	 * finishIfComplete refuses to close while any of them shows an error.
	 */
	public List requiredFields;
	public EditAccountViewModel viewModel;

	/**
	 * Called at the end of onCreate, after viewModel is assigned. Observers are tied to this
	 * activity's lifecycle, so they stop when it is destroyed. The view model's error-message
	 * stream is routed to onEmailState.
	 */
	private void bindViewModel() {
		viewModel.isLoading().observe(this, this::showProgress);
		viewModel.getState().observe(this, this::onPasswordState);
		viewModel.getErrorMessage().observe(this, this::onEmailState);
	}
	/**
	 * Success marks the password section done and tries to close the screen. Error maps the
	 * server's error key to a dialog message, and any other state is ignored.
	 */
	public final void onPasswordState(UpdatePasswordState passwordState) {
		if (passwordState instanceof UpdatePasswordState.Success) {
			passwordStepDone = true;
			finishIfComplete();
			return;
		}
		if (passwordState instanceof UpdatePasswordState.Error) {
			String errorKey = ((UpdatePasswordState.Error) passwordState).getErrorType();
			// A switch on a String throws NullPointerException for null, so getErrorType must
			// return a non-null key. Keys that match no case fall to the generic backend message.
			switch (errorKey){
				case "INVALID_LDAP_CRED":
					showOkErrorDialog(R.string.i90_edit_password_error_wrong_password, true,false);
					break;
				case "specialty.resetpasswordservice.LDAP_PASSWORD_IN_HISTORY":
					showOkErrorDialog(R.string.i90_edit_password_error_reused_password, true,false);
					break;
				case "specialty.errortypes.PASSWORD_SECURITY_FAIURE":
					showOkErrorDialog(R.string.i90_edit_password_error_invalid_password, true,false);
					break;
				case "DATA_ERROR":
					showOkErrorDialog(R.string.i90_edit_password_error_weak_password, true,false);
					break;
				default:
					showOkErrorDialog(R.string.error_backend_message_5013, true,false);
					break;
			}
		}
	}

	public final void onEmailState(String emailError) {

	}

	/**
	 * Hidden at creation and again on each Save. Shown by emailUpdateErrorListener only when the
	 * parsed status code is 7732.
	 */
	public CVSHelveticaTextView createNewPasswordErrorView;
	/**
	 * onClick treats null as "password section not yet started" and a delivered request as
	 * "password section finished". emailUpdateErrorListener resets it to null.
	 */
	public Request signInRequest;
	/**
	 * Holds the queued email update. While non-null, Save does not submit the email again; it is
	 * reset to null when the request fails or the user id already exists.
	 */
	public Request emailUpdateRequest;
	/**
	 * Set true by signInListener. handleEmailError puts an invalid-password error on the
	 * current-password field whenever this is false.
	 */
	public boolean signInSucceeded = false;
	/**
	 * Separate manager reference used only for the challenge-question load started in onCreate.
	 */
	public VolleyRequestManager requestManagerFresh;
	public Request challengeQuestionsRequest;
	public Request answer1Request;
	public Request answer2Request;
	/**
	 * Question id returned by the picker for question one. 0 means no question was picked, in
	 * which case submitAnswer1 keeps the original question number.
	 */
	public long questionOneId;
	public long questionTwoId;
	/**
	 * Set by the answer listeners and read by the error listeners to decide whether to resubmit an
	 * answer or show the "matches password" error.
	 */
	public boolean answer1Unchanged = false;
	public boolean answer2Unchanged = false;
	public AppDataStore sessionStore;
	public AppDataStore userDao;
	public List challengeQuestions;
	public VolleyRequestManager requestManager;
	/**
	 * Starts true but is always replaced in onCreate by the remote-config value
	 * disable_security_questions.
	 */
	public boolean securityQuestionsDisabled = true;
	/**
	 * Step codes used in this class: 1 email, 2 password, 3 answer one, 4 answer two. Only
	 * contains() is ever checked, so adding the same code twice has no extra effect.
	 */
	public ArrayList<Integer> pendingSteps = new ArrayList<Integer>();
	/**
	 * The four step flags must all be true before finishIfComplete or the Save branch closes the
	 * screen.
	 */
	public boolean passwordStepDone = false;
	public boolean emailStepDone = false;
	public boolean answer1StepDone = false;
	public boolean answer2StepDone = false;
	/**
	 * On success, the new address replaces the current one (HTML-escaped for display) and is saved
	 * under key_user_name. The new and confirm fields are then cleared, which fires the text
	 * watchers and re-validates the form, and finally the screen tries to close.
	 */
	public Response.Listener emailUpdateListener = new Response.Listener<UpdateEmailAddressResponseModel>() {

		@Override
		public void onResponse(UpdateEmailAddressResponseModel response) {
			showProgress(false);
			emailStepDone = true;
			currentEmailEdit.setText(StringEscapeUtils.escapeHtml4(newEmailEdit.getText().toString()));
			currentEmailEdit.setText(StringEscapeUtils.escapeHtml4(newEmailEdit.getText().toString()));
			// The confirm text is stored here, and submitEmailChange has already checked that it
			// equals the new-email text.
			sessionStore.putString("key_user_name",confirmEmailEdit.getText().toString());

			newEmailEdit.setText("");
			confirmEmailEdit.setText("");
			finishIfComplete();
		}
	};
	/**
	 * Records that sign-in succeeded so handleEmailError stops flagging the current password.
	 */
	public Response.Listener signInListener = new Response.Listener<LoginResponse>() {

		@Override
		public void onResponse(LoginResponse response) {
			signInSucceeded = true;
			Log.d(TAG, "sign in success listener: " + response.getUserDateOfBirth());

		}
	};

	/**
	 * A confirmed answer-one update marks step 3 done and tries to close the screen.
	 */
	public Response.Listener answer1UpdateListener = new Response.Listener<UpdateSecurityQuestionResponseModel>() {

		@Override
		public void onResponse(UpdateSecurityQuestionResponseModel response) {
			showProgress(false);
			answer1Unchanged = true;
			Log.d(TAG, "update security question success listener: " + response.getStatusDesc());
			answer1StepDone = true;
			finishIfComplete();
		}
	};

	/**
	 * Treats the reply as "answer unchanged". It leaves step 3 not done and puts an error on
	 * answer one, and that error blocks finishIfComplete.
	 */
	public Response.Listener answer1SameListener = new Response.Listener<LoginResponse>() {

		@Override
		public void onResponse(LoginResponse response) {
			showProgress(false);
			answer1Unchanged = true;
			answer1StepDone = false;
			answer1Edit.setError(getString(R.string.error_security_answer_matches_answer));
			Log.d(TAG, "q1 was same" + answer1StepDone);
		}
	};

	/**
	 * Same as answer1UpdateListener, but for step 4.
	 */
	public Response.Listener answer2UpdateListener = new Response.Listener<UpdateSecurityQuestionResponseModel>() {

		@Override
		public void onResponse(UpdateSecurityQuestionResponseModel response) {
			showProgress(false);
			answer2Unchanged = true;
			Log.d(TAG, "update security question success listener: " + response.getStatusDesc());
			answer2StepDone = true;
			finishIfComplete();
		}
	};

	/**
	 * Same as answer1SameListener, but for answer two and step 4.
	 */
	public Response.Listener answer2SameListener = new Response.Listener<LoginResponse>() {

		@Override
		public void onResponse(LoginResponse response) {
			showProgress(false);
			answer2Unchanged = true;
			answer2StepDone = false;
			answer2Edit.setError(getString(R.string.error_security_answer_matches_answer));
			Log.d(TAG, "q2 was same" + answer2StepDone);

		}
	};

	/**
	 * Opens the question picker. The other question's text goes in SELECT_QUESTION and this
	 * question's current text goes in QUESTION_SELECTED. Request code 5000 means question one and
	 * 5001 means question two, and onActivityResult uses the same codes to route the result.
	 */
	public View.OnClickListener securityQuestionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// challengeQuestionsRequest is set only by loadChallengeQuestions. When questions are
			// disabled the question fields are GONE and cannot be clicked, so this is not reached.
			if(challengeQuestionsRequest.hasHadResponseDelivered()){
				Log.d(TAG, "" + challengeQuestions.size());
			}
			Intent intent = new Intent(EditAccountActivity.this,
					SecurityQuestionActivity.class);
			if (view.getId() == R.id.security_question_1) {
				intent.putExtra("TITLE", getString(R.string.question_1_truncated));
				intent.putExtra("SELECT_QUESTION", securityQuestion2Edit.getText().toString());
				intent.putExtra("QUESTION_SELECTED", securityQuestion1Edit.getText().toString());
				startActivityForResult(intent, 5000);
			} else if (view.getId() == R.id.security_question_2) {
				intent.putExtra("TITLE", getString(R.string.question_2_truncated));
				intent.putExtra("SELECT_QUESTION", securityQuestion1Edit.getText().toString());
				intent.putExtra("QUESTION_SELECTED", securityQuestion2Edit.getText().toString());
				startActivityForResult(intent, 5001);
			}
		}
	};



	/**
	 * Pulls a status code and description from the error, sends them to analytics, then decides
	 * from the message text what to do with answer two.
	 */
	public Response.ErrorListener passwordErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// These defaults keep errorMsg non-null for the contains() checks below, even when the
			// VolleyError has no message or no network response.
			String errorMsg = "no message";
			String networkErrorMsg = "no network message";
			int statusCode = -1;
			if (error != null) {
				if (error.getMessage() != null) {
					errorMsg = error.getMessage();
				}

				if (error.networkResponse != null) {
					if (error.networkResponse.data != null) {
						// Decodes the response body bytes with the platform default charset.
						networkErrorMsg = new String(error.networkResponse.data);
					}
					statusCode = error.networkResponse.statusCode;
				}
			}
			Log.d(TAG, "Received error:" + "\n\n\tmessage:\t" + errorMsg + "\n\tnetworkMessage\t" + networkErrorMsg
					+ "\n\tnetworkCode\t" + statusCode);
			Log.d(TAG, "Volley error" + error);
			String errDescription = null;
			ErrorCodeParser.ParsedError parsedError = null;
			// A parsed error is tracked as "code|description", so status 500 with description
			// "Fail" is sent as "500|Fail". A message that fails to parse tracks nothing.
			if (!TextUtils.isEmpty(errorMsg)) {
				parsedError = ErrorCodeParser.parse(errorMsg);
				if (parsedError != null) {
					errDescription = parsedError.getStatusCode() + "|" + parsedError.getStatusDesc();
					trackErrorCode(errDescription);
				}
			} else if (!TextUtils.isEmpty(networkErrorMsg)) {
				parsedError = ErrorCodeParser.parseResponseBody(networkErrorMsg);
				if (parsedError != null) {
					errDescription = parsedError.getStatusCode() + "|" + parsedError.getStatusDesc();
					trackErrorCode(errDescription);
				}
			}

			// Either message clears the unchanged flag and resubmits answer two. Otherwise, if
			// answer two was marked unchanged, it gets the "matches password" error.
			if(errorMsg.contains("Invalid Credentials")) {
				answer2Unchanged = false;
				submitAnswer2();
			}
			else if(errorMsg.contains("Member not found.")) {
				answer2Unchanged = false;
				submitAnswer2();
			}
			else if (answer2Unchanged) {
				answer2Edit.setError(getString(R.string.error_security_answer_matches_password));
			}
		}
	};



	/**
	 * Parses and tracks the error like passwordErrorListener, but acts on answer one instead of
	 * answer two.
	 */
	public Response.ErrorListener emailErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String errorMsg = "no message";
			String networkErrorMsg = "no network message";
			int statusCode = -1;
			if (error != null) {
				if (error.getMessage() != null) {
					errorMsg = error.getMessage();
				}

				if (error.networkResponse != null) {
					if (error.networkResponse.data != null) {
						networkErrorMsg = new String(error.networkResponse.data);
					}
					statusCode = error.networkResponse.statusCode;
				}
			}
			Log.d(TAG, "Received error:" + "\n\n\tmessage:\t" + errorMsg + "\n\tnetworkMessage\t" + networkErrorMsg
					+ "\n\tnetworkCode\t" + statusCode);
			Log.d(TAG, "Volley error in error listener one" + error);
			String errDescription = null;
			ErrorCodeParser.ParsedError parsedError = null;
			if (!TextUtils.isEmpty(errorMsg)) {
				parsedError = ErrorCodeParser.parse(errorMsg);
				if (parsedError != null) {
					errDescription = parsedError.getStatusCode() + "|" + parsedError.getStatusDesc();
					trackErrorCode(errDescription);
				}
			} else if (!TextUtils.isEmpty(networkErrorMsg)) {
				parsedError = ErrorCodeParser.parseResponseBody(networkErrorMsg);
				if (parsedError != null) {
					errDescription = parsedError.getStatusCode() + "|" + parsedError.getStatusDesc();
					trackErrorCode(errDescription);
				}
			}

			if(errorMsg.contains("Invalid Credentials")) {
				answer1Unchanged = false;
				submitAnswer1();
			}
			else if(errorMsg.contains("Member not found.")) {
				answer1Unchanged = false;
				submitAnswer1();
			}
			else if (answer1Unchanged) {
				answer1Edit.setError(getString(R.string.error_security_answer_matches_password));
			}
		}
	};
	/**
	 * A failed answer update puts the raw message on answer one and resets both answers' flags and
	 * request references. The next Save therefore resubmits both answers, not just the failed one.
	 */
	public Response.ErrorListener answer1ErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String errorMsg = "no message";
			String networkErrorMsg = "no network message";
			int statusCode = -1;
			if (error != null) {
				if (error.getMessage() != null) {
					errorMsg = error.getMessage();
				}

				if (error.networkResponse != null) {
					if (error.networkResponse.data != null) {
						networkErrorMsg = new String(error.networkResponse.data);
					}
					statusCode = error.networkResponse.statusCode;
				}
			}
			Log.d(TAG, "Received error:" + "\n\n\tmessage:\t" + errorMsg + "\n\tnetworkMessage\t" + networkErrorMsg
					+ "\n\tnetworkCode\t" + statusCode);
			Log.d(TAG, "Volley error" + error);
			answer1Edit.setError(errorMsg);
			answer1Unchanged = false;
			answer2Unchanged = false;
			answer1Request = null;
			answer2Request = null;
			answer2StepDone = false;
			answer1StepDone = false;
			showProgress(false);
		}
	};
	/**
	 * Same reset as answer1ErrorListener, except the message is shown on answer two.
	 */
	public Response.ErrorListener answer2ErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String errorMsg = "no message";
			String networkErrorMsg = "no network message";
			int statusCode = -1;
			if (error != null) {
				if (error.getMessage() != null) {
					errorMsg = error.getMessage();
				}

				if (error.networkResponse != null) {
					if (error.networkResponse.data != null) {
						networkErrorMsg = new String(error.networkResponse.data);
					}
					statusCode = error.networkResponse.statusCode;
				}
			}
			Log.d(TAG, "Received error:" + "\n\n\tmessage:\t" + errorMsg + "\n\tnetworkMessage\t" + networkErrorMsg
					+ "\n\tnetworkCode\t" + statusCode);
			Log.d(TAG, "Volley error" + error);
			answer2Edit.setError(errorMsg);
			answer1Unchanged = false;
			answer2Unchanged = false;
			answer1Request = null;
			answer2Request = null;
			answer2StepDone = false;
			answer1StepDone = false;
			showProgress(false);
		}
	};

	public final boolean newEmailsMatch() {
		return newEmailEdit.getText().toString().equals(confirmEmailEdit.getText().toString());
	}

	public final boolean areEmailFieldsValid() {
		int z1 = currentEmailEdit.getText().length();
		int z2 = newEmailEdit.getText().length();
		int z3 = confirmEmailEdit.getText().length();
		boolean z1Valid = ValidationUtils.isValidEmail(currentEmailEdit.getText().toString());
		boolean z2Valid = ValidationUtils.isValidEmail(newEmailEdit.getText().toString());
		boolean z3Valid = ValidationUtils.isValidEmail(confirmEmailEdit.getText().toString());
		boolean newemail = currentEmailEdit.getText().toString().equalsIgnoreCase(newEmailEdit.getText().toString());

		boolean validz;
		// currentEmailEdit holds the HTML-escaped stored address, so comparisons against it use
		// the escaped form.
		if (!currentEmailEdit.isEnabled()){
			validz = (z2 == 0 && z3 == 0)||(z2>0 && z3 > 0 &&
					z2Valid && z3Valid && !newemail);
		}else {
			validz = (z1 == 0 && z2 == 0 && z3 == 0) ||
					(z1 > 0 && z2 > 0 && z3 > 0 && z1Valid && z2Valid &&
							z3Valid && !newemail);
		}

		return validz;
	}

	public final boolean newPasswordsMatch() {
		return newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString());
	}

	/**
	 * An all-empty section counts as valid, meaning the password is left alone. With all three
	 * filled, the current password must pass isValidPassword8 and the new and confirm passwords
	 * must pass isValidPassword10. One or two filled fields always give false.
	 */
	public final boolean arePasswordFieldsValid() {
		int z1 = currentPasswordEdit.getText().length();
		int z2 = newPasswordEdit.getText().length();
		int z3 = confirmPasswordEdit.getText().length();
		boolean validz = false;

		if (z1 == 0 && z2 == 0 && z3 == 0) {
			validz = true;
		} else if (z1 > 0 && z2 > 0 && z3 > 0) {
			boolean z1Valid = ValidationUtils.isValidPassword8(currentPasswordEdit.getText().toString());
			boolean z2Valid = ValidationUtils.isValidPassword10(newPasswordEdit.getText().toString());
			boolean z3Valid = ValidationUtils.isValidPassword10(confirmPasswordEdit.getText().toString());
			if (z1Valid && z2Valid && z3Valid) {
				validz = true;
			}

		}
		return validz;
	}

	/**
	 * Case-insensitive check against all three password fields. An empty field equals an empty
	 * input, which is why callers skip empty strings first. Any exception is logged and counted as
	 * no match.
	 */
	public final boolean matchesPasswordField(String input) {
		boolean matchesSome = false;
		try {
			if (input.equalsIgnoreCase(currentPasswordEdit.getText().toString())
					|| input.equalsIgnoreCase(newPasswordEdit.getText().toString())
					|| input.equalsIgnoreCase(confirmPasswordEdit.getText().toString())) {
				matchesSome = true;
			}

		} catch (Exception e) {

			Log.d(TAG, e.getMessage());
		}

		return matchesSome;
	}

	/**
	 * Same rule as matchesPasswordField, applied to the three email fields.
	 */
	public final boolean matchesEmailField(String input) {
		boolean matchesSome = false;
		try {
			if (input.equalsIgnoreCase(currentEmailEdit.getText().toString())
					|| input.equalsIgnoreCase(newEmailEdit.getText().toString())
					|| input.equalsIgnoreCase(confirmEmailEdit.getText().toString())) {
				matchesSome = true;
			}
		} catch (Exception e) {

			Log.d(TAG, e.getMessage());
		}

		return matchesSome;
	}

	/**
	 * Registers this activity as the TextWatcher on the eight editable fields. Called from
	 * onResume and at the start of every click.
	 */
	public final void addTextWatchers() {
		currentPasswordEdit.addTextChangedListener(this);
		newPasswordEdit.addTextChangedListener(this);
		confirmPasswordEdit.addTextChangedListener(this);
		currentEmailEdit.addTextChangedListener(this);
		newEmailEdit.addTextChangedListener(this);
		confirmEmailEdit.addTextChangedListener(this);
		answer1Edit.addTextChangedListener(this);
		answer2Edit.addTextChangedListener(this);
	}

	/**
	 * Runs only when new email is non-empty. The two email fields must match, and then the new one
	 * must pass isValidEmail. Only then is step 1 recorded and the update queued with the user id
	 * and the confirmed address. Otherwise the relevant fields get errors and no request is sent.
	 */
	public final void submitEmailChange() {
		boolean emailValid = false;
		if (!TextUtils.isEmpty(newEmailEdit.getText())) {
			if (newEmailEdit.getText().toString().equals(confirmEmailEdit.getText().toString())) {
				if (ValidationUtils.isValidEmail(newEmailEdit.getText().toString())) {
					pendingSteps.add(1);
					emailValid = true;
				} else {
					newEmailEdit.setError(getString(R.string.invalid_email_address));
				}
			} else {
				newEmailEdit.setError(getString(R.string.email_address_match));
				confirmEmailEdit.setError(getString(R.string.email_address_match));

			}

			if (emailValid) {
				Log.d(TAG, "Enable save email:" + emailValid);

				UpdateAccountInfoRequest updateAccountInfoRequestBody = new UpdateAccountInfoRequest(
						userDao.getUserId(), confirmEmailEdit.getText().toString());

				emailUpdateRequest = requestManager
						.addRequest(new UpdateEmailRequest2(requestManager.getXmlAdapter(),
								updateAccountInfoRequestBody, emailUpdateListener,
								emailUpdateErrorListener));

			}

		}
	}

	/**
	 * Also used as the error listener for the challenge-question load. handleEmailError runs
	 * first. After parsing, status 7732 reveals the password error view and scrolls to it, both
	 * request references are cleared for the next Save, and codes found in ResponseCodes show the
	 * account-locked dialog.
	 */
	public Response.ErrorListener emailUpdateErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String errorMsg = "no message";
			String networkErrorMsg = "no network message";
			int statusCode = -1;
			if (error != null) {
				if (error.getMessage() != null) {
					errorMsg = error.getMessage();
				}

				if (error.networkResponse != null) {
					if (error.networkResponse.data != null) {
						networkErrorMsg = new String(error.networkResponse.data);
					}
					statusCode = error.networkResponse.statusCode;
				}
			}
			Log.d(TAG, "Received error:" + "\n\n\tmessage:\t" + errorMsg + "\n\tnetworkMessage\t" + networkErrorMsg
					+ "\n\tnetworkCode\t" + statusCode);
			Log.d(TAG, "Volley error" + error);
			handleEmailError(errorMsg);

			String errDescription = null;
			ErrorCodeParser.ParsedError parsedError = null;
			if (!TextUtils.isEmpty(errorMsg)) {
				parsedError = ErrorCodeParser.parse(errorMsg);
				if (parsedError != null) {
					errDescription = parsedError.getStatusCode() + "|" + parsedError.getStatusDesc();
					trackErrorCode(errDescription);
				}
			} else if (!TextUtils.isEmpty(networkErrorMsg)) {
				parsedError = ErrorCodeParser.parseResponseBody(networkErrorMsg);
				if (parsedError != null) {
					errDescription = parsedError.getStatusCode() + "|" + parsedError.getStatusDesc();
					trackErrorCode(errDescription);
				}
			}

			if (parsedError != null) {
				if (parsedError.getStatusCode() == 7732) {
					createNewPasswordErrorView.setVisibility(View.VISIBLE);
					scrollToCurrentPasswordField();
				}
			}
			// Clearing signInRequest and emailUpdateRequest lets the next save start the password
			// and email steps again.
			signInRequest = null;
			emailUpdateRequest = null;
			showProgress(false);

			if (parsedError != null) {
				if (ResponseCodes.containsCode(parsedError.getStatusCode())) {
					showOkErrorDialog(R.string.account_unlock_locked_header, R.string.account_unlock_locked_msg_reg, false,
							true);
				}
			}

		}
	};

	/**
	 * Called from onCreate only when security questions are shown. Progress stays visible until
	 * challengeQuestionsListener, or the error path through emailUpdateErrorListener, hides it.
	 */
	public final void loadChallengeQuestions() {
		requestManagerFresh = VolleyRequestManager.getInstance(this);
		challengeQuestionsRequest = requestManagerFresh
				.addRequest(new ChallengeQuestionsRequest(requestManagerFresh.getXmlAdapter(),
						new ChallengeQuestionsRequestBody(), challengeQuestionsListener,
						emailUpdateErrorListener));
		showProgress(true);
	}

	/**
	 * A null response or null list keeps the previous challengeQuestions. fillQuestionTexts runs
	 * either way.
	 */
	public Response.Listener challengeQuestionsListener = new Response.Listener<ChallengeQuestions>() {
		@Override
		public void onResponse(ChallengeQuestions response) {
			showProgress(false);
			if (response != null && response.getChallengeQuestionsList() != null) {
				challengeQuestions = response.getChallengeQuestionsList();

			}
			fillQuestionTexts();

		}
	};

	/**
	 * Turns each 1-based number in questionNumbers into a list index. For example, entries "2" and
	 * "5" show the descriptions at indexes 1 and 4. Any exception is logged, such as a null list,
	 * a non-numeric entry or an index past the end; if question one was already set when question
	 * two fails, question one keeps its text.
	 */
	public final void fillQuestionTexts() {
		try {

			securityQuestion1Edit.setText(((ChallengeQuestions.Question) challengeQuestions.get(
					Integer.valueOf((String) questionNumbers.get(0)) - 1)).getDesc());
			securityQuestion2Edit.setText(((ChallengeQuestions.Question) challengeQuestions.get(
					Integer.valueOf((String) questionNumbers.get(1)) - 1)).getDesc());

		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * "Invalid Credentials" clears signInSucceeded. "UserId already exist." flags the new email
	 * and clears emailUpdateRequest so it can be resent. The final check runs for every message,
	 * so the current-password error appears whenever sign-in has not succeeded.
	 */
	public final void handleEmailError(String errorMsg) {
		if(errorMsg.contains("Invalid Credentials")) {
			signInSucceeded = false;
		}
		else if(errorMsg.contains("UserId already exist.")) {
			newEmailEdit.setError(getString(R.string.error_invalid_user));
			showProgress(false);
			emailUpdateRequest = null;
		}

		if (!signInSucceeded) {
			currentPasswordEdit.setError(getString(R.string.error_invalid_password));
		}
	}

	/**
	 * Nothing happens when the current password is empty. When new or confirm is empty, the
	 * current field gets an error and progress is hidden. Otherwise the two new passwords must
	 * match and pass isValidPassword10 before the request is sent.
	 */
	public final void submitPasswordChange() {
		if (!TextUtils.isEmpty(currentPasswordEdit.getText())) {
			Log.d(TAG, "sign in" + signInSucceeded);
			if (!TextUtils.isEmpty(newPasswordEdit.getText())
					&& !TextUtils.isEmpty(confirmPasswordEdit.getText())) {
				if (newPasswordEdit.getText().toString()
						.equals(confirmPasswordEdit.getText().toString())) {
					if (ValidationUtils.isValidPassword10(newPasswordEdit.getText().toString())) {
						pendingSteps.add(2);
						// The current and confirmed passwords are each encrypted with the
						// environment name from resources. The view model receives them with the
						// device id and consumer key, and its result comes back through
						// onPasswordState.
						String env = getResources().getString(R.string.env_name);
						DefaultJoseEncryptionManager joseEncryptionManager = new DefaultJoseEncryptionManager();
						String asd1 = joseEncryptionManager.encrypt(currentPasswordEdit.getText().toString(),env);
						String asd2 = joseEncryptionManager.encrypt(confirmPasswordEdit.getText().toString(),env);
						viewModel.updatePassword(asd1, asd2, AppDataStore.getDeviceId(this),
								getString(R.string.apigee_consumer_key));
					} else {
						newPasswordEdit.setError(getString(R.string.enter_valid_password_characters));
						confirmPasswordEdit.setError(getString(R.string.enter_valid_password_characters));
					}

				} else {
					newPasswordEdit.setError(getString(R.string.password_no_match));
					confirmPasswordEdit.setError(getString(R.string.password_no_match));
				}
			} else {
				currentPasswordEdit.setError(getString(R.string.error_invalid_password));
				showProgress(false);
			}
		}
	}

	/**
	 * Called by the success listeners after each finished step. Any error text on a required
	 * field, such as the "same answer" error, keeps the screen open even when all four flags are
	 * true.
	 */
	public final void finishIfComplete() {
		boolean noErrors = true;
		for (EditText edittext : (List<EditText>) requiredFields) {
			if (!TextUtils.isEmpty(edittext.getError())) {
				noErrors = false;
			}
		}
		if (noErrors && emailStepDone && passwordStepDone && answer1StepDone && answer2StepDone) {
			finish();
		}

	}

	/**
	 * Posting defers the scroll until after the current layout pass, so the error view made
	 * visible just before has a position to scroll to. requestChildFocus on its parent brings it
	 * into view, and focus then goes to the current-password field.
	 */
	public final void scrollToCurrentPasswordField() {
		//scroll To error view
		currentPasswordEdit.post(new Runnable() {
			@Override
			public void run() {
				createNewPasswordErrorView.getParent().requestChildFocus(createNewPasswordErrorView,
						createNewPasswordErrorView);
				currentPasswordEdit.requestFocus();
			}
		});

	}

	/**
	 * Sends one error action with the "code|description" string under the error-code key.
	 */
	public final void trackErrorCode(String errorCode) {
		HashMap<String, String> state = new HashMap<String, String>();
		state.put(AnalyticsKey.CVS_ERROR_CODE.getKey(), errorCode);
		AdobeAnalytics.trackAction(AnalyticsEvent.ERROR.getName(), state);
	}

	/**
	 *  provides the adobe analytics tracking details for page view
	 */
	public final void trackPageView() {
		HashMap<String, String> state = new HashMap<String, String>();

		state.put(AnalyticsKey.CVS_PAGE.getKey(), AnalyticsPage.CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD.getTag());

		if (sessionStore.isLoggedIn()) {
			state.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
			state.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
		} else if (sessionStore.isRegistered()) {
			state.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
			state.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
		} else {
			state.put(AnalyticsKey.CVS_LOGIN_STATE.getKey(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
			state.put(AnalyticsKey.CVS_REGISTRATION_STATE.getKey(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
		}

		state.put(AnalyticsKey.CVS_PLATFORM.getKey(), AnalyticsPage.CVS_PLATFORM.getTag());
		state.put(AnalyticsKey.CVS_SUBSECTION1.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
		state.put(AnalyticsKey.CVS_SUBSECTION2.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
		state.put(AnalyticsKey.CVS_SUBSECTION3.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
		state.put(AnalyticsKey.CVS_SUBSECTION4.getKey(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
		state.put(AnalyticsKey.CVS_PAGE_DETAIL.getKey(), AnalyticsPage.CVS_RESET_PASSWORD_CREATE_NEW_PASSWORD_PAGEDETAIL.getTag());
		AdobeAnalytics.trackState(AnalyticsEvent.RESET_PASSWORD_CREATE_NEW_PASSWORD.getName(), state);
	}

	public EditText currentEmailEdit;
	public EditText currentPasswordEdit;

	/**
	 * Returns early when there is no first question number. When the question is unchanged (the
	 * picker id equals the stored number, or nothing was picked) and the answer is blank, there is
	 * nothing to send. When answer two is filled, the trimmed answers must differ, or answer one
	 * gets an error and nothing is sent.
	 */
	public final void submitAnswer1() {
		if (questionNumbers.size() < 1) {
			return;
		}
		if (String.valueOf(questionOneId).equalsIgnoreCase((String) questionNumbers.get(0))
				|| questionOneId == 0) {
			if (TextUtils.isEmpty(answer1Edit.getText())) {

				return;
			}

		}

		if (!TextUtils.isEmpty(answer2Edit.getText())) {
			if (!answer1Edit.getText().toString().trim()
					.equals(answer2Edit.getText().toString().trim()))
				pendingSteps.add(3);
			else {
				answer1Edit.setError(getString(R.string.answer_invalid));
				return;
			}

		}

		else {
			pendingSteps.add(3);
		}
		// The request carries the old number and the new one. For example, stored "4" with picked
		// id 7 sends old "4" and new "7", while an id of 0 sends "4" for both, so only the answer
		// changes.
		String oldQ = (String) questionNumbers.get(0);
		String newQ = questionOneId != 0 ? String.valueOf(questionOneId) : oldQ;
		UpdateChallengeQuestionRequest updateChallengeQuestionRequest = new UpdateChallengeQuestionRequest(
				(String) questionNumbers.get(0), newQ, answer1Edit.getText().toString()
				.trim(), userDao.getUserId());
		answer1Request = requestManager
				.addRequest(new UpdateSecurityQuestionRequest(requestManager.getXmlAdapter(),
						updateChallengeQuestionRequest, answer1UpdateListener,
						answer1ErrorListener));
	}

	/**
	 * Same flow as submitAnswer1, using index 1, questionTwoId and step 4. It needs at least two
	 * question numbers.
	 */
	public final void submitAnswer2() {
		if (questionNumbers.size() < 2) {
			return;
		}
		if (String.valueOf(questionTwoId).equalsIgnoreCase((String) questionNumbers.get(1))
				|| questionTwoId == 0) {
			if (TextUtils.isEmpty(answer2Edit.getText())) {

				return;
			}
		}

		if (!TextUtils.isEmpty(answer1Edit.getText())) {
			if (!answer2Edit.getText().toString().trim()
					.equals(answer1Edit.getText().toString().trim()))
				pendingSteps.add(4);
			else {
				answer2Edit.setError(getString(R.string.answer_invalid));
				return;
			}

		}

		else {
			pendingSteps.add(4);
		}

		String oldQ = (String) questionNumbers.get(1);
		String newQ = questionTwoId != 0 ? String.valueOf(questionTwoId) : oldQ;
		UpdateChallengeQuestionRequest updateChallengeQuestionRequest = new UpdateChallengeQuestionRequest(
				(String) questionNumbers.get(1), newQ, answer2Edit.getText().toString()
				.trim(), userDao.getUserId());

		answer2Request = requestManager
				.addRequest(new UpdateSecurityQuestionRequest(requestManager.getXmlAdapter(),
						updateChallengeQuestionRequest, answer2UpdateListener,
						answer2ErrorListener));
	}

	/**
	 * No-op; all validation happens in onTextChanged.
	 */
	@SuppressWarnings("unused")
	@Override
	public void afterTextChanged(Editable arg0) {
		return;

	}

	/**
	 * No-op; all validation happens in onTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		return;
	}



	/**
	 * Only RESULT_OK results are handled. The picked text and QuestionID (0 when absent) update
	 * the matching question, and setting the text fires the watchers, which re-validates the
	 * answers against the new question. Every result, handled or not, is passed on to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 5000:
					if (intent != null) {
						securityQuestion1Edit.setText(intent.getStringExtra("Question"));
						if(!securityQuestion1Edit.getText().toString().isEmpty()||securityQuestion1Edit.getText().toString().equalsIgnoreCase(securityQuestion2Edit.getText().toString())){
							securityQuestion1Edit.setError(null);
						}
						questionOneId = intent.getLongExtra("QuestionID", 0);
						Toast.makeText(getApplicationContext(),( "" + questionOneId), Toast.LENGTH_LONG).show();
					}
					break;
				case 5001:
					if (intent != null) {
						securityQuestion2Edit.setText(intent.getStringExtra("Question"));
						if(!securityQuestion2Edit.getText().toString().isEmpty()){
							securityQuestion2Edit.setError(null);
						}
						questionTwoId = intent.getLongExtra("QuestionID", 0);
						Toast.makeText(getApplicationContext(),( "" + questionTwoId), Toast.LENGTH_LONG).show();
					}
					break;
				case 5002:

					if (intent != null) {
						Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
					}
					break;
				// Add more cases if more activities are started for results
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}



	/**
	 * Save starts each filled section that has not been started, then decides which sections count
	 * as done. Cancel asks for confirmation when any field has text.
	 */
	@Override
	public void onClick(View view) {
		addTextWatchers();
		if (view.getId() == R.id.save_button_edit_account) {
			createNewPasswordErrorView.setVisibility(View.GONE);
			// Both answer flags are reset on every Save, so the checks below decide them again.
			answer1StepDone = false;
			answer2StepDone = false;
			// The password section counts as filled when confirm is non-empty. It is submitted
			// only while signInRequest is null and the step is not yet done, and the result comes
			// later through onPasswordState.
			if(signInRequest == null && !TextUtils.isEmpty(confirmPasswordEdit.getText())){
				Log.d(TAG, "1. truejhvljv");
				pendingSteps.add(2);
				if (!passwordStepDone) {
					showProgress(true);
					submitPasswordChange();
				}
			}
			// The password section is done here only if it was never recorded as pending.
			// Otherwise it waits for the view model's Success.
			if (signInRequest != null && signInRequest.hasHadResponseDelivered()) {
				passwordStepDone = true;
				Log.d(TAG, "2. truejhvljv");
			} else {
				if (!pendingSteps.contains(2)) {
					passwordStepDone = true;
				}
			}

			// Same pattern for the email: submit while no request is queued and confirm has text,
			// and mark done now only if step 1 was never recorded.
			if(emailUpdateRequest == null && !TextUtils.isEmpty(confirmEmailEdit.getText())){
				Log.d(TAG, "3. truejhvljv");
				pendingSteps.add(1);
				if (!emailStepDone) {
					showProgress(true);
					submitEmailChange();
				}
			}
			if (emailUpdateRequest != null && emailUpdateRequest.hasHadResponseDelivered()) {
				emailStepDone = true;
				Log.d(TAG, "4. truejhvljv");
			} else {
				if (!pendingSteps.contains(1)) {
					emailStepDone = true;
				}
			}

			// A non-empty answer with no request yet is submitted. An empty answer makes the
			// section done and unchanged at once, so it never blocks closing.
			if(answer1Request == null && !TextUtils.isEmpty(answer1Edit.getText())){
				Log.d(TAG, "5. truejhvljv");
				if (!answer1StepDone) {
					pendingSteps.add(3);
					showProgress(true);
					submitAnswer1();
				}
			}else {
				if(TextUtils.isEmpty(answer1Edit.getText())) {

					answer1StepDone = true;
					answer1Unchanged = true;
				}
			}
			// A delivered answer-one request, or a step 3 that was never recorded, counts as done.
			if (answer1Request != null && answer1Request.hasHadResponseDelivered()) {
				answer1StepDone = true;
				Log.d(TAG, "6. truejhvljv");
			} else {
				if (!pendingSteps.contains(3)) {
					answer1StepDone = true;
				}
			}
			// Same flow as answer one, using answer two, answerRequest2 and step 4.
			if(answer2Request == null && !TextUtils.isEmpty(answer2Edit.getText())){
				Log.d(TAG, "7. truejhvljv");
				if (!answer2StepDone) {
					pendingSteps.add(4);
					showProgress(true);
					submitAnswer2();
				}
			}else {
				if(TextUtils.isEmpty(answer2Edit.getText())) {
					answer2StepDone = true;
					answer2Unchanged = true;
				}
			}

			if (answer2Request != null && answer2Request.hasHadResponseDelivered()) {
				answer2StepDone = true;
				Log.d(TAG, "8. truejhvljv");
			} else {
				if (!pendingSteps.contains(4)) {
					answer2StepDone = true;
				}
			}

			Log.d(TAG, "final step: " + emailStepDone + passwordStepDone + answer1StepDone + answer2StepDone);

			// When every section is untouched or already delivered, the screen closes right away.
			// Unlike finishIfComplete, this path does not check field errors; sections still in
			// flight close the screen later through their listeners.
			if (emailStepDone && passwordStepDone && answer1StepDone && answer2StepDone) {
				finish();
			}

		} else if (view.getId() == R.id.cancel_button_edit_acccount) {
			// Current email is left out of this check, so a prefilled address alone does not
			// trigger the confirmation dialog.
			boolean textEntered = false;
			allFields = Arrays.asList(newEmailEdit, confirmEmailEdit, newPasswordEdit,
					confirmPasswordEdit, currentPasswordEdit, answer1Edit, answer2Edit);
			for (EditText ed : (List<EditText>)allFields) {
				if (!TextUtils.isEmpty(ed.getText())) {
					textEntered = true;
				}
			}
			if (textEntered) {
				UiUtils
						.createStyledDialogFromString(this,
								TextUtils.concat(Html.fromHtml(getString(R.string.cancel_edit_not_saved_1)),
										getString(R.string.cancel_edit_not_saved_2)).toString(),
								new AbstractCustomDialog(new String[] { getString(R.string.yes),
										getString(R.string.cancel_button) }) {

									// Only the positive button is overridden here; it dismisses
									// the dialog and closes the editor without saving.
									@Override
									public void onPositiveClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										EditAccountActivity.this.finish();
									}
								}, false, new LabelStyle(true)).show();
			} else {
				finish();
			}

		}

	}

	/**
	 * The layout must be set before any findViewById. Save starts disabled until onTextChanged
	 * validates the form, and bindViewModel runs last, after every field it touches exists.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setMainContainerRootContent(R.layout.activity_edit_account);
        setUpEnabled(true);
        setNavEnabled(true);
		userDao = AppDataStore.getInstance();
		viewModel = new ViewModelProvider(this).get(EditAccountViewModel.class);
		// This flag decides whether the question views are hidden and whether answers are part of
		// requiredFields.
		securityQuestionsDisabled = RemoteConfigProvider.getInstance(this).getRemoteConfig()
				.getBoolean("disable_security_questions");
		securityQuestion1Edit = (EditText) findViewById(R.id.security_question_1);
		answer1Edit = (EditText) findViewById(R.id.answer_1);
		securityQuestion2Edit = (EditText) findViewById(R.id.security_question_2);
		answer2Edit = (EditText) findViewById(R.id.answer_2);

		currentPasswordEdit = (EditText) findViewById(R.id.curr_pass_edittext);
		newPasswordEdit = (EditText) findViewById(R.id.new_pass_edittext);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_pass_edittext);

		currentEmailEdit = (EditText) findViewById(R.id.curr_email_edittext);
		newEmailEdit = (EditText) findViewById(R.id.new_email_edittext);
		confirmEmailEdit = (EditText) findViewById(R.id.confirm_email_edittext);

		createNewPasswordErrorView = (CVSHelveticaTextView) findViewById(R.id.createNewPasswordError);
		createNewPasswordErrorView.setVisibility(View.GONE);

		TextView line1text = (TextView) findViewById(R.id.pass_text_1);
		TextView line2text = (TextView) findViewById(R.id.pass_text_2);
		TextView line3text = (TextView) findViewById(R.id.pass_text_3);
		TextView line4text = (TextView) findViewById(R.id.pass_text_4);
		line1text.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		line2text.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		line3text.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		line4text.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

		// Attached once here, so the four rule labels follow every change to the new password
		// independently of the activity's own watcher.
		newPasswordEdit.addTextChangedListener(new ValidationUtils.PasswordRuleWatcher(line1text, line2text, line3text,
				line4text, newPasswordEdit));

		securityQuestion1Edit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		answer1Edit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		securityQuestion2Edit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		answer2Edit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

		currentPasswordEdit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		newPasswordEdit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		confirmPasswordEdit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

		currentEmailEdit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		newEmailEdit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		confirmEmailEdit.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

		((TextView) findViewById(R.id.password_heading)).setTypeface(UiUtils.loadTypeface(this,
				UiUtils.FontFace.BOLD));
		((TextView) findViewById(R.id.email_heading)).setTypeface(UiUtils.loadTypeface(this,
				UiUtils.FontFace.BOLD));
		((TextView) findViewById(R.id.security_one_heading)).setTypeface(UiUtils.loadTypeface(this,
				UiUtils.FontFace.BOLD));
		((TextView) findViewById(R.id.security_two_heading)).setTypeface(UiUtils.loadTypeface(this,
				UiUtils.FontFace.BOLD));

		securityQuestion2Edit.setOnClickListener(securityQuestionClickListener);
		securityQuestion1Edit.setOnClickListener(securityQuestionClickListener);

		saveButton = (Button) findViewById(R.id.save_button_edit_account);
		saveButton.setOnClickListener(this);
		// Disabled until onTextChanged finds every section blank or valid.
		saveButton.setEnabled(false);
		cancelButton = (Button) findViewById(R.id.cancel_button_edit_acccount);
		cancelButton.setOnClickListener(this);

		sessionStore = AppDataStore.getInstance();
		requestManager = VolleyRequestManager.getInstance(this);

		if(sessionStore.getString("key_user_name") != null || !TextUtils.isEmpty(sessionStore.getString("key_user_name"))){
			Toast.makeText(this, sessionStore.getString("key_user_name"), Toast.LENGTH_LONG).show();
		}

		// The stored user name is shown HTML-escaped. commons-lang3 returns null for null input,
		// which leaves the field empty.
		String email = sessionStore.getString("key_user_name");
		currentEmailEdit.setText(StringEscapeUtils.escapeHtml4(email));
		// Disabling the current-email field when an address is stored switches areEmailFieldsValid
		// to the two-field rule.
		if(email == null || email.equals("")){
			currentEmailEdit.setEnabled(true);
		}else {
			currentEmailEdit.setEnabled(false);
		}

		if (securityQuestionsDisabled) {
			answer1Edit.setVisibility(View.GONE);
			answer2Edit.setVisibility(View.GONE);
			securityQuestion1Edit.setVisibility(View.GONE);
			securityQuestion2Edit.setVisibility(View.GONE);
			((TextView) findViewById(R.id.security_one_heading)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.security_two_heading)).setVisibility(View.GONE);
			// Without questions, only the password and email fields can block finishIfComplete.
			requiredFields = Arrays.asList(newEmailEdit, confirmEmailEdit, newPasswordEdit, confirmPasswordEdit,
					currentPasswordEdit,currentEmailEdit);
		} else {
			requiredFields = Arrays.asList(newEmailEdit, confirmEmailEdit, newPasswordEdit, confirmPasswordEdit,
					currentPasswordEdit, currentEmailEdit, answer1Edit, answer2Edit);

			// QUESTION_NUMBERS is optional. When present, challengeQuestions is reset to an empty
			// list before the load replaces it.
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("QUESTION_NUMBERS")) {
				questionNumbers = getIntent().getStringArrayListExtra("QUESTION_NUMBERS");
				Log.d(TAG, "SIZE OF OQS:" + questionNumbers.size());
				challengeQuestions = new ArrayList();
			}

			loadChallengeQuestions();
		}
		bindViewModel();
	}

	/**
	 * Watchers are added and a page view is tracked each time the screen returns to the
	 * foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		addTextWatchers();

		trackPageView();
	}

	/**
	 * Runs on every change in any watched field and recomputes the validity of all four sections.
	 * Save is disabled first and re-enabled only at the end, so an exception part way through
	 * leaves it disabled.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Starting disabled means any path that does not reach the final check keeps Save off.
		saveButton.setEnabled(false);
		boolean emailValid = false;
		boolean passwordValid = false;
		boolean answer1Valid = false;
		boolean answer2Valid = false;
		int passwordL = newPasswordEdit.getText().length();
		int confirmL = confirmPasswordEdit.getText().length();
		newPasswordEdit.setError(null);
		confirmPasswordEdit.setError(null);

		// An untouched password section passes here, because three empty fields are valid and two
		// empty strings match.
		if (arePasswordFieldsValid() && newPasswordsMatch()) {
			//Password entered in each field have passed the validation test
			passwordValid = true;

		} else {
			//Password entered in each field have not passed the validation test
			//Show error messages
			if (passwordL > 0) {
				if (!ValidationUtils.isValidPassword10(newPasswordEdit.getText().toString())) {
					newPasswordEdit.setError(getString(R.string.enter_valid_password));
				}
			}

			if (confirmL > 0) {
				if (!ValidationUtils.isValidPassword10(confirmPasswordEdit.getText().toString())) {
					confirmPasswordEdit.setError(getString(R.string.enter_valid_password));
				}
			}

		}

		// Checking the new password fields against the email fields
		if (passwordValid) {

			// Validity is withdrawn if a new or confirm password equals any email field, ignoring
			// case.
			if (!newPasswordEdit.getText().toString().equals("")) {
				if (matchesEmailField(newPasswordEdit.getText().toString())) {
					newPasswordEdit.setError(getString(R.string.email_pwd_same_error));
					passwordValid = false;
				}
			}

			if (!confirmPasswordEdit.getText().toString().equals("")) {
				if (matchesEmailField(confirmPasswordEdit.getText().toString())) {
					confirmPasswordEdit.setError(getString(R.string.email_pwd_same_error));
					passwordValid = false;
				}

			}
		}

		// An untouched email section passes here the same way.
		if (areEmailFieldsValid() && newEmailsMatch()) {
			emailValid = true;
		}

		// Checking the new email fields against the password fields

		if (emailValid) {

			// The reverse check: a new or confirm email equal to any password field makes the
			// email section invalid.
			if (!newEmailEdit.getText().toString().equals("")) {
				if (matchesPasswordField(newEmailEdit.getText().toString())) {
					newEmailEdit.setError(getString(R.string.email_pwd_same_error));
					emailValid = false;
				}
			}

			if (!confirmEmailEdit.getText().toString().equals("")) {
				if (matchesPasswordField(confirmEmailEdit.getText().toString())) {
					confirmEmailEdit.setError(getString(R.string.email_pwd_same_error));
					emailValid = false;
				}
			}
		}

		// classifyInput returns 0 for an acceptable answer, otherwise a code for what the answer collides with
		int answer1EntryAlert = ValidationUtils.classifyInput(securityQuestion1Edit.getText().toString(),
				answer1Edit.getText().toString().trim(), securityQuestion2Edit.getText().toString(), answer2Edit
						.getText().toString().trim(), currentPasswordEdit.getText().toString(), currentEmailEdit
						.getText().toString());
		// Code 2 selects the matches-question message, 3 the matches-answer message, 1 the
		// matches-password message and 5 the matches-user-id message. Any other non-zero code
		// keeps the generic message formatted with "first". An empty answer is always accepted.
		if (!TextUtils.isEmpty(answer1Edit.getText().toString())
				&& answer1EntryAlert != 0) {
			String errText = String.format(getString(R.string.answer_validation), "first");
			switch (answer1EntryAlert) {
				case 2:
					errText = getString(R.string.error_security_answer_matches_question);
					break;
				case 3:
					errText = getString(R.string.error_security_answer_matches_answer);
					break;
				case 1:
					errText = getString(R.string.error_security_answer_matches_password);
					break;
				case 5:
					errText = getString(R.string.error_security_answer_matches_userid);
					break;
			}

			answer1Edit.setError(errText);
			answer1Valid = false;
		} else {
			answer1Edit.setError(null);
			answer1Valid = true;
		}
		int answer2EntryAlert = ValidationUtils.classifyInput(securityQuestion2Edit.getText().toString(),
				answer2Edit.getText().toString().trim(), securityQuestion1Edit.getText().toString(), answer1Edit
						.getText().toString().trim(), currentPasswordEdit.getText().toString(), currentEmailEdit
						.getText().toString());
		// Same mapping for answer two, with "second" in the generic message. Answer two is
		// compared against question one and answer one.
		if (!TextUtils.isEmpty(answer2Edit.getText().toString())
				&& answer2EntryAlert != 0) {

			String errText = String.format(getString(R.string.answer_validation), "second");
			switch (answer2EntryAlert) {
				case 2:
					errText = getString(R.string.error_security_answer_matches_question);
					break;
				case 3:
					errText = getString(R.string.error_security_answer_matches_answer);
					break;
				case 1:
					errText = getString(R.string.error_security_answer_matches_password);
					break;
				case 5:
					errText = getString(R.string.error_security_answer_matches_userid);
					break;
			}
			answer2Edit.setError(errText);
			answer2Valid = false;
		} else {
			answer2Edit.setError(null);
			answer2Valid = true;
		}

		// This runs after the checks above, so it replaces any message they put on confirm,
		// including the validation and email-match ones, whenever the password section is invalid
		// and confirm has text.
		if ((passwordValid == false) && (confirmPasswordEdit.getText().length() != 0)) {
			confirmPasswordEdit.setError(getString(R.string.password_no_match_v2));

		} else {
			confirmPasswordEdit.setError(null);
		}

		// Save is enabled only when all four sections pass. With every field empty they all pass,
		// so Save is enabled even though nothing will be sent.
		if (passwordValid && emailValid && answer1Valid && answer2Valid) {
			saveButton.setEnabled(true);

		} else {
			saveButton.setEnabled(false);
		}

		return;

	}

}
