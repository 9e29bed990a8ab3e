/*
 * On each start command, asks the reminder database to check the last record of every active
 * reminder, making one call per reminder id. It returns START_NOT_STICKY, so the work is not
 * repeated after the process is killed. Binding returns an empty binder.
 */
package com.selvilor.specialtyrx.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.reminders.ReminderDatabase2;

import app.reminder.Reminder;

public class UpdateAdherenceService extends Service {
	
    public final IBinder binder = new UpdateAdherenceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        for(Reminder r : ReminderDatabase2.getInstance().getActiveReminders()){
            ReminderDatabase2.getInstance().checkLastRecord(r.getReminderId());
        }
        
        return START_NOT_STICKY;
    }
    
    public class UpdateAdherenceBinder extends Binder {}
    
}
