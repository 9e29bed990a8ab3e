/*
 * Receives pinning failure broadcasts, takes the report from the Report extra and writes its text
 * to the debug log; nothing else is done with it.
 */
package com.selvilor.specialtyrx.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.datatheorem.android.trustkit.reporting.PinningFailureReport;

public class PinningFailureReportBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PinningFailureReport report = (PinningFailureReport) intent.getSerializableExtra("Report");

        Log.d("PinningFailureReport", report.toString());
    }
}
