/*
 * Shows buttons that open the terms and privacy policy web pages through ACTION_VIEW intents, plus
 * the installed app version. onCreate inflates the layout, enables up, home and navigation, routes
 * both buttons to onClick and fills the version text from the package manager. A granted
 * permission result for request code 17 opens a privacy page bundled in the app's assets via
 * openPrivacyPolicy, and a denial only shows a toast.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.data.dao.AppDataStore;

public class TermsAndPrivacyActivity extends BaseMenuActivity implements View.OnClickListener,ActivityCompat.OnRequestPermissionsResultCallback {
	public static final String TAG = TermsAndPrivacyActivity.class.getCanonicalName();
	public AppDataStore dataStore;
	/**
	 * Web page opened by the terms button; privacyUrl below is opened by the privacy policy
	 * button.
	 */
	public String termsUrl="https://www.pharmacy-portal.example/terms-and-conditions.html";
	public String privacyUrl="https://www.pharmacy-portal.example/privacy-policy.html";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContainerRootContent(R.layout.activity_terms_and_privacy);
		setUpEnabled(true);
		setHomeEnabled(true);
		setNavEnabled(true);
		findViewById(R.id.termsBtn).setOnClickListener(this);
		findViewById(R.id.privacyPolicyBtn).setOnClickListener(this);
		
		PackageInfo packageinfo = null;
		TextView versionTxt = (TextView) findViewById(R.id.versionTxt);
		try {
			packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Caught error in onCreate!", e);
		}
		dataStore = AppDataStore.getInstance();
		versionTxt.setText("Version" + " "+packageinfo.versionName);
		setTitle(R.string.terms_and_privacy);
	}

	@Override
	public void onClick(View v) {
		// Chooses the address by the clicked view's id; a click from any other view does nothing.
		switch (v.getId()){
			case R.id.privacyPolicyBtn:{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
				startActivity(intent);
				break;
			}
			case R.id.termsBtn:{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Opens a page packaged in the app's assets through the shared web-based screen, titled with
	 * the privacy string.
	 */
	public final void openPrivacyPolicy(){
		String fileUrl = "file:///android_asset/privacy/privacy.html";
		String title = getResources().getString(R.string.privacy);
		startWebBasedActivity(fileUrl,title);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 17) {
			// Only a single granted entry counts; an empty result or one with several entries
			// shows the denial toast.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.permision_available,Toast.LENGTH_SHORT).show();
				openPrivacyPolicy();
			} else {
				Toast.makeText(this, R.string.permissions_denied,Toast.LENGTH_SHORT).show();
			}
		} else {
			// Any other request code is left to the base activity.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}



	}
	

}
