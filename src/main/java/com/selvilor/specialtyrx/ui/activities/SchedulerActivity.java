package com.selvilor.specialtyrx.ui.activities;

import android.os.AsyncTask;

import app.tasks.TaskScheduler;

// Runs the scheduler's pending work off the main thread.
public class SchedulerActivity extends AsyncTask {
    @Override
    public Object doInBackground(Object[] objects) {
        // Runs on the AsyncTask worker thread. Nothing is handed on to onPostExecute, so the
        // result is always null.
        TaskScheduler.getInstance().runPendingTasks();
        return null;
    }
}
