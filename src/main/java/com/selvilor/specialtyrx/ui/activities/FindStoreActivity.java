/*
 * Runs a store-locator screen. A typed search, a tapped address suggestion or the device position
 * sends a Volley request, and the listener fields hand the parsed result to showStoreList or
 * showClosestStore, which fill the result list, the map web view and the landing cards. onResume
 * starts the landing flow: for a logged-in user the favorites come first, and every favorites
 * outcome then leads to the nearest-store lookup. Many mutable fields, such as storeList,
 * favStores, closestStore, filterChecked and filterValues, are shared by the listeners, the click
 * handlers and the bridge methods that the map page calls under the name "LocationBasedOnSearch".
 */
package com.selvilor.specialtyrx.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.GetAddressSuggestionsResponseModel;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;
import com.selvilor.specialtyrx.api.models.response.GetStoreLocationsResponseModel;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;
import com.selvilor.specialtyrx.utils.WebViewUtils;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItem;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;

import com.selvilor.specialtyrx.utils.GPSTracker;
import app.support.PermissionHelper;
import app.store.FindStoreAdapter;
import app.request.StoreLocationsRequest;
import app.request.AddressSuggestionsRequest;
import app.request.FavoriteStoresRequest;
import app.service.request.GetFavoriteStoresRequest;
import app.network3.VolleyRequestManager;
import analytics.AdobeAnalytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The activity is its own click listener for the filter header, the map and list toggles, the
 * current-location icon and the search icon. It is also its own permission callback. The request
 * codes passed to PermissionHelper below are matched in onRequestPermissionsResult, so each grant
 * resumes the action that asked for it: a call to a particular store, a current-location search or
 * the nearest-store lookup.
 */
