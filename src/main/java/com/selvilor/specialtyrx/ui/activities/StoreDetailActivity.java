/*
 * Displays one store, handed in through the launching intent, and lets the user get directions,
 * call it, and add it to or remove it from their favorite list. onCreate fills every view from
 * that store object, selects today's tab in the weekly hours row and, when favorites are enabled,
 * fetches the user's favorites through Volley. Only a reply to that fetch installs the favorite
 * label's click handler. That handler flips the shared isFavorite flag and sends an add or remove
 * request, whose listeners then commit the flag into the store or flip it back. A screen opened
 * from the results list saves the store to shared preferences when it is destroyed.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;
import com.selvilor.specialtyrx.api.models.response.ManageFavoriteStoresResponseModel;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;
import com.selvilor.specialtyrx.utils.WebViewUtils;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightGridView;

import app.store.MapJavascriptInterface;
import app.network3.VolleyRequestManager;
import app.service.request.GetFavoriteStoresRequest;
import app.support.PermissionHelper;
import app.request.FavoriteStoresRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the permission callback so that the result of the phone-call permission request, sent
 * with request code 11 from the call row, comes back to onRequestPermissionsResult.
 */
public class StoreDetailActivity extends BaseMenuActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Log tag used by every Log.d call here; it is the fully qualified class name.
     */
    public static final String tag = StoreDetailActivity.class.getName();
    public TextView addressLineOneTextView;
    public TextView addressLineTwoTextView;
    public TextView targetTextView;
    public TextView mileageTextView;
    public TextView openCloseTextView;
    public TextView storeHoursTextView;
    public TextView storeOpenClosedTextView;
    public TextView rxHoursTextView;
    public TextView rxOpenClosedTextView;
    public TextView favTextView;
    public ImageView hours24Icon;
    public ImageView stethoscopeIcon;
    public ImageView pillBottleIcon;
    public ImageView syringeIcon;
    public LinearLayout detailLayout;
    public RelativeLayout directionsLayout;
    public RelativeLayout callLayout;
    public ImageView favIcon;
    public String removeText;
    public String addText;
    /**
     * Singleton data store that supplies the favorites switch, the auth token sent with both
     * favorite requests, and the record of granted permissions.
     */
    public AppDataStore dao;
    public ArrayAdapter servicesAdapter;
    /**
     * Raw list shared with servicesAdapter. buildServicesList fills it before the adapter is
     * created, so the grid shows the full list on its first layout.
     */
    public ArrayList serviceItems;
    public TextView servicesTitle;
    public ExpandableHeightGridView servicesGrid;
    public LinearLayout favContainer;
    public TextView hoursTitle;
    public TextView callTextView;
    public WebView previewWebView;
    /**
     * Desired favorite state. onCreate seeds it from the store, and the favorite click handlers
     * flip it before a request goes out. manageFavErrorListener flips it back, and only
     * manageFavListener copies it into the store. The label and icon follow it only after a
     * successful request.
     */
    public boolean isFavorite;
    /**
     * Read once from the data store in onCreate. When false, the favorite row is hidden, no
     * favorites fetch is started, and sendFavoriteUpdate sends nothing.
     */
    public boolean favoritesEnabled;
    /**
     * The store being shown, deserialized from the STORE_DETAIL extra. Nearly every method reads
     * it without a null check, so the launching intent must carry it.
     */
    public GetFavoriteStoresResponseModel.FavoriteStore store;
    /**
     * Stays false unless the ShowTargetPrefs preference holds the text true. It gates both the
     * target label in onCreate and the analytics events sent after a favorite change.
     */
    public boolean showTarget = false;
    /**
     * Set from the FROM LIST extra. onDestroy saves this store as the last one viewed only when it
     * is true.
     */
    public boolean fromList;
    /**
     * Copy of the FROM FAV LIST extra. onCreate reads the extra again directly when it decides
     * whether to hide the distance.
     */
    public boolean fromFavList;

    /**
     * Holds the request object returned by addRequest for the favorites fetch; manageFavRequest
     * does the same for the add or remove call.
     */
    public Request getFavStoresRequest;
    public Request manageFavRequest;
    /**
     * Shared request manager from VolleyRequestManager.getInstance, set in onCreate. Both favorite
     * calls are queued through it, and it also supplies the XML adapter that each request is built
     * with.
     */
    public VolleyRequestManager volleyManager;
    // Instantiating the Response.Listener for getting favorite stores
    public Response.Listener favStoresListener = new Response.Listener<GetFavoriteStoresResponseModel>() {
        @Override
        public void onResponse(GetFavoriteStoresResponseModel getFavoriteStoresResponseModel) {
            handleFavStoresResponse(getFavoriteStoresResponseModel);
        }

        // Runs when the favorites fetch succeeds. Only a non-null reply with a non-null store list
        // hides the progress indicator and installs the favorite label's click handler; any other
        // reply changes nothing here. The list is captured once and used for the limit check on
        // every later tap, so adds made from this screen do not grow it.
        private void handleFavStoresResponse(GetFavoriteStoresResponseModel getFavoriteStoresResponseModel) {
            if (getFavoriteStoresResponseModel != null && getFavoriteStoresResponseModel.getStoresList() != null) {
                showProgress(false);
                final List storesList = getFavoriteStoresResponseModel.getStoresList();

                // The favorite container forwards its own taps to this label through performClick,
                // so this one handler serves both the row and the label.
                favTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //The favorite text clickListener
                        //Toggle the favorite icon/text

                        isFavorite = !isFavorite;
                        // At most 15 favorite stores can be added
                        if (storesList.size() >= 15 && isFavorite) {
                            // Joins the HTML-rendered first string and the plain second string
                            // with a newline. toString then drops any styling from the HTML part
                            // before the dialog shows the text.
                            CharSequence charSequence = TextUtils.concat(Html.fromHtml(getApplicationContext().getString(R.string.sorry_already_fifteen_stores)), "\n" + getApplicationContext().getString(R.string.already_fifteen_stores));
                            showOkErrorDialog(charSequence.toString());
                            // Undoes the flip made above, since nothing is sent. Example: with 15
                            // favorites and this store not among them, a tap sets isFavorite to
                            // true, 15 >= 15 trips the check, the dialog shows, and isFavorite
                            // returns to false. A removal tap sets it to false, skips the check,
                            // and is sent even when the list holds 15.
                            isFavorite = !isFavorite;
                        } else {
                            // Passes the already flipped value, so the request asks for the new
                            // state. The label and icon change only when manageFavListener
                            // confirms the change.
                            sendFavoriteUpdate(isFavorite);
                        }
                    }
                });
            }
        }
    };
    // Instantiating the ErrorListener for getting the fav stores
    public Response.ErrorListener favStoresErrorListener = new Response.ErrorListener() {
        // Logs the failed favorites fetch and hides the progress indicator. Only for an error
        // message containing 7804 does it install a favorite click handler. That handler has no
        // 15-store check, because no list is available on this path. For any other failure, this
        // class gives the label no handler at all.
        @Override
        public void onErrorResponse(final VolleyError error) {
            //Get the error info and log messages
            String errorMessage = "no message";
            // These placeholders remain when the error, its message or its network response is
            // missing, so the log line below always has all three parts. Example: a timeout with
            // no response logs no network message and code -1.
            String networkMessage = "no network message";
            int statusCode = -1;
            if (error != null) {
                if (error.getMessage() != null) {
                    errorMessage = error.getMessage();
                }
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        // The response body is decoded with the platform default charset.
                        networkMessage = new String(error.networkResponse.data);
                    }
                    statusCode = error.networkResponse.statusCode;
                }
            }
            // This is a debug-level log only; apart from the optional handler below, the user sees
            // nothing for this failure.
            Log.d(tag, "Received error:\n\n\tmessage:\t" + errorMessage + "\n\tnetworkMessage\t" + networkMessage + "\n\tnetworkCode\t" + statusCode);
            showProgress(false);
            // For error code 7804, touching the favorite text still toggles the favorite without the store limit check
            if (errorMessage.contains("7804")) {
                favTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag and sends at once. If the call fails,
                        // manageFavErrorListener undoes the flip.
                        isFavorite = !isFavorite;
                        sendFavoriteUpdate(isFavorite);
                    }
                });
            }
        }
    };
    // Instantiating the Response.Listener for manageFavorite stores
    public Response.Listener manageFavListener = new Response.Listener<ManageFavoriteStoresResponseModel>() {
        @Override
        public void onResponse(ManageFavoriteStoresResponseModel manageFavoriteStoresResponseModel) {
            handleManageFavResponse(manageFavoriteStoresResponseModel);
        }

        // Runs when the add or remove call succeeds. It first writes isFavorite into the store, so
        // saveLastStore and later reads see the confirmed state. Then, if favorites are enabled,
        // it redraws the label and icon to match and, when showTarget is set, sends one analytics
        // event. The reply model itself is not read.
        private void handleManageFavResponse(ManageFavoriteStoresResponseModel manageFavoriteStoresResponseModel) {
            //Successfully updated favorite stores
            store.setFav(isFavorite);

            // A fresh event map is made for each response, and each branch below puts exactly one
            // key in it: store added or store removed.
            HashMap<String, String> eventMap = new HashMap<String, String>();
            //Update the ui to show favoriting was successful
            if (favoritesEnabled) {
                if (isFavorite) {
                    favTextView.setText(removeText);
                    favIcon.setImageResource(R.drawable.star_red_fill);
                    // Send analytics event that favorite button was clicked
                    if (showTarget) {
                        // The event value depends on whether the store's target flag equals 1,
                        // ignoring case. A null flag or any other value gets the other value.
                        if (store.getTargetFlag() != null && store.getTargetFlag().equalsIgnoreCase("1")) {
                            eventMap.put("store added", "Target");
                            CVSAnalytics.getInstance(StoreDetailActivity.this).trackEvent("Button Click: Favorite Store|Add", eventMap);
                        } else {
                            eventMap.put("store added", "CVS");
                            CVSAnalytics.getInstance(StoreDetailActivity.this).trackEvent("Button Click: Favorite Store|Add", eventMap);
                        }
                    }

                } else {
                    // Once a removal is confirmed, the label goes back to the add wording and the
                    // icon to the empty star.
                    favTextView.setText(addText);
                    favIcon.setImageResource(R.drawable.star);
                    // Send analytics event that favorite button was clicked
                    if (showTarget) {
                        if (store.getTargetFlag() != null && store.getTargetFlag().equalsIgnoreCase("1")) {
                            eventMap.put("store removed", "Target");
                            CVSAnalytics.getInstance(StoreDetailActivity.this).trackEvent("Button Click: Favorite Store|Remove", eventMap);
                        } else {
                            eventMap.put("store removed", "CVS");
                            CVSAnalytics.getInstance(StoreDetailActivity.this).trackEvent("Button Click: Favorite Store|Remove", eventMap);
                        }
                    }
                }
            }
            // Hides the spinner started by sendFavoriteUpdate, whichever branch ran above,
            // including when favorites are disabled.
            showProgress(false);
        }
    };
    // Instantiating the ErrorListener for managing fav stores
    public Response.ErrorListener manageFavErrorListener = new Response.ErrorListener() {
        // Handles a failed add or remove. After logging, it hides the spinner and restores
        // isFavorite. Two kinds of error message get a dialog: one containing 7800 and one naming
        // UnknownHostException. Any other failure is only logged, and the label silently keeps its
        // previous state.
        @Override
        public void onErrorResponse(final VolleyError error) {
            //Get the error info and log messages
            String errorMessage = "no message";
            String networkMessage = "no network message";
            int statusCode = -1;
            if (error != null) {
                if (error.getMessage() != null) {
                    errorMessage = error.getMessage();
                }
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        networkMessage = new String(error.networkResponse.data);
                    }
                    statusCode = error.networkResponse.statusCode;
                }
            }
            Log.d(tag, "Received error:\n\n\tmessage:\t" + errorMessage + "\n\tnetworkMessage\t" + networkMessage + "\n\tnetworkCode\t" + statusCode);
            showProgress(false);
            // The change was not made: the flag goes back to what the label and icon still show.
            isFavorite = !isFavorite;
            //For known errors show a more descriptive error to the user
            if (errorMessage.contains("7800")) {
                showOkErrorDialog("User Favorite Store Error - Default Store cannot be deleted");
            } else if (errorMessage.contains("UnknownHostException")) {
                // An UnknownHostException means the host name could not be resolved, so the
                // generic service-unavailable string is shown instead of the raw message.
                showOkErrorDialog(getString(R.string.service_unavailable));
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // The store detail view which allows you to see the details of the stores
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Builds the whole screen from the intent's store, and several steps depend on their
        // order. The store must be read before any view is filled. The address views must hold
        // their text before the directions address is copied from them. isFavorite must be set
        // before the label is drawn and the fetch starts. serviceItems must exist before
        // buildServicesList and the adapter.
        super.onCreate(savedInstanceState);

        // Inflates the layout into the base menu activity's container; every findViewById below
        // depends on this call. The three calls that follow turn on navigation, the up button and
        // the home button.
        setMainContainerRootContent(R.layout.activity_store_detail);
        setNavEnabled(true);
        setUpEnabled(true);
        setHomeEnabled(true);

        // getSupportActionBar is used without a null check, so the activity's theme must provide
        // an action bar.
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_store_detail));

        dao = AppDataStore.getInstance();
        favoritesEnabled = dao.isFavoriteStoresEnabled();

        VolleyRequestManager requestManager = VolleyRequestManager.getInstance(this);
        volleyManager = requestManager;

        // Fixed wording for the two favorite states. Only this setup and handleManageFavResponse
        // set the label text; the click handlers never do.
        removeText = "Remove from MyCVS Store List";
        addText = "Add to MyCVS Store List";

        final Intent intent = getIntent();
        // The Selected Store
        store = (GetFavoriteStoresResponseModel.FavoriteStore) intent.getSerializableExtra("STORE_DETAIL");
        // FROM LIST controls the save in onDestroy. FROM FAV LIST is read here and again when the
        // distance is set up.
        fromList = intent.getBooleanExtra("FROM LIST", false);
        fromFavList = intent.getBooleanExtra("FROM FAV LIST", false);

        try {
            // The flag is stored as text. Only a non-null value equal to true, ignoring case,
            // turns showTarget on. A missing key leaves the default false, and any exception is
            // logged and ignored.
            final SharedPreferences sharedPrefs = getSharedPreferences("ShowTargetPrefs", MODE_PRIVATE);
            if (sharedPrefs.getString("target flag", null) != null) {
                showTarget = sharedPrefs.getString("target flag", "").equalsIgnoreCase("true");
            }
        } catch (Exception e) {
            Log.d(tag, e.getMessage());
        }


        // The Address - Line 1
        addressLineOneTextView = (TextView) findViewById(R.id.address_line_one_store_detail_listview_text_view);
        // Title-cases the street line from the store. The text set here is later copied into the
        // directions address, so it must be set first.
        addressLineOneTextView.setText(StoreLocatorUtils.toTitleCase(store.getStreetAddress()));
        StoreLocatorUtils.hideTextView(this, addressLineOneTextView);

        //the preview image
        previewWebView = (WebView) findViewById(R.id.store_detail_preview);
        // JavaScript is enabled through the shared helper; the interface added below can only be
        // reached from page script.
        WebViewUtils.setJavaScriptEnabled(previewWebView, true, getApplicationContext());

        // Joined as latitude,longitude; for example, 40.1 and -75.2 give 40.1,-75.2. String
        // concatenation turns a null coordinate into the text null.
        final String latLongString = store.getLatitude() + "," + store.getLongitude();

        SpecialtyRxApp.getInstance().getString(R.string.bing_maps_key);

        // Exposed to page scripts under the name Android. It holds this activity and the
        // coordinate string.
        previewWebView.addJavascriptInterface(new MapJavascriptInterface(this, latLongString), "Android");
        // File access is turned off, rendering uses a software layer, and the cache is bypassed,
        // so each load fetches content from the network.
        previewWebView.getSettings().setAllowFileAccess(false);
        previewWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        previewWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //Check if this is a pharmacy carries Specialty items

        TextView cvsSpecialty = (TextView) findViewById(R.id.cvs_specialty_one_store_detail);
        StoreLocatorUtils.hideTextView(this, cvsSpecialty);
        // Shown only when the care-plus flag is Y, ignoring case. The same flag also drives the
        // pill-bottle icon and the Specialty Medication services entry.
        if (store.getCarePlus() != null && store.getCarePlus().equalsIgnoreCase("Y")) {
            cvsSpecialty.setVisibility(View.VISIBLE);
        } else {
            cvsSpecialty.setVisibility(View.GONE);
        }

        // The Address - Line 2
        addressLineTwoTextView = (TextView) findViewById(R.id.address_line_two_store_detail_listview_text_view);
        // Formatted as city, then a comma, then state, then a space and the zip. Only the city is
        // title-cased; state and zip are used as given.
        addressLineTwoTextView.setText(StoreLocatorUtils.toTitleCase(store.getCity()) + ", " + store.getState() + " " + store.getZip());
        StoreLocatorUtils.resetTextView(this, addressLineTwoTextView);


        targetTextView = (TextView) findViewById(R.id.target_store_detail_listview_text_view);
        StoreLocatorUtils.resetTextView(this, targetTextView);
        // The target label is changed only when showTarget is on. A store whose target flag is 1
        // shows the label, retitles the hours block to Hours, and hides the separate store-hours
        // container and its divider. Any other store hides the label. With showTarget off, the
        // label keeps its layout visibility.
        if (showTarget) {
            if (store.getTargetFlag() != null && store.getTargetFlag().equalsIgnoreCase("1")) {
                targetTextView.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.hours_title_store_detail)).setText("Hours");
                findViewById(R.id.store_hours_container).setVisibility(View.GONE);
                findViewById(R.id.hor_divider_store_pharmacy).setVisibility(View.GONE);

            } else {
                targetTextView.setVisibility(View.GONE);
            }
        }

        mileageTextView = (TextView) findViewById(R.id.store_detail_mileage);
        StoreLocatorUtils.resetTextView(this, mileageTextView);

        // Distance is hidden for stores opened from the favorites list or as the last store.
        // Otherwise, a non-null distance is rounded by the helper and shown in parentheses
        // followed by Miles. A null distance leaves the view's existing text.
        if (intent.getBooleanExtra("FROM FAV LIST", false) || intent.getBooleanExtra("LAST STORE", false)) {
            mileageTextView.setVisibility(View.GONE);
        } else {
            if (store.getDistance() != null) {
                final String result = "(" + StoreLocatorUtils.roundToTwoDecimals(store.getDistance()) + " Miles)";
                mileageTextView.setText(result);
            }
        }
        openCloseTextView = (TextView) findViewById(R.id.store_detail_open_close);
        // The helper computes the open status from the store. The result is written directly and
        // also passed to setTextViewContent.
        final String openStoreStatus = StoreLocatorUtils.getOpenStatus(store);
        openCloseTextView.setText(openStoreStatus);
        StoreLocatorUtils.setTextViewContent(this, openCloseTextView, openStoreStatus);

        // Seeds the shared flag from the store's own favorite value; the fetched favorites list
        // never changes it.
        isFavorite = store.isFav();
        // The Mark as Favorite Text

        favTextView = (TextView) findViewById(R.id.fav_store_detail_text_textview);
        favIcon = (ImageView) findViewById(R.id.fav_store_detail_text_icon);
        StoreLocatorUtils.hideTextView(this, favTextView);

        // The whole row forwards taps to the label, so the handler that a favorites reply later
        // installs on the label serves both. Until one is installed, a tap on either does nothing
        // in this class.
        favContainer = (LinearLayout) findViewById(R.id.fav_store_detail_container);
        favContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favTextView.performClick();
            }
        });
        // With favorites on, the label shows the current state at once and the fetch starts; the
        // fetch's reply decides whether taps do anything. With favorites off, the row is hidden
        // and no request is made.
        if (favoritesEnabled) {
            if (isFavorite) {
                favTextView.setText(removeText);
                favIcon.setImageResource(R.drawable.star_red_fill);
            } else {
                favTextView.setText(addText);
                favIcon.setImageResource(R.drawable.star);
            }
            loadFavoriteStores();
        } else {
            //we want to hide the favorite view element
            favContainer.setVisibility(View.GONE);
        }

        hoursTitle = (TextView) findViewById(R.id.hours_title_store_detail);
        StoreLocatorUtils.hideTextView(this, hoursTitle);
        storeHoursTextView = (TextView) findViewById(R.id.store_detail_store_hours_text_view);
        StoreLocatorUtils.resetTextView(this, storeHoursTextView);
        rxHoursTextView = (TextView) findViewById(R.id.store_detail_pharmacy_hours_text_view);
        StoreLocatorUtils.resetTextView(this, rxHoursTextView);
        storeOpenClosedTextView = (TextView) findViewById(R.id.store_detail_store_open_closed_text_view);
        StoreLocatorUtils.resetTextView(this, storeOpenClosedTextView);
        rxOpenClosedTextView = (TextView) findViewById(R.id.store_detail_rx_open_closed_text_view);
        StoreLocatorUtils.resetTextView(this, rxOpenClosedTextView);

        // Selecting the hours of store for a day of the week
        setupDayListeners();

        detailLayout = (LinearLayout) findViewById(R.id.layout_detail);
        directionsLayout = (RelativeLayout) findViewById(R.id.directions_store_detail);
        final String storeLatitude = store.getLatitude();
        final String storeLongitude = store.getLongitude();
        // Built from the two address views after their text is set, so directions get the
        // title-cased street line and the city, state and zip line, joined by a comma and a space.
        final String address = addressLineOneTextView.getText().toString() + ", " + addressLineTwoTextView.getText().toString();

        final TextView textView = (TextView) findViewById(R.id.directions_store_detail_text);

        StoreLocatorUtils.hideTextView(this, textView);
        directionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the store coordinates, that address, the store id, and Store detail as
                // the source label.
                StoreLocatorUtils.openMapDirections(StoreDetailActivity.this, storeLatitude, storeLongitude, address, store.getStoreId(), "Store detail");
            }
        });

        callLayout = (RelativeLayout) findViewById(R.id.call_store_detail);
        callTextView = (TextView) findViewById(R.id.call_text_store_detail);
        // A store with no phone number shows an empty call text.
        final String phoneNumber = store.getStorePhoneNumber() == null ? "" : store.getStorePhoneNumber().trim();
        // The formatted number is only displayed. Calling uses callStore with the store object,
        // not this text.
        final String formattedPhone = StoreLocatorUtils.formatPhoneNumber(phoneNumber);
        callTextView.setText(formattedPhone);
        StoreLocatorUtils.hideTextView(this, callTextView);
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE, a tap only asks for the permission, using request code 11.
                // onRequestPermissionsResult places the call if the permission is granted, so the
                // user does not need to tap again.
                if (!PermissionHelper.hasPermission(StoreDetailActivity.this, Manifest.permission.CALL_PHONE)) {
                    PermissionHelper.requestPermission(StoreDetailActivity.this, Manifest.permission.CALL_PHONE, 11);
                } else {
                    StoreLocatorUtils.callStore(StoreDetailActivity.this, store, "Store detail");
                }
            }
        });

        hours24Icon = (ImageView) findViewById(R.id.store_detail_hours_24);
        stethoscopeIcon = (ImageView) findViewById(R.id.store_detail_stethoscope);
        pillBottleIcon = (ImageView) findViewById(R.id.store_detail_pill_bottle_plus_black);
        syringeIcon = (ImageView) findViewById(R.id.store_detail_syringe);
        // Each of the four service icons is visible only when its flag is exactly Y. It is hidden
        // when the flag is null or has any other value.
        if (store.getRx24() != null && store.getRx24().equals("Y")) {
            hours24Icon.setVisibility(View.VISIBLE);
        } else {
            hours24Icon.setVisibility(View.GONE);
        }

        if (store.getCarePlus() != null && store.getCarePlus().equals("Y")) {
            pillBottleIcon.setVisibility(View.VISIBLE);
        } else {
            pillBottleIcon.setVisibility(View.GONE);
        }

        if (store.getFlu() != null && store.getFlu().equals("Y")) {
            syringeIcon.setVisibility(View.VISIBLE);
        } else {
            syringeIcon.setVisibility(View.GONE);
        }

        if (store.getMinClinic() != null && store.getMinClinic().equals("Y")) {
            stethoscopeIcon.setVisibility(View.VISIBLE);
        } else {
            stethoscopeIcon.setVisibility(View.GONE);
        }
        servicesTitle = (TextView) findViewById(R.id.services_title_store_detail);
        StoreLocatorUtils.hideTextView(this, servicesTitle);
        servicesGrid = (ExpandableHeightGridView) findViewById(R.id.services_store_details_grid_view);
        // The list must exist before buildServicesList fills it and before the adapter wraps it.
        serviceItems = new ArrayList<>();
        buildServicesList();
        // The adapter uses the same list instance and draws each entry with the list_item_services
        // layout.
        servicesAdapter = new ArrayAdapter<String>(this, R.layout.list_item_services, serviceItems);
        servicesGrid.setAdapter(servicesAdapter);

        // Expanded so the grid grows to the height of all its rows instead of scrolling on its own
        // inside the page.
        servicesGrid.setExpanded(true);

    }

    // Saving the last searched store
    @Override
    public void onDestroy() {
        // Saves after the superclass call and still reads the store field set in onCreate. Only
        // screens whose intent set FROM LIST are saved.
        super.onDestroy();
        //Only store the store if it's from the results List activity
        if (fromList) {
            //Save the last store search for the card
            saveLastStore();
        }
    }

    //This handles the result of the call permission request
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // Only request code 11, used by the call row, is handled here; other codes go to the
        // superclass. A grant is recorded in the data store under the first permission name, and
        // the call is placed at once. An empty result array, which Android returns when a request
        // is interrupted, counts as a denial.
        if (permsRequestCode == 11) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available, Toast.LENGTH_SHORT).show();
                // Save that the user approved the permission
                dao.setPermissionGranted(permissions[0], true);
                StoreLocatorUtils.callStore(this, store, "Store detail");
            } else {
                Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Sends the add or remove call for the shown store; result is the state being requested, with
     * true meaning add. When favorites are disabled, nothing is sent and no spinner is shown. The
     * reply goes to manageFavListener or manageFavErrorListener, which hide the spinner and settle
     * isFavorite.
     */
    public final void sendFavoriteUpdate(boolean result) {
        if (favoritesEnabled) {
            showProgress(true);
            //send the update to the server
            //get the update store and action
            final String storeName = store.getStoreName();
            final String storeID = store.getStoreId();
            // This local shadows the field of the same name; only the argument goes into the
            // request.
            final boolean isFavorite = result;
            //send Request to Android Services for handling
            final app.service.request.ManageFavoriteStoresRequest request = new app.service.request.ManageFavoriteStoresRequest(dao.getToken(), storeID, storeName, isFavorite);
            // The service request carries the token, store id, store name and desired state. This
            // wrapper binds it to the manager's XML adapter and to the two listeners.
            final app.request.ManageFavoriteStoresRequest managedFavoriteStoresRequest = new app.request.ManageFavoriteStoresRequest(volleyManager.getXmlAdapter(), request, manageFavListener, manageFavErrorListener);

            // Queuing the request starts the call; the returned request is kept in
            // manageFavRequest.
            manageFavRequest = volleyManager.addRequest(managedFavoriteStoresRequest);
        }
    }

    /**
     * Fetches the user's favorite stores with the stored token. The spinner goes up before the
     * request is queued. It comes down in favStoresListener for a reply with a list, or in
     * favStoresErrorListener, and either listener may then install the favorite click handler.
     */
    public final void loadFavoriteStores() {
        final GetFavoriteStoresRequest request = new GetFavoriteStoresRequest(dao.getToken());

        showProgress(true);
        final FavoriteStoresRequest serviceRequest = new FavoriteStoresRequest(volleyManager.getXmlAdapter(), request, favStoresListener, favStoresErrorListener);
        getFavStoresRequest = volleyManager.addRequest(serviceRequest);
    }

    // Selecting the hours of the store for each day of the week
    public final void setupDayListeners() {
        // Wires the seven day tabs in the hours section. A tap on any tab moves the caret to it,
        // restyles all tabs, and shows that day's store and pharmacy hours; OPEN or CLOSED is
        // computed only for today's tab. At the end, it selects today's tab by clicking it, so the
        // hours are filled when the screen opens. Each handler looks the tabs up again rather than
        // using the locals here.
        final TextView sundayTextView = (TextView) findViewById(R.id.sun_store_details_textview);
        StoreLocatorUtils.resetTextView(this, sundayTextView);
        final TextView mondayTextView = (TextView) findViewById(R.id.mon_store_details_textview);
        StoreLocatorUtils.resetTextView(this, mondayTextView);
        final TextView tuesdayTextView = (TextView) findViewById(R.id.tue_store_details_textview);
        StoreLocatorUtils.resetTextView(this, tuesdayTextView);
        final TextView wednesdayTextView = (TextView) findViewById(R.id.wed_store_details_textview);
        StoreLocatorUtils.resetTextView(this, wednesdayTextView);
        final TextView thursdayTextView = (TextView) findViewById(R.id.thu_store_details_textview);
        StoreLocatorUtils.resetTextView(this, thursdayTextView);
        final TextView fridayTextView = (TextView) findViewById(R.id.fri_store_details_textview);
        StoreLocatorUtils.resetTextView(this, fridayTextView);
        final TextView saturdayTextView = (TextView) findViewById(R.id.sat_store_details_textview);
        StoreLocatorUtils.resetTextView(this, saturdayTextView);

        final TextView storeAndPhotoTitle = (TextView) findViewById(R.id.store_and_photo_title);
        StoreLocatorUtils.hideTextView(this, storeAndPhotoTitle);

        final TextView pharmacyTitle = (TextView) findViewById(R.id.pharmacy_title);
        StoreLocatorUtils.hideTextView(StoreDetailActivity.this, pharmacyTitle);


        // Current day of the week
        final Calendar calendar = Calendar.getInstance();
        // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, using the device's default time
        // zone. The value is read once here, and every handler compares against it, so it reflects
        // the day the screen was built, not the day of the tap.
        final int day = calendar.get(Calendar.DAY_OF_WEEK);

        // Getting the stores hours for each selected day of week
        // Store hours on store detail page
        sundayTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The six other tabs lose their caret and the tapped tab gets the white caret.
                // Example: tapping Sunday clears Monday through Saturday and draws the caret under
                // Sunday.
                TextView monday = (TextView) findViewById(R.id.mon_store_details_textview);
                monday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView tuesday = (TextView) findViewById(R.id.tue_store_details_textview);
                tuesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView wednesday = (TextView) findViewById(R.id.wed_store_details_textview);
                wednesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView thursday = (TextView) findViewById(R.id.thu_store_details_textview);
                thursday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView friday = (TextView) findViewById(R.id.fri_store_details_textview);
                friday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView saturday = (TextView) findViewById(R.id.sat_store_details_textview);
                saturday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView sunday = (TextView) findViewById(R.id.sun_store_details_textview);
                sunday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);

                // The six other tabs go through resetTextView while the tapped tab goes through
                // hideTextView. Every day handler uses this same split.
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.mon_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.tue_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.wed_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.thu_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.fri_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sat_store_details_textview));

                StoreLocatorUtils.hideTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sun_store_details_textview));

                // The store and pharmacy hours strings are shown exactly as stored on the store
                // object, without any formatting.
                String val = store.getStoreHoursSun();
                storeHoursTextView.setText(val);
                String rx_val = store.getRxHoursSun();
                rxHoursTextView.setText(rx_val);
                // The day's hours show under its tab; OPEN/CLOSED only when today is Sunday
                if (day == 1) {
                    // Retrieving and displaying the OPEN/CLOSED info
                    if (val != null && !val.equalsIgnoreCase("")) {
                        updateStoreOpenClosed(val);
                    } else {
                        // Store hours that are null or empty fall back to pharmacy hours. Example:
                        // empty store hours and pharmacy hours of Open 24 Hours make both status
                        // labels read OPEN.
                        updateStoreOpenClosed(rx_val);
                    }
                    updateRxOpenClosed(rx_val);

                } else {
                    // On any other day, both status labels are cleared, since the status only
                    // describes the current moment. Example: on a Tuesday, where day is 3, tapping
                    // Sunday shows Sunday's hours with empty status labels.
                    storeOpenClosedTextView.setText("");
                    rxOpenClosedTextView.setText("");
                }


            }
        });

        // on store detail page
        mondayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the Sunday tab, using Monday's store and pharmacy hours; the
                // status labels are filled only when day is 2.
                TextView sunday = (TextView) findViewById(R.id.sun_store_details_textview);
                sunday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView tuesday = (TextView) findViewById(R.id.tue_store_details_textview);
                tuesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView wednesday = (TextView) findViewById(R.id.wed_store_details_textview);
                wednesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView thursday = (TextView) findViewById(R.id.thu_store_details_textview);
                thursday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView friday = (TextView) findViewById(R.id.fri_store_details_textview);
                friday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView saturday = (TextView) findViewById(R.id.sat_store_details_textview);
                saturday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView monday = (TextView) findViewById(R.id.mon_store_details_textview);
                monday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);

                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sun_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.tue_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.wed_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.thu_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.fri_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sat_store_details_textview));

                StoreLocatorUtils.hideTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.mon_store_details_textview));

                String val = store.getStoreHoursMon();
                storeHoursTextView.setText(val);
                String rx_val = store.getRxHoursMon();
                rxHoursTextView.setText(rx_val);
                // The day's hours show under its tab; OPEN/CLOSED only when today is Monday
                if (day == 2) {
                    // Retrieving and displaying the OPEN/CLOSED info
                    if (val != null && !val.equalsIgnoreCase("")) {
                        updateStoreOpenClosed(val);
                    } else {
                        updateStoreOpenClosed(rx_val);
                    }
                    updateRxOpenClosed(rx_val);
                } else {
                    storeOpenClosedTextView.setText("");
                    rxOpenClosedTextView.setText("");
                }
            }
        });


        tuesdayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps again for Tuesday; status is computed only when day is 3, otherwise
                // both labels are emptied.
                TextView sunday = (TextView) findViewById(R.id.sun_store_details_textview);
                sunday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView monday = (TextView) findViewById(R.id.mon_store_details_textview);
                monday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView wednesday = (TextView) findViewById(R.id.wed_store_details_textview);
                wednesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView thursday = (TextView) findViewById(R.id.thu_store_details_textview);
                thursday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView friday = (TextView) findViewById(R.id.fri_store_details_textview);
                friday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView saturday = (TextView) findViewById(R.id.sat_store_details_textview);
                saturday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView tuesday = (TextView) findViewById(R.id.tue_store_details_textview);
                tuesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);

                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.mon_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sun_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.wed_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.thu_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.fri_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sat_store_details_textview));

                StoreLocatorUtils.hideTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.tue_store_details_textview));

                String val = store.getStoreHoursTue();
                storeHoursTextView.setText(val);
                String rx_val = store.getRxHoursTue();
                rxHoursTextView.setText(rx_val);
                // The day's hours show under its tab; OPEN/CLOSED only when today is Tuesday
                if (day == 3) {
                    // Retrieving and displaying the OPEN/CLOSED info
                    if (val != null && !val.equalsIgnoreCase("")) {
                        updateStoreOpenClosed(val);
                    } else {
                        updateStoreOpenClosed(rx_val);
                    }
                    updateRxOpenClosed(rx_val);
                } else {
                    storeOpenClosedTextView.setText("");
                    rxOpenClosedTextView.setText("");
                }
            }
        });


        wednesdayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wednesday tab, with the same caret, styling and hours steps; status is computed
                // only when day is 4.
                TextView sunday = (TextView) findViewById(R.id.sun_store_details_textview);
                sunday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView monday = (TextView) findViewById(R.id.mon_store_details_textview);
                monday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView tuesday = (TextView) findViewById(R.id.tue_store_details_textview);
                tuesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView thursday = (TextView) findViewById(R.id.thu_store_details_textview);
                thursday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView friday = (TextView) findViewById(R.id.fri_store_details_textview);
                friday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView saturday = (TextView) findViewById(R.id.sat_store_details_textview);
                saturday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView wednesday = (TextView) findViewById(R.id.wed_store_details_textview);
                wednesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);

                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.mon_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.tue_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sun_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.thu_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.fri_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sat_store_details_textview));

                StoreLocatorUtils.hideTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.wed_store_details_textview));

                String val = store.getStoreHoursWed();
                storeHoursTextView.setText(val);
                String rx_val = store.getRxHoursWed();
                rxHoursTextView.setText(rx_val);
                // The day's hours show under its tab; OPEN/CLOSED only when today is Wednesday
                if (day == 4) {
                    // Retrieving and displaying the OPEN/CLOSED info
                    if (val != null && !val.equalsIgnoreCase("")) {
                        updateStoreOpenClosed(val);
                    } else {
                        updateStoreOpenClosed(rx_val);
                    }
                    updateRxOpenClosed(rx_val);
                } else {
                    storeOpenClosedTextView.setText("");
                    rxOpenClosedTextView.setText("");
                }
            }
        });


        thursdayTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Thursday tab, mirroring the others; status labels are filled only when day is 5.
                TextView sunday = (TextView) findViewById(R.id.sun_store_details_textview);
                sunday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView monday = (TextView) findViewById(R.id.mon_store_details_textview);
                monday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView tuesday = (TextView) findViewById(R.id.tue_store_details_textview);
                tuesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView wednesday = (TextView) findViewById(R.id.wed_store_details_textview);
                wednesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView friday = (TextView) findViewById(R.id.fri_store_details_textview);
                friday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView saturday = (TextView) findViewById(R.id.sat_store_details_textview);
                saturday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView thursday = (TextView) findViewById(R.id.thu_store_details_textview);
                thursday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);

                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.mon_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.tue_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.wed_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sun_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.fri_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sat_store_details_textview));

                StoreLocatorUtils.hideTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.thu_store_details_textview));


                String val = store.getStoreHoursThu();
                storeHoursTextView.setText(val);
                String rx_val = store.getRxHoursThu();
                rxHoursTextView.setText(rx_val);
                // The day's hours show under its tab; OPEN/CLOSED only when today is Thursday
                if (day == 5) {
                    // Retrieving and displaying the OPEN/CLOSED info
                    if (val != null && !val.equalsIgnoreCase("")) {
                        updateStoreOpenClosed(val);
                    } else {
                        updateStoreOpenClosed(rx_val);
                    }
                    updateRxOpenClosed(rx_val);
                } else {
                    storeOpenClosedTextView.setText("");
                    rxOpenClosedTextView.setText("");
                }
            }
        });


        fridayTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Friday tab, mirroring the others; status labels are filled only when day is 6.
                TextView sunday = (TextView) findViewById(R.id.sun_store_details_textview);
                sunday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView monday = (TextView) findViewById(R.id.mon_store_details_textview);
                monday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView tuesday = (TextView) findViewById(R.id.tue_store_details_textview);
                tuesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView wednesday = (TextView) findViewById(R.id.wed_store_details_textview);
                wednesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView thursday = (TextView) findViewById(R.id.thu_store_details_textview);
                thursday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView saturday = (TextView) findViewById(R.id.sat_store_details_textview);
                saturday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView friday = (TextView) findViewById(R.id.fri_store_details_textview);
                friday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);

                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.mon_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.tue_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.wed_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.thu_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sun_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sat_store_details_textview));

                StoreLocatorUtils.hideTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.fri_store_details_textview));

                String val = store.getStoreHoursFri();
                storeHoursTextView.setText(val);
                String rx_val = store.getRxHoursFri();
                rxHoursTextView.setText(rx_val);
                // The day's hours show under its tab; OPEN/CLOSED only when today is Friday
                if (day == 6) {
                    // Retrieving and displaying the OPEN/CLOSED info
                    if (val != null && !val.equalsIgnoreCase("")) {
                        updateStoreOpenClosed(val);
                    } else {
                        updateStoreOpenClosed(rx_val);
                    }
                    updateRxOpenClosed(rx_val);
                } else {
                    storeOpenClosedTextView.setText("");
                    rxOpenClosedTextView.setText("");
                }
            }
        });


        saturdayTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saturday tab, mirroring the others; status labels are filled only when day is 7.
                TextView sunday = (TextView) findViewById(R.id.sun_store_details_textview);
                sunday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView monday = (TextView) findViewById(R.id.mon_store_details_textview);
                monday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView tuesday = (TextView) findViewById(R.id.tue_store_details_textview);
                tuesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView wednesday = (TextView) findViewById(R.id.wed_store_details_textview);
                wednesday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView thursday = (TextView) findViewById(R.id.thu_store_details_textview);
                thursday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView friday = (TextView) findViewById(R.id.fri_store_details_textview);
                friday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                TextView saturday = (TextView) findViewById(R.id.sat_store_details_textview);
                saturday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);

                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.mon_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.tue_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.wed_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.thu_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.fri_store_details_textview));
                StoreLocatorUtils.resetTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sun_store_details_textview));

                StoreLocatorUtils.hideTextView(StoreDetailActivity.this, (TextView) findViewById(R.id.sat_store_details_textview));

                String val = store.getStoreHoursSat();
                storeHoursTextView.setText(val);
                String rx_val = store.getRxHoursSat();
                rxHoursTextView.setText(rx_val);
                // The day's hours show under its tab; OPEN/CLOSED only when today is Saturday
                if (day == 7) {
                    // Retrieving and displaying the OPEN/CLOSED info
                    if (val != null && !val.equalsIgnoreCase("")) {
                        updateStoreOpenClosed(val);
                    } else {
                        updateStoreOpenClosed(rx_val);
                    }
                    updateRxOpenClosed(rx_val);
                } else {
                    storeOpenClosedTextView.setText("");
                    rxOpenClosedTextView.setText("");
                }
            }
        });

        // Automatically showing the store and pharmacy hours for current day
        switch (day) {
            // The cases use the Calendar constants, which equal the literals 1 to 7 in the
            // handlers. Each case draws the caret and styling first, then performClick runs that
            // tab's handler. Its day check passes, so today's status labels are filled when the
            // screen opens.
            case Calendar.SUNDAY:
                sundayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);
                StoreLocatorUtils.hideTextView(this, (TextView) findViewById(R.id.sun_store_details_textview));
                sundayTextView.performClick();
                break;
            case Calendar.MONDAY:
                mondayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);
                StoreLocatorUtils.hideTextView(this, (TextView) findViewById(R.id.mon_store_details_textview));
                mondayTextView.performClick();
                break;
            case Calendar.TUESDAY:
                tuesdayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);
                StoreLocatorUtils.hideTextView(this, (TextView) findViewById(R.id.tue_store_details_textview));
                tuesdayTextView.performClick();
                break;
            case Calendar.WEDNESDAY:
                wednesdayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);
                StoreLocatorUtils.hideTextView(this, (TextView) findViewById(R.id.wed_store_details_textview));
                wednesdayTextView.performClick();
                break;
            case Calendar.THURSDAY:
                thursdayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);
                StoreLocatorUtils.hideTextView(this, (TextView) findViewById(R.id.thu_store_details_textview));
                thursdayTextView.performClick();
                break;
            case Calendar.FRIDAY:
                fridayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);
                StoreLocatorUtils.hideTextView(this, (TextView) findViewById(R.id.fri_store_details_textview));
                fridayTextView.performClick();
                break;
            case Calendar.SATURDAY:
                saturdayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.caret_white);
                StoreLocatorUtils.hideTextView(this, (TextView) findViewById(R.id.sat_store_details_textview));
                saturdayTextView.performClick();
                break;
        }

    }

    /**
     * The literal "Open 24 Hours" and "CLOSED" are checked before any time-range parsing.
     * Anything outside the range, missing (null), or unparseable by the helper, shows "CLOSED".
     */
    public final void updateRxOpenClosed(String val) {
        // Retrieving and displaying the RX OPEN/CLOSED info
        if ("Open 24 Hours".equalsIgnoreCase(val)) {
            // Example: Open 24 Hours, in any case, gives OPEN, and closed gives CLOSED. Any other
            // string goes to isTimeInHoursRange with the store's time zone, and a false result
            // gives CLOSED.
            rxOpenClosedTextView.setText("OPEN");
        } else if ("CLOSED".equalsIgnoreCase(val)) {
            rxOpenClosedTextView.setText("CLOSED");
        } else if (StoreLocatorUtils.isTimeInHoursRange(val, store.getTimezone())) {
            rxOpenClosedTextView.setText("OPEN");
        } else {
            rxOpenClosedTextView.setText("CLOSED");
        }
        // The text just set is handed to setTextViewContent together with the view, so the styling
        // step always receives the final label.
        StoreLocatorUtils.setTextViewContent(this, rxOpenClosedTextView, rxOpenClosedTextView.getText().toString());
    }

    /**
     * Makes the same decision as updateRxOpenClosed, written to the store label. The day handlers
     * pass pharmacy hours here when the store's own hours are null or empty.
     */
    public final void updateStoreOpenClosed(String val) {
        if ("Open 24 Hours".equalsIgnoreCase(val)) {
            storeOpenClosedTextView.setText("OPEN");
        } else if ("CLOSED".equalsIgnoreCase(val)) {
            storeOpenClosedTextView.setText("CLOSED");
        } else if (StoreLocatorUtils.isTimeInHoursRange(val, store.getTimezone())) {
            storeOpenClosedTextView.setText("OPEN");
        } else {
            storeOpenClosedTextView.setText("CLOSED");
        }
        StoreLocatorUtils.setTextViewContent(this, storeOpenClosedTextView, storeOpenClosedTextView.getText().toString());
    }

    //Helper method for building the list of services the store offers
    public final void buildServicesList() {

        // Adds one entry for each service flag equal to Y, ignoring case; a null flag adds
        // nothing. Each entry is an HTML-entity prefix, two spaces and a fixed label. It must run
        // after serviceItems is created and before the adapter is built over it.
        if (store.getStore24() != null && store.getStore24().equalsIgnoreCase("Y")) {
            serviceItems.add(Html.fromHtml("&#8226") + "  24 Hour Store");
        }

        if (store.getDriveThru() != null && store.getDriveThru().equalsIgnoreCase("Y")) {
            serviceItems.add(Html.fromHtml("&#8226") + "  Drive Thru");
        }

        if (store.getRx24() != null && store.getRx24().equalsIgnoreCase("Y")) {
            serviceItems.add(Html.fromHtml("&#8226") + "  24 Hour Pharmacy");
        }

        if (store.getPhoto() != null && store.getPhoto().equalsIgnoreCase("Y")) {
            serviceItems.add(Html.fromHtml("&#8226") + "  Photo");
        }

        if (store.getInStore() != null && store.getInStore().equalsIgnoreCase("Y")) {
            serviceItems.add(Html.fromHtml("&#8226") + "  In Store Pickup");
        }

        if (store.getFlu() != null && store.getFlu().equalsIgnoreCase("Y")) {
            serviceItems.add(Html.fromHtml("&#8226") + "  Flu Clinic");
        }

        if (store.getMinClinic() != null && store.getMinClinic().equalsIgnoreCase("Y")) {
            serviceItems.add(Html.fromHtml("&#8226") + "  Minute Clinic");
        }

        if (store.getRxFlu() != null && store.getRxFlu().equalsIgnoreCase("Y")) {
            serviceItems.add(Html.fromHtml("&#8226") + "  24 Hour Flu Clinic");
        }

        if (store.getCarePlus() != null && store.getCarePlus().equalsIgnoreCase("Y")) {
            serviceItems.add(Html.fromHtml("&#8226") + "  Specialty Medication");
        }
        //Sort the services items list alphabetically
        Collections.sort(serviceItems, new Comparator() {
            // The sort runs before the trailing newline entry is added, so that entry stays last.
            // Every entry shares the same prefix, so order follows the labels, compared ignoring
            // case, with digits before letters. For example: 24 Hour Pharmacy, 24 Hour Store,
            // Drive Thru, Photo.
            @Override
            public int compare(Object o1, Object o2) {
                return compareStrings((String) o1, (String) o2);
            }

            public int compareStrings(String string1, String string2) {
                return string1.compareToIgnoreCase(string2);
            }
        });
        //this adds the extra space at the end of the list
        serviceItems.add("\n");

    }

    /**
     * Writes the shown store as strings to the last store searched preferences; anything reading
     * them must use the same key names. Required fields are written whatever their value. The
     * optional ones further down are written only when non-null, except care plus.
     */
    public final void saveLastStore() {
        SharedPreferences lastStorePreferences = this.getSharedPreferences("last store searched", MODE_PRIVATE);
        SharedPreferences.Editor editor = lastStorePreferences.edit();
        // Marker key, set to yes on every save.
        editor.putString("last store present", "yes");
        editor.putString("store street address", store.getStreetAddress());
        editor.putString("store city", store.getCity());//store city
        editor.putString("store state", store.getState());//store state
        editor.putString("store zip", store.getZip());
        editor.putString("store phone", store.getStorePhoneNumber());//store phone number
        editor.putString("store distance", store.getDistance());//distance away
        editor.putString("store mon", store.getStoreHoursMon()); // store monday
        editor.putString("store wed", store.getStoreHoursWed()); //store wednesday
        editor.putString("store fri", store.getStoreHoursFri());//store friday
        editor.putString("store sat", store.getStoreHoursSat()); // store saturday

        editor.putString("store lat", store.getLatitude()); //store latitude
        Log.d(tag, "STORING LAT/LONG:" + store.getLatitude() + "/" + store.getLongitude());
        editor.putString("store long", store.getLongitude()); //store longitude
        editor.putString("rx mon", store.getRxHoursMon());
        editor.putString("rx tue", store.getRxHoursTue());
        editor.putString("rx wed", store.getRxHoursWed());
        editor.putString("rx thu", store.getRxHoursThu());
        editor.putString("rx fri", store.getRxHoursFri());
        editor.putString("store sun", store.getStoreHoursSun()); // store sun
        editor.putString("store tue", store.getStoreHoursTue()); // store tue
        editor.putString("store thu", store.getStoreHoursThu()); // store thu
        editor.putString("rx sat", store.getRxHoursSat());
        editor.putString("rx sun", store.getRxHoursSun());
        // String concatenation turns the current boolean into the text true or false. A toggle
        // confirmed on this screen has already been copied into the store, so it is saved.
        editor.putString("store fav", store.isFav() + ""); //is favorite
        editor.putString("store id", store.getStoreId()); //store id
        editor.putString("store name", store.getStoreName()); //store name
        editor.putString("store 24hr", store.getStore24());//is twenty four hours
        editor.putString("rx 24hr", store.getRx24());//is rx open twenty four hours
        editor.putString("drive thru", store.getDriveThru());//is there a drive thru

        // Care plus always gets a value, N when the store has none. The other optional keys are
        // skipped when null and keep whatever value an earlier save stored under them.
        if (store.getCarePlus() != null) editor.putString("care plus", store.getCarePlus());//care plus specialty store
        else editor.putString("care plus", "N");

        if (store.getPhoto() != null) editor.putString("store photo", store.getPhoto());//does this store do photos
        if (store.getRxFlu() != null) editor.putString("flu rx 24", store.getRxFlu());//does this store do flu
        if (store.getMinClinic() != null)
            editor.putString("min clinic", store.getMinClinic());//does this store do mini-clinic
        if (store.getFlu() != null) editor.putString("flu clinic", store.getFlu());//does this store do flu outside of rx?
        if (store.getInStore() != null) editor.putString("in store", store.getInStore());//does this store do pick-up in store?
        if (store.getTimezone() != null) editor.putString("timezone", store.getTimezone());//store timezone
        if (store.getTargetFlag() != null)
            editor.putString("target flag", store.getTargetFlag());//target or not
        // Commiting the fields and values saved on last store detail page
        Log.d(tag, "STORED!!");
        // commit writes synchronously before onDestroy returns; its boolean result is not checked.
        editor.commit();
    }
}
