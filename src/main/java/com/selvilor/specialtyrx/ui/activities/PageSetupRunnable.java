/*
 * Applies a DelayedPageSetup on the UI thread: it enables the up button, sets the custom action
 * bar title, then sets the home and navigation flags, in that order.
 */
package com.selvilor.specialtyrx.ui.activities;

public class PageSetupRunnable implements Runnable {
    public final DelayedPageSetup setup;

    public PageSetupRunnable(DelayedPageSetup delayedPageSetup) {
        this.setup = delayedPageSetup;
    }

    @Override
    public void run() {
        this.setup.activity.setUpEnabled(true);
        WebBasedActivity.setActionBarTitleStatic(this.setup.activity, this.setup.title);
        this.setup.activity.setHomeEnabled(this.setup.homeEnabled);
        this.setup.activity.setNavEnabled(this.setup.navEnabled);
    }
}