public class FindStoreActivity extends BaseMenuActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    public EditText searchEditText;
    /**
     * Set from the isFav mark of the store that a map dialog is about to show. The same dialog
     * reads it straight away, together with the login state, to decide whether the heart icon is
     * visible.
     */
    public boolean closestStoreFav;
    /**
     * countyShown and noSuggestionsShown record which view showStoreList chose for its first
     * result. Only showStoreList sets them, and only ever to true. The first result therefore
     * decides whether later results open on the list or on the map.
     */
    public boolean countyShown = false;
    /**
     * True when the results on screen came from the device position. It stops the landing flow
     * from switching to the map by itself. It also makes a filter change run the GPS search again
     * instead of reopening the keyboard.
     */
    public boolean currentLocationSearch = false;
    /**
     * These lists are filled together from one address-suggestion response. buildStoreAddresses
     * reads the district list at the same index as the address list.
     */
    public ArrayList addressSuggestions;
    public ArrayList addressSuggestionsCounties;
    public ArrayList addressSuggestionsAdminDistricts;
    /**
     * Taken from the first coordinate of a suggestion-shaped search response, just before the
     * follow-up coordinate search is sent.
     */
    public double currentLatitude;
    public double currentLongitude;
    /**
     * These arrays are serialized for the map page by getCurrentLatitude and getCurrentLongitude.
     * They start as null.
     */
    public String[] currentLatitudes = null;
    public String[] currentLongitudes = null;
    public ArrayList filterOptions;
    /**
     * Holds the results of the latest search, sorted by showStoreList. The adapter, the map bridge
     * getters and the favorite-store dialog all read this one list. Its size decides whether the
     * map and list buttons show results or fall back to the landing cards.
     */
    public ArrayList storeList = new ArrayList<>();
    /**
     * Holds the favorites from the last favorites response. When a response has no favorites, it
     * is reset to an empty list. showStoreList matches result rows against it to mark the
     * favorites.
     */
    public ArrayList<GetFavoriteStoresResponseModel.FavoriteStore> favStores = new ArrayList<>();
    public ArrayAdapter arrayAdapter;
    public int currentPage;
    public int filterCount;
    /**
     * filterChecked holds the checkbox state of each filter option, and filterValues holds the
     * same choice as "Y" or "N". Each filtered search copies the checkboxes into filterValues just
     * before building its parameters, so the request matches the boxes at that moment. The
     * nearest-store lookup does not use this array; it sends four fixed "N" values.
     */
    public boolean[] filterChecked;
    public String[] filterValues;
    /**
     * A copy of the typed text with all whitespace removed. The zip-code test reads this form,
     * while the other checks read the "%20" form.
     */
    public StringBuffer searchQuery;
    /**
     * Set to true once a typed search has run. After that, changing a filter reopens the keyboard
     * so the query can be sent again.
     */
    public boolean searchFromText = false;
    public ImageView currentLocIcon;
    public boolean noSuggestionsShown = false;
    /**
     * Loaded from the "target flag" preference in onCreate. When it is false, the code never
     * changes the visibility of the target labels, so they keep whatever the layout gives them.
     */
    public boolean showTargetFlags = true;

    /**
     * Coordinate lists from the suggestion response. showSuggestionList reads them at twice the
     * tapped position.
     */
    public ArrayList suggestionLatitudes = new ArrayList<>();
    public ArrayList suggestionLongitudes = new ArrayList<>();

    public FindStoreAdapter storeListAdapter;
    /**
     * The first store of the last nearest-store response. It stays null until such a response
     * arrives. The map's no-results branch, the coordinate bridge getters and showStoreDialog all
     * read it.
     */
    public GetFavoriteStoresResponseModel.FavoriteStore closestStore = null;
    public GetFavoriteStoresResponseModel.FavoriteStore lastStore = null;
    /**
     * Static because FavoriteStoreItem is a static nested class. The tapped card stores its store
     * here so that a code-20 permission grant can call that store afterwards.
     */
    public static GetFavoriteStoresResponseModel.FavoriteStore favStore;
    /**
     * The store shown in the map dialog whose call button asked for the phone permission with code
     * 19.
     */
    public GetFavoriteStoresResponseModel.FavoriteStore clickedFavStore;
    /**
     * These three sets are rebuilt by showStoreList and serialized for the map page by the bridge
     * getters. Each set keeps insertion order and drops repeated values on its own, independently
     * of the other two.
     */
    public LinkedHashSet storeLatitudes;
    public LinkedHashSet storeLongitudes;
    public LinkedHashSet storeIds;


    /**
     * Toggled by the filter header click. It decides whether the filter list and its divider are
     * shown.
     */
    public boolean filterExpanded;

    /**
     * Both maps are reused from one event to the next. Each call overwrites only the keys it sets,
     * so any key it leaves out keeps the value from an earlier event.
     */
    public HashMap outcomeAnalytics;
    public HashMap searchAnalytics;

    public RelativeLayout landingPage;
    public LinearLayout lastStoreLayout;
    public LinearLayout closestStoreLayout;
    public RelativeLayout favStoreContainer;
    public ViewPager favStoresPager;
    public TextView[] viewPagerDots;
    public ViewPagerItemAdapter favPagerAdapter;
    public WebView mapWebView;
    public static final String TAG = FindStoreActivity.class.getName();
    /**
     * Copied from the login state once, in onCreate. When true, requests carry the stored token
     * and onResume fetches the favorites.
     */
    public boolean useTargetSearch;
    public AppDataStore appDataStore;
    public VolleyRequestManager requestManager;
    /**
     * Coordinates of the last tapped address suggestion. They are passed straight on to
     * searchByCoordinates.
     */
    public double selectedLatitude = 0.00;
    public double selectedLongitude = 0.00;

    /**
     * The handles that the request manager returned for the most recent request of each kind.
     */
    public Request searchRequest;
    public Request gpsRequest;

    public Request pendingRequest;
    public Request locationRequest;

    public int storeCount;
    public TextView storeCountView;
    public TextView filterTextView;
    public ImageView filterArrow;
    public RelativeLayout filterLayout;
    public LinearLayout filterContainer;
    public ListView filterListView;
    public View filterListLine;
    public ListView searchOptionsListView;
    public ListView storesListView;
    public LinearLayout mapViewButtonLayout;
    public TextView mapViewButton;
    public LinearLayout listViewButtonLayout;
    public TextView listViewButton;
    public ImageView locSearchImage;
    public TextView closestStoreTitle;
    public TextView favTitle;
    public TextView lastStoreTitle;
    public GPSTracker locationHelper;
    public TextView closestStoreAddressLineOne;
    public TextView closestStoreAddressLineTwo;
    public ImageView closestStoreFavIcon;
    public TextView closestStoreTarget;
    public TextView lastStoreAddressLineOne;
    public TextView lastStoreAddressLineTwo;
    public ImageView lastStoreFavIcon;
    public TextView lastStoreTarget;

    /**
     * When a response carries no suggestions, the lists from the previous response stay in place,
     * so a null response shows the old suggestions again. Every path ends by hiding the progress
     * indicator.
     */
    public Response.Listener addressListener = new Response.Listener<GetAddressSuggestionsResponseModel>() {

        @Override
        public void onResponse(GetAddressSuggestionsResponseModel response) {
            if (response != null && response.getAddressSuggestions() != null) {
                addressSuggestions = response.getAddressSuggestions();
                addressSuggestionsCounties = response.getAddressSuggestionsCounty();
                addressSuggestionsAdminDistricts = response.getAddressSuggestionsAdminDistrict();
                suggestionLatitudes = response.getLatitudes();
                suggestionLongitudes = response.getLongitudes();
            }

            // Until a response has brought suggestions there is no list to show.
            if (addressSuggestions != null) {
                showSuggestionList(buildStoreAddresses(addressSuggestions, addressSuggestionsCounties, addressSuggestionsAdminDistricts));
            }

            showProgress(false);
        }
    };

    /**
     * Handles the landing nearest-store lookup. A non-empty result fills the closest-store card.
     * If the user has typed nothing and no GPS search is active, it also switches to the map,
     * which then centres on closestStore because storeList is still empty.
     */
    public Response.Listener nearestStoresListener = new Response.Listener<GetStoreLocationsResponseModel>() {

        @Override
        public void onResponse(GetStoreLocationsResponseModel response) {
            if (response != null && response.getStoresList() != null) {
                // An empty result hides the closest card and the progress indicator.
                if (response.getStoresList().size() > 0) {
                    showClosestStore(response.getStoresList());
                    // Only an idle landing screen switches to the map. A typed query or a
                    // current-location result already on screen is left alone.
                    if (searchEditText.getText().toString().trim().isEmpty() && !currentLocationSearch) {
                        mapViewButton.performClick();
                    }
                } else {
                    closestStoreTitle.setVisibility(View.GONE);
                    closestStoreLayout.setVisibility(View.GONE);
                    showProgress(false);
                }

            }
        }
    };

    /**
     * The service answers a typed or coordinate search in one of two shapes. A store list is shown
     * at once. Address suggestions instead trigger a second search at the first suggestion's
     * coordinates, and that reply goes to storesListener.
     */
    public Response.Listener searchListener = new Response.Listener<GetStoreLocationsResponseModel>() {

        @Override
        public void onResponse(GetStoreLocationsResponseModel response) {
            if (response != null && response.getStoresList() != null) {
                StoreLocatorUtils.hideKeyboard(FindStoreActivity.this, searchEditText);
                showStoreList(response.getStoresList(), false);
                trackSearchAnalytics("Manual");
            } else if (response != null && response.getAddressSuggestions() != null) {
                showProgress(true);
                // Only the first suggestion is used. For example, latitudes ["41.8", "42.0"] set
                // currentLatitude to 41.8.
                currentLatitude = Double.parseDouble((String) response.getLatitudes().get(0));
                currentLongitude = Double.parseDouble((String) response.getLongitudes().get(0));

                for (int i = 0; i < filterChecked.length; i++) {
                    if (filterChecked[i]) {
                        filterValues[i] = "Y";
                    } else {
                        filterValues[i] = "N";
                    }
                }

                app.service.request.StoreLocationsRequest storeLocationsParams;

                if (useTargetSearch) {
                    storeLocationsParams = new app.service.request.StoreLocationsRequest(true, appDataStore.getToken(), filterValues, currentLatitude, currentLongitude);
                } else {
                    storeLocationsParams = new app.service.request.StoreLocationsRequest(false, "", filterValues, currentLatitude, currentLongitude);
                }

                // The search event is tracked here, before the follow-up request. The outcome is
                // recorded later, by storesListener on success or by searchErrorListener on
                // failure.
                trackSearchAnalytics("Manual");

                // The follow-up uses searchErrorListener, so its failure is handled the same way
                // as a failed first search.
                locationRequest = requestManager.addRequest(new StoreLocationsRequest(requestManager.getXmlAdapter(), storeLocationsParams, storesListener, searchErrorListener));
            }
        }
    };

    /**
     * Receives the follow-up coordinate search. It records a success outcome before showing the
     * list. A reply without a store list changes nothing, so the progress indicator that
     * searchListener showed stays on.
     */
    public Response.Listener storesListener = new Response.Listener<GetStoreLocationsResponseModel>() {
        @Override
        public void onResponse(GetStoreLocationsResponseModel response) {
            if (response != null && response.getStoresList() != null) {
                trackOutcomeSuccess();
                StoreLocatorUtils.hideKeyboard(FindStoreActivity.this, searchEditText);
                showStoreList(response.getStoresList(), false);
            }

        }
    };

    /**
     * Parts of the error that are missing fall back to fixed text, and the status falls back to
     * -1. As a result, message is never null when the checks below run.
     */
    public Response.ErrorListener addressErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            String message = "no message";
            String networkMessage = "no network message";
            int networkCode = -1;
            if (error != null) {
                if (error.getMessage() != null) message = error.getMessage();
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        networkMessage = new String(error.networkResponse.data);
                    }
                    networkCode = error.networkResponse.statusCode;
                }
            }
            Log.d(TAG, "Received error:\n\n\tmessage:\t" + message + "\n\tnetworkMessage\t" + networkMessage + "\n\tnetworkCode\t" + networkCode);
            Log.d(TAG, "Volley error" + error);

            filterLayout.setVisibility(View.VISIBLE);

            // The message is split on ":::". A four-part result is reported as part 3 followed by
            // part 1 in parentheses, so "a:::b:::c:::d" becomes "d(b)". Any other number of parts
            // reports a generic error.
            String[] errorCodes = message.split(":::");

            // A message that contains "8300" is tracked as an app error, shows the no-locations
            // dialog and hides the suggestion list. It is not counted as a failed search outcome.
            if (message.contains("8300")) {
                HashMap map = new HashMap();
                map.put("error type", "Store Search|Result");
                map.put("specific error", getString(R.string.no_locations_detail));
                CVSAnalytics.getInstance(FindStoreActivity.this).trackEvent("App Error", map);
                showNoLocationsDialog(getString(R.string.no_locations_detail));
                searchOptionsListView.setVisibility(View.GONE);
                findViewById(R.id.suggestions_list_line).setVisibility(View.GONE);
            } else {
                outcomeAnalytics.put("result", "Failure");
                if (errorCodes != null && errorCodes.length == 4) {
                    outcomeAnalytics.put("error", errorCodes[3] + "(" + errorCodes[1] + ")");
                } else {
                    outcomeAnalytics.put("error", "Error occurred");
                }
                CVSAnalytics.getInstance(FindStoreActivity.this).trackEvent("Button Click: Store Locator|Find Store|Outcome", outcomeAnalytics);
            }

            showProgress(false);
        }

    };

    /**
     * A favorites failure hides the favorites section and goes on to the nearest-store lookup,
     * just as an empty favorites response does, so the closest-store card still loads.
     */
    public Response.ErrorListener favoritesErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            String message = "no message";
            String networkMessage = "no network message";
            int networkCode = -1;
            if (error != null) {
                if (error.getMessage() != null) message = error.getMessage();
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        networkMessage = new String(error.networkResponse.data);
                    }
                    networkCode = error.networkResponse.statusCode;
                }
            }
            Log.d(TAG, "Received error:\n\n\tmessage:\t" + message + "\n\tnetworkMessage\t" + networkMessage + "\n\tnetworkCode\t" + networkCode);
            Log.d(TAG, "Volley error" + error);

            filterLayout.setVisibility(View.VISIBLE);
            favStoreContainer.setVisibility(View.GONE);
            favTitle.setVisibility(View.GONE);
            // Request code 23 runs searchNearestStores when the location permission is granted.
            if (!PermissionHelper.hasPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionHelper.requestPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, 23);
            } else {
                searchNearestStores();
            }

            showProgress(false);
        }
    };

    /**
     * Used by the typed, suggestion, follow-up and current-location searches. It applies the same
     * "8300" and ":::" rules as addressErrorListener.
     */
    public Response.ErrorListener searchErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            String message = "no message";
            String networkMessage = "no network message";
            int networkCode = -1;
            if (error != null) {
                if (error.getMessage() != null) message = error.getMessage();
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        networkMessage = new String(error.networkResponse.data);
                    }
                    networkCode = error.networkResponse.statusCode;
                }
            }
            Log.d(TAG, "Received error:\n\n\tmessage:\t" + message + "\n\tnetworkMessage\t" + networkMessage + "\n\tnetworkCode\t" + networkCode);

            filterLayout.setVisibility(View.VISIBLE);

            String[] errorCodes = message.split(":::");

            if(message.contains("8300")){
                HashMap map = new HashMap();
                map.put("error type", "Store Search|Result");
                map.put("specific error", getString(R.string.no_locations_detail));
                CVSAnalytics.getInstance(FindStoreActivity.this).trackEvent("App Error", map);
                showNoLocationsDialog(getString(R.string.no_locations_detail));
                searchOptionsListView.setVisibility(View.GONE);
                findViewById(R.id.suggestions_list_line).setVisibility(View.GONE);
            }else {
                outcomeAnalytics.put("result", "Failure");
                if (errorCodes != null && errorCodes.length == 4) {
                    outcomeAnalytics.put("error", errorCodes[3] + "(" + errorCodes[1] + ")");
                } else {
                    outcomeAnalytics.put("error", "Error occurred");
                }
                CVSAnalytics.getInstance(FindStoreActivity.this).trackEvent("Button Click: Store Locator|Find Store|Outcome", outcomeAnalytics);
            }

            showProgress(false);
        }
    };

    /**
     * Only a message that names UnknownHostException or contains "2001" opens a dialog. Any other
     * failure of the landing lookup just hides the closest-store card.
     */
    public Response.ErrorListener nearestErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            String message = "no message";
            String networkMessage = "no network message";
            int networkCode = -1;
            if (error != null) {
                if (error.getMessage() != null) message = error.getMessage();
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        networkMessage = new String(error.networkResponse.data);
                    }
                    networkCode = error.networkResponse.statusCode;
                }
            }
            Log.d(TAG, "Received error:\n\n\tmessage:\t" + message + "\n\tnetworkMessage\t" + networkMessage + "\n\tnetworkCode\t" + networkCode);

            if (message.contains("UnknownHostException") || message.contains("2001")) {
                showNoLocationsDialog(getString(R.string.service_unavailable));
            }
            filterLayout.setVisibility(View.VISIBLE);
            closestStoreLayout.setVisibility(View.GONE);
            closestStoreTitle.setVisibility(View.GONE);
            // Matches nearestStoresListener, so an idle landing screen still moves to the map when
            // the lookup fails.
            if (searchEditText.getText().toString().trim().isEmpty() && !currentLocationSearch) {
                mapViewButton.performClick();
            }
            showProgress(false);
        }
    };

    /**
     * Passes true so that showStoreList clears the search text and labels the count "Current
     * Location".
     */
    public Response.Listener currentLocationListener = new Response.Listener<GetStoreLocationsResponseModel>() {
        @Override
        public void onResponse(GetStoreLocationsResponseModel response) {
            if (response != null && response.getStoresList() != null) {
                trackOutcomeSuccess();
                showStoreList(response.getStoresList(), true);
            }
        }
    };

    /**
     * A non-empty list goes to showFavoriteStores, which also starts the nearest-store lookup. An
     * empty or missing list takes the branch below.
     */
    public Response.Listener favoritesListener = new Response.Listener<GetFavoriteStoresResponseModel>() {
        @Override
        public void onResponse(GetFavoriteStoresResponseModel response) {
            if (response != null && response.getStoresList() != null && !response.getStoresList().isEmpty()) {
                favStores = (ArrayList) response.getStoresList();
                showFavoriteStores(favStores);
            } else {
                favTitle.setVisibility(View.GONE);
                favStoreContainer.setVisibility(View.GONE);
                // No favorites: the old list is dropped, the listed stores lose their marks, and the
                // nearest-store lookup runs as it does after the favorites (or asks with code 23).
                favStores = new ArrayList<>();
                // Marks are cleared only when results are on screen. storeListAdapter is created
                // only by showStoreList, which also fills storeList.
                if (storeList.size() > 0) {
                    for (GetStoreLocationsResponseModel.Store store : (ArrayList<GetStoreLocationsResponseModel.Store>) storeList) {
                        store.setFav(false);
                    }
                    storeListAdapter.notifyDataSetChanged();
                }
                if (!PermissionHelper.hasPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionHelper.requestPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, 23);
                } else {
                    searchNearestStores();
                }
            }
        }
    };

    /**
     * Recolours the page dots: every dot turns white, then the selected one turns black. It
     * returns early when getPage gives null for the selected index.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int lastPage) {
            if (favPagerAdapter.getPage(lastPage) == null) {
                return;
            }
            for (int i = 0; i < favStores.size(); i++) {
                viewPagerDots[i].setTextColor(getResources().getColor(android.R.color.white));
            }
            viewPagerDots[lastPage].setTextColor(getResources().getColor(android.R.color.black));
        }
    };

    /**
     * Sends a text search with the current filters. Runs of whitespace are sent as "%20", so
     * "02139 MA" becomes "02139%20MA". The suggestion list is hidden first, and the search-result
     * page view is tracked after the request is queued.
     */
    private void searchWithQuery(String searchWord) {

        searchOptionsListView.setVisibility(View.GONE);
        findViewById(R.id.suggestions_list_line).setVisibility(View.GONE);

        for (int i = 0; i < filterChecked.length; i++) {
            if (filterChecked[i]) {
                filterValues[i] = "Y";
            } else {
                filterValues[i] = "N";
            }
        }

        StringBuffer searchquery = new StringBuffer();

        searchquery.append(searchWord.trim().replaceAll("\\s+", "%20"));

        app.service.request.StoreLocationsRequest storeLocationsParams;

        if (useTargetSearch) {
            storeLocationsParams = new app.service.request.StoreLocationsRequest(true, appDataStore.getToken(), filterValues, searchquery.toString());
        } else {
            storeLocationsParams = new app.service.request.StoreLocationsRequest(false, "", filterValues, searchquery.toString());
        }
        showProgress(true);
        searchRequest = requestManager.addRequest(new StoreLocationsRequest(requestManager.getXmlAdapter(), storeLocationsParams, searchListener, searchErrorListener));
        trackSearchResultPage();
    }

    /**
     * Reads one field of the entry saved under "last store searched". The key is trimmed first, so
     * "store state " and "store state" read the same entry. A missing key, or a read that throws,
     * gives "" instead of null.
     */
    public final String getLastStoreValue(String key) {
        SharedPreferences sp = getSharedPreferences("last store searched", Activity.MODE_PRIVATE);
        String storeKey = null;
        try {
            storeKey = sp.getString(key.trim(), null);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        if (storeKey == null) {
            return "";
        }
        return storeKey;
    }

    /**
     * Builds one bullet for each favorite. With one favorite the dot row is hidden; with none it
     * is only emptied. With two or more, each dot gets a 10 px left margin and the dot at
     * currentPage starts out black.
     */
    public final void updateViewPagerDots() {
        LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        viewPagerDots = new TextView[favStores.size()];
        dotsLayout.removeAllViews();
        if (favStores.size() == 1) {
            dotsLayout.setVisibility(View.GONE);
        } else if (favStores.size() > 1) {
            for (int iterator = 0; iterator < favStores.size(); iterator++) {
                viewPagerDots[iterator] = new TextView(this);
                // "&#8226;" renders as a bullet character. Size and colour mark the selected dot
                // in black and the others in white.
                viewPagerDots[iterator].setText(Html.fromHtml("&#8226;"));
                viewPagerDots[iterator].setTextSize(40);
                viewPagerDots[iterator].setTextColor(getResources().getColor(android.R.color.white));
                dotsLayout.addView(viewPagerDots[iterator]);
                // The params are read after addView, because LinearLayout attaches its own
                // LayoutParams when it adds a child that has none.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPagerDots[iterator].getLayoutParams();
                layoutParams.setMargins(10, 0, 0, 0);
                viewPagerDots[iterator].setLayoutParams(layoutParams);
            }
            viewPagerDots[currentPage].setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Shows the suggestions and turns a tap into a coordinate search. The click handler indexes
     * the same list the adapter displays, so the tapped text is the one written into the search
     * box.
     */
    public final void showSuggestionList(List<String> suggestions) {

        arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.list_item_suggestions, suggestions);
        searchOptionsListView.setAdapter(arrayAdapter);
        searchOptionsListView.setVisibility(View.VISIBLE);

        final String[] currentSuggestion = new String[1];
        searchOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                currentSuggestion[0] = suggestions.get(position);
                searchEditText.setText(currentSuggestion[0]);

                // Coordinates are read at twice the tapped position. For example, the third
                // suggestion (position 2) reads index 4 of both coordinate lists.
                selectedLatitude = Double.parseDouble((String) suggestionLatitudes.get(position * 2));
                selectedLongitude = Double.parseDouble((String) suggestionLongitudes.get(position * 2));
                searchByCoordinates(selectedLatitude, selectedLongitude);
            }
        });
    }

    /**
     * Merges the favorites into the current results and builds one pager card per favorite. It
     * then starts the nearest-store lookup, or asks for the permission with code 23, and refreshes
     * the heart on the last-store card.
     */
    public final void showFavoriteStores(ArrayList favorites) {
        // Every mark is cleared first, so a store that is no longer a favorite loses its heart. A
        // list entry matches a favorite when the favorite's store number equals the entry's store
        // id.
        if (storeList.size() > 0) {
            for (GetStoreLocationsResponseModel.Store store : (ArrayList<GetStoreLocationsResponseModel.Store>) storeList) {
                store.setFav(false);
            }
            for (GetFavoriteStoresResponseModel.FavoriteStore faveStore : (ArrayList<GetFavoriteStoresResponseModel.FavoriteStore>) favorites) {
                faveStore.setFav(true);
                for (GetFavoriteStoresResponseModel.FavoriteStore store : (ArrayList<GetFavoriteStoresResponseModel.FavoriteStore>) storeList) {
                    if (faveStore.getStoreNumber().equals(store.getStoreId())) {
                        store.setFav(true);
                        store.setUserDefinedStoreName(faveStore.getUserDefinedStoreName());
                        store.setStoreName(faveStore.getStoreName());
                        // For each match, the list entry takes the favorite's names, and the
                        // favorite takes the list entry's distance.
                        faveStore.setDistance(store.getDistance());
                    }
                }
            }
            storeListAdapter.notifyDataSetChanged();
        }

        ViewPagerItems pages = ViewPagerItems.with(this)
                .create();
        Log.d(TAG, "CAME HERE - ON RESUME" + (favorites.size()));
        for (GetFavoriteStoresResponseModel.FavoriteStore store : (ArrayList<GetFavoriteStoresResponseModel.FavoriteStore>) favorites) {
            store.setFav(true);
            // These names are overwritten with the store id. This happens after the merge above
            // has already copied the favorite's names onto the matching list entries.
            store.setStoreName(store.getStoreId());
            store.setUserDefinedStoreName(store.getStoreId());
            pages.add(new FindStoreActivity.FavoriteStoreItem(this, "A", R.layout.listfavitem, store, showTargetFlags));
            Log.d(TAG, "CAME HERE - INSIDE FOR" + (pages.size()));

        }
        favPagerAdapter = new ViewPagerItemAdapter(pages);
        favStoresPager.setAdapter(favPagerAdapter);
        favStoresPager.addOnPageChangeListener(pageChangeListener);
        // The dots are built after the adapter is set, and their count comes from favStores. When
        // favoritesListener is the caller, favStores is the same list as favorites.
        updateViewPagerDots();
        favTitle.setVisibility(View.VISIBLE);
        favStoreContainer.setVisibility(View.VISIBLE);
        if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 23);
        } else {
            searchNearestStores();
        }
        // For a logged-in user, the last-store heart follows the fresh favorites, matching the
        // favorite's store number against the saved store id. A match also copies the favorite's
        // own store name onto lastStore.
        if (lastStore != null && useTargetSearch) {
            String userDefinedStoreName = null;
            boolean isLastStoreAvailable = false;
            for (GetFavoriteStoresResponseModel.FavoriteStore faveStore : (ArrayList<GetFavoriteStoresResponseModel.FavoriteStore>) favorites) {
                if (faveStore.getStoreNumber().equals(lastStore.getStoreId())) {
                    userDefinedStoreName = faveStore.getUserDefinedStoreName();
                    isLastStoreAvailable = true;
                    break;
                }
            }
            if (isLastStoreAvailable) {
                lastStoreFavIcon.setVisibility(View.VISIBLE);
                lastStore.setFav(true);
                lastStore.setUserDefinedStoreName(userDefinedStoreName);
            } else {
                lastStoreFavIcon.setVisibility(View.INVISIBLE);
                lastStore.setFav(false);
            }
        }
    }

    /**
     * Called by the map page script. The text it passes goes to showStoreDialog, which always
     * shows closestStore whatever that text is.
     */
    @JavascriptInterface
    public void dataFromClosestStore(final String data) {
        // Bridge calls come on the web view's thread; the dialog is built on the UI thread.
        runOnUiThread(() -> showStoreDialog(data));
    }

    /**
     * Called by the map page script with a store id. showFavoriteStoreDialog looks that id up in
     * storeList.
     */
    @JavascriptInterface
    public void dataFromJs(final String data) {
        runOnUiThread(() -> showFavoriteStoreDialog(data));
    }

    /**
     * One page of the favorites pager. It inflates the given layout and binds one favorite's
     * address, specialty title, target label, open status, and its call, directions and detail
     * actions.
     */
    public static class FavoriteStoreItem extends ViewPagerItem {

        public GetFavoriteStoresResponseModel.FavoriteStore store;
        public Context context;
        public boolean showTarget;

        public FavoriteStoreItem(Context context, CharSequence title, int layoutResId, GetFavoriteStoresResponseModel.FavoriteStore store, boolean showTarget) {
            // The page title "A" and the width 1.0f go to ViewPagerItem, and the layout resource
            // is inflated in initiate.
            super(title, 1.0f, layoutResId);
            this.store = store;
            this.context = context;
            this.showTarget = showTarget;
        }

        @Override
        public View initiate(LayoutInflater inflater, ViewGroup collection) {

            View view = super.initiate(inflater, collection);

            TextView addressLineOne = (TextView) view.findViewById(R.id.fav_store_address_line_one);
            addressLineOne.setText(StoreLocatorUtils.toTitleCase(store.getStreetAddress()));
            StoreLocatorUtils.resetTextView(context, addressLineOne);
            TextView specialtyTitle = (TextView) view.findViewById(R.id.fav_store_cvs_specialty);
            StoreLocatorUtils.resetTextView(context, specialtyTitle);
            // A carePlus value of "Y" shows the specialty title and gives it the top padding.
            // Otherwise the first address line takes that padding instead.
            if (store.getCarePlus() != null && store.getCarePlus().equalsIgnoreCase("Y")) {
                specialtyTitle.setVisibility(View.VISIBLE);
                specialtyTitle.setPadding(StoreLocatorUtils.dpToPx(context, 16), StoreLocatorUtils.dpToPx(context, 16), 0, StoreLocatorUtils.dpToPx(context, 3));
            } else {
                specialtyTitle.setVisibility(View.GONE);
                addressLineOne.setPadding(StoreLocatorUtils.dpToPx(context, 16), StoreLocatorUtils.dpToPx(context, 16), 0, StoreLocatorUtils.dpToPx(context, 3));
            }

            TextView addressLineTwo = (TextView) view.findViewById(R.id.fav_store_address_line_two);
            // The city and state are joined by a comma with no space, for example "Austin,TX
            // 78701". The closest-store card uses ", " instead.
            addressLineTwo.setText(StoreLocatorUtils.toTitleCase(store.getCity()) + "," + store.getState() + " " + store.getZip());
            StoreLocatorUtils.resetTextView(context, addressLineTwo);
            TextView target = (TextView) view.findViewById(R.id.fav_store_target);
            StoreLocatorUtils.resetTextView(context, target);
            // With showTarget false, the label keeps the visibility set by the layout.
            if (showTarget) {
                if (store.getTargetFlag() != null && store.getTargetFlag().equalsIgnoreCase("1")) {
                    target.setVisibility(View.VISIBLE);
                } else {
                    target.setVisibility(View.GONE);
                }
            }
            TextView mapInfoOpen = (TextView) view.findViewById(R.id.fav_store_open);
            String openStatus = StoreLocatorUtils.getOpenStatus(store);
            mapInfoOpen.setText(openStatus);
            StoreLocatorUtils.setTextViewContent(context, mapInfoOpen, openStatus);
            RelativeLayout call = (RelativeLayout) view.findViewById(R.id.fav_store_call);
            TextView callTextView = (TextView) view.findViewById(R.id.fav_store_call_text);
            StoreLocatorUtils.resetTextView(context, callTextView);
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!PermissionHelper.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                        // Request code 20 calls the store of the card that was tapped.
                        favStore = store;
                        PermissionHelper.requestPermission((FindStoreActivity) context, Manifest.permission.CALL_PHONE, 20);
                    } else {
                        StoreLocatorUtils.callStore(context, store, "Find Store");
                    }
                }
            });
            RelativeLayout directions = (RelativeLayout) view.findViewById(R.id.fav_store_directions);
            TextView directionsTextView = (TextView) view.findViewById(R.id.fav_store_directions_text);
            StoreLocatorUtils.resetTextView(context, directionsTextView);
            // Built from the text already shown, which is title-cased, so the directions use the
            // same address the card displays.
            final String address = addressLineOne.getText().toString() + ", " + addressLineTwo.getText().toString();
            directions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreLocatorUtils.openMapDirections(context, store.getLatitude(), store.getLongitude(), address, store.getStoreId(), "Find Store");
                }
            });

            RelativeLayout top = (RelativeLayout) view.findViewById(R.id.favTopCard);
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These extras mark the detail screen as opened from the favorites pager
                    // rather than from the result list.
                    Intent intent = new Intent(context, StoreDetailActivity.class);
                    intent.putExtra("STORE_DETAIL", store);
                    intent.putExtra("FROM LIST", false);
                    intent.putExtra("FROM FAV LIST", true);
                    context.startActivity(intent);
                }
            });

            return view;
        }
    }

    /**
     * Joins the strings of the set into a bracketed, comma-separated list without quotes. For
     * example, {"41.8", "42.0"} gives "[41.8,42.0]", and an empty set gives "[]". The order is the
     * set's insertion order.
     */
    public final String formatSet(LinkedHashSet input) {

        StringBuffer formatted = new StringBuffer();
        int i = 0;
        formatted.append("[");
        for (String id : (LinkedHashSet<String>) input) {
            String quotedId = id;
            if (i > 0) {
                formatted.append(",");
            }
            formatted.append(quotedId);
            i++;
        }
        formatted.append("]");
        return formatted.toString();
    }

    /**
     * Works the same way for an array: ["1", "2"] gives "[1,2]", and an array of length 0 gives
     * "[]".
     */
    public final String formatArray(String[] array) {

        StringBuffer formatted = new StringBuffer();
        formatted.append("[");
        for (int i = 0; i < array.length; i++) {
            String value = array[i];
            if (i > 0) {
                formatted.append(",");
            }
            formatted.append(value);
        }
        formatted.append("]");
        return formatted.toString();
    }

    /**
     * A case-insensitive test for "true". Any other text, including the empty value that
     * getLastStoreValue returns for a missing entry, gives false.
     */
    public final boolean isTrueString(String lastStoreBooleanString) {
        if (lastStoreBooleanString.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the map key string resource to the page script, reading it through the application
     * instance.
     */
    @JavascriptInterface
    public String getBingMapsKey() {
        return SpecialtyRxApp.getInstance().getString(R.string.bing_maps_key);
    }

    /**
     * These return closestStore's coordinates as stored strings. In the map's no-results branch,
     * the page loads only after closestStore has been checked for null.
     */
    @JavascriptInterface
    public String getClosestLatitude() {
        return closestStore.getLatitude();
    }

    @JavascriptInterface
    public String getClosestLongitude() {
        return closestStore.getLongitude();
    }

    @JavascriptInterface
    public String getCurrentLatitude() {
        return formatArray(currentLatitudes);
    }

    @JavascriptInterface
    public String getCurrentLongitude() {
        return formatArray(currentLongitudes);
    }

    /**
     * The latitude, longitude and id getters serialize the sets built by the latest showStoreList
     * call, so the map page shows the last search's stores.
     */
    @JavascriptInterface
    public String getLatitude() {
        return formatSet(storeLatitudes);
    }

    @JavascriptInterface
    public String getLongitude() {
        return formatSet(storeLongitudes);
    }

    @JavascriptInterface
    public String getStoreId() {
        return formatSet(storeIds);
    }

    /**
     * Builds the display text for each suggestion. An address that already contains a comma is
     * kept as it is. Any other address gets its district appended.
     */
    public final ArrayList buildStoreAddresses(ArrayList addresses, ArrayList counties, ArrayList adminDistricts) {
        ArrayList addressList = new ArrayList();
        for (int i = 0; i < addresses.size(); i++) {
            if (adminDistricts.size() > 0) {
                if (((String) addresses.get(i)).contains(",")) {
                    addressList.add((String) addresses.get(i));
                } else {
                    // For example, "Springfield" with district "IL" becomes "Springfield, IL".
                    // With an empty district, "Springfield, " is trimmed to "Springfield," and the
                    // regex then removes the trailing comma, leaving "Springfield".
                    addressList.add(((((String) addresses.get(i)) + ", " + ((String) adminDistricts.get(i))).trim()).replaceAll("(,)*$", ""));
                }
            } else {
                // When there are no districts, no text is added, and the no-locations dialog opens
                // once for each address.
                showNoLocationsDialog(getString(R.string.no_locations_detail));
            }
        }
        return addressList;
    }

    /**
     * Shows a search result. It saves the filter choice, sorts and stores the list, rebuilds the
     * map sets, marks the favorites, writes the count line and picks the map or list view.
     */
    public final void showStoreList(List stores, boolean isCurrentLocationSearch) {
        currentLocationSearch = isCurrentLocationSearch;
        if (currentLocationSearch) {
            searchEditText.setText("");
        }
        searchOptionsListView.setVisibility(View.GONE);
        findViewById(R.id.suggestions_list_line).setVisibility(View.GONE);
        // The filter choice is saved under keys "0" to "3" of the last-store preferences. Key 0
        // takes the first filter value and key 3 the second, while keys 1 and 2 are always written
        // as "N".
        SharedPreferences manualSp = getSharedPreferences("last store searched", Activity.MODE_PRIVATE);
        SharedPreferences.Editor manualEdit = manualSp.edit();
        manualEdit.putString("0", filterValues[0]);
        manualEdit.putString("1", "N");
        manualEdit.putString("2", "N");
        manualEdit.putString("3", filterValues[1]);
        manualEdit.commit();
        // The old list is emptied in place before the field is pointed at the response list.
        // Collections.sort sorts that response list in place, so the list passed in is the one
        // kept.
        storeList.clear();
        List sortedStores = stores;
        Collections.sort(sortedStores);
        storeList = (ArrayList) sortedStores;
        storeListAdapter = new FindStoreAdapter(FindStoreActivity.this, 0, (ArrayList) storeList, showTargetFlags);
        storesListView.setAdapter(storeListAdapter);
        storeLatitudes = new LinkedHashSet<String>();
        storeLongitudes = new LinkedHashSet<String>();
        storeIds = new LinkedHashSet<String>();
        // Each result entry adds its coordinates and id to the map sets, and both of its names are
        // replaced by its store id.
        for (GetFavoriteStoresResponseModel.FavoriteStore faveStore : (ArrayList<GetFavoriteStoresResponseModel.FavoriteStore>) storeList) {
            storeLatitudes.add(faveStore.getLatitude());
            storeLongitudes.add(faveStore.getLongitude());
            storeIds.add(faveStore.getStoreId());
            faveStore.setStoreName(faveStore.getStoreId());
            faveStore.setUserDefinedStoreName(faveStore.getStoreId());
        }

        // Favorite marks come from favStores as they were last loaded, matched by store number
        // against the entry's store id.
        for (GetFavoriteStoresResponseModel.FavoriteStore store : favStores) {
            for (GetFavoriteStoresResponseModel.FavoriteStore storeLoc : (ArrayList<GetFavoriteStoresResponseModel.FavoriteStore>) storeList) {
                if (store.getStoreNumber().equals(storeLoc.getStoreId())) {
                    storeLoc.setFav(true);
                }
            }
        }
        storeListAdapter.notifyDataSetChanged();
        // storeCount is the number of distinct latitude strings. For example, three results with
        // latitudes "1", "2" and "2" give 2.
        storeCount = storeLatitudes.size();
        StringBuilder storeCountString = new StringBuilder();

        storeCountString.append(storeCount + (storeCount == 1 ? " Store Near " : " Stores near "));
        String searchQuery = searchEditText.getText().toString();
        if (isCurrentLocationSearch) {
            storeCountString.append("Current Location");
        } else {
            storeCountString.append(searchQuery);
        }
        storeCountView.setText(storeCountString);
        StoreLocatorUtils.clearTextView(storeCountView);
        // For the first result, fewer than 10 stores opens the map and sets noSuggestionsShown,
        // while 10 or more opens the list and sets countyShown. After that, whichever flag was set
        // picks the view every time. For example, a first result of 12 stores keeps a later
        // 3-store result on the list.
        if (!countyShown && !noSuggestionsShown) {
            if (storeCount < 10) {
                // The bridge is registered before the map button's click loads the page, so the
                // script can reach this activity under "LocationBasedOnSearch" when the page
                // loads.
                mapWebView.addJavascriptInterface(this, "LocationBasedOnSearch");
                WebViewUtils.setJavaScriptEnabled(mapWebView, true, getApplicationContext());
                mapWebView.getSettings().setAllowFileAccess(false);
                mapViewButton.performClick();
                noSuggestionsShown = true;
            } else {
                listViewButton.performClick();
                countyShown = true;
            }
        } else if (countyShown && !noSuggestionsShown) {
            listViewButton.performClick();
        } else if (noSuggestionsShown && !countyShown) {
            mapWebView.addJavascriptInterface(this, "LocationBasedOnSearch");
            WebViewUtils.setJavaScriptEnabled(mapWebView, true, getApplicationContext());
            mapWebView.getSettings().setAllowFileAccess(false);
            mapViewButton.performClick();
            noSuggestionsShown = true;
        }
        // This client replaces the one set by the map button, and it also hides the progress
        // indicator when a page finishes loading.
        mapWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                showProgress(false);
            }
        });
    }

    /**
     * Shows an OK dialog whose text is the no-locations heading, parsed from HTML, followed by the
     * given detail.
     */
    public final void showNoLocationsDialog(String message) {
        showOkErrorDialog(TextUtils.concat(Html.fromHtml(getString(R.string.no_locations_found)), message).toString(), true, false);
    }

    /**
     * Searches around the device position with the current filters. The checks are made in order:
     * location services off, then no fix, and only then the request.
     */
    public final void searchCurrentLocation() {
        for (int i = 0; i < filterChecked.length; i++) {
            if (filterChecked[i]) {
                filterValues[i] = "Y";
            } else {
                filterValues[i] = "N";
            }
        }

        if (locationHelper == null) {
            locationHelper = new GPSTracker(this);
        }
        // A position of exactly 0.0, 0.0 counts as "GPS is not ready". A position where only one
        // coordinate is zero still sends a search.
        double gpsLatitude = locationHelper.getLatitude();
        double gpsLongitude = locationHelper.getLongitude();
        StoreLocatorUtils.hideKeyboard(FindStoreActivity.this, searchEditText);
        app.service.request.StoreLocationsRequest storeLocationsParams;
        if (!StoreLocatorUtils.isGpsEnabled(FindStoreActivity.this)) {
            showOkErrorDialog("Location Services not turned on");
        } else if (gpsLatitude == 0.00 && gpsLongitude == 0.00) {
            showOkErrorDialog("GPS is not ready");
        } else if (gpsLatitude != 0.00 || gpsLongitude != 0.00) {
            trackSearchAnalytics("Device GPS");
            showProgress(true);
            // Unlike the other searches, this one passes appDataStore.getToken() whether
            // useTargetSearch is true or false.
            storeLocationsParams = new app.service.request.StoreLocationsRequest(useTargetSearch, appDataStore.getToken(), filterValues, gpsLatitude, gpsLongitude);
            gpsRequest = requestManager.addRequest(new StoreLocationsRequest(requestManager.getXmlAdapter(), storeLocationsParams, currentLocationListener, searchErrorListener));
        }
    }

    /**
     * Pins the dialog to the top of the screen with a vertical offset. On displays taller than 800
     * px the offset is height × pct; otherwise it is 150 + 400 × pct.
     */
    public final void positionDialog(Dialog dialog, double pct) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayHeight = size.y;
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        windowParams.gravity = Gravity.TOP;
        // For example, a 1920 px display with pct 0.35 gives 672, and an 800 px display gives 150
        // + 140 = 290.
        if (displayHeight > 800) {
            windowParams.y = (int) (displayHeight * pct);
        } else {
            windowParams.y = (int) (150 + 400 * pct);
        }
        dialog.getWindow().setAttributes(windowParams);
    }

    /**
     * A case-insensitive test for "1". It is used on the saved target flag.
     */
    public final boolean isOneString(String lastStoreTargetFlag) {
        if (lastStoreTargetFlag.equalsIgnoreCase("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the suggestion area at once and asks for suggestions. addressListener fills the area,
     * and a tap on a suggestion runs searchByCoordinates.
     */
    public final void requestAddressSearch(String query) {
        searchOptionsListView.setVisibility(View.VISIBLE);
        findViewById(R.id.suggestions_list_line).setVisibility(View.VISIBLE);
        app.service.request.AddressSuggestionsRequest params;
        if (useTargetSearch) {
            params = new app.service.request.AddressSuggestionsRequest(true, appDataStore.getToken(), query);
        } else {
            params = new app.service.request.AddressSuggestionsRequest(false, query);
        }
        pendingRequest = requestManager.addRequest(new AddressSuggestionsRequest(requestManager.getXmlAdapter(), params, addressListener, addressErrorListener));
    }

    /**
     * The landing lookup for the closest-store card. It creates the GPSTracker if needed and
     * reports to nearestStoresListener or nearestErrorListener.
     */
    public final void searchNearestStores() {
        if (locationHelper == null) {
            locationHelper = new GPSTracker(FindStoreActivity.this);
        }
        double gpsLatitude = locationHelper.getLatitude();
        double gpsLongitude = locationHelper.getLongitude();
        // This check is stricter than the one in searchCurrentLocation. Either coordinate at 0.0,
        // or tracking turned off, counts as not ready: the card is hidden and no request is sent.
        if (gpsLatitude == 0.00 || gpsLongitude == 0.00 || !locationHelper.getIsGPSTrackingEnabled()) {
            Log.d(TAG, "NOT READY!!!");
            if (searchEditText.getText().toString().trim().isEmpty() && !currentLocationSearch) {
                mapViewButton.performClick();
            }
            closestStoreLayout.setVisibility(View.GONE);
            closestStoreTitle.setVisibility(View.GONE);
            showProgress(false);
        } else {
            showProgress(true);
            app.service.request.StoreLocationsRequest storeLocationsParams;
            if (useTargetSearch) {
                // Four "N" values are sent whatever the checkboxes show, so the closest-store card
                // does not depend on the filter list.
                storeLocationsParams = new app.service.request.StoreLocationsRequest(true, appDataStore.getToken(), new String[]{"N", "N", "N", "N"}, gpsLatitude, gpsLongitude);
            } else {
                storeLocationsParams = new app.service.request.StoreLocationsRequest(false, "", new String[]{"N", "N", "N", "N"}, gpsLatitude, gpsLongitude);
            }
            locationRequest = requestManager.addRequest(new StoreLocationsRequest(requestManager.getXmlAdapter(), storeLocationsParams, nearestStoresListener, nearestErrorListener));
        }
    }

    /**
     * Handles taps on the filter header, the list and map toggles, the current-location icon and
     * the search icon. The layouts around the toggle buttons forward their taps here too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_filter:
                // Each tap on the header toggles the filter list, its divider and the arrow
                // direction.
                filterExpanded = !filterExpanded;
                if (filterExpanded) {
                    filterListView.setVisibility(View.VISIBLE);
                    filterListLine.setVisibility(View.VISIBLE);
                    filterArrow.setImageResource(R.drawable.down_arrow_black);
                } else {
                    filterListView.setVisibility(View.GONE);
                    filterListLine.setVisibility(View.GONE);
                    filterArrow.setImageResource(R.drawable.right_arrow_black);
                }
                break;
            // With results, the list replaces the map and shows the count line. Without results,
            // the landing cards are shown; if there is no closest, favorite or last store at all,
            // the gray logo replaces them and neither toggle stays highlighted.
            case R.id.list_view_button:
                listViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.rule_pointer_up);
                mapViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                listViewButtonLayout.setBackground(null);
                mapViewButtonLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.search_text_bg));
                findViewById(R.id.gray_logo).setVisibility(View.GONE);
                if (storeList.size() > 0) {
                    mapWebView.setVisibility(View.GONE);
                    landingPage.setVisibility(View.GONE);
                    findViewById(R.id.container_scroll).setVisibility(View.GONE);
                    filterLayout.setVisibility(View.VISIBLE);
                    storesListView.setVisibility(View.VISIBLE);
                    StoreLocatorUtils.clearTextView(storeCountView);
                    storeCountView.setVisibility(View.VISIBLE);
                } else {
                    mapWebView.setVisibility(View.GONE);
                    landingPage.setVisibility(View.VISIBLE);
                    findViewById(R.id.container_scroll).setVisibility(View.VISIBLE);
                    listViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.rule_pointer_up);
                    mapViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    listViewButtonLayout.setBackground(null);
                    mapViewButtonLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.search_text_bg));
                    if (closestStore == null && (favStores == null || favStores.size() == 0) && lastStore == null) {
                        findViewById(R.id.container_scroll).setVisibility(View.GONE);
                        findViewById(R.id.gray_logo).setVisibility(View.VISIBLE);
                        listViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        listViewButtonLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.search_text_bg));
                    }
                }
                break;
            case R.id.map_view_button:
                // The progress indicator shown here is hidden when the page finishes loading, or
                // right away on the branches that load no page.
                showProgress(true);
                mapViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.rule_pointer_up);
                listViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mapViewButtonLayout.setBackground(null);
                listViewButtonLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.search_text_bg));
                if (storeList.size() > 0) {
                    storesListView.setVisibility(View.GONE);
                    landingPage.setVisibility(View.GONE);
                    findViewById(R.id.container_scroll).setVisibility(View.GONE);
                    filterLayout.setVisibility(View.VISIBLE);
                    mapWebView.setVisibility(View.VISIBLE);
                    findViewById(R.id.gray_logo).setVisibility(View.GONE);
                    storeCountView.setVisibility(View.GONE);
                    // The bridge is added and the page loaded on every map tap, so the script
                    // reads the current sets each time the page loads.
                    mapWebView.addJavascriptInterface(this, "LocationBasedOnSearch");
                    WebViewUtils.setJavaScriptEnabled(mapWebView, true, getApplicationContext());
                    mapWebView.getSettings().setAllowFileAccess(false);
                    mapWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView webView, String url) {
                            showProgress(false);
                        }
                    });
                    mapWebView.loadUrl("file:///android_asset/map/store_map.html");
                } else {
                    landingPage.setVisibility(View.GONE);
                    findViewById(R.id.container_scroll).setVisibility(View.GONE);
                    if (closestStore != null) {
                        // The closest-store map is used only when both coordinates parse to
                        // non-zero values and location services are on. Otherwise the gray logo is
                        // shown and the map toggle loses its highlight.
                        if (Double.valueOf(closestStore.getLatitude()) != 0.00 && Double.valueOf(closestStore.getLongitude()) != 0.00 && StoreLocatorUtils.isGpsEnabled(FindStoreActivity.this)) {
                            mapWebView.setVisibility(View.VISIBLE);
                            mapWebView.addJavascriptInterface(this, "LocationBasedOnSearch");
                            WebViewUtils.setJavaScriptEnabled(mapWebView, true, getApplicationContext());
                            mapWebView.getSettings().setAllowFileAccess(false);
                            mapWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView webView, String url) {
                                    showProgress(false);
                                    // With no result list, the closest-store dialog opens as soon
                                    // as the map page has loaded.
                                    showStoreDialog("");
                                }
                            });
                            mapWebView.loadUrl("file:///android_asset/map/store_map.html");
                        } else {
                            showProgress(false);
                            mapWebView.setVisibility(View.GONE);
                            findViewById(R.id.container_scroll).setVisibility(View.GONE);
                            findViewById(R.id.gray_logo).setVisibility(View.VISIBLE);
                            mapViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            mapViewButtonLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.search_text_bg));
                        }
                    } else {
                        showProgress(false);
                        mapWebView.setVisibility(View.GONE);
                        findViewById(R.id.container_scroll).setVisibility(View.GONE);
                        findViewById(R.id.gray_logo).setVisibility(View.VISIBLE);
                        mapViewButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mapViewButtonLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.search_text_bg));
                    }
                }
                break;
            case R.id.ivCurrentLoc:
                // Code 25 runs searchCurrentLocation when the permission is granted.
                if (!PermissionHelper.hasPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionHelper.requestPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, 25);
                } else {
                    searchCurrentLocation();
                }
                // The search-result page view is tracked on every tap, whether or not a search
                // runs.
                trackSearchResultPage();

                break;
            case R.id.image_view_loc_search:
                if (!searchEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    showProgress(true);
                    // For example, "Main   St" becomes the query "Main%20St", while searchQuery
                    // becomes "MainSt".
                    String query = searchEditText.getText().toString().trim().replaceAll("\\s+", "%20");
                    searchQuery = new StringBuffer(searchEditText.getText().toString().replaceAll("\\s+", ""));
                    currentLocationSearch = false;
                    searchFromText = true;

                    // Text without a comma is tried first as a zip code, then as a store number,
                    // and otherwise is sent for address suggestions. Any text with a comma, such
                    // as "Austin, TX", goes straight to searchWithQuery.
                    if (!query.contains(",")) {

                        if (StoreLocatorUtils.isValidZipCode(searchQuery.toString())) {
                            searchWithQuery(query);
                        } else if (StoreLocatorUtils.isValidStoreNumber(query)) {
                            // Store numbers are searched by their digits only
                            String findStore = query.replaceAll("[^0-9]", "");
                            // Only the digits are kept: "No1234" is sent as "1234".
                            searchWithQuery(findStore);
                        } else {
                            requestAddressSearch(query);
                        }

                    } else if (query.contains(",")) {
                        searchWithQuery(query);
                    }
                } else if (searchEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    // An empty box hides the suggestions and shows the filter bar again, without
                    // sending any search.
                    searchOptionsListView.setVisibility(View.GONE);
                    findViewById(R.id.suggestions_list_line).setVisibility(View.GONE);
                    filterLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Finds and wires every view, sets up the filter state and the editor action, and shows the
     * last-store card if one was saved. The network work starts later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContainerRootContent(R.layout.activity_find_store);
        // Enable nav drawer.
        setNavEnabled(true);
        setUpEnabled(true);
        setHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_find_store));
        appDataStore = AppDataStore.getInstance();
        requestManager = VolleyRequestManager.getInstance(this);
        // The login state is read once here. Logging in or out while this screen exists does not
        // change useTargetSearch.
        useTargetSearch = appDataStore.isLoggedIn();
        outcomeAnalytics = new HashMap();
        searchAnalytics = new HashMap();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        findViewById(R.id.top_linear_layout).setBackgroundColor(getResources().getColor(R.color.black));
        findViewById(R.id.activity_find_store_layout).setBackgroundColor(getResources().getColor(R.color.black));

        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) findViewById(R.id.closest_store_title));
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) findViewById(R.id.fav_title));
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) findViewById(R.id.last_store_title));

        currentLocIcon = (ImageView) findViewById(R.id.ivCurrentLoc);
        currentLocIcon.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.edit_text_loc_search);

        filterLayout = (RelativeLayout) findViewById(R.id.linear_layout_filter);
        filterContainer = (LinearLayout) findViewById(R.id.container_filter);
        filterTextView = (TextView) findViewById(R.id.text_view_filter);
        filterArrow = (ImageView) findViewById(R.id.image_view_filter);

        StoreLocatorUtils.clearTextView(filterTextView);
        filterExpanded = false;
        filterContainer.setOnClickListener(this);

        // Three options give filterChecked and filterValues a length of 3, and FilterListAdapter
        // shows three rows. Every box starts unchecked, with the value "N".
        filterOptions = new ArrayList();
        filterOptions.add("24 Hour Pharmacy");
        filterOptions.add("Immunizations");
        filterOptions.add("Minute Clinic");

        filterChecked = new boolean[filterOptions.size()];
        filterCount = filterChecked.length;
        filterValues = new String[filterCount];
        Arrays.fill(filterChecked, false);
        Arrays.fill(filterValues, "N");
        filterListView = (ListView) findViewById(R.id.filter_list_view);
        filterListLine = findViewById(R.id.filter_list_line);
        filterListView.setAdapter(new FilterListAdapter(this, filterOptions));
        storesListView = (ListView) findViewById(R.id.stores_list_view);
        storesListView.setSelection(0);
        closestStoreFav = false;

        mapViewButton = (TextView) findViewById(R.id.map_view_button);
        StoreLocatorUtils.clearTextView(mapViewButton);
        mapViewButton.setOnClickListener(this);
        listViewButton = (TextView) findViewById(R.id.list_view_button);
        StoreLocatorUtils.clearTextView(listViewButton);
        listViewButton.setOnClickListener(this);
        mapViewButtonLayout = (LinearLayout) findViewById(R.id.map_view_button_layout);
        // Taps on the layout around either toggle are forwarded to its button, so both paths run
        // through onClick.
        mapViewButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapViewButton.performClick();
            }
        });
        listViewButtonLayout = (LinearLayout) findViewById(R.id.list_view_button_layout);
        listViewButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewButton.performClick();
            }
        });

        searchOptionsListView = (ListView) findViewById(R.id.search_options_list_view);

        landingPage = (RelativeLayout) findViewById(R.id.landing_page);
        lastStoreLayout = (LinearLayout) findViewById(R.id.find_store_landing_last_store_searched);
        lastStoreTitle = (TextView) findViewById(R.id.last_store_title);
        StoreLocatorUtils.clearTextView(lastStoreTitle);
        closestStoreLayout = (LinearLayout) findViewById(R.id.find_store_landing_closest_store);
        closestStoreTitle = (TextView) findViewById(R.id.closest_store_title);
        StoreLocatorUtils.clearTextView(closestStoreTitle);
        favTitle = (TextView) findViewById((R.id.fav_title));
        StoreLocatorUtils.clearTextView(favTitle);
        favStoreContainer = (RelativeLayout) findViewById(R.id.fav_store_container);
        favStoresPager = (ViewPager) findViewById(R.id.hListView_fav);
        mapWebView = (WebView) findViewById(R.id.webview_map);
        storeCountView = (TextView) findViewById(R.id.number_of_stores);

        locSearchImage = (ImageView) findViewById(R.id.image_view_loc_search);
        locSearchImage.setOnClickListener(this);

        // The target-flag read, the editor listener and the last-store setup share one try block.
        // An exception in an earlier step logs its message and skips every later step.
        try {
            SharedPreferences targetSP = getSharedPreferences("ShowTargetPrefs", Activity.MODE_PRIVATE);
            if (targetSP.getString("target flag", null) != null) {
                // Only a stored value changes showTargetFlags. "true" in any letter case gives
                // true, and any other text gives false.
                showTargetFlags = targetSP.getString("target flag", "").equalsIgnoreCase("true") ? true : false;
            }

            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Search, Done and an Enter key-down all run the same checks as the search
                    // icon. Unlike the icon, this path has no separate branch for empty text.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // event is null for most editor actions; the search runs unless a key
                        // event with Shift held is delivered.
                        if (event == null || !event.isShiftPressed()) {
                            showProgress(true);
                            currentLocationSearch = false;
                            String query = searchEditText.getText().toString().trim().replaceAll("\\s+", "%20");
                            searchQuery = new StringBuffer(searchEditText.getText().toString().replaceAll("\\s+", ""));
                            searchFromText = true;

                            if (!query.contains(",")) {

                                if (StoreLocatorUtils.isValidZipCode(searchQuery.toString())) {
                                    searchWithQuery(query);
                                } else if (StoreLocatorUtils.isValidStoreNumber(query)) {

                                    // Store numbers are searched by their digits only
                                    String findStore = query.replaceAll("[^0-9]", "");
                                    searchWithQuery(findStore);

                                } else {
                                    requestAddressSearch(query);
                                }

                            } else if (query.contains(",")) {
                                searchWithQuery(query);
                            }
                            return true; // consume.
                        }
                    }
                    return false; // pass on to other listeners.
                }
            });
            // The last-store card is shown only when a store id was saved. showLastStore reads the
            // rest of that entry.
            SharedPreferences sp = getSharedPreferences("last store searched", Activity.MODE_PRIVATE);
            String lastKey = sp.getString("store id", null);
            if (lastKey != null) {
                showLastStore();
            } else {
                lastStoreLayout.setVisibility(View.GONE);
                lastStoreTitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops location updates when the screen leaves the foreground. The next lookup reuses the
     * same GPSTracker object.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (locationHelper != null) {
            locationHelper.stopUsingGPS();
        }
    }

    /**
     * Each request code resumes its own action after a single-permission grant. Codes 18, 19, 20,
     * 21 and 29 call a store, 25 runs the current-location search, and 23 runs the nearest-store
     * lookup. A denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 18) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show();
                appDataStore.setPermissionGranted(permissions[0], true);
                // Code 18 comes from the phone buttons on the closest-store card and in the map
                // dialog.
                StoreLocatorUtils.callStore(this, closestStore, "Find Store");
            }

        } else if (requestCode == 21) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show();
                appDataStore.setPermissionGranted(permissions[0], true);
                // Code 21 comes from the phone button on the last-store card.
                StoreLocatorUtils.callStore(this, lastStore, "Find Store");
            }
        } else if (requestCode == 19) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show();
                appDataStore.setPermissionGranted(permissions[0], true);
                // Code 19 comes from a favorite-store dialog, which saved its store in
                // clickedFavStore before asking.
                StoreLocatorUtils.callStore(this, clickedFavStore, "Find Store");
            }
        } else if (requestCode == 20) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show();
                appDataStore.setPermissionGranted(permissions[0], true);
                // Code 20 comes from a favorites pager card, which saved its store in the static
                // favStore field.
                StoreLocatorUtils.callStore(this, favStore, "Find Store");
            }
        }
        else if (requestCode == 29) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show();
                appDataStore.setPermissionGranted(permissions[0], true);
                // Code 29 calls the result row at the static index
                // FindStoreAdapter.selectedPosition.
                StoreLocatorUtils.callStore(FindStoreActivity.this, (GetFavoriteStoresResponseModel.FavoriteStore) storeList.get(FindStoreAdapter.selectedPosition), "Find Store");
            }
        } else if (requestCode == 25) {
            // Codes 25 and 23 ask for one permission, so its result is the first entry.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show();
                appDataStore.setPermissionGranted(permissions[0], true);
                searchCurrentLocation();
            }
        } else if (requestCode == 23) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show();
                appDataStore.setPermissionGranted(permissions[0], true);
                searchNearestStores();

            }
        } else {
            // Any other code is passed on to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on every return to the screen, so the favorites and the closest store are fetched again
     * each time, for example after coming back from the detail screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgress(true);
        if (useTargetSearch) {
            GetFavoriteStoresRequest model = new GetFavoriteStoresRequest(appDataStore.getToken());
            pendingRequest = requestManager.addRequest(new FavoriteStoresRequest(requestManager.getXmlAdapter(), model, favoritesListener, favoritesErrorListener));
        } else {
            favTitle.setVisibility(View.GONE);
            favStoreContainer.setVisibility(View.GONE);
            if (!PermissionHelper.hasPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionHelper.requestPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, 23);
            } else {
                searchNearestStores();
            }
        }
        trackFindStorePage();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationHelper != null) {
            locationHelper.stopUsingGPS();
        }
    }

    /**
     * Searches at the given coordinates with the current filters. Replies go to searchListener,
     * which handles both the store-list shape and the suggestion shape.
     */
    public final void searchByCoordinates(double latitude, double longitude) {

        searchOptionsListView.setVisibility(View.GONE);
        findViewById(R.id.suggestions_list_line).setVisibility(View.GONE);
        for (int i = 0; i < filterChecked.length; i++) {
            if (filterChecked[i]) {
                filterValues[i] = "Y";
            } else {
                filterValues[i] = "N";
            }
        }

        app.service.request.StoreLocationsRequest storeLocationsParams;

        if (useTargetSearch) {
            storeLocationsParams = new app.service.request.StoreLocationsRequest(true, appDataStore.getToken(), filterValues, latitude, longitude);
        } else {
            storeLocationsParams = new app.service.request.StoreLocationsRequest(false, "", filterValues, latitude, longitude);
        }
        showProgress(true);
        searchRequest = requestManager.addRequest(new StoreLocationsRequest(requestManager.getXmlAdapter(), storeLocationsParams, searchListener, searchErrorListener));
    }

    /**
     * Called after a filter box changes. A result based on the device position is searched again
     * with the new filters, asking for the permission with code 25 if needed. A typed search only
     * brings the keyboard back.
     */
    public final void requestLocationOrHideKeyboard() {
        if (currentLocationSearch) {
            if (!PermissionHelper.hasPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionHelper.requestPermission(FindStoreActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, 25);
            } else {
                searchCurrentLocation();
            }
        } else if (searchFromText) {
            StoreLocatorUtils.showKeyboard(FindStoreActivity.this, searchEditText);
        }
    }

    /**
     * Fills the closest-store card from a non-empty list and makes its first entry closestStore.
     * Both callers check the size before calling.
     */
    public final void showClosestStore(List stores) {

        closestStoreAddressLineOne = (TextView) findViewById(R.id.closest_store_address_line_one);
        closestStoreAddressLineTwo = (TextView) findViewById(R.id.closest_store_address_line_two);
        closestStoreFavIcon = (ImageView) findViewById(R.id.closest_store_fav_icon);
        Collections.sort(stores);
        // The first entry after sorting by the store type's natural order becomes closestStore.
        closestStore = (GetFavoriteStoresResponseModel.FavoriteStore) stores.get(0);
        closestStore.setUserDefinedStoreName(closestStore.getStoreId());
        closestStore.setStoreName(closestStore.getStoreId());
        final String latitude = closestStore.getLatitude();
        final String longitude = closestStore.getLongitude();

        TextView title = (TextView) findViewById(R.id.closest_store_cvs_specialty);
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, title);

        if (closestStore.getCarePlus() != null && closestStore.getCarePlus().equalsIgnoreCase("Y")) {
            title.setVisibility(View.VISIBLE);
            title.setPadding(StoreLocatorUtils.dpToPx(this, 16), StoreLocatorUtils.dpToPx(this, 16), 0, StoreLocatorUtils.dpToPx(this, 3));
        } else {
            title.setVisibility(View.GONE);
            closestStoreAddressLineOne.setPadding(StoreLocatorUtils.dpToPx(this, 16), StoreLocatorUtils.dpToPx(this, 16), 0, StoreLocatorUtils.dpToPx(this, 3));
        }

        closestStoreAddressLineOne.setText(StoreLocatorUtils.toTitleCase(closestStore.getStreetAddress()));
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, closestStoreAddressLineOne);
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) findViewById(R.id.closest_store_directions_text));
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) findViewById(R.id.closest_store_phone_text));
        closestStoreAddressLineTwo.setText(StoreLocatorUtils.toTitleCase(closestStore.getCity()) + ", " + closestStore.getState() + " " + closestStore.getZip());
        StoreLocatorUtils.resetTextView(this, closestStoreAddressLineTwo);
        closestStoreTarget = (TextView) findViewById(R.id.closest_store_target);
        StoreLocatorUtils.resetTextView(this, closestStoreTarget);
        if (showTargetFlags) {
            if (closestStore.getTargetFlag() != null && closestStore.getTargetFlag().equalsIgnoreCase("1")) {
                closestStoreTarget.setVisibility(View.VISIBLE);
            } else {
                closestStoreTarget.setVisibility(View.GONE);
            }
        }
        TextView mileage = (TextView) findViewById(R.id.closest_store_mileage);
        // Shows the distance rounded by roundToTwoDecimals inside parentheses, followed by
        // "Miles".
        mileage.setText("(" + StoreLocatorUtils.roundToTwoDecimals(closestStore.getDistance()) + " Miles)");
        StoreLocatorUtils.resetTextView(this, mileage);
        TextView open = (TextView) findViewById(R.id.closest_store_open);
        String openStatus = StoreLocatorUtils.getOpenStatus(closestStore);
        StoreLocatorUtils.setTextViewContent(this, open, openStatus);
        open.setText(openStatus);
        RelativeLayout phone = (RelativeLayout) findViewById(R.id.closest_store_phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.hasPermission(FindStoreActivity.this, Manifest.permission.CALL_PHONE)) {
                    PermissionHelper.requestPermission(FindStoreActivity.this, Manifest.permission.CALL_PHONE, 18);
                } else {
                    StoreLocatorUtils.callStore(FindStoreActivity.this, closestStore, "Find Store");
                }
            }
        });
        RelativeLayout directions = (RelativeLayout) findViewById(R.id.closest_store_directions);
        final String address = closestStoreAddressLineOne.getText().toString() + ", " + closestStoreAddressLineTwo.getText().toString();
        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreLocatorUtils.openMapDirections(FindStoreActivity.this, latitude, longitude, address, closestStore.getStoreId(), "Find Store");
            }
        });

        RelativeLayout top = (RelativeLayout) findViewById(R.id.closest_store_top_card);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindStoreActivity.this, com.selvilor.specialtyrx.ui.activities.StoreDetailActivity.class);
                intent.putExtra("STORE_DETAIL", closestStore);
                intent.putExtra("FROM LIST", false);
                startActivity(intent);
            }
        });
        // For a logged-in user, the heart and the store name follow the favorite whose store
        // number matches. Otherwise the mark is left as the response gave it.
        if (useTargetSearch) {
            String userDefinedStoreName = null;
            boolean isClosestStorePresent = false;
            if (closestStore != null && favStores != null) {
                for (GetFavoriteStoresResponseModel.FavoriteStore faveStore : favStores) {
                    if (faveStore.getStoreNumber().equals(closestStore.getStoreId())) {
                        userDefinedStoreName = faveStore.getUserDefinedStoreName();
                        isClosestStorePresent = true;
                        break;
                    }
                }
            }
            if (closestStore != null && favStores != null && isClosestStorePresent) {
                closestStoreFavIcon.setVisibility(View.VISIBLE);
                closestStore.setFav(true);
                closestStore.setUserDefinedStoreName(userDefinedStoreName);
            } else {
                closestStoreFavIcon.setVisibility(View.GONE);
                closestStore.setFav(false);
            }
        }
        showProgress(false);
    }

    /**
     * Shows the info dialog for closestStore. The storeId argument is not read, so the dialog
     * always describes the closest store.
     */
    public final void showStoreDialog(final String storeId) {
        findViewById(R.id.activity_find_store_layout).setBackgroundColor(getResources().getColor(R.color.black));
        showProgress(false);
        final Dialog mDemoDialog = new Dialog(this, R.style.TransparentStyle);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.custom_dialog, null);
        mDemoDialog.setContentView(view);
        mDemoDialog.setCanceledOnTouchOutside(true);
        // The offset starts at 0.35 and moves up for extra rows: -0.03 for the specialty title and
        // -0.015 for the target label. With both rows the offset is 0.305.
        double pct = 0.35;

        TextView title = (TextView) view.findViewById(R.id.map_info_cvs_specialty);
        TextView mapInfoAddressLineOne = (TextView) view.findViewById(R.id.map_info_address_line_one);
        StoreLocatorUtils.clearTextView(mapInfoAddressLineOne);
        TextView mapInfoAddressLineTwo = (TextView) view.findViewById(R.id.map_info_address_line_two);
        StoreLocatorUtils.clearTextView(mapInfoAddressLineTwo);
        TextView mapInfoTarget = (TextView) view.findViewById(R.id.map_info_target);
        TextView mapInfoMileage = (TextView) view.findViewById(R.id.map_info_mileage);
        TextView mapInfoOpen = (TextView) view.findViewById(R.id.map_info_open);
        ImageView mapFavoriteIcon = (ImageView) view.findViewById(R.id.map_info_fav_icon);
        RelativeLayout mapInfoDirections = (RelativeLayout) view.findViewById(R.id.map_info_directions);
        RelativeLayout mapInfoPhone = (RelativeLayout) view.findViewById(R.id.map_info_phone);
        RelativeLayout mapInfoTop = (RelativeLayout) view.findViewById(R.id.map_info_top);
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, mapInfoAddressLineOne);
        StoreLocatorUtils.resetTextView(this, mapInfoAddressLineTwo);
        StoreLocatorUtils.resetTextView(this, mapInfoTarget);
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) view.findViewById(R.id.map_info_directions_text));
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) view.findViewById(R.id.map_info_phone_text));

        final String latitude = closestStore.getLatitude();
        final String longitude = closestStore.getLongitude();

        mapInfoAddressLineOne.setText(StoreLocatorUtils.toTitleCase(closestStore.getStreetAddress()));
        mapInfoAddressLineTwo.setText(StoreLocatorUtils.toTitleCase(closestStore.getCity()) + ", " + closestStore.getState() + " " + closestStore.getZip());

        if (closestStore.getCarePlus() != null && closestStore.getCarePlus().equalsIgnoreCase("Y")) {
            title.setVisibility(View.VISIBLE);
            title.setPadding(StoreLocatorUtils.dpToPx(this, 16), StoreLocatorUtils.dpToPx(this, 16), 0, StoreLocatorUtils.dpToPx(this, 3));
            pct -= 0.03;
        } else {
            title.setVisibility(View.GONE);
            mapInfoAddressLineOne.setPadding(StoreLocatorUtils.dpToPx(this, 16), StoreLocatorUtils.dpToPx(this, 16), 0, StoreLocatorUtils.dpToPx(this, 3));
        }

        String openStatus = StoreLocatorUtils.getOpenStatus(closestStore);
        mapInfoOpen.setText(openStatus);
        StoreLocatorUtils.setTextViewContent(FindStoreActivity.this, mapInfoOpen, openStatus);

        if (closestStore.getDistance() != null) {
            mapInfoMileage.setText("(" + StoreLocatorUtils.roundToTwoDecimals(closestStore.getDistance()) + " Miles)");
        }

        // The heart shows only when the store is marked as a favorite and the user is logged in
        // right now.
        closestStoreFav = closestStore.isFav();
        if (closestStoreFav && appDataStore.isLoggedIn()) {
            mapFavoriteIcon.setVisibility(View.VISIBLE);
        } else {
            mapFavoriteIcon.setVisibility(View.INVISIBLE);
        }

        if (showTargetFlags) {
            if (closestStore.getTargetFlag() != null && closestStore.getTargetFlag().equalsIgnoreCase("1")) {
                mapInfoTarget.setVisibility(View.VISIBLE);
                pct -= 0.015;
            } else {
                mapInfoTarget.setVisibility(View.GONE);
            }
        }

        final String address = mapInfoAddressLineOne.getText().toString() + ", " + mapInfoAddressLineTwo.getText().toString();
        mapInfoDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreLocatorUtils.openMapDirections(FindStoreActivity.this, latitude, longitude, address, closestStore.getStoreId(), "Find Store");
            }
        });
        mapInfoPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.hasPermission(FindStoreActivity.this, Manifest.permission.CALL_PHONE)) {
                    PermissionHelper.requestPermission(FindStoreActivity.this, Manifest.permission.CALL_PHONE, 18);
                } else {
                    StoreLocatorUtils.callStore(FindStoreActivity.this, closestStore, "Find Store");
                }
            }
        });

        mapInfoTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindStoreActivity.this, com.selvilor.specialtyrx.ui.activities.StoreDetailActivity.class);
                intent.putExtra("STORE_DETAIL", closestStore);
                intent.putExtra("FROM LIST", true);
                startActivity(intent);
                // The dialog is dismissed after the detail screen starts, so returning to this
                // screen shows the map without it.
                mDemoDialog.dismiss();
            }
        });

        positionDialog(mDemoDialog, pct);
        mDemoDialog.show();
    }

    /**
     * Shows the info dialog for the storeList entry whose id equals the trimmed storeId. An empty
     * id, or an id with no match, shows the dialog unfilled at the starting offset.
     */
    public final void showFavoriteStoreDialog(final String storeId) {
        final Dialog mDemoDialog = new Dialog(this, R.style.TransparentStyle);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.custom_dialog, null);

        mDemoDialog.setContentView(view);
        // The starting offset is 0.355. It drops by 0.025 for the specialty title and by 0.023 for
        // the target label, giving 0.307 with both.
        double pct = 0.355;

        TextView title = (TextView) view.findViewById(R.id.map_info_cvs_specialty);
        TextView mapInfoAddressLineOne = (TextView) view.findViewById(R.id.map_info_address_line_one);
        TextView mapInfoAddressLineTwo = (TextView) view.findViewById(R.id.map_info_address_line_two);
        TextView mapInfoTarget = (TextView) view.findViewById(R.id.map_info_target);
        TextView mapInfoMileage = (TextView) view.findViewById(R.id.map_info_mileage);
        TextView mapInfoOpen = (TextView) view.findViewById(R.id.map_info_open);
        ImageView mapFavoriteIcon = (ImageView) view.findViewById(R.id.map_info_fav_icon);
        RelativeLayout mapInfoDirections = (RelativeLayout) view.findViewById(R.id.map_info_directions);
        RelativeLayout mapInfoPhone = (RelativeLayout) view.findViewById(R.id.map_info_phone);
        RelativeLayout mapInfoTop = (RelativeLayout) view.findViewById(R.id.map_info_top);
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, mapInfoAddressLineOne);
        StoreLocatorUtils.resetTextView(this, mapInfoAddressLineTwo);
        StoreLocatorUtils.resetTextView(this, mapInfoTarget);
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) view.findViewById(R.id.map_info_directions_text));
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) view.findViewById(R.id.map_info_phone_text));
        if (storeId.length() != 0) {
            // If several entries share the id, each match binds the views again, and the last
            // match decides what is shown.
            for (GetFavoriteStoresResponseModel.FavoriteStore favoriteStore : (ArrayList<GetFavoriteStoresResponseModel.FavoriteStore>) storeList) {
                if (storeId.trim().equals(favoriteStore.getStoreId())) {
                    StoreLocatorUtils.resetTextView(FindStoreActivity.this, title);
                    if (favoriteStore.getCarePlus() != null && favoriteStore.getCarePlus().equalsIgnoreCase("Y")) {
                        title.setVisibility(View.VISIBLE);
                        title.setPadding(StoreLocatorUtils.dpToPx(this, 16), StoreLocatorUtils.dpToPx(this, 16), 0, StoreLocatorUtils.dpToPx(this, 3));
                        pct -= 0.025;
                    } else {
                        title.setVisibility(View.GONE);
                        mapInfoAddressLineOne.setPadding(StoreLocatorUtils.dpToPx(this, 16), StoreLocatorUtils.dpToPx(this, 16), 0, StoreLocatorUtils.dpToPx(this, 3));
                    }
                    Log.d(TAG, "HIT: " + favoriteStore.getStreetAddress());
                    mapInfoAddressLineOne.setText(StoreLocatorUtils.toTitleCase(favoriteStore.getStreetAddress()));
                    final String latitude = favoriteStore.getLatitude();
                    final String longitude = favoriteStore.getLongitude();
                    mapInfoAddressLineTwo.setText(StoreLocatorUtils.toTitleCase(favoriteStore.getCity()) + ", " + favoriteStore.getState() + " " + favoriteStore.getZip());

                    String openStatus = StoreLocatorUtils.getOpenStatus(favoriteStore);
                    mapInfoOpen.setText(openStatus);
                    StoreLocatorUtils.setTextViewContent(FindStoreActivity.this, mapInfoOpen, openStatus);

                    if (favoriteStore.getDistance() != null) {
                        mapInfoMileage.setText("(" + StoreLocatorUtils.roundToTwoDecimals(favoriteStore.getDistance()) + " Miles)");
                    }

                    closestStoreFav = favoriteStore.isFav();
                    if (closestStoreFav && appDataStore.isLoggedIn()) {
                        mapFavoriteIcon.setVisibility(View.VISIBLE);
                    } else {
                        mapFavoriteIcon.setVisibility(View.INVISIBLE);
                    }

                    if (showTargetFlags) {
                        if (favoriteStore.getTargetFlag() != null && favoriteStore.getTargetFlag().equalsIgnoreCase("1")) {
                            mapInfoTarget.setVisibility(View.VISIBLE);
                            pct -= 0.023;
                        } else {
                            mapInfoTarget.setVisibility(View.GONE);
                        }
                    }

                    final String address = mapInfoAddressLineOne.getText().toString() + ", " + mapInfoAddressLineTwo.getText().toString();
                    mapInfoDirections.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StoreLocatorUtils.openMapDirections(FindStoreActivity.this, latitude, longitude, address, favoriteStore.getStoreId(), "Find Store");
                        }
                    });

                    mapInfoPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PermissionHelper.hasPermission(FindStoreActivity.this, Manifest.permission.CALL_PHONE)) {
                                // Request code 19 calls the store of the dialog that was tapped.
                                clickedFavStore = favoriteStore;
                                PermissionHelper.requestPermission(FindStoreActivity.this, Manifest.permission.CALL_PHONE, 19);
                            } else {
                                StoreLocatorUtils.callStore(FindStoreActivity.this, favoriteStore, "Find Store");
                            }
                        }
                    });

                    mapInfoTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FindStoreActivity.this, com.selvilor.specialtyrx.ui.activities.StoreDetailActivity.class);
                            intent.putExtra("STORE_DETAIL", favoriteStore);
                            intent.putExtra("FROM LIST", true);
                            startActivity(intent);
                            mDemoDialog.dismiss();
                        }
                    });
                }
            }
        }

        // These are applied after binding, so the offset includes any reductions made for the
        // matched store.
        mDemoDialog.setCanceledOnTouchOutside(true);
        positionDialog(mDemoDialog, pct);
        mDemoDialog.show();
    }

    /**
     * Rebuilds the last-searched store from saved preferences, fills its card and wires its
     * directions, call and detail actions.
     */
    public final void showLastStore() {
        lastStoreAddressLineOne = (TextView) findViewById(R.id.last_store_address_line_one);
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, lastStoreAddressLineOne);
        lastStoreAddressLineTwo = (TextView) findViewById(R.id.last_store_address_line_two);
        lastStoreAddressLineOne.setText(StoreLocatorUtils.toTitleCase(getLastStoreValue("store street address")));
        lastStoreAddressLineTwo.setText(StoreLocatorUtils.toTitleCase(getLastStoreValue("store city")) + ", " + getLastStoreValue("store state") + " " + getLastStoreValue("store zip"));
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, lastStoreAddressLineOne);
        StoreLocatorUtils.resetTextView(this, lastStoreAddressLineTwo);
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) findViewById(R.id.last_store_directions_text));
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, (TextView) findViewById(R.id.last_store_phone_text));

        // A missing entry comes back as "", so a partly saved entry still builds a store. The
        // store id fills both the id argument and the string argument that follows the favorite
        // flag.
        lastStore = new GetFavoriteStoresResponseModel.FavoriteStore(getLastStoreValue("store street address"),
                getLastStoreValue("store city"),
                getLastStoreValue("store state "),
                getLastStoreValue("store zip"),
                getLastStoreValue("store phone"),
                getLastStoreValue("store mon"),
                getLastStoreValue("store tue"),
                getLastStoreValue("store wed"),
                getLastStoreValue("store thu"),
                getLastStoreValue("store fri"),
                getLastStoreValue("store sat"),
                getLastStoreValue("store sun"),
                getLastStoreValue("rx mon"),
                getLastStoreValue("rx tue"),
                getLastStoreValue("rx wed"),
                getLastStoreValue("rx thu"),
                getLastStoreValue("rx fri"),
                getLastStoreValue("rx sat"),
                getLastStoreValue("rx sun"),
                getLastStoreValue("store distance"),
                getLastStoreValue("store lat"),
                getLastStoreValue("store long"),
                getLastStoreValue("store id"),
                isTrueString(getLastStoreValue("store fav")),
                "" + getLastStoreValue("store id"),
                getLastStoreValue("store 24hr"),
                getLastStoreValue("care plus"),
                getLastStoreValue("rx 24hr"),
                getLastStoreValue("drive thru"),
                getLastStoreValue("store photo"),
                getLastStoreValue("in store"),
                getLastStoreValue("flu clinic"),
                getLastStoreValue("flu rx 24"),
                getLastStoreValue("min clinic"),
                getLastStoreValue("timezone"),
                getLastStoreValue("target flag"));

        TextView lastStoreTitle = (TextView) findViewById(R.id.last_store_cvs_specialty);
        StoreLocatorUtils.resetTextView(FindStoreActivity.this, lastStoreTitle);
        if (getLastStoreValue("care plus").equalsIgnoreCase("Y")) {
            lastStoreTitle.setVisibility(View.VISIBLE);
            lastStoreTitle.setPadding(StoreLocatorUtils.dpToPx(this, 16), StoreLocatorUtils.dpToPx(this, 16), 0, StoreLocatorUtils.dpToPx(this, 3));
        } else {
            lastStoreTitle.setVisibility(View.GONE);
            lastStoreAddressLineOne.setPadding(StoreLocatorUtils.dpToPx(this, 16), StoreLocatorUtils.dpToPx(this, 16), 0, StoreLocatorUtils.dpToPx(this, 3));
        }
        TextView open = (TextView) findViewById(R.id.last_store_open);
        String openStatus = StoreLocatorUtils.getOpenStatus(lastStore);
        open.setText(openStatus);
        StoreLocatorUtils.setTextViewContent(FindStoreActivity.this, open, openStatus);
        RelativeLayout directions = (RelativeLayout) findViewById(R.id.last_store_directions);
        final String address = lastStoreAddressLineOne.getText().toString() + ", " + lastStoreAddressLineTwo.getText().toString();
        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Directions use the saved coordinate strings directly, rather than the values
                // held in lastStore.
                StoreLocatorUtils.openMapDirections(FindStoreActivity.this, getLastStoreValue("store lat"), getLastStoreValue("store long"), address, lastStore.getStoreId(), "Find Store");
            }
        });

        lastStoreFavIcon = (ImageView) findViewById(R.id.latest_store_fav_icon);
        // The saved favorite flag sets the heart first. A later showFavoriteStores call can change
        // it to match the fresh favorites.
        if (isTrueString(getLastStoreValue("store fav")) && useTargetSearch) {
            lastStoreFavIcon.setVisibility(View.VISIBLE);
        } else {
            lastStoreFavIcon.setVisibility(View.INVISIBLE);
        }

        lastStoreTarget = (TextView) findViewById(R.id.last_store_target);
        if (showTargetFlags) {
            if (isOneString(getLastStoreValue("target flag"))) {
                lastStoreTarget.setVisibility(View.VISIBLE);
            } else {
                lastStoreTarget.setVisibility(View.GONE);
            }
        }

        RelativeLayout phone = (RelativeLayout) findViewById(R.id.last_store_phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.hasPermission(FindStoreActivity.this, Manifest.permission.CALL_PHONE)) {
                    PermissionHelper.requestPermission(FindStoreActivity.this, Manifest.permission.CALL_PHONE, 21);
                } else {
                    StoreLocatorUtils.callStore(FindStoreActivity.this, lastStore, "Find Store");
                }

            }
        });
        final RelativeLayout top = (RelativeLayout) findViewById(R.id.last_store_top_card);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindStoreActivity.this, com.selvilor.specialtyrx.ui.activities.StoreDetailActivity.class);
                intent.putExtra("STORE_DETAIL", lastStore);
                intent.putExtra("LAST STORE", true);
                intent.putExtra("FROM LIST", false);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows one checkbox row for each filter option. A tap on a row or on its checkbox toggles the
     * matching entry of filterChecked and then calls requestLocationOrHideKeyboard.
     */
    public class FilterListAdapter extends BaseAdapter {

        public Context context;

        public FilterListAdapter(Context context, ArrayList filterOptions) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count comes from filterCount, which onCreate set to the number of filter
            // options.
            return filterCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their holder from the view tag. Only new rows are inflated.
            View view;
            FilterViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new FilterViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.list_item_filter, null);

                viewHolder.textView = (TextView) view.findViewById(R.id.text_filter_item);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_filter_item);
                viewHolder.container = (LinearLayout) view.findViewById(R.id.change_store_filter_card);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (FilterViewHolder) convertView.getTag();
            }

            // The ids are set to the row position so that the checkbox handler can read which
            // filter was tapped, for example id 1 for the second option.
            viewHolder.checkBox.setId(position);
            viewHolder.container.setId(position);
            viewHolder.textView.setId(position);
            viewHolder.textView.setText(((String) filterOptions.get(position)));

            final FilterViewHolder finalViewHolder = viewHolder;
            // A tap anywhere on the row is forwarded to the checkbox, so both routes run the same
            // toggle.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalViewHolder.checkBox.performClick();
                }
            });
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    int selectedFilter = checkBox.getId();

                    // The new state is worked out from filterChecked, not from the widget, so the
                    // array and the box stay in step.
                    if (filterChecked[selectedFilter]) {
                        checkBox.setChecked(false);
                        filterChecked[selectedFilter] = false;
                    } else {
                        checkBox.setChecked(true);
                        filterChecked[selectedFilter] = true;
                    }

                    // The search box takes focus before the follow-up, so a reopened keyboard
                    // types into it.
                    searchEditText.requestFocus();
                    if (context instanceof FindStoreActivity) {
                        ((FindStoreActivity) context).requestLocationOrHideKeyboard();
                    }

                }
            });

            // Each bind restores the box from filterChecked, so a recycled row does not keep
            // another option's state.
            viewHolder.checkBox.setChecked(filterChecked[position]);

            viewHolder.position = position;

            return view;
        }
    }

    /**
     * Holds the views of one filter row, stored as the row's tag and reused when the row is
     * recycled.
     */
    public class FilterViewHolder {
        public TextView textView;
        public CheckBox checkBox;
        public LinearLayout container;
        public int position;
    }

    /**
     * Records the search-result page view. The login and registration state come from three cases:
     * logged in, registered but logged out, or neither.
     */
    public final void trackSearchResultPage() {
        HashMap map = new HashMap();
        map.put(AnalyticsKey.CVS_PAGE.getValue(), (AnalyticsEvent.FIND_STORE_SEARCH_RESULT.getValue()));
        if (appDataStore.isLoggedIn()) {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), (AnalyticsPage.CVS_LOGIN_STATE.getTag()));
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), (AnalyticsPage.CVS_REGISTRATION_STATE.getTag()));
        } else if (appDataStore.isRegistered()) {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), (AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag()));
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), (AnalyticsPage.CVS_REGISTRATION_STATE.getTag()));
        } else {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), (AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag()));
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), (AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag()));
        }
        map.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), (AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag()));
        map.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_STORE_LOCATOR_SEARCH_RESULT.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.FIND_STORE_SEARCH_RESULT.getValue(), map);
    }

    /**
     * Records the landing page view with the same state fields as trackSearchResultPage. Only the
     * page name and the page detail differ.
     */
    public final void trackFindStorePage() {
        HashMap map = new HashMap();
        map.put(AnalyticsKey.CVS_PAGE.getValue(), (AnalyticsEvent.FIND_STORE.getValue()));
        if (appDataStore.isLoggedIn()) {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), (AnalyticsPage.CVS_LOGIN_STATE.getTag()));
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), (AnalyticsPage.CVS_REGISTRATION_STATE.getTag()));
        } else if (appDataStore.isRegistered()) {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), (AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag()));
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), (AnalyticsPage.CVS_REGISTRATION_STATE.getTag()));
        } else {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), (AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag()));
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), (AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag()));
        }
        map.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), (AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag()));
        map.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_STORE_LOCATOR.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.FIND_STORE.getValue(), map);
    }

    /**
     * Fills the shared search map from the first two filter values. "Others" is set to "No" in
     * every case that matches. If the values are neither "Y" nor "N", the keys keep their previous
     * values.
     */
    public final void trackSearchAnalytics(String searchFrom) {

        if (filterValues[0].equals("Y") && filterValues[1].equals("Y")) {
            searchAnalytics.put("24 hour pharmacy", "Yes");
            searchAnalytics.put("carePlus pharmacy", "Yes");
            searchAnalytics.put("Others", "No");
        } else if (filterValues[0].equals("Y") && filterValues[1].equals("N")) {
            searchAnalytics.put("24 hour pharmacy", "Yes");
            searchAnalytics.put("carePlus pharmacy", "No");
            searchAnalytics.put("Others", "No");
        } else if (filterValues[0].equals("N") && filterValues[1].equals("Y")) {
            searchAnalytics.put("24 hour pharmacy", "No");
            searchAnalytics.put("carePlus pharmacy", "Yes");
            searchAnalytics.put("Others", "No");
        } else if (filterValues[0].equals("N") && filterValues[1].equals("N")) {
            searchAnalytics.put("24 hour pharmacy", "No");
            searchAnalytics.put("carePlus pharmacy", "No");
            searchAnalytics.put("Others", "No");
        }
        // An empty searchFrom leaves the previous search type in the map.
        if (!searchFrom.isEmpty()) {
            searchAnalytics.put("search type", searchFrom);
        }
        CVSAnalytics.getInstance(this).trackEvent("Button Click: Store Locator|Find Store|Search ", searchAnalytics);
    }

    /**
     * Records a successful outcome. The "error" key is set to "Success" so that the failure text
     * from an earlier event does not carry over.
     */
    public final void trackOutcomeSuccess() {
        outcomeAnalytics.put("result", "Success");
        outcomeAnalytics.put("error", "Success");
        CVSAnalytics.getInstance(this).trackEvent("Button Click: Store Locator|Find Store|Outcome", outcomeAnalytics);
    }
}
