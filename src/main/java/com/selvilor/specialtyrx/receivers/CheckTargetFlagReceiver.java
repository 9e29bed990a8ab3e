/*
 * Starts CheckTargetFlagService with a "target"="check" extra each time a broadcast arrives, so
 * that the service fetches and stores the feature flags.
 */
package com.selvilor.specialtyrx.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvilor.specialtyrx.services.CheckTargetFlagService;

public class CheckTargetFlagReceiver extends BroadcastReceiver {
	
    
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Intent svcIntent = new Intent(ctx, CheckTargetFlagService.class);
		svcIntent.putExtra("target", "check");
        ctx.startService(svcIntent);	
	}

    
}
