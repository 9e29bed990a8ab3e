/*
 * Shows a screen whose layout and title come from resource ids carried as extras on the activity's
 * intent. onCreate and setContentExtras both end in updateLayout, which reads the extras, finishes
 * when no layout id is given, inflates the layout, adds fonts or HTML text for the about and
 * privacy titles, and sets the home, nav and up buttons. The stored layoutId also picks the name
 * that getScreenName returns.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.utils.UiUtils;

/**
 * This screen is a basic activity that can display static content based on the layout provided. It will apply extra
 * formatting in certain cases (like the about screen).
 */
public class StaticContentViewActivity extends BaseMenuActivity {
    public static final String TAG = StaticContentViewActivity.class.getCanonicalName();

    /**
     * Layout resource id read from the intent; it is -1 when the extra is absent, and
     * getScreenName also reads it.
     */
    public int layoutId;

    public boolean showHome = true;

    public boolean showNav = true;

    public void refreshContent() {
        updateLayout();
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Writes the four extras onto the current intent and rebuilds the screen from them, so one
     * instance can switch content without being relaunched.
     */
    public void setContentExtras(int contentLayoutId, int titleStringResId, boolean showHome, boolean showNav) {
        Intent existingIntent = getIntent();
        existingIntent.putExtra("static_content_layout_id", contentLayoutId);
        existingIntent.putExtra("static_content_title_id", titleStringResId);
        existingIntent.putExtra("static_content_show_home", showHome);
        existingIntent.putExtra("static_content_show_nav", showNav);
        setIntent(existingIntent);

        refreshContent();
    }

    public void updateLayout() {
        // Each extra has a default: -1 for the layout and title ids and true for both show flags,
        // so an intent with no extras sets no title and closes the screen.
        layoutId = getIntent().getIntExtra("static_content_layout_id", -1);
        int titleResId = getIntent().getIntExtra("static_content_title_id", -1);
        showHome = getIntent().getBooleanExtra("static_content_show_home", true);
        showNav = getIntent().getBooleanExtra("static_content_show_nav", true);

        // A title id of -1 leaves the current title in place.
        if (-1 != titleResId) {
            setTitle(titleResId);
        }

        // finish() does not return, so we return here to avoid inflating with -1.
        if (-1 == layoutId) {
            Log.d(this.getClass().getCanonicalName(), "Layout id not provided!");
            finish();
            return;
        }

        // Inflated before the about and privacy branches below, which look up views that exist
        // only once this layout is in place.
        setMainContainerRootContent(layoutId);

        // Handle special behaviors for certain screens
        if(titleResId == R.string.about) {
            // Add version app version information
            TextView appVersionTextView = (TextView) findViewById(R.id.tvAppVer);
            // Fonts are chosen by the title id, not the layout id, so the about views must be
            // present in whatever layout is paired with the about title.
            appVersionTextView.setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));

            ((TextView) findViewById(R.id.about_title_subtext)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

            ((TextView) findViewById(R.id.about_content_p1_content)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
            ((TextView) findViewById(R.id.about_content_p2_content)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
            ((TextView) findViewById(R.id.about_content_p3_content)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
            ((TextView) findViewById(R.id.about_content_p4_content)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
            ((TextView) findViewById(R.id.about_content_p5_content)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));
            ((TextView) findViewById(R.id.about_content_p6_content)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.REGULAR));

            ((TextView) findViewById(R.id.about_content_p1_heading)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));
            ((TextView) findViewById(R.id.about_content_p2_heading)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));
            ((TextView) findViewById(R.id.about_content_p3_heading)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));
            ((TextView) findViewById(R.id.about_content_p4_heading)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));
            ((TextView) findViewById(R.id.about_content_p5_heading)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));
            ((TextView) findViewById(R.id.about_content_p6_heading)).setTypeface(UiUtils.loadTypeface(this, UiUtils.FontFace.BOLD));
            try {
                // Looks up this app's own package; the flags value 0 asks for no extra package
                // details.
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                appVersionTextView.setText(getResources().getString(R.string.version_text) + " " + version);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Exception in updateLayout", e);
                // On failure the version view is hidden but still keeps its space in the layout.
                appVersionTextView.setVisibility(View.INVISIBLE);
            }
        }
        // The privacy branch replaces two texts with HTML parsed from string resources, so markup
        // in those strings is rendered rather than shown as text.
        if(titleResId==R.string.privacy){
            ((TextView)findViewById(R.id.privacy_subtext)).setText(Html.fromHtml(getString(R.string.privacy_title_subtext)));
            ((TextView)findViewById(R.id.text__we_collect)).setText(Html.fromHtml(getString(R.string.privacy_content_p2_content)));
        }
        // The home and nav flags come from the extras, while up navigation is turned on for every
        // content screen.
        setHomeEnabled(showHome);
        setNavEnabled(showNav);
        setUpEnabled(true);
    }

    @Override
    public String getScreenName() {
        // Maps the stored layout id to a fixed screen name; any other layout, including -1, falls
        // back to the superclass name.
        switch (layoutId) {
            case R.layout.activity_about:{
                return "About Us";
            }
            case R.layout.activity_privacy:{
                return "Privacy";
            }
            case R.layout.terms_and_conditions:{
                return "ACCNT: Registration Screen 1c - Terms and Conditions";
            }
            case R.layout.send_feedback:{
                return "FDBCK: How to Send Feedback";
            }
        }
        return super.getScreenName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base activity has been created before updateLayout
        // inflates content and sets the title.
        refreshContent();
    }


}
