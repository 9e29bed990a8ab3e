package com.selvilor.specialtyrx.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.utils.UiUtils;

import java.util.HashMap;
import java.util.List;

import analytics.AdobeAnalytics;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;

/**
 * This class displays a list of selectable values to the user (using ListView).
 * The user should be able to click one of these values and return back the selected value
 * back to the activity that started this one.
 *
 */
public class PickFromListActivity extends BaseMenuActivity {

    public List<String> arrayListData;
    public String[] arrayData;
    public ListView listView;
    /**
     * Stays -1 until a click or EXTRA_SELECTED_POSITION sets it; with -1 no row matches in
     * getView, so no row is shown bold or checked.
     */
    public int selectedPosition = -1;
    public Typeface typeface;
    public TextView customFrequencyTextView;

    public String screenName = null;
    /**
     * Stays null unless the caller passes EXTRA_CUSTOM_ID; only a non-null value is copied into
     * the click result.
     */
    public String customId;
    public AppDataStore dataStore;

    /**
     * extra key to set the data using a string array
     */
    public static final String EXTRA_ARRAY_DATA = "extra_array_data";

    /**
     * extra key to set the data using an arraylist
     */
    public static final String EXTRA_ARRAYLIST_DATA = "extra_arraylist_data";

    /**
     * extra key in order to change the title. Must be an int
     */
    public static final String EXTRA_TITLE_STRING_RES_ID = "extra_title_string_res_id";

    /**
     * extra key in order to set a position as selected. Must be an int that will be set to "selected" state for that position, for example to set the
     * item in position 3 of the items is selected the value would be 3. It should be considered as a zero-based position like most Java containers
     */
    public static final String EXTRA_SELECTED_POSITION = "extra_result_selected_position";

    /**
     * extra key in order to set a customized id value for the list. Must be a String
     */
    public static final String EXTRA_CUSTOM_ID = "extra_result_custom_id";

    /**
     * result extra key in order to return the selected item as a String
     */
    public static final String EXTRA_RESULT_TEXT = "extra_result_text";

    /**
     * result extra key in order to return the selected position in the list as an int
     */
    public static final String EXTRA_RESULT_SELECTED_POSITION = "extra_result_selected_position";

    /**
     * extra key to set custom screen name for analytics. Must be String
     */
    public static final String EXTRA_SCREEN_NAME_FOR_ANALYTICS = "key_extra_screen_name_for_analytics";


    /**
     * Reads all arguments and sets the ListView
     * each time you need this view you should provide, as an extra, an array or an arraylist with the items that should be shown in the list using
     * the arguments described above.
     *
     * @param savedInstanceState saved instance of the view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or the list and the custom
        // frequency view come back null.
        setMainContainerRootContent(R.layout.select_from_list_layout);
        setUpEnabled(true);
        setNavEnabled(true);
        dataStore = AppDataStore.getInstance();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/helveticaneue.ttf");
        listView = (ListView) findViewById(R.id.item_list);
        customFrequencyTextView = (TextView) findViewById(R.id.custom_frequency_over_listview);

        customFrequencyTextView.setTypeface(typeface);

        String titleString = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The array extra wins: when both EXTRA_ARRAY_DATA and EXTRA_ARRAYLIST_DATA are
            // present, the list extra is ignored. With neither, no adapter or click listener is
            // set and the list stays empty.
            if (extras.containsKey(EXTRA_ARRAY_DATA)) {
                arrayData = getIntent().getStringArrayExtra(EXTRA_ARRAY_DATA);
                ArrayAdapter<String> adapter = new SelectableArrayAdapter(this, arrayData);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);
            } else if (extras.containsKey(EXTRA_ARRAYLIST_DATA)) {
                arrayListData = getIntent().getStringArrayListExtra(EXTRA_ARRAYLIST_DATA);
                ArrayAdapter<String> adapter = new SelectableArrayAdapter(this, arrayListData);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);
            }

            // The same int is used both as the title and to load the title text, so it must be a
            // valid string resource id or getString throws.
            if (extras.containsKey(EXTRA_TITLE_STRING_RES_ID)) {
                setTitle(extras.getInt(EXTRA_TITLE_STRING_RES_ID));
                titleString = getResources().getString(extras.getInt(EXTRA_TITLE_STRING_RES_ID));
            }

            // EXTRA_SELECTED_POSITION and EXTRA_RESULT_SELECTED_POSITION share the same key
            // string, so a caller that sends back a result intent as new extras also restores the
            // selection.
            if (extras.containsKey(EXTRA_SELECTED_POSITION)) {
                selectedPosition = extras.getInt(EXTRA_SELECTED_POSITION, -1);
            }

            if (extras.containsKey(EXTRA_CUSTOM_ID)) {
                customId = extras.getString(EXTRA_CUSTOM_ID, null);
            }

            if (extras.containsKey(EXTRA_SCREEN_NAME_FOR_ANALYTICS)) {
                screenName = extras.getString(EXTRA_SCREEN_NAME_FOR_ANALYTICS);
            }
        }


        // The custom frequency view shows only when the title text equals the reminder frequency
        // string, ignoring case; any other title or no title hides it.
        if (titleString != null && titleString.equalsIgnoreCase(getResources().getString(R.string.reminder_frequency))) {
            customFrequencyTextView.setVisibility(View.VISIBLE);
            customFrequencyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackPageViewFor(PickFromListActivity.this);
                    Intent intent = new Intent();
                    // This result carries only the text "Custom", with no position or custom id,
                    // so callers must tell it apart by the text.
                    intent.putExtra(EXTRA_RESULT_TEXT, "Custom");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            customFrequencyTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void trackPageView(){
        HashMap<String, String> analyticsDataMap = new HashMap<>();
        analyticsDataMap.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsPage.CVS_CUSTOM_FREQUENCY.getTag());
        if(dataStore.isLoggedIn()){
            analyticsDataMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            analyticsDataMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else if (dataStore.isRegistered()){
            analyticsDataMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsDataMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else{
            analyticsDataMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            analyticsDataMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }

        analyticsDataMap.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        analyticsDataMap.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_CUSTOM_FREQUENCY_PAGE.getTag());
        AdobeAnalytics.trackState(AnalyticsPage.CVS_CUSTOM_FREQUENCY.getTag(), analyticsDataMap);
    }

    /**
     * Analytics page tracking
     *
     */
    public static void trackPageViewFor(PickFromListActivity pickFromListActivity) {
        // Static entry point so the anonymous click listener in onCreate can reach the instance
        // method through the outer activity.
        pickFromListActivity.trackPageView();
    }


