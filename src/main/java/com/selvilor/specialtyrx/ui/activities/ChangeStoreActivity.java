/*
 * Lets the user search for a store by text (a zip code, a store number or free text), narrow the
 * search with service filters, pick a store from the results and hand it back to the calling
 * screen. The search button or the keyboard's search key calls requestStores, which sends a
 * StoreLocationsRequest answered by storeSearchListener. If that reply holds address suggestions
 * instead of stores, a second request is sent by coordinates and answered by storeUpdateListener.
 * Both listeners end in showStores, which swaps the search panel for the result list. Filter
 * choices live in filterSelected and are copied into filterValues as "Y"/"N" before each request.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;
import com.selvilor.specialtyrx.api.models.response.GetStoreLocationsResponseModel;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;
import app.network3.VolleyRequestManager;
import app.request.StoreLocationsRequest;
import com.selvilor.specialtyrx.ui.adapters.ChangeStoreListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChangeStoreActivity extends BaseMenuActivity {

    public static final String TAG = ChangeStoreActivity.class.getName();

    public AppDataStore storeDao;
    public VolleyRequestManager requestManager;

    /**
     * Read once in onCreate; it picks which constructor flag and store number every later request
     * carries.
     */
    public boolean useFavoriteStores;

    public Typeface boldFont;
    public Typeface regularFont;
    public EditText searchText;
    public TextView searchButton;
    public TextView cancelButton;
    public TextView doneButton;
    public TextView titleView;
    public ListView servicesListView;
    public ListView storeListView;
    public ChangeStoreListAdapter storeAdapter;
    /**
     * The filter fields are parallel: index i of filterNames, filterSelected and filterValues all
     * describe the same service row.
     */
    public ArrayList filterNames;
    public boolean[] filterSelected;
    public String[] filterValues;
    public int serviceCount;

    /**
     * Replaced wholesale by showStores; the Done handler casts each element to FavoriteStore, so
     * it must only ever hold those.
     */
    public ArrayList storeList = new ArrayList(); //location list
    public boolean storesLoaded = false;
    public boolean isSearching = false;

    public LinearLayout searchLayout;
    public LinearLayout listLayout;

    /**
     * Holds the request most recently queued by requestStores, as returned by addRequest.
     */
    public Request storeRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContainerRootContent(R.layout.activity_change_store);
        getSupportActionBar().hide();
        setUpEnabled(true);

        storeDao = AppDataStore.getInstance();
        requestManager = VolleyRequestManager.getInstance(this);

        useFavoriteStores = storeDao.isFavoriteStoresEnabled();

        filterNames = new ArrayList();

        // Both typefaces are loaded once here and reused by the header, the filter rows and the
        // result count.
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/helveticaneue.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
        TextView myheader = (TextView) findViewById(R.id.tvHeader1);
        myheader.setTypeface(regularFont);
        TextView myheader1 = (TextView) findViewById(R.id.tvHeader2);
        myheader1.setTypeface(regularFont);
        TextView myheader2 = (TextView) findViewById(R.id.tvFilterHeader);
        myheader2.setTypeface(regularFont);
        cancelButton = (TextView) findViewById(R.id.cancel_change_store);
        cancelButton.setTypeface(regularFont);
        searchButton = (TextView) findViewById(R.id.search_change_store);
        searchButton.setTypeface(regularFont);
        doneButton = (TextView) findViewById(R.id.done_change_store);
        doneButton.setTypeface(regularFont);
        titleView = (TextView) findViewById(R.id.change_search_title);
        titleView.setTypeface(boldFont);
        titleView.setText(getString(R.string.search_store));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreLocatorUtils.hideKeyboard(ChangeStoreActivity.this, searchText);
                // Two forms of the query are built. The trimmed text with each whitespace run
                // turned into %20 is what gets sent, while the zip check uses the untrimmed text
                // with all whitespace removed; for " 12 345 " the sent query is "12%20345" and the
                // zip check sees "12345".
                String sQueryRaw = searchText.getText().toString().trim();
                String sQueryStripSpaces = sQueryRaw.replaceAll("\\s+", "%20");
                StringBuffer sbLocationZip = new StringBuffer(searchText.getText().toString().replaceAll("\\s+", ""));
                if (StoreLocatorUtils.isValidZipCode(sbLocationZip.toString())) {
                    // valid zip post
                    requestStores(sQueryStripSpaces);
                } else if(StoreLocatorUtils.isValidStoreNumber(sQueryStripSpaces)) {
                    // valid store number post
                    String valid = sQueryStripSpaces.replaceAll("[^0-9]", "");
                    // In the store number branch only digits are kept, so "#42" is sent as "42"
                    // once it passes the store number check.
                    requestStores(valid + "");
                } else {
                    //unparsed
                    requestStores(sQueryStripSpaces);
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();

                // Returns selected store
                for (Object oldStore : storeList) {
                    // Any store without the selected flag is skipped; if several are selected,
                    // each putExtra overwrites the last, so the one latest in list order is
                    // returned.
                    GetFavoriteStoresResponseModel.FavoriteStore store = (GetFavoriteStoresResponseModel.FavoriteStore) oldStore;
                    if (store.isSelected()) {
                        i.putExtra("STORE_PICKED", store);
                    }
                }
                // RESULT_OK is set even when nothing is selected, in which case the Intent carries
                // no STORE_PICKED extra.
                setResult(RESULT_OK, i);
                ChangeStoreActivity.this.finish();
            }
        });

        // The search panel of the activity
        searchLayout = (LinearLayout) findViewById(R.id.change_store_search_layout);
        // The list panel of the activity
        listLayout = (LinearLayout) findViewById(R.id.change_store_list_layout);

        filterNames.add("24 Hour Pharmacy");
        filterNames.add("Immunizations");
        filterNames.add("Minute Clinic");

        // With the three names above, serviceCount is 3, so both arrays have three slots that
        // start as unselected and "N".
        serviceCount = filterNames.size();
        filterSelected = new boolean[serviceCount];
        Arrays.fill(filterSelected, false);
        filterValues = new String[serviceCount];
        Arrays.fill(filterValues, "N");
        servicesListView = (ListView) findViewById(R.id.change_store_services);
        // The adapter sizes itself from serviceCount, not from the list it is given, so
        // serviceCount must be set first.
        servicesListView.setAdapter(new FilterAdapter(this, filterNames));

        storeListView = (ListView) findViewById(R.id.change_store_list_of_stores);

        // Initialize user search
        searchText = (EditText) findViewById(R.id.change_store_user_search_text);
        searchText.setTypeface(regularFont);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search or done action, or on an Enter key press, but not
                // when Shift is held with a key event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && (event == null || !event.isShiftPressed())) {
                    // Runs the same code path as tapping the search button, so both entry points
                    // build the query identically.
                    searchButton.performClick();
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });

    }

    /**
     * Renders one checkbox row per service and writes toggles straight into the activity's
     * filterSelected array.
     */
    public class FilterAdapter extends BaseAdapter {
        public Context context;

        public FilterAdapter(Context context, ArrayList places){
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count comes from the activity field, which matches filterNames because both
            // were set together in onCreate.
            return serviceCount;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a data object; the rows read their labels
            // directly from filterNames.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            FilterHolder holder = null;

            // A recycled row already carries its FilterHolder as its tag, so the child views are
            // only looked up when the row is first inflated.
            if(row == null)
            {
                holder = new FilterHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.list_item_filter, null);
                holder.filterText = (TextView)row.findViewById(R.id.text_filter_item);
                holder.filterCheckBox = (CheckBox)row.findViewById(R.id.checkbox_filter_item);
                holder.filterCard = (LinearLayout)row.findViewById(R.id.change_store_filter_card);

                row.setTag(holder);
            }
            else
            {
                holder = (FilterHolder)row.getTag();
            }
            // The position is stored as each view's id so the shared click listener can find its
            // filterSelected slot from the view it receives.
            holder.filterCheckBox.setId(position); // Assigns View the position
            holder.filterText.setId(position); // Assigns View the position
            holder.filterText.setTypeface(regularFont);
            holder.filterCard.setId(position); // Assigns View the position
            holder.filterText.setText((CharSequence) filterNames.get(position));

            final FilterHolder viewHolder = holder;

            holder.filterCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere on the card is forwarded to the checkbox, so both paths
                    // toggle the same state.
                    viewHolder.filterCheckBox.performClick();
                }
            });

            holder.filterCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checked state is set explicitly from filterSelected rather than left to
                    // the widget, keeping the array the single source of truth; a selected filter
                    // is shown in bold.
                    int id = ((CheckBox)view).getId();
                    if(filterSelected[id]) {
                        ((CheckBox)view).setChecked(false);
                        filterSelected[id] = false;
                        viewHolder.filterText.setTypeface(null, Typeface.NORMAL);
                    } else {
                        ((CheckBox)view).setChecked(true);
                        filterSelected[id] = true;
                        viewHolder.filterText.setTypeface(null, Typeface.BOLD);
                    }
                }
            });

            // Restores the checkbox from the array because a recycled row may still show the state
            // of the position it last displayed.
            holder.filterCheckBox.setChecked(filterSelected[position]);
            holder.position = position;

            return row;
        }
    }

    public class FilterHolder
    {
        public CheckBox filterCheckBox;
        public TextView filterText;
        public LinearLayout filterCard;
        public int position;
    }

    /**
     * Shows store information for the user to select.
     *
     */
    public final void showStores(List list) {
        searchLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.change_store));
        searchButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        getSupportActionBar().hide();
        TextView numResults = (TextView) findViewById(R.id.change_store_number_of_stores);
        numResults.setTypeface(boldFont);

        // The cast requires the list from the response to be an ArrayList.
        storeList = (ArrayList) list;
        StringBuilder sb = new StringBuilder();
        sb.append(storeList.size());
        // Builds the header text, e.g. 1 store gives "1 Store Near 12345" and 3 stores give "3
        // Stores near 12345", using the search box text as typed.
        sb.append(storeList.size() == 1 ? " Store Near " : " Stores near ");
        sb.append(searchText.getText().toString());
        numResults.setText(sb);
        StoreLocatorUtils.clearTextView(numResults);
        // A new adapter is made on each call, so every search result fully replaces the previous
        // list.
        storeAdapter = new ChangeStoreListAdapter(this, 0, storeList);
        storeListView.setAdapter(storeAdapter);
        showProgress(false);
    }

    /**
     * Handles the first reply to a text search: either stores to show, or an address suggestion to
     * resolve into a coordinate search.
     */
    public Response.Listener storeSearchListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            handleLocationResponse((GetStoreLocationsResponseModel)response);
        }

        private void handleLocationResponse(GetStoreLocationsResponseModel response) {
            // A stores list takes priority; suggestions are only used when no stores list came
            // back.
            if(response != null && response.getStoresList() != null) {
                storesLoaded = true;
                showStores(response.getStoresList());
            } else if(response != null && response.getAddressSuggestions() != null) {
                // Address suggested: search again by its coordinates
                showProgress(true);

                GetStoreLocationsResponseModel storeResponse = (GetStoreLocationsResponseModel)response;
                // Only the first latitude and longitude are used; both arrive as strings and are
                // parsed to doubles.
                double lat = Double.parseDouble((String) storeResponse.getLatitudes().get(0));
                double longitude = Double.parseDouble((String) storeResponse.getLongitudes().get(0));

                // The filter values are refreshed here too, because the user may change the
                // checkboxes while the first request is in flight.
                for(int i = 0; i < filterSelected.length; i++) {
                    if(filterSelected[i]) {
                        filterValues[i] = "Y";
                    } else {
                        filterValues[i] = "N";
                    }
                }

                app.service.request.StoreLocationsRequest params;
                // Same favorite store rule as requestStores, but this constructor takes
                // coordinates instead of a query string.
                if(useFavoriteStores) {
                    params = new app.service.request.StoreLocationsRequest(
                            true,
                            storeDao.getFavoriteStoreNumber(),
                            filterValues,
                            lat,
                            longitude);
                } else {
                    params = new app.service.request.StoreLocationsRequest(
                            false,
                            "",
                            filterValues,
                            lat,
                            longitude);
                }

                // The reply goes to storeUpdateListener, which only shows stores, so a second
                // suggestion reply cannot start a further request.
                requestManager.addRequest(
                        new StoreLocationsRequest(requestManager.getXmlAdapter(),
                                params,
                                storeUpdateListener,
                                errorListener));
            }
        }
    };

    /**
     * responseListener for store information request
     */
    public Response.Listener storeUpdateListener = new Response.Listener() {

        @Override
        public void onResponse(Object response) {
            handleStoresResponse((GetStoreLocationsResponseModel) response);
        }

        // A reply without a stores list is ignored here.
        private void handleStoresResponse(GetStoreLocationsResponseModel response) {
            if (response != null
                    && response.getStoresList() != null) {
                StoreLocatorUtils.hideKeyboard(ChangeStoreActivity.this, searchText);

                storesLoaded = true;
                showStores(response.getStoresList());
            }
        }
    };

    /**
     * onErrorListener that logs the error and tells the user when no locations were found
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            // Defaults ensure every field in the log line has a value; networkCode stays -1 when
            // there is no network response.
            String message = "no message";
            String networkMessage = "no network message";
            int networkCode = -1;

            if (error != null)
            {
                if (error.getMessage() != null)
                    message = error.getMessage();

                if (error.networkResponse != null)
                {
                    // The response body bytes are decoded with the platform's default charset.
                    if (error.networkResponse.data != null)
                        networkMessage = new String(error.networkResponse.data);

                    networkCode = error.networkResponse.statusCode;
                }
            }

            String errorOut = "Received error:\n\n";
            errorOut += "\tmessage:\t" + message + "\n";
            errorOut += "\tnetworkMessage\t" + networkMessage + "\n";
            errorOut += "\tnetworkCode\t" + networkCode;
            Log.d(TAG, errorOut);
            Log.d(TAG, "Volley error" + error);

            // The no-locations dialog appears only when the error message contains the text
            // "8300"; every other error is just logged.
            if (message.contains("8300"))
            {
                showNoLocationsDialog();
            }

            // The progress indicator is hidden on every error, whether or not the dialog appears.
            showProgress(false);
        }
    };

    public final void showNoLocationsDialog() {
        String noLocationsTitle = getString(R.string.no_locations_found);
        // Html.fromHtml turns any markup in the title resource into plain text before it is joined
        // with the detail.
        noLocationsTitle = Html.fromHtml(noLocationsTitle).toString();
        String noLocationsDetail = getString(R.string.no_locations_detail);
        // Title and detail are joined with no separator, so any spacing between them must come
        // from the string resources.
        showOkErrorDialog((CharSequence.class.cast(TextUtils.concat(noLocationsTitle, noLocationsDetail))).toString(),
                true, false);
    }

    public final void requestStores(String queryStripped)
    {
        // Update filters
        for(int i = 0; i < filterSelected.length; i++) {
            // Copies the checkbox state into the "Y"/"N" values the request expects, so filters
            // changed since the last search are picked up.
            if(filterSelected[i]) {
                filterValues[i] = "Y";
            } else {
                filterValues[i] = "N";
            }
        }

        StringBuffer sbCacheKey = new StringBuffer();
        // Normalizing again has no effect on text that has already been normalized, since %20
        // contains no whitespace, but it also handles callers that pass raw text.
        String sQuery = queryStripped.trim().replaceAll("\\s+", "%20");
        sbCacheKey.append(sQuery);

        // Show progress bar
        showProgress(true);

        // Make the request
        app.service.request.StoreLocationsRequest params = null;
        // With favorite stores enabled the request carries the saved favorite store number;
        // otherwise it carries an empty number and a false flag.
        if(useFavoriteStores) {
            params = new app.service.request.StoreLocationsRequest(
                    true,
                    storeDao.getFavoriteStoreNumber(),
                    filterValues,
                    sbCacheKey.toString());
        } else {
            params = new app.service.request.StoreLocationsRequest(
                    false,
                    "",
                    filterValues,
                    sbCacheKey.toString());
        }
        // The reply goes to storeSearchListener, which either shows stores or starts the
        // coordinate follow-up; failures go to errorListener.
        storeRequest = requestManager.addRequest(
                new StoreLocationsRequest(requestManager.getXmlAdapter(),
                        params,
                        storeSearchListener,
                        errorListener));
    }
}
