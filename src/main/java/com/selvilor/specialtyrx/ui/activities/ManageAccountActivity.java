/*
 * Shows the account screen: a greeting built from a stored first name, plus three tappable fields
 * that open reminders, prescriptions or account editing. For a logged-in user, onCreate posts a
 * challenge-questions request, and its listener keeps the ids of the questions marked as selected
 * so that the email field can pass them to EditAccountActivity. The prescriptions field needs a
 * login and asks for coarse location. When an enabled matching component URL is configured, a web
 * page opens, with the coordinates added once location is granted; otherwise a native
 * prescriptions screen opens.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.GetUserChallengeQuestionsResponseModel;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.utils.UiUtils;

import config.AppConfig;
import config.ComponentInfo;
import app.network3.VolleyRequestManager;
import app.request.ApiRequest;
import app.service.request.ChallengeQuestionsRequestBody;
import com.selvilor.specialtyrx.utils.GPSTracker;
import app.support.PermissionHelper;

import analytics.PerformanceTracer;

import java.util.ArrayList;
import java.util.List;

public class ManageAccountActivity extends BaseMenuActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String logTag = ManageAccountActivity.class.getName();

	private EditText remindersView;
	private EditText prescriptionsView;
	private EditText emailView;
	private TextView welcomeText;
	private AppDataStore sessionStore;
	private VolleyRequestManager requestManager;
	/**
	 * Starts empty, so tapping the email field before the response arrives passes an empty list.
	 */
	private ArrayList selectedQuestionIds;
	private List<GetUserChallengeQuestionsResponseModel.ChallengeQuestion> challengeQuestions;

	/**
	 * Request code that ties the location request made in onClick to onRequestPermissionsResult.
	 */
	private final int MNG_PRESC_FROM_WHICH_FLOW_REQUEST_CODE = 11;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setMainContainerRootContent(R.layout.activity_manage_account);

		setUpEnabled(true);
		setNavEnabled(true);
		sessionStore = AppDataStore.getInstance();

		selectedQuestionIds = new ArrayList();
		requestManager = VolleyRequestManager.getInstance(this);
		// The user's own challenge questions come marked "select"; the edit screen is handed their ids.
		if (sessionStore.isLoggedIn()) {
			// The token id travels in the query string and the body comes from
			// ChallengeQuestionsRequestBody. Logged-out users send no request and keep an empty id
			// list.
			requestManager.addRequest(new ApiRequest(requestManager.getXmlAdapter(), Request.Method.POST,
					"/SPLAGPv1/digitalPatientAccount/getChallengeQuestions/v1?tokenID=" + sessionStore.getUserId(),
					GetUserChallengeQuestionsResponseModel.class, challengeQuestionsListener, errorListener) {
				@Override
				public byte[] getBody() {
					return new ChallengeQuestionsRequestBody().getPostBody();
				}
			});
		}

		remindersView = (EditText) findViewById(R.id.manage_reminders_edittext);
		prescriptionsView = (EditText) findViewById(R.id.manage_prescriptions_edittext);
		emailView = (EditText) findViewById(R.id.edit_email_edittext);
		welcomeText =(TextView)findViewById(R.id.welcome_edittext);

		remindersView.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		prescriptionsView.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
		emailView.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
	    welcomeText.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

	// Mode 0 is MODE_PRIVATE, and a missing name gives the plain 'Hi '. The click listeners are
	// set inside the same try, so an exception while reading the name would leave the three fields
	// without listeners.
	try
		{
	final String DBNAME_FIRST="USERNAME_FIRST";
		final String firstName="firstName";
		SharedPreferences sf=getSharedPreferences(DBNAME_FIRST,0);
	String username=sf.getString(firstName,null);
	if(username !=null)
		{
			welcomeText.setText("Hi, " + username);
		}
	else{
		welcomeText.setText("Hi ");
		}

			remindersView.setOnClickListener(this);
			prescriptionsView.setOnClickListener(this);
			emailView.setOnClickListener(this);
		} catch (Exception e) {
			Log.d(logTag,e.getMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the stored name each time the screen comes back to the foreground, overwriting
		// the greeting set in onCreate.
		String username=null;
		try {
			final String DBNAME_FIRST="USERNAME_FIRST";
			final String firstName="firstName";
			SharedPreferences sf=getSharedPreferences(DBNAME_FIRST,0);
			username=sf.getString(firstName,null);
		}catch(Exception e){
			Log.d(logTag,e.getMessage());
		}
		
		if(username !=null)
		{
			welcomeText.setText("Hi, " + username);
		}
		else
		{
			welcomeText.setText("Hi ");
		}
	    // Stops the trace of this name, and this runs on every resume.
	    PerformanceTracer.getInstance().stopTrace("android_spec_secandpwd_pageload");
	}

	private final Response.Listener<GetUserChallengeQuestionsResponseModel> challengeQuestionsListener = new Response.Listener<GetUserChallengeQuestionsResponseModel>() {

		@Override
		public void onResponse(GetUserChallengeQuestionsResponseModel response) {
			showProgress(false);
			// The list is cleared first so that a repeated response does not add duplicate ids.
			selectedQuestionIds.clear();
			if (response != null) {
				Log.d(logTag ,  "EDIT" + response.getStatusDesc());
				challengeQuestions = response.getChallengeQuestions();

				if (challengeQuestions != null && !challengeQuestions.isEmpty()) {
					for (GetUserChallengeQuestionsResponseModel.ChallengeQuestion question : challengeQuestions) {
						if (question != null) {

							Log.d(logTag ,  "QT?: " + question.getQuestionID() + " " + question.getQuestionDescription() + " " + question.getSelect());

							// Only the text 'true', in any case, counts as selected; a null or any
							// other value is skipped.
							if (question.getSelect() != null && (question.getSelect().equalsIgnoreCase("true"))) {
								selectedQuestionIds.add(question.getQuestionID());
							}
						}
					}


				}else{
					Log.d(logTag , "No challenge questions received!");
				}
			}
		}
	};
	
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			// Only logs the error; the id list stays as it was, empty unless an earlier response
			// filled it.
			showProgress(false);
			String message="no message", networkMessage="no network message";
			int networkCode = -1;
			if (error != null) {
				if ( error.getMessage() != null ) {
					message = error.getMessage();
				}
				if (error.networkResponse != null) {
					if (error.networkResponse.data != null) {
						networkMessage = new String(error.networkResponse.data);
					}
					networkCode = error.networkResponse.statusCode;
				}
			}
			Log.d(logTag ,  "Received error:\n\n"
					+"\tmessage:\t" + message
					+"\n\tnetworkMessage\t" + networkMessage
					+"\n\tnetworkCode\t" + networkCode
			);
			Log.d(logTag, "Volley error" + error);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Only the reminders, login and email branches build an intent. The permission and
		// prescriptions paths leave it null and start their own screens.
		Intent intent = null;
		switch (view.getId()) {
			case R.id.manage_reminders_edittext:
				intent = new Intent();
				intent.setClass(this , ManageRemindersActivity.class);
				break;

			case R.id.manage_prescriptions_edittext:
		
				if (!sessionStore.isLoggedIn()) {
					intent = new Intent();
					intent.setClass(this, MFALoginActivity.class);
					PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
				} else {

					// When the permission is missing, it is requested here, and
					// onRequestPermissionsResult picks the prescriptions route once the user
					// answers.
					boolean isLocationPermissionAvailable = PermissionHelper.hasPermission(this , Manifest.permission.ACCESS_COARSE_LOCATION);

					if (!isLocationPermissionAvailable) {
						PermissionHelper.requestPermission(this , Manifest.permission.ACCESS_COARSE_LOCATION , MNG_PRESC_FROM_WHICH_FLOW_REQUEST_CODE);
					} else {
						openManagePrescriptionsWithLocation();
					}

				}
				break;

			case R.id.edit_email_edittext:
				intent = new Intent();
				intent.setClass(this , EditAccountActivity.class);
				intent.putStringArrayListExtra("QUESTION_NUMBERS", selectedQuestionIds);
				break;
		}

			// The login, reminders and email intents are started here, with these flags.
			if (intent != null) {
			// CLEAR_TOP with SINGLE_TOP brings forward an existing instance of the target in the
			// task instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}


	/**
	 * Reads a fix from GPSTracker, then scans the app config for an enabled component named
	 * personlizeRefill, in any case, with id 2. If several match, the last one wins.
	 */
	private void openManagePrescriptionsWithLocation(){
		GPSTracker mLocationHelper = new GPSTracker(ManageAccountActivity.this);
		double latitude = mLocationHelper.getLatitude();
		double longitude = mLocationHelper.getLongitude();
		String urlToLoad ="";
		AppConfig componentUrl = ((SpecialtyRxApp)getApplication()).getUserSettings();
		if( componentUrl != null){
			ArrayList<ComponentInfo> infoList = ((SpecialtyRxApp)getApplication()).getUserSettings().getComponents();
			if(infoList.size()>0){
				for(ComponentInfo singleinfo : infoList){
					if(singleinfo.isEnabled() && singleinfo.getName().equalsIgnoreCase("personlizeRefill") &&
							singleinfo.getId() ==2){
						urlToLoad = singleinfo.getUrl();
					}
				}
			}
		}else {
			// With no config the error dialog shows, but the URL stays empty, so the native screen
			// below still opens.
			showOkErrorDialog("Could not load configuration");
		}
		// Tracking is stopped before the URL is built, since only the two values already read are
		// used.
		mLocationHelper.stopUsingGPS();

		if(!TextUtils.isEmpty(urlToLoad)) {
			StringBuilder urlbuilder = new StringBuilder();
			urlbuilder.append(urlToLoad);
			urlbuilder.append("?env=")
					.append(getString(R.string.env_name));
			urlbuilder.append("&apikey=")
					.append(getString(R.string.fast_api_key));
			urlbuilder.append("&channel=").
					append("Web_MobAnd").
					append("&tokenId=").
					append(AppDataStore.getInstance().getTokenId());

			// Coordinates are added only when both are non-zero. A fix of exactly 0 on either
			// axis, such as latitude 0.0 with longitude 51.5, is sent without location.
			if(Math.abs(latitude)>0 && Math.abs(longitude)>0){
				urlbuilder.append("&abalf=y&mobileAppStyle=true")
						.append("&parentHost=Home").
						append("&latitude=").append(latitude)
						.append("&longitude=").
						append(longitude);

			}else{
				urlbuilder.append("&abalf=y&mobileAppStyle=true")
						.append("&parentHost=Home");
			}

			String urlToOpen=urlbuilder.toString();
			// The tSwitch parameter is appended last, after the location part.
			if(UiUtils.isShowTargetFlagSet(this)){
				urlToOpen+= "&tSwitch=true";
			}

			startWebBasedActivity(urlToOpen,getString(R.string.manage_presc_page_name));
		}else{
			// Native fallback, opened with the cancel flag set to true and flow type 2.
			Intent manageprescIntent = new Intent();
			manageprescIntent.setClass(this , ViewPrescriptionsActivity.class);
			manageprescIntent.putExtra("extra_flag_cancel", true);
			manageprescIntent.putExtra("extra_flow_type",2);
			startActivity(manageprescIntent);
		}

	}
	/**
	 * Uses the same config lookup and URL as the located version, but never adds coordinates and
	 * does not start GPSTracker; it runs when location is denied.
	 */
	private void openManagePrescriptionsWeb(){

		String managePrescriptionUrl ="";
		AppConfig componentUrl = ((SpecialtyRxApp)getApplication()).getUserSettings();
		if( componentUrl != null){
			ArrayList<ComponentInfo> infoList = ((SpecialtyRxApp)getApplication()).getUserSettings().getComponents();
			if(infoList.size()>0){
				for(ComponentInfo singleinfo : infoList){
					if(singleinfo.isEnabled() && singleinfo.getName().equalsIgnoreCase("personlizeRefill") &&
							singleinfo.getId() ==2){
						managePrescriptionUrl = singleinfo.getUrl();
					}
				}
			}
		}else {
			showOkErrorDialog("Could not load configuration");
		}

		if(!TextUtils.isEmpty(managePrescriptionUrl)) {
			StringBuilder urlbuilder = new StringBuilder();
			urlbuilder.append(managePrescriptionUrl);
			urlbuilder.append("?env=")
					.append(getString(R.string.env_name));
			urlbuilder.append("&apikey=")
					.append(getString(R.string.fast_api_key));
			urlbuilder.append("&channel=").
					append("Web_MobAnd").
					append("&tokenId=").
					append(AppDataStore.getInstance().getTokenId());
			urlbuilder.append("&abalf=y&mobileAppStyle=true")
					.append("&parentHost=Home");

			String urlToOpen=urlbuilder.toString();
			if(UiUtils.isShowTargetFlagSet(this)){
				urlToOpen+= "&tSwitch=true";
			}

			startWebBasedActivity(urlToOpen,getString(R.string.manage_presc_page_name));
		}else{
			Intent manageprescIntent = new Intent();
			manageprescIntent.setClass(this , ViewPrescriptionsActivity.class);
			manageprescIntent.putExtra("extra_flag_cancel", true);
			manageprescIntent.putExtra("extra_flow_type",2);
			startActivity(manageprescIntent);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant records the permission in the store and builds the URL with location. A denial
		// or an empty result uses the web version without location, and other codes go to the
		// superclass.
		if (requestCode == MNG_PRESC_FROM_WHICH_FLOW_REQUEST_CODE) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.permision_available,Toast.LENGTH_SHORT).show();
				sessionStore.setPermissionGranted(permissions[0],true);
				openManagePrescriptionsWithLocation();
			} else {
				Toast.makeText(this, R.string.permissions_denied,Toast.LENGTH_SHORT).show();
				openManagePrescriptionsWeb();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
