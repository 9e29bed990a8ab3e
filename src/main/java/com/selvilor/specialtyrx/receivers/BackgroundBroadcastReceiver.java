/*
 * Turns app-wide session broadcasts into actions. A logout broadcast signs the user out whenever
 * it carries a status code. A refresh broadcast records the time of a successful token refresh.
 * handleAction reads the status code, description and token type from the extras, with -1 standing
 * for an absent code or type.
 */
package com.selvilor.specialtyrx.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.utils.ActivityUtils;

import java.util.Date;

public class BackgroundBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = BackgroundBroadcastReceiver.class.getName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Mapping intent actions to relevant broadcast actions
        if("com.selvilor.specialtyrx.broadcast.action.logout".equals(intent.getAction())){
            handleAction(context, intent, 1);
        }
        else if("com.selvilor.specialtyrx.broadcast.action.refresh".equals(intent.getAction())){
             handleAction(context, intent, 2);
        }
    }

    public final int getStatusCode(Intent intent) {
        // -1 means no status extra was sent. Home's token refresh sends the code as a string
        // ("0000"), the other senders as an int.
        Object code = intent.getExtras() != null ? intent.getExtras().get("key_status_code") : null;
        if (code instanceof String) {
            try {
                // A string such as "0000" parses to 0 and counts as success; an unparsable string
                // reads as -1, the same as no extra at all.
                return Integer.parseInt((String) code);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return (intent.getIntExtra("key_status_code", -1));
    }

    public final String getStatusDesc(Intent intent) {
        return (intent.getStringExtra("key_status_desc"));
    }

    /**
     * Returns -1 when the sender gave no token type.
     */
    public final int getTokenType(Intent intent){
        return(intent.getIntExtra("key_token_type", -1));
    }

    public final void handleAction(Context context,
                              Intent intent,
                              int pnIntent){
        int statusCode = getStatusCode(intent);
        String _statusDesc = getStatusDesc(intent);
        int _tokenType = getTokenType(intent);

        if (1 == pnIntent) {
            // Any status code, whether success or failure, triggers the sign-out; only a missing
            // code skips it.
            if(-1 != statusCode) {
                ActivityUtils.signOutAutomatically(null);
            }
        } else if (2 == pnIntent) {
            // 0 stamps the refresh time, -1 (no code) does nothing, and any other code is only
            // logged.
            switch (statusCode) {
                case 0:
                    Log.d(TAG, "Token refresh successful.");
                    // Update last refresh date
                    AppDataStore.getInstance().putDate("key_token_timestamp", new Date());
                    break;
                case -1:
                    break;
                default:
                    Log.d(TAG, "Failed to refresh token!");
            }
            if(-1 != _tokenType){
                if(SpecialtyRxApp.class.isAssignableFrom(context.getClass())) {
                    SpecialtyRxApp app = (SpecialtyRxApp) context;
                }else{
                    if(SpecialtyRxApp.class.isAssignableFrom(context.getApplicationContext().getClass())) {
                        SpecialtyRxApp app = (SpecialtyRxApp) context.getApplicationContext();
                    }
                }
            }
        }
    }
}
