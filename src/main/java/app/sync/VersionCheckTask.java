/*
 * Runs an app version check. If the network is up, the background step posts an app-info request
 * through the app's Volley queue. The response is parsed into an AppConfig that is stored here and
 * in the application's user settings. postAppInfo then ends with an empty list, shows a schedule
 * message, offers an upgrade dialog, or compares each feature component with the version saved in
 * preferences. Components that count as new and have a location are gathered and passed on through
 * dismissProgressAndNotify, so setListener must be called before the task runs.
 */
package app.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.akamai.botman.CYFMonitor;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.synclib.helper.VersionCheckListener;

import config.AppConfig;
import config.ComponentInfo;
import app.secure.chat.SecureChatRequest;
import app.support.ErrorCodeParser;
import app.support.UserAgent;
import app.util.AppUtil;
import app.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckTask extends AsyncTask<String, Void, String> {
	/**
	 * Created in onPreExecute only when showProgress is true, so every use is guarded by that
	 * flag.
	 */
	public ProgressDialog progressDialog;
	public Activity activity;
	public VersionCheckListener listener;
	public boolean showProgress = false;
	/**
	 * Replaced by parseResponse and then read by postAppInfo, checkComponents and the upgrade
	 * button.
	 */
	public AppConfig versionInfo = new AppConfig();
	/**
	 * Created in postAppInfo just before checkComponents can add to it.
	 */
	public ArrayList<ComponentInfo> pendingComponents;
	public boolean componentsChecked = false;
	/**
	 * Built by checkComponents as name,,zip;; entries and saved under downloadedComponents.
	 */
	public StringBuffer componentsString;

	public VersionCheckTask(Activity activity, boolean showProgress) {
		this.activity = activity;
		this.showProgress = showProgress;
	}

	@Override
	public String doInBackground(String... params) {
		// The request is asynchronous, so this returns "" right after queuing it, and
		// onPostExecute does not wait for the response.
		return checkNetworkAndFetch(params);
	}

	/**
	 * Posts the app-info request, with the API key in the body and the user agent and a CYFMonitor
	 * token in the headers. The success path records the status code, parses the response and then
	 * runs postAppInfo; errors end the check with an empty list.
	 */
	private void fetchAppInfo() {
		String url = SpecialtyRxApp.getInstance().getString(R.string.app_info_vordel_url) + "?appName=SPECIALTY_ANDROID";
		String apikey = SpecialtyRxApp.getInstance().getString(R.string.api_key);
		SecureChatRequest sRequest = new SecureChatRequest(apikey);
		JSONObject secureChatRequest = sRequest.buildRequestJson();

		ErrorCodeParser.stopTrace();

		JsonObjectRequest secureChatHistoryReq = new JsonObjectRequest(Request.Method.POST, url, secureChatRequest, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {
					// A failure to read the status code is only logged, and the full parse below
					// still runs.
					JSONObject responseMessage = new JSONObject(response.toString()).getJSONObject("response");
					if (responseMessage != null) {
						JSONObject header = responseMessage.getJSONObject("header");
						if (header != null) {
							ErrorCodeParser.recordResponseCode(header.getString("statusCode"));
						}
					}

				} catch (JSONException er) {
					Log.d("VersionCheckTask", "Exception in parsing app info response ");
				}

				// parseResponse also replaces versionInfo, which postAppInfo reads, so the parse
				// must come first.
				SpecialtyRxApp.getInstance().setUserSettings(parseResponse(response.toString()));
				postAppInfo();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The check ends with an empty list, as it does with no network.
				VolleyLog.d("VersionCheckTask", "!@#$%^&*()Error: " + error.getMessage());
				dismissProgressAndNotify(new ArrayList<ComponentInfo>());
			}
		}) {

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				String useragentval = UserAgent.getUserAgent();
				params.put("User-Agent", useragentval);
				String bmpToken = CYFMonitor.b();
				// The header name comes from a string resource, and the token is fetched anew for
				// each request.
				params.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), bmpToken);
				return params;
			}
		};

		// The callbacks run after this method and doInBackground have returned.
		SpecialtyRxApp.getInstance().addToRequestQueue(secureChatHistoryReq);

	}

	public void setListener(VersionCheckListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the previously saved name,,zip list and splits each entry into folder and zip,
	 * matching folders by name against the current components. It then saves the current list over
	 * the old one.
	 */
	private void checkAndDeleteComponents(ArrayList<ComponentInfo> comps) {
		try {
			// Downloaded components from previous request
			String previousComponents = PreferenceHelper.getString2(activity, "downloadedComponents", "");
			Log.d("VersionCheckTask", "Previous Components ==> " + previousComponents);

			String[] compsnts = previousComponents.split(";;");
			int length = compsnts.length;
			Log.d("VersionCheckTask", "Length of previous components -> " + length);
			Log.d("VersionCheckTask", "Length of current components -> " + comps.size());

			// A blank saved string skips the loop, but the current list is still saved.
			if (!TextUtils.isEmpty(previousComponents.trim())) {
				for (int j = 0; j < length; j++) {
					String folder = compsnts[j].split(",,")[0];
					// A malformed entry without a zip part throws here and skips saving the new list
					String zip = compsnts[j].split(",,")[1];

					for (ComponentInfo comp : comps) {
						Log.d("VersionCheckTask", "Component: " + comp.getName() + " -- Folder: " + folder);
						if (folder.equalsIgnoreCase(comp.getName())) {
							break;
						}
					}
				}
			}

			// checkComponents fills componentsString just before calling here.
			PreferenceHelper.putString(activity, "downloadedComponents", componentsString.toString());
		} catch (Exception e) {
			Log.e("VersionCheckTask", "Caught Exception in checkAndDeleteComponent!", e);
		}
	}

	/**
	 * Builds the name,,zip list for all received components and collects into pendingComponents
	 * each one that isNewerVersion finds newer than its saved version. It then saves the list and
	 * notifies the listener.
	 */
	private void checkComponents() {
		Log.i("SyncLib", "No new version... check for components");
		ArrayList<ComponentInfo> comps = versionInfo.getComponents();
		componentsString = new StringBuffer();

		for (ComponentInfo r : comps) {
			String componentZipName = AppUtil.dotsToUnderscores(r.getVersion()) + "_" + r.getName() + ".zip";
			componentsString.append(r.getName() + ",," + componentZipName + ";;");
			// A component never saved reads as "0.0.0", and only the part before ";;" of a saved
			// value is compared.
			String getVersion = app.util.PreferenceHelper.getString2(activity, r.getName(), "0.0.0");
			String[] componentCodeVersion = getVersion.split(";;");
			getVersion = componentCodeVersion[0];
			if (AppUtil.isNewerVersion(r.getVersion(), getVersion, ".", 4)) {
				Log.i("SyncLib", "new component");
				// Components without a location still go into componentsString but never into
				// pendingComponents.
				if (r.getLocation() != null) {
					pendingComponents.add(r);
				}
			}
		}

		Log.i("VersionCheckTask", "Components Received ==> " + componentsString.toString());

		// The list is saved before notifying, so the listener sees the preference already updated.
		checkAndDeleteComponents(comps);

		dismissProgressAndNotify(pendingComponents);
	}

	/**
	 * The finally block notifies the listener even when dismissing the dialog throws, so the
	 * listener must be set.
	 */
	private void dismissProgressAndNotify(ArrayList<ComponentInfo> pendingComponents) {
		Log.i("SyncLib", "dismissProgress.." + pendingComponents.size());
		try {
			// The dialog exists only when showProgress is true, and isShowing avoids dismissing it
			// twice after postAppInfo has closed it.
			if (showProgress && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			Log.e("VersionCheckTask", "Caught Exception in dismissProgress!", e);
		} finally {
			listener.onVersionCheckComplete(pendingComponents);
		}
	}

	private void showUpgradeDialog(final String title, final String message, final boolean check) {
		Log.i("SyncLib", "doDownload..." + check);
		// Show the alert dialog

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// The dialog is not cancelable, so the user must press a button.
		builder.setCancelable(false);

		// Only an optional upgrade, where check is false, gets a cancel button that continues to
		// the component check.
		if (!check) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// checkComponents notifies the listener with the pending list.
					checkComponents();
				}
			});
		}

		// Upgrading opens the location from versionInfo as a VIEW intent and finishes the
		// activity; the listener is not notified on this path.
		builder.setPositiveButton(R.string.btn_upgrade_now_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(versionInfo.getLocation()));
				activity.startActivity(intent);
				activity.finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public String checkNetworkAndFetch(String... params) {
		Log.i("SyncLib", "Version.. doInBack");
		try {
			if (AppUtil.isNetworkConnected(activity)) {
				fetchAppInfo();
			} else {
				// This runs on the task's background thread: the toast and the listener go to the UI thread.
				activity.runOnUiThread(() -> {
					Toast.makeText(activity, "No network available", Toast.LENGTH_SHORT).show();
					dismissProgressAndNotify(new ArrayList<ComponentInfo>());
				});
			}
		} catch (Exception e) {
			// cancel makes AsyncTask call onCancelled instead of onPostExecute, and onCancelled
			// also notifies the listener with an empty list.
			cancel(true);
			Log.e("VersionCheckTask", "Caught Exception calling appinfo!", e);
			dismissProgressAndNotify(new ArrayList<ComponentInfo>());
		}

		// The result is always empty; the real outcome arrives through the listener.
		return "";
	}

	@Override
	public void onCancelled() {
		// Reached after cancel, including from the exception path in checkNetworkAndFetch.
		Log.i("SyncLib", "onCancel");
		dismissProgressAndNotify(new ArrayList<ComponentInfo>());
	}

	@Override
	public void onPostExecute(String result) {
		// Passes on only the empty result from doInBackground, not the server response.
		onVersionResult(result);
	}

	/**
	 * Decides the outcome from versionInfo after the response has been parsed. Exceptions are only
	 * logged and do not notify the listener.
	 */
	private void postAppInfo() {
		Log.i("SyncLib", "onPost");
		try {
			// Without a refId or app version the check ends at once with an empty list.
			if (versionInfo.getRefId() == null || versionInfo.getAppVersion() == null) {
				dismissProgressAndNotify(new ArrayList<ComponentInfo>());
				return;
			}
			// An enabled schedule shows a message whose button finishes the activity; the listener
			// is not called.
			if (versionInfo.isScheduleEnabled()) {
				showScheduleMessage(versionInfo.getScheduleMessage());
				return;
			}
			pendingComponents = new ArrayList<ComponentInfo>();
			String currentVersion = AppUtil.getAppVersion(activity);
			// A null installed version ends here without notifying.
			if (null != currentVersion) {
				if (AppUtil.isNewerVersion(versionInfo.getAppVersion(), currentVersion, ".", 4)) {
					if (showProgress)
						progressDialog.dismiss();
					Log.i("SyncLib", "new version available");
					// A type other than MANDATORY or OPTIONAL shows no dialog and does not notify.
					if (versionInfo.getType().equals("MANDATORY")) {
						Log.i("SyncLib", "Mandatory");
						showUpgradeDialog(versionInfo.getMessageTitle(), versionInfo.getMessageContent(), true);
					} else if (versionInfo.getType().equals("OPTIONAL")) {
						Log.i("SyncLib", "Optional");
						showUpgradeDialog(versionInfo.getMessageTitle(), versionInfo.getMessageContent(), false);
					}
				} else {
					// The component check runs only when isNewerVersion finds no newer app
					// version.
					checkComponents();
				}
			}
		} catch (Exception e) {
			Log.e("VersionCheckTask", "Caught Exception in postAppInfo!", e);
		}

	}

	private AppConfig parseResponse(String result) {

		Log.i("SyncLib", "parseResponse");
		AppConfig appInfo = new AppConfig();
		try {
			JSONObject jObj = new JSONObject(result);
			// Keys are read in order, and the first missing one throws, leaving later fields
			// unset; the partly filled AppConfig is still stored and returned.
			JSONObject header = jObj.getJSONObject("response").getJSONObject("header");
			appInfo.setRefId(header.getString("refId"));
			JSONObject base = jObj.getJSONObject("response").getJSONObject("details");
			appInfo.setAppVersion(base.getString("appVersion"));
			appInfo.setAppName(base.getString("appName"));
			appInfo.setType(base.getString("type"));
			appInfo.setMessageTitle(base.getString("messageTitle"));
			appInfo.setMessageContent(base.getString("messageContent"));
			appInfo.setLocation(base.getString("location"));
			appInfo.setScheduleMessage(base.getJSONObject("scheduleInfo").getString("message"));
			appInfo.setScheduleEnabled(base.getJSONObject("scheduleInfo").getBoolean("enable"));
			appInfo.setLogging(base.getJSONObject("additionalAttribute").getBoolean("logging"));

			if (jObj.getJSONObject("response").getJSONObject("details").getJSONObject("additionalAttribute").has("switchAlltoUnet")) {
				appInfo.setSwitchAllToUnet(jObj.getJSONObject("response").getJSONObject("details").getJSONObject("additionalAttribute")
						.getBoolean("switchAlltoUnet"));
			}
			if (jObj.getJSONObject("response").getJSONObject("details").getJSONObject("additionalAttribute").has("switchToICE")) {
				// The flag is stored negated, so switchToICE true in the response sets false here.
				appInfo.setSwitchToICE(!jObj.getJSONObject("response").getJSONObject("details").getJSONObject("additionalAttribute")
						.getBoolean("switchToICE"));
			}

			// featureUpgrade

			JSONArray components = base.getJSONArray("featureUpgradeInfo");
			int j = components.length();
			ArrayList<ComponentInfo> featureInfo = new ArrayList<ComponentInfo>();
			for (int i = 0; i < j; i++) {
				ComponentInfo comp = new ComponentInfo();
				JSONObject c = components.getJSONObject(i);
				comp.setName(c.getString("name"));
				comp.setVersion(c.getString("version"));
				// A missing location becomes null, which checkComponents uses to skip the
				// component.
				if (c.has("location"))
					comp.setLocation(c.getString("location"));
				else
					comp.setLocation(null);
				comp.setShowFast(c.getBoolean("showFast"));
				comp.setRef(c.getString("ref"));
				// method arrives as a string. A non-numeric value ends the parse like a JSON error.
				comp.setMethod(Integer.parseInt(c.getString("method")));
				featureInfo.add(comp);
			}
			appInfo.setFeatureUpgrades(featureInfo);

		} catch (JSONException | NumberFormatException e) {
			Log.e("VersionCheckTask", "Caught Exception in parsing JSON!", e);
			Log.i("VersionCheckTask", "Error Occurred... parsing.. using previously stored json");

		}
		// Stored even after a parse error, so postAppInfo works with the partial result.
		versionInfo = appInfo;
		return appInfo;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the background step, and the dialog stays until
		// dismissProgressAndNotify or postAppInfo closes it.
		if (showProgress) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Checking for new version...");
			progressDialog.show();
		}
	}

	/**
	 * An empty hook called from onPostExecute with the "" result; a subclass can override it.
	 */
	public void onVersionResult(String result) {
	}

	public AppConfig getVersionInfo() {
		return versionInfo;
	}

	/**
	 * Shows a message that cannot be cancelled; its OK button dismisses it and finishes the
	 * activity.
	 */
	private void showScheduleMessage(String scheduleMessage) {
		Log.i("SyncLib", "showScheduleMessage...");

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(scheduleMessage);
		builder.setCancelable(false);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
}
