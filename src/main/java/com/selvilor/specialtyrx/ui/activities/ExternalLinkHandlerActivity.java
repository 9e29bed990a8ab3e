/*
 * Handles a deep-link intent by choosing a flow from the URI host and routing the user there,
 * storing the trailing id, channel and campaign values in the shared AppDataStore on the way. The
 * refill and payment hosts route at once. The secureChat host first posts the id for validation
 * through the Volley request manager, and the success or error listener then records the message
 * id or id status and routes. Every route sends a logged-out user to MFALoginActivity with an
 * action string naming the flow, sends a logged-in user into the flow itself, and then sets a flag
 * in the store. The three boolean flow fields, set in onCreate, tell the shared listeners which
 * route to resume.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.models.response.ValidateXidResponse;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.utils.ActivityUtils;

import app.network3.VolleyRequestManager;
import app.request.ValidateXidRequest;
import app.service.request.XidValidationRequest;
import app.support.ErrorCodeParser;
import app.support.PermissionHelper;

import analytics.PerformanceTracer;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Activity used to launch different flows from an external web link
 * The Url has to have the format:
 * <scheme>://<host>?<uri_key1><param.1><uri_key2><param2>...
 *
 * The host selects the flow (OLP, RFR or secureChat) and the value after the last '=' is used as the xid.
 */