    @Override
    public String getScreenName() {
        // A screen name given by the caller replaces the default one from the base class.
        if (null != screenName) {
            return screenName;
        } else {
            return super.getScreenName();
        }
    }

    public AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // here when there's a click we want to set the result of this activity so the activity who called this one can analyze
                    // the selected result depending on what we selected
                    selectedPosition = position;
                    Intent intent = new Intent();
                    // The text comes from the adapter, so it matches whichever data source, array
                    // or list, was loaded in onCreate.
                    intent.putExtra(EXTRA_RESULT_TEXT, parent.getAdapter().getItem(position).toString());
                    intent.putExtra(EXTRA_RESULT_SELECTED_POSITION, selectedPosition);

                    if (customId != null) {
                        intent.putExtra(EXTRA_CUSTOM_ID, customId);
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                }
            };

    /**
     * Adapter that shows the selected row in bold with a green check icon
     * and hides the divider line below the last row.
     *
     */
    public class SelectableArrayAdapter extends ArrayAdapter<String> {

        /**
         * Every row uses select_from_list_item, which must contain item_text, item_check and
         * divider_line for getView to work.
         */
        public SelectableArrayAdapter(Context context, String[] values) {
            super(context, R.layout.select_from_list_item, R.id.item_text, values);
        }

        public SelectableArrayAdapter(Context context, List<String> values) {
            super(context, R.layout.select_from_list_item, R.id.item_text, values);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);

            // regular font by default
            ((TextView) (rowView.findViewById(R.id.item_text)))
                    .setTypeface(UiUtils.loadTypeface(getContext(), UiUtils.FontFace.REGULAR));

            // Rows are recycled, so both branches must reset font and check icon; leaving either
            // out lets a reused row keep the selected look.
            if (position == selectedPosition) {
                ((TextView) (rowView.findViewById(R.id.item_text)))
                        .setTypeface(UiUtils.loadTypeface(getContext(), UiUtils.FontFace.BOLD));
                ImageView selectedCheckBackground = (ImageView) rowView.findViewById(R.id.item_check);
                selectedCheckBackground.setImageResource(R.drawable.check_green_onwhtbg);
                selectedCheckBackground.setVisibility(View.VISIBLE);
            } else {
                ((TextView) (rowView.findViewById(R.id.item_text)))
                        .setTypeface(UiUtils.loadTypeface(getContext(), UiUtils.FontFace.REGULAR));
                rowView.findViewById(R.id.item_check).setVisibility(View.INVISIBLE);
            }
            // Only the last row hides its divider; with one item that row has no divider at all.
            if(position == getCount() - 1){
                rowView.findViewById(R.id.divider_line).setVisibility(View.GONE);
            }else{
                rowView.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
            }
            return rowView;

        }
    }

}
