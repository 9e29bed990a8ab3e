/*
 * Fetches server feature flags and stores them on the device. Each start command posts a JSON
 * request through the app's Volley queue. The response listener reads the flags from
 * response.details.additionalAttribute, fills in defaults for empty values, and writes them to the
 * ShowTargetPrefs preferences and to AppDataStore. The two store fields are assigned in
 * fetchTargetFlags before the request is queued, and the callbacks use them later. A parse failure
 * or a network error sets the target flag to "false".
 */
package com.selvilor.specialtyrx.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;

import app.secure.chat.SecureChatRequest;

import app.support.ErrorCodeParser;

import org.json.JSONObject;

public class CheckTargetFlagService extends Service {
	
    public static final String TAG = CheckTargetFlagService.class.getName();

    public final IBinder binder = new CheckTargetFlagBinder();
    public AppDataStore preferencesDao;
    /**
     * Editor for the ShowTargetPrefs file; each start replaces it.
     */
    public SharedPreferences.Editor prefsEditor;

    public static String getLogTag() {
        return TAG;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        fetchTargetFlags();
        // If the process is killed, the service is not restarted to repeat the request.
        return START_NOT_STICKY;
    }
    
    public final void fetchTargetFlags(){
    	preferencesDao = AppDataStore.getInstance();
    	prefsEditor = getSharedPreferences("ShowTargetPrefs", MODE_PRIVATE).edit();
    	String url = SpecialtyRxApp.getInstance().getString(R.string.app_info_vordel_url);
        String apiKey = SpecialtyRxApp.getInstance().getString(R.string.api_key);        
        JSONObject SecureChatRequestObject = new SecureChatRequest(apiKey).buildRequestJson();
        ErrorCodeParser.stopTrace();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, 
        		SecureChatRequestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                
                Log.d(getLogTag(), response.toString());
                try {
                	JSONObject responseObject = response.getJSONObject("response");
                	JSONObject header = responseObject.getJSONObject("header");
                	
                    if(header != null) {
                        // The status code is recorded before the details are read, so it is kept
                        // even when a later key is missing.
                        String statusCode = header.getString("statusCode");
                        ErrorCodeParser.recordResponseCode(statusCode);
                    }
                	JSONObject details = responseObject.getJSONObject("details");
                	JSONObject additionalAttr = details.getJSONObject("additionalAttribute");
                	// getString throws when a key is missing, which sends control to the catch.
                	// Because commit runs only after all six reads, a missing key writes none of
                	// these flags, only target flag=false.
                	String showTarget = additionalAttr.getString("showTargetStore");
                	String localyticsFlag = additionalAttr.getString("enableLocalytics");
                    String sensitiveDataFlag = additionalAttr.getString("enableSensitiveCipherData");
                    String showNewViewOrder = additionalAttr.getString("showNewViewOrder");
                	String showNewStoreLocatorFlag = additionalAttr.getString("showNewStoreLocator");
                    String firstFillFlag = additionalAttr.getString("enableFirstFillIndicator");
                    // Empty values get defaults: localytics, sensitive data and the new store
                    // locator fall back to "false", and the new view order falls back to "true".
                    // showTargetStore has no default.
                    if (TextUtils.isEmpty(localyticsFlag)) {
                        localyticsFlag = "false";
                    }
                    if (TextUtils.isEmpty(sensitiveDataFlag)) {
                        sensitiveDataFlag = "false";
                    }

                    if (TextUtils.isEmpty(showNewViewOrder)) {
                        showNewViewOrder = "true";
                    }
                    if (TextUtils.isEmpty(showNewStoreLocatorFlag)) {
                        showNewStoreLocatorFlag = "false";
                    }

                    prefsEditor.putString("target flag", showTarget);
                    prefsEditor.putString("localytics_flag", localyticsFlag);
                    prefsEditor.putString("sensitiveData_flag", sensitiveDataFlag);
                    prefsEditor.putString("showViewOrder_flag", showNewViewOrder);
                    prefsEditor.putString("showNewStoreLocator_flag", showNewStoreLocatorFlag);
                    // commit writes synchronously, before the AppDataStore copies are made.
                    prefsEditor.commit();

                    boolean showFirstFill = false;
                    // Only a case-insensitive "true" turns the first-fill indicator on: "TRUE"
                    // counts, while "yes" or an empty value do not.
                    if (!TextUtils.isEmpty(firstFillFlag)) {
                        if (firstFillFlag.equalsIgnoreCase("true")) {
                            showFirstFill = true;
                        }
                    }
                    preferencesDao.putString("key_show_new_vieworder", showNewViewOrder);
                    preferencesDao.putString("key_show_new_storelocator", showNewStoreLocatorFlag);
                    preferencesDao.putBoolean("enable_FirstFill_Indicator", showFirstFill);

                } catch(Exception e){
                	Log.e(getLogTag(), "Exception in appInfoCall", e);
                	// On failure, turn the target flag off
                	prefsEditor.putString("target flag", "false");
                	prefsEditor.commit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error message is recorded in place of a status code, and the target flag is
                // turned off just as on a parse failure.
                ErrorCodeParser.recordResponseCode(error.getMessage());
                VolleyLog.d(getLogTag(), "!@#$%^&*()Error: " + error.getMessage());
                prefsEditor.putString("target flag", "false");
            	prefsEditor.commit();
            }
        }) {

		};
        
        // The request goes on the shared queue; its callbacks run later, after onStartCommand has
        // returned.
        SpecialtyRxApp.getInstance(). addToRequestQueue(jsObjRequest);
    }
    
    /**
     * An empty binder: binding gives no methods beyond Binder's own.
     */
    public class CheckTargetFlagBinder extends Binder {}
    
}