public class ExternalLinkHandlerActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String logTag = ExternalLinkHandlerActivity.class.getName();

    private VolleyRequestManager requestManager;
    private AppDataStore sessionStore;
    /**
     * Holds the message id from a successful validation only until it is copied into the store.
     */
    private String messageId;
    /**
     * onCreate sets at most one flag, for the recognised host. Both listeners check the flags in
     * the order secure chat, refill, payment, and do nothing when none is set.
     */
    private boolean isSecureChatFlow = false, isRefillFlow = false, isPaymentFlow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionStore = AppDataStore.getInstance();
        requestManager = VolleyRequestManager.getInstance(this);

        // getData is null when the activity starts without a URI; then no branch below runs and no
        // flow is chosen.
        Uri deepLinkUri = getIntent().getData();
        getFastComponents(sessionStore,false);

        // isHierarchical rules out opaque URIs. defaultString turns a null host into an empty
        // string so the switch reaches default instead of throwing a NullPointerException.
        if (deepLinkUri != null && deepLinkUri.isHierarchical()){
            switch (StringUtils.defaultString(deepLinkUri.getHost())){
                case "RFR":
                    isRefillFlow = true;
                    String queryParam = getIntent().getDataString();
                    if (!TextUtils.isEmpty(queryParam)) {
                        String xid = extractQueryId(queryParam);
                        sessionStore.setXid(xid);
                        sessionStore.setChannel("TEXT");
                        sessionStore.setCampaignName("Refill");
                    }
                    // Refill routes even when the string is empty, and then the store keeps
                    // whatever id, channel and campaign it held before.
                    openRefillFlow();
                    break;
                case "secureChat":
                    isSecureChatFlow = true;
                    queryParam = getIntent().getDataString();

                    if (!TextUtils.isEmpty(queryParam)) {
                        String xid = extractQueryId(queryParam);
                        sessionStore.setXid(xid);
                        // Only this host validates before routing. The route is opened later by
                        // validateXidListener or errorListener, so nothing opens when the data
                        // string is empty.
                        validateXid(xid);
                    }
                    break;
                case "OLP":
                    isPaymentFlow = true;
                    queryParam = getIntent().getDataString();
                    if (!TextUtils.isEmpty(queryParam)) {
                        String xid = extractQueryId(queryParam);
                        sessionStore.setXid(xid);
                        sessionStore.setChannel("TEXT");
                        sessionStore.setCampaignName("Payment");
                    }
                    openPaymentFlow();
                    break;
                default:
                    // Any other host, including an empty one, goes to secure messaging without
                    // validation and without touching the stored id.
                    openSecureMessageFlow();
            }
        }
    }

    /**
     * Queues an asynchronous request that uses the shared manager's XML adapter. The result
     * arrives on validateXidListener or errorListener, not here.
     */
    private void validateXid(String xid) {
        XidValidationRequest payload = new XidValidationRequest(xid);
        requestManager.addRequest(new ValidateXidRequest(requestManager.getXmlAdapter(),payload,validateXidListener,errorListener));

    }

    /**
     * Builds readable fields from the Volley error for logging and uses placeholders when parts
     * are null. It then resumes the flow named by the flags; that routing sits outside the try, so
     * a failure while logging or parsing still opens a screen.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String message = "no message", networkMessage = "no network message";
            int networkCode = -1;
            try {
                if (error != null) {
                    if (error.getMessage() != null) {
                        message = error.getMessage();
                    }
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            // new String decodes the body bytes with the platform default charset.
                            networkMessage = new String(error.networkResponse.data);
                        }
                        networkCode = error.networkResponse.statusCode;
                    }
                }
                Log.d(logTag, "Received error:\n\n\tmessage:\t" + message + "\n\tnetworkMessage\t" + networkMessage + "\n\tnetworkCode\t" + networkCode);
                // Messages carrying the ':::' marker are handed to ErrorCodeParser, and its result
                // is not used here.
                if (message.contains(":::")){
                    ErrorCodeParser.parse(message);
                }
            } catch (Exception e) {
                Log.e(logTag, "Exception :: " + e.getMessage());
            }

            if(isSecureChatFlow){
                // Message id and channel are cleared so that values stored by an earlier link are
                // not left for the chat flow.
                sessionStore.setMessageId("");
                sessionStore.setChannel("");
                // The code is matched anywhere in the message text, for instance inside a longer
                // sentence. Both branches route the same way and differ only in the stored status.
                if(message.contains("6029")){
                    //xid expired
                    sessionStore.setXidStatus("expired");
                    openSecureMessageFlow();
                } else {
                    //other errors
                    sessionStore.setXidStatus("");
                    openSecureMessageFlow();
                }
            } else if(isRefillFlow){
                sessionStore.setChannel("");
                openRefillFlow();
            } else if(isPaymentFlow){
                sessionStore.setChannel("");
                openPaymentFlow();
            }
        }
    };

    /**
     * Logged-in users go straight to secure chat, and others go to the MFA login with the
     * secure_message_deeplink action after a page-load trace is started. This activity finishes
     * either way.
     */
    private void openSecureMessageFlow(){
        if(sessionStore.isLoggedIn()){
            ActivityUtils.launchSecureChat(this);
            finish();
        } else {
            Intent intent = new Intent(ExternalLinkHandlerActivity.this, MFALoginActivity.class);
            intent.setAction("secure_message_deeplink");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
            startActivity(intent);
            finish();
        }
        // The flag is written after finish(), which only asks for the activity to close, so it is
        // still stored.
        sessionStore.putBoolean("secure_message_deeplink",true);
    }

    private void openRefillFlow(){
        if(sessionStore.isLoggedIn()){
            if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Request code 31 ties this request to onRequestPermissionsResult. While the
                // dialog is shown, this activity stays open and is finished there.
                PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 31);
            }else {
                ActivityUtils.refillWithLocation(ExternalLinkHandlerActivity.this);
                finish();
            }
        } else {
            Intent intent = new Intent(ExternalLinkHandlerActivity.this, MFALoginActivity.class);
            intent.setAction("deeplink_refill");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
            startActivity(intent);
            finish();
        }
        // This flag is set even while the permission request is still pending.
        sessionStore.putBoolean("RFR_deeplink",true);

    }

    private void openPaymentFlow(){
        if(sessionStore.isLoggedIn()){
            // On this logged-in branch the activity is not finished, so it stays in the back stack
            // behind the payment screen.
            ActivityUtils.startMakePayment(this);
        } else {
            Intent intent = new Intent(ExternalLinkHandlerActivity.this, MFALoginActivity.class);
            intent.setAction("deeplink_pay");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
            startActivity(intent);
            finish();
        }
        sessionStore.putBoolean("OLP_deeplink",true);

    }

    /**
     * A status code of 0 counts as success, and only then are response values copied into the
     * store; the flow resumes whatever the code. For refill and payment, the channel and campaign
     * from the response replace the values set in onCreate only when they are non-empty.
     */
    private final Response.Listener<ValidateXidResponse> validateXidListener = response -> {

        if(isSecureChatFlow){
            if(response.getHeader().getStatusCode()==0){
                setMessageId(response.getDetails().getXidInfo().getMessageId());
                // An empty message id leaves the stored one unchanged.
                if(!TextUtils.isEmpty(getMessageId())) {
                    sessionStore.setMessageId(getMessageId());
                }
            }
            openSecureMessageFlow();
        } else if(isRefillFlow) {
            if(response.getHeader().getStatusCode()==0){
                if(!TextUtils.isEmpty(response.getDetails().getMemberInfoEnc().getChannel()))
                    sessionStore.setChannel(response.getDetails().getMemberInfoEnc().getChannel());
                if(!TextUtils.isEmpty(response.getDetails().getXidInfo().getCampaignName()))
                    sessionStore.setCampaignName(response.getDetails().getXidInfo().getCampaignName());
            }
            openRefillFlow();
        } else if(isPaymentFlow) {
            if(response.getHeader().getStatusCode()==0){
                if(!TextUtils.isEmpty(response.getDetails().getMemberInfoEnc().getChannel()))
                    sessionStore.setChannel(response.getDetails().getMemberInfoEnc().getChannel());
                if(!TextUtils.isEmpty(response.getDetails().getXidInfo().getCampaignName()))
                    sessionStore.setCampaignName(response.getDetails().getXidInfo().getCampaignName());
            }
            openPaymentFlow();
        }
    };

    /**
     * Takes the text after the last '='. lastIndexOf returns -1 when there is none, so the whole
     * string is then tested. The result is null unless the tail is non-empty and made only of
     * letters and digits: 'Ab12' passes, while 'Ab-12' or an empty tail gives null, and that null
     * is then stored as the id.
     */
    private String extractQueryId(String query) {
        String uidResultStr = query.substring(query.lastIndexOf("=") + 1);
        return StringUtils.isAlphanumeric(uidResultStr)
                ?
                uidResultStr : null;
    }

    private String getMessageId(){
        return messageId;
    }

    private void setMessageId(String messageId){
        this.messageId = messageId;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 31, the refill request, is handled here. A grant records the permission and
        // opens the refill with location, and any other answer opens the plain refill. Both paths
        // finish the activity, and other codes go to the superclass.
        if(requestCode == 31){
            // An empty results array, as when the request is cancelled, counts as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)   {
                Toast.makeText(this, R.string.permision_available,Toast.LENGTH_SHORT).show();
                sessionStore.setPermissionGranted(permissions[0],true);
                ActivityUtils.refillWithLocation(this);
                finish();
            } else {
                ActivityUtils.startRefill(this);
                Toast.makeText(this, R.string.permissions_denied,Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void startWebBasedActivity(String url,String title){
        final Intent intent = new Intent(getApplicationContext(), WebBasedActivity.class);
        intent.putExtra("load_url", url);
        intent.putExtra("page_name", title);
        startActivity(intent);
    }
}
