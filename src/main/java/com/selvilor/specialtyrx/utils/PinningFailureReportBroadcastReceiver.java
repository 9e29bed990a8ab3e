package com.selvilor.specialtyrx.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pinning.PinningReport;

public class PinningFailureReportBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PinningReport report = (PinningReport) intent.getSerializableExtra("Report");

        Log.d("PinningFailureReport", report.getDetails().toString());
    }
}
