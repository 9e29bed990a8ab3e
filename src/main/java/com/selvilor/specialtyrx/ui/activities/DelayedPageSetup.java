/*
 * Carries an activity, a title and home and navigation flags until a delayed Handler fires it,
 * then hands a PageSetupRunnable to the activity's UI thread, which applies them.
 */
package com.selvilor.specialtyrx.ui.activities;

public class DelayedPageSetup implements Runnable {
    public final WebBasedActivity activity;
    public final boolean homeEnabled;
    public final boolean navEnabled;
    public final String title;

    public DelayedPageSetup(WebBasedActivity activity, String title, boolean homeEnabled, boolean navEnabled) {
        this.activity = activity;
        this.title = title;
        this.homeEnabled = homeEnabled;
        this.navEnabled = navEnabled;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new PageSetupRunnable(this));
    }
}
