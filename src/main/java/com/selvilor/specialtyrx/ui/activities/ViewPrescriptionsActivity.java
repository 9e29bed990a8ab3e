/*
 * Lists the signed-in user's prescriptions in an expandable list and lets them choose
 * prescriptions to refill before moving on to the patient-information screen. Each prescription is
 * one group with exactly one detail child. onCreate binds the views, picks the title and
 * empty-screen text from the flow type, then calls loadPrescriptions; the response and error
 * listeners both end in showPrescriptions, which sorts the rows, builds a new adapter and
 * reapplies any selection carried in orderModel. selectedCount tracks checked rows and drives the
 * badge and button label through updateRefillButton. submitRefill maps checked rows back to server
 * records, while onNewIntent either brings an order back or clears the selection.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.data.models.RxOrderModel;
import com.selvilor.specialtyrx.utils.ActivityUtils;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;
import com.selvilor.specialtyrx.utils.UiUtils;

import app.dialogs.AbstractCustomDialog;
import app.network3.VolleyRequestManager;
import app.reminder.Prescription;
import app.request.PrescriptionHistoryRequest;
import app.service.request.RxHistoryDetailsRequest;
import app.support.DateUtils3;
import app.support.ErrorCodeParser;
import app.support.PermissionHelper;
import support.PrescriptionMatcher;

import analytics.AdobeAnalytics;
import analytics.AnalyticsAction;
import analytics.AnalyticsEvent;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the permission-result callback so that the CALL_PHONE request made by the adapter's
 * call-center listener with request code 11 comes back to onRequestPermissionsResult here.
 */
public class ViewPrescriptionsActivity extends BaseMenuActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = ViewPrescriptionsActivity.class.getCanonicalName();
    /**
     * Flow type read from the "extra_flow_type" extra: 1 is refill, 2 is history and 3 is orders,
     * as mapped in getScreenName and onCreate. It stays 0 when the extra is missing, and 0 falls
     * through to the default branches.
     */
    public int flowType = 0;
    /**
     * Replaced with a new instance on every showPrescriptions call. Some code reads the list's
     * current adapter and then writes through this field; after showPrescriptions both refer to
     * the same object.
     */
    public ViewPrescriptionsActivity.PrescriptionsAdapter adapter;
    public TextView emptyHeading;
    public TextView emptySubtext;
    public ExpandableListView prescriptionList;
    public Button refillButton;
    public View contentWrapper;
    public AppDataStore dao;
    /**
     * Last prescription list received or returned from the app cache. submitRefill matches the
     * checked rows against its history, so with no response nothing can be submitted.
     */
    public PrescriptionListResponse prescriptionResponse;
    /**
     * Order being built. It is created lazily by submitRefill, replaced from an incoming intent in
     * onNewIntent, and nulled by clearSelections. applyOrderSelection only acts while it is
     * non-null.
     */
    public RxOrderModel orderModel;
    public TextView badgeCount;
    public View badgeWrapper;
    public boolean awaitingOrder = false;
    /**
     * Index of the single expanded group, or -1 when none is recorded. The expand and collapse
     * listeners keep it current.
     */
    public final AtomicInteger pendingExpandedGroup = new AtomicInteger(-1);
    /**
     * Number of checked rows. The selection listener increments and decrements it,
     * applyOrderSelection recomputes it from scratch, and clearSelections zeroes it. submitRefill
     * branches on whether it is above zero.
     */
    public final AtomicInteger selectedCount = new AtomicInteger(0);

    /**
     * Keeps at most one group open. The new index is stored before the old group is collapsed, so
     * the collapse callback for the old group finds a different value and leaves the record alone.
     * Example: group 2 is open and the user expands 5; the stored value becomes 5, group 2
     * collapses, and compareAndSet(2, -1) fails because the value is now 5.
     */
    public ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            int previous = pendingExpandedGroup.getAndSet(groupPosition);
            if (-1 != previous) {
                prescriptionList.collapseGroup(previous);
            }
        }
    };

    /**
     * Clears the record only when the collapsed group is the one recorded, so collapses triggered
     * by the expand listener do not wipe the newly expanded index.
     */
    public ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            pendingExpandedGroup.compareAndSet(groupPosition, -1);
        }
    };
    /**
     * By the time this runs, the adapter has already set the row's active flag to the new checked
     * state. Checking a row counts it at once. Unchecking asks for confirmation first: "Yes"
     * accepts the change and "No" restores it.
     */
    public OnRxSelectionInterface selectionListener = new OnRxSelectionInterface() {
        @Override
        public void onSelectionChanged(final int position, boolean checked) {
            if (checked) {
                updateRefillButton(selectedCount.incrementAndGet());
            } else {
                UiUtils.createDialogFromResId(ViewPrescriptionsActivity.this, R.string.dialog_uncheck_rx_confirmation_message, new UiUtils.CustomDialogInterface() {
                    @Override
                    public String getTitleText() {
                        return null;
                    }

                    @Override
                    public String[] getButtonText() {
                        // The first label maps to onPositiveClick and the second to
                        // onNegativeClick.
                        return new String[] { "Yes", "No" };
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int id) {
                        // The row is already inactive and the box already unchecked, so confirming
                        // only has to lower the count and refresh the badge.
                        updateRefillButton(selectedCount.decrementAndGet());
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int id) {
                        // The position is the group index, which equals the index in the data list
                        // because each prescription is one group. setData redraws the list, so the
                        // checkbox is re-checked from the restored active flag and the count never
                        // changed.
                        if (prescriptionList != null && ViewPrescriptionsActivity.this.adapter != null) {
                            List<Prescription> data = ViewPrescriptionsActivity.this.adapter.getDataList();
                            Prescription currentRx = data.get(position);
                            currentRx.setActive(true);
                            data.set(position, currentRx);
                            ViewPrescriptionsActivity.this.adapter.setData(data);
                        }
                    }

                    @Override
                    public void onNeutralClick(DialogInterface dialog, int id) {}
                }, false).show();
            }
        }
    };

    /**
     * A raw Volley listener: onResponse casts the result to the list type. The response is kept on
     * the activity and on the app instance before it is displayed.
     */
    public Response.Listener responseListener = new Response.Listener() {

        public void handleResponse(PrescriptionListResponse response) {
            Log.d(TAG, "Received rx list!");
            prescriptionResponse = response;
            SpecialtyRxApp.getInstance().setPrescriptionList(prescriptionResponse);
            showPrescriptions(prescriptionResponse);
        }

        @Override
        public void onResponse(Object response) {
            handleResponse((PrescriptionListResponse)response);
        }
    };

    /**
     * Always hides the progress indicator and shows the empty screen first, then picks the
     * heading, subtext and dialog according to what the error message parses to.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            String serverErrorMessage = null;
            showProgress(false);
            // A null response produces an adapter with zero groups, so the list switches to its
            // empty view; this also calls showProgress(false, true).
            showPrescriptions(null);   //show empty screen
            if (error != null) {
                Log.d(TAG, "Received error: " + error.getMessage());
                // A null parse result sends the error to the generic branch below, which checks
                // the raw message for a connectivity failure.
                ErrorCodeParser.ParsedError parsedError = ErrorCodeParser.parse(error.getMessage());
                if (parsedError != null) {
                    int serverErrorCode = parsedError.getStatusCode();
                    switch (serverErrorCode) {
                        // These two codes show no dialog, and the empty screen keeps the text set
                        // for the flow in onCreate.
                        case 2009:
                        case 5006:
                            break;

                        case 2003:
                        case 6600:
                        case 9999:
                            serverErrorMessage = "We're sorry, there was an error retrieving your history.\nPlease try again later." + "\nError Code: " + -1;
                            // emptyHeading and emptySubtext are assigned in onCreate, whether
                            // or not "extra_flow_type" was present.
                            emptyHeading.setText("Sorry! Error Occurred ");
                            emptySubtext.setText(serverErrorMessage);
                            showOkErrorDialog(serverErrorMessage, true, false);
                            break;
                        default:
                            // Any other parsed code is only logged, and the empty screen keeps its
                            // flow text.
                            Log.d(TAG, "received unhandled error code from server! " + parsedError.getStatusCode());
                            break;
                    }
                } else {
                    // When the message mentions UnknownHostException it is treated as a connection
                    // failure with its own dialog and texts; every other unparsed error gets the
                    // generic message.
                    serverErrorMessage = "Sorry! Error Occurred ";
                    String emptySubtextResult;
                    if (error.getMessage() != null && error.getMessage().contains("UnknownHostException")) {
                        serverErrorMessage = "Unable to connect with the server";
                        emptySubtextResult = "Check your internet connection and try again";
                        showOkErrorDialog(R.string.service_unavailable_at_this_time, true, false);
                    } else {
                        emptySubtextResult = "Please try again later";
                        showOkErrorDialog("Sorry! Error Occurred \n Please try again later", true, false);
                    }
                    emptyHeading.setText(serverErrorMessage);
                    emptySubtext.setText(emptySubtextResult);
                }
            }
        }
    };

    @Override
    public String getScreenName() {
        // Maps the flow type to the analytics screen name. Flow 0 or any other value falls back to
        // the base class name.
        switch(flowType) {
            case 1:
                return "RFLLS: Refill Checkout Flow Step 1";

            case 2:
                return "RXHSTRY: View Rx History Step 1";

            case 3:
                return "VWORDS: View Prescriptions";

            default:
                return super.getScreenName();
        }
    }

    /**
     * Has two modes. With checked rows, it maps each checked row to a server record and opens the
     * patient-information screen. With none checked, the refill-all branch checks every refill-due
     * row and calls itself again, so the second call takes the first branch. Example: 3 rows, 2 of
     * them due, none checked. The count goes 0, 1, 2; the inner call matches 2 records and starts
     * the next screen. The outer call's own selectedRx stays empty, so it starts nothing more.
     */
    public final void submitRefill() {
        // An order model delivered earlier through onNewIntent is reused, so patient details
        // stored in it, such as physician changes, carry into the new submission.
        if (orderModel == null) {
            orderModel = new RxOrderModel();
        }

        List<PrescriptionListResponse.RxDetails> selectedRx = new ArrayList<PrescriptionListResponse.RxDetails>();

        // Without the server history there is nothing to match against, so selectedRx stays empty
        // and the launch below is skipped.
        if (prescriptionResponse != null && prescriptionResponse.getRxHistory() != null && prescriptionList != null) {
            if (selectedCount.get() > 0) {
                if (prescriptionList.getExpandableListAdapter() instanceof PrescriptionsAdapter) {
                    PrescriptionsAdapter adapter = (PrescriptionsAdapter) prescriptionList.getExpandableListAdapter();
                    List<Prescription> activeList = adapter.getSelectedItems();
                    if (activeList != null && !activeList.isEmpty()) {
                        List<PrescriptionListResponse.RxDetails> rxHistory = prescriptionResponse.getRxHistory();
                        // Index in rxHistory where the next search starts. After each hit it moves
                        // to the index the matcher reports. A miss leaves it unchanged and the row
                        // is only logged, not submitted.
                        int searchTo = 0;
                        boolean isMatch;
                        for (Prescription rx : activeList) {
                            PrescriptionMatcher.MatchResult match = PrescriptionMatcher.match(searchTo, rx, rxHistory);
                            isMatch = match.isMatch();
                            if (isMatch) {
                                searchTo = match.getNextIndex();
                                selectedRx.add((PrescriptionListResponse.RxDetails) match.getMatch());
                            } else {
                                Log.d(TAG, "Failed to find matching info for RxNumber:" + rx.getRxNumber());
                            }
                        }
                        // The reported count is the number of checked rows, which can exceed the
                        // number actually matched.
                        HashMap<String, String> partialRefill = new HashMap<String, String>();
                        partialRefill.put("refill all","no");
                        partialRefill.put("count of refills selected",""+activeList.size());
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Button_RefillSelectedButton", partialRefill);
                    }
                }
            } else {
                // Refill-all branch: reads rows from the list's adapter but writes back through
                // the adapter field, which is the same object after showPrescriptions.
                if (prescriptionList.getExpandableListAdapter() instanceof PrescriptionsAdapter) {
                    PrescriptionsAdapter adapter = (PrescriptionsAdapter) prescriptionList.getExpandableListAdapter();
                    List<Prescription> allList = adapter.getDataList();
                    if (allList != null) {
                        for (Prescription info : allList) {
                            if (info.isRefillDue()) {
                                info.setActive(true);
                                // Each newly checked row raises the count and the badge, so the
                                // recursive call below sees a count above zero once any row was
                                // due.
                                updateRefillButton(selectedCount.incrementAndGet());
                            }
                        }
                        this.adapter.setData(allList);
                        submitRefill();
                        HashMap<String, String> fullRefill = new HashMap<String, String>();
                        fullRefill.put("refill all","yes");
                        // This count is the total number of rows in the list, not the number that
                        // were due.
                        fullRefill.put("count of refills selected",allList.size()+"");
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Refill_RefillAllButton", fullRefill);
                    }
                }
            }
        }

        // Only a non-empty set of matched records starts the next screen; otherwise the tap does
        // nothing visible.
        if (!selectedRx.isEmpty()) {
            orderModel.setPrescriptions(selectedRx);
            // The physician-change map is keyed by rx number. Entries for prescriptions that are
            // no longer selected are dropped. Example: keys A and B, selection A and C; B is
            // removed and A stays. Keys are gathered first and removed afterwards so the key set
            // is not modified while it is being iterated.
            if (orderModel.getPatientInfo() != null && orderModel.getPatientInfo().getChangePhysicians() != null && !orderModel.getPatientInfo().getChangePhysicians().isEmpty()) {
                List<String> unselectedRx = new ArrayList<String>();

                for (String rxNumber : (Set<String>) orderModel.getPatientInfo().getChangePhysicians().keySet()) {
                    boolean match = false;
                    for (PrescriptionListResponse.RxDetails detail : selectedRx) {
                        if (rxNumber.equals(detail.getRxNumber())) {
                            match = true;
                            break;
                        }
                    }

                    if (!match) {
                        unselectedRx.add(rxNumber);
                    }
                }

                Map rxNumberMap = orderModel.getPatientInfo().getChangePhysicians();
                for (String rxNumber : unselectedRx) {
                    rxNumberMap.remove(rxNumber);
                }
            }

            Intent submitRx = new Intent(ViewPrescriptionsActivity.this, PatientInformationActivity.class);
            Bundle extrasBundle = new Bundle();
            extrasBundle.putParcelable("extra_order_data_model", orderModel);
            // The flag is true only in the history flow (2).
            extrasBundle.putBoolean("extra_from_view", flowType == 2);
            // The number of matched records that go into the order, not the number of checked
            // rows.
            extrasBundle.putInt("REFILLCOUNT_FOR_ANALYTICS", selectedRx.size());
            submitRx.putExtras(extrasBundle);
            startActivity(submitRx);
        }   //if selectedRx not isEmpty, else nothing to do.
    }

    /**
     * Counts rows whose isRefillDue is true, not rows that are checked. Returns 0 for a null or
     * empty list. showPrescriptions uses it to decide whether the refill button appears.
     */
    public int countSelected(List<Prescription> data) {
        int count = 0;

        if (data != null && !data.isEmpty()) {
            for (Prescription info : data) {
                if (info.isRefillDue()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Counts rows whose isReadyForRefill is true, with 0 for null or empty input. In the refill
     * flow, a result of 0 empties the list.
     */
    public int countReady(List<Prescription> data) {
        int count = 0;

        if (data != null && !data.isEmpty()) {
            for (Prescription info : data) {
                if (info.isReadyForRefill()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Shows progress, then asks the app object to fetch using a request wired to this activity's
     * listeners. A non-null return is displayed at once. On a null return the progress stays up
     * until a listener calls showPrescriptions or the error path hides it.
     */
    public void loadPrescriptions() {
        showProgress(true);
        prescriptionResponse = SpecialtyRxApp.getInstance().fetchPrescriptions(
                createRequest(VolleyRequestManager.getInstance(this), AppDataStore.getInstance().getToken()));

        if (prescriptionResponse != null) {
            showPrescriptions(prescriptionResponse);
        }
    }

    /**
     * The token is wrapped in the history-details request body, and the XML adapter comes from the
     * shared request manager.
     */
    public PrescriptionHistoryRequest createRequest(VolleyRequestManager requestManager, String token) {
        return new PrescriptionHistoryRequest(requestManager.getXmlAdapter(), new RxHistoryDetailsRequest(token), responseListener, errorListener);
    }

    /**
     * Without a login response it signs out and finishes before any view is bound, so the view
     * fields stay null on that path. Otherwise it binds the views, sets up the empty screen for
     * the flow, and finally calls loadPrescriptions. That call comes last because showProgress and
     * showPrescriptions use the content wrapper, the list, the button and the badge.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainContainerRootContent(R.layout.activity_view_prescriptions);
        setUpEnabled(true);
        this.dao = AppDataStore.getInstance();
        if (SpecialtyRxApp.getInstance().getLoginResponse() == null) {
            ActivityUtils.signOutAutomatically(this);
            finish();
        } else {
            AppDataStore db = AppDataStore.getInstance();
            HashMap<String, String> event = new HashMap<String, String>();
            // The analytics status comes from the data store's login flag, which is separate from
            // the login-response check above.
            if (db.isLoggedIn()) {
                event.put("status", "Signed in");
            } else {
                event.put("status", "Not Signed In");
            }
            CVSAnalytics.getInstance(this).trackEvent("Button Click: Home|Refill Prescriptions", event);

            contentWrapper = findViewById(R.id.activity_view_prescription_content_wrapper);
            badgeWrapper = findViewById(R.id.badge_selection_count_wrapper);
            badgeCount = (TextView) findViewById(R.id.badge_selection_count);

            refillButton = (Button) findViewById(R.id.button_prescription_refill);
            // The font is loaded from assets each time the activity is created.
            Typeface cvscaresLight = Typeface.createFromAsset(getAssets(), "fonts/helveticaneue.ttf");
            refillButton.setTypeface(cvscaresLight);
            refillButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitRefill();
                }
            });

            prescriptionList = (ExpandableListView) findViewById(R.id.list_prescriptions);
            prescriptionList.setOnGroupExpandListener(groupExpandListener);
            prescriptionList.setOnGroupCollapseListener(groupCollapseListener);
            // A placeholder adapter with no data shows zero groups. Its listener is null, so any
            // checkbox change is ignored until showPrescriptions installs the real adapter.
            adapter = new PrescriptionsAdapter(this, null, null);
            prescriptionList.setAdapter(adapter);
            View emptyView = findViewById(R.id.list_prescriptions_empty_view);
            emptyHeading = (TextView) emptyView.findViewById(R.id.empty_view_heading);
            emptySubtext = (TextView) emptyView.findViewById(R.id.empty_view_subtext);
            Bundle extrasBundle = getIntent().getExtras();
            // When the key is absent, flowType stays 0 and the layout's own empty texts remain.
            // The default case covers flow 2, flow 0 and any unknown value passed explicitly.
            if ((extrasBundle != null) && (extrasBundle.containsKey("extra_flow_type"))) {
                int titleId;
                int headingId;
                int subtextId;

                flowType = extrasBundle.getInt("extra_flow_type", 0);
                switch (flowType) {
                    case 3:
                        titleId = R.string.title_view_orders;
                        headingId = R.string.no_prescriptions_text_orders;
                        subtextId = R.string.no_prescriptions_sub_text_orders;
                        break;

                    case 1:
                        titleId = R.string.title_refill_prescriptions;
                        headingId = R.string.no_prescriptions_text_refill;
                        subtextId = R.string.no_prescriptions_sub_text_refill;
                        break;

                    default:
                        titleId = R.string.title_view_prescriptions;
                        headingId = R.string.no_prescriptions_text_view;
                        subtextId = R.string.no_prescriptions_sub_text_view;
                        break;
                }

                setTitle(titleId);
                emptyHeading = (TextView) emptyView.findViewById(R.id.empty_view_heading);
                emptyHeading.setText(headingId);
                emptySubtext = (TextView) emptyView.findViewById(R.id.empty_view_subtext);
                emptySubtext.setText(subtextId);
            }

            // The empty screen's button acts like the back key.
            emptyView.findViewById(R.id.empty_view_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewPrescriptionsActivity.this.onBackPressed();
                }
            });
            // The list shows this view whenever its adapter reports zero groups.
            prescriptionList.setEmptyView(emptyView);

            loadPrescriptions();
        }
    }

    /**
     * The new intent is stored so getIntent returns it. A carried order model replaces the current
     * one and triggers a reload; showPrescriptions then re-checks the rows that match the order. A
     * true cancel flag clears the selection.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
        }

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if ((bundle != null) && (bundle.containsKey("extra_order_data_model"))) {
                orderModel = (RxOrderModel) bundle.getParcelable("extra_order_data_model");
                if (orderModel != null) {
                    orderModel.getPrescriptions();
                    // Important to request latest data for the order.
                    loadPrescriptions();
                }
            }

            // The cancel check runs after the order model is taken, so a cancel in the same intent
            // wins: clearSelections nulls the model, and applyOrderSelection then does nothing
            // once the reload finishes.
            if (getIntent().hasExtra("extra_flag_cancel")) {
                boolean cancel = getIntent().getBooleanExtra("extra_flag_cancel", false);
                if (cancel) {
                    clearSelections();
                }
            }
        }

        awaitingOrder = false;
    }

    /**
     * Cleanup runs only when the activity is finishing, not on an ordinary pause. Pending requests
     * are cancelled, the content is hidden and the adapter is detached.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isFinishing()) {
            SpecialtyRxApp.getInstance().cancelPendingRequest();    // cancel pending requests
            showProgress(false);

            // The list is null only when onCreate returned early without binding views.
            if (prescriptionList != null) {
                contentWrapper.setVisibility(View.INVISIBLE);
                prescriptionList.setEmptyView(null);
                adapter = null;
                prescriptionList.setAdapter((ExpandableListAdapter)null);
            }
        }

    }

    /**
     * Request code 11 is the one callCenterListener uses for CALL_PHONE. Empty result arrays from
     * a cancelled request fall into the denied branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,R.string.permision_available,
                            Toast.LENGTH_SHORT).show();
                    // Only one permission was requested, so the first entry is the one that was
                    // granted.
                    dao.setPermissionGranted(permissions[0], true);

                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + getString(R.string.phone_number)));

                    HashMap<String, String> callEvent = new HashMap<String, String>();
                    callEvent.put("user_called_from","Refill");
                    CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Call Center Tapped", callEvent);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(this,R.string.permissions_denied
                            ,Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    /**
     * A page view is tracked on every resume, including returns from the next screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        trackPageView();
    }

    /**
     * Drops the order model, zeroes the count and resets the badge and label. It then unchecks
     * refill-due rows only if a logged-in fetch returns data right away; otherwise it shows
     * progress and leaves the rows to the request listeners.
     */
    public void clearSelections() {
        orderModel = null;
        awaitingOrder = false;
        AppDataStore db = AppDataStore.getInstance();
        selectedCount.set(0);
        updateRefillButton(selectedCount.get());
        // The fetch is part of the condition, so it is issued only when the user is logged in;
        // short-circuiting skips it otherwise.
        if (db.isLoggedIn() && SpecialtyRxApp.getInstance().fetchPrescriptions(
                createRequest(VolleyRequestManager.getInstance(this), db.getToken())) != null) {
            if (prescriptionList.getExpandableListAdapter() instanceof PrescriptionsAdapter) {
                PrescriptionsAdapter adapter = (PrescriptionsAdapter) prescriptionList.getExpandableListAdapter();
                List<Prescription> allList = adapter.getDataList();
                if (allList != null) {
                    for (Prescription info : allList) {
                        if (info.isRefillDue()) {
                            info.setActive(false);
                        }
                    }
                    this.adapter.setData(allList);
                }
            }
            // setData has already notified the adapter; this extra notify also covers the case
            // where the data list was null.
            this.adapter.notifyDataSetChanged();
        } else {
            showProgress(true);
        }
    }

    /**
     * Sends the track-package action. Login and registration state form three cases: logged in
     * (logged in, registered), registered but not logged in (not logged in, registered), and
     * neither (not logged in, unregistered). Platform and interaction keys are then added. Only
     * the detail row's track button calls it.
     */
    public final void trackPackageInteraction() {
        HashMap<String, String> map = new HashMap<>();
        if(dao.isLoggedIn()){
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else if (dao.isRegistered()) {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }
        map.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        map.put(AnalyticsKey.CVS_INTERACTION_DETAIL.getValue(), AnalyticsPage.TRACK_PACKAGE.getTag());
        map.put(AnalyticsKey.CVS_INTERACTIONS.getValue(), AnalyticsPage.FORM_START_1.getTag());
        AdobeAnalytics.trackAction(AnalyticsAction.ACTION_TRACK_PACKAGE.getValue(), map);
    }

    /**
     * Uses the same three-way login and registration state as trackPackageInteraction. It adds the
     * patient id only when the user is logged in and the "enable_sensitive_data" flag is on. The
     * four subsection keys all carry the same tag.
     */
    public final void trackPageView() {
        HashMap<String, String> map = new HashMap<>();
        map.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsPage.CVS_VIEW_ORDER.getTag());
        if(dao.isLoggedIn()){
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
            if (dao.isFlagEnabled("enable_sensitive_data")){
                map.put(AnalyticsKey.CVS_PATIENT_ID.getValue(), dao.getPatientId());
            }
        } else if (dao.isRegistered()) {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        }else {
            map.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            map.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }
        map.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
        map.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_VIEW_ORDER_PAGE_DETAIL.getTag());
        AdobeAnalytics.trackState(AnalyticsEvent.VIEW_ORDER.getValue(), map);
    }

    /**
     * Checks the rows that match the order model's prescriptions and unchecks the rest, then
     * recomputes the count. Example: 3 rows, where the order holds the records for rows 0 and 2.
     * Row 0 matches (count 1), row 1 misses and becomes inactive, row 2 matches (count 2), so the
     * badge reads 2 and the label switches to refill-selected.
     */
    public void applyOrderSelection() {
        if (orderModel != null && prescriptionList != null) {
            if (prescriptionList.getExpandableListAdapter() instanceof PrescriptionsAdapter) {
                List<PrescriptionListResponse.RxDetails> currentRxList = orderModel.getPrescriptions();
                PrescriptionsAdapter listAdapter = (PrescriptionsAdapter) prescriptionList.getExpandableListAdapter();
                List<Prescription> allList = listAdapter.getDataList();
                if (currentRxList != null && !currentRxList.isEmpty()) {
                    if (allList != null && !allList.isEmpty()) {
                        // The count is rebuilt from the order rather than added to, because
                        // showPrescriptions has just replaced the adapter with fresh rows.
                        selectedCount.set(0);
                        int searchTo = 0;
                        boolean isMatch;
                        for (Prescription rx : allList) {
                            PrescriptionMatcher.MatchResult match = PrescriptionMatcher.match(searchTo, rx, currentRxList);
                            isMatch = match.isMatch();
                            if (isMatch) {
                                searchTo = match.getNextIndex();
                                rx.setActive(true);
                                selectedCount.incrementAndGet();
                            } else {
                                rx.setActive(false);
                            }
                        }
                        adapter.setData(allList);   //triggers UI refresh of data.
                        updateRefillButton(selectedCount.get());
                    }   //else refill might be empty list, do nothing.
                } else {
                    // An order model that exists but holds no prescriptions is logged as a
                    // should-never-happen case and then reset as a cancel would be.
                    Log.wtf(TAG, "Non null order details contained empty rx list!");
                    clearSelections();
                }
            }
        }
    }

    /**
     * Hides the content while progress is showing and reveals it when progress ends. Cancelling
     * the progress dialog finishes the activity.
     */
    @Override
    public void showProgress(boolean state, boolean setRequestComplete) {
        if (!state) {
            contentWrapper.setVisibility(View.VISIBLE);
        } else {
            contentWrapper.setVisibility(View.INVISIBLE);
        }

        super.showProgress(state, R.string.progress_working, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ViewPrescriptionsActivity.this.finish();
            }
        }, setRequestComplete);
    }

    public void showPrescriptions(PrescriptionListResponse response) {
        List<Prescription> prescriptions = null;
        if (response != null) {
            List<PrescriptionListResponse.RxDetails> rxDetailsList = response.getRxHistory();
            // Flow 0 and unknown values have no case here, so the history keeps the order the
            // server sent.
            switch (flowType) {
                case 1:
                    response.setRxHistory(rxDetailsList, PrescriptionListResponse.RxDetails.COMPARATOR_READY_THEN_EXCLUDED_THEN_STATUS_THEN_REFILL_DATE_DESC);
                    break;
                case 2:
                    response.setRxHistory(rxDetailsList, PrescriptionListResponse.RxDetails.COMPARATOR_ALPHABETICAL_ASC_THEN_REFILL_DATE_DESC);
                    break;
                case 3:
                    response.setRxHistory(rxDetailsList, PrescriptionListResponse.RxDetails.COMPARATOR_FILL_STATUS_THEN_REFILL_DATE_DESC);
                    break;
            }

            // The rows are converted after sorting, so adapter positions follow the sorted
            // history; submitRefill and applyOrderSelection walk the rows in this order when
            // matching.
            prescriptions = response.getRxHistoryAsPrescriptionInfoList();
        }

        switch(flowType) {
            // The history and refill flows use the selectable adapter with a checkbox listener, as
            // does a screen opened without a flow type. The orders flow uses a read-only one.
            case 2:
            case 1:
            default:
                // A fresh adapter loses any checkbox state; applyOrderSelection at the end
                // restores checks from orderModel when one exists.
                adapter = new PrescriptionsAdapter(this, prescriptions, selectionListener);

                if (prescriptionList != null) {
                    prescriptionList.setAdapter(adapter);
                    refillButton.setVisibility(View.VISIBLE);
                    // The button shows and is enabled only when at least one row is refill-due;
                    // otherwise it is hidden entirely.
                    if (prescriptions != null && !prescriptions.isEmpty() && countSelected(prescriptions) > 0) {
                        refillButton.setEnabled(true);
                    } else {
                        refillButton.setEnabled(false);
                        refillButton.setVisibility(View.GONE);
                    }

                    // In the refill flow, having no ready rows empties the list so the empty
                    // screen appears. countReady(null) is 0, so a null list also lands here.
                    if (countReady(prescriptions) <= 0 && flowType == 1) {
                        adapter.setData(null);  //if the data sent was not null, clear the data.
                    }
                }
                break;

            case 3:
                // The two-argument constructor disables selection: checkboxes stay hidden and the
                // fill status shows instead, and the refill button is removed.
                adapter = new PrescriptionsAdapter(this, prescriptions);

                if (prescriptionList != null) {
                    prescriptionList.setAdapter(adapter);
                    if (refillButton != null) {
                        refillButton.setVisibility(View.GONE);
                        refillButton.setEnabled(false);
                    }
                }
                break;
        }

        // Reapplies the order selection before progress ends, so the list appears with its
        // restored checks.
        applyOrderSelection();
        showProgress(false, true);
    }

    /**
     * With 0 selected, the badge is INVISIBLE (keeping its space) and the label reads refill-all,
     * so a tap takes submitRefill's refill-all branch. With 2 selected, the badge shows "2" and
     * the label reads refill-selected.
     */
    public final void updateRefillButton(int selectedCount) {
        badgeCount.setText(String.valueOf(selectedCount));
        badgeWrapper.setVisibility(selectedCount > 0 ? View.VISIBLE : View.INVISIBLE);
        refillButton.setText(selectedCount > 0 ? R.string.refill_selected : R.string.refill_all);
    }

    /**
     * Each Prescription is one group with exactly one detail child. Selection lives in each row's
     * active flag rather than in the views, so redraws and recycled views read the checked state
     * back from the data.
     */
    public class PrescriptionsAdapter extends BaseExpandableListAdapter {

        public Context context;
        /**
         * A raw list of Prescription objects; null is allowed and gives zero groups.
         */
        public List data;
        /**
         * True only for the three-argument constructor, even when the listener passed is null. It
         * controls whether checkboxes can appear.
         */
        public boolean selectionEnabled;
        public OnRxSelectionInterface rxListener;

        public List getDataList() {
            return data;
        }

        public PrescriptionsAdapter(Context context, List data) {
            this.context = context;
            this.data = data;
            this.rxListener = null;
            selectionEnabled = false;
        }

        public PrescriptionsAdapter(Context context, List data, OnRxSelectionInterface listener) {
            this.context = context;
            this.data = data;
            this.rxListener = listener;
            selectionEnabled = true;
        }

        /**
         * Swapping the list and notifying makes every visible row rebind, which resyncs the
         * checkboxes from the active flags.
         */
        public void setData(List data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        /**
         * Returns a new list of the active rows in data order. It is empty, never null, when there
         * is no data.
         */
        public List getSelectedItems() {
            List<Prescription> selected = new ArrayList<Prescription>();

            if (data != null && !data.isEmpty()) {
                for (Prescription info : (List<Prescription>) data) {
                    if (info.isActive()) {
                        selected.add(info);
                    }
                }
            }
            return selected;
        }

        /**
         * The child index is ignored because each group's single detail row shows the group's own
         * Prescription.
         */
        @Override
        public Prescription getChild(int groupPosition, int childPosition) {
            return (Prescription) data.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Caches the detail row's views so the lookups run only when the row is first inflated.
         */
        public class ChildViewHolder {
            /** Holds the views of the rx detail row. */
            public TextView rxNumber = null;
            public TextView issueDate = null;
            public TextView expirationDate = null;
            public TextView form = null;
            public TextView daysSupply = null;
            public TextView quantity = null;
            public TextView lastFilled = null;
            public TextView refillsLeft = null;
            public TextView locationValue = null;
            public TextView trackButton = null;
            public TextView locationLabel = null;

            public void setRxNumber(TextView view) {
                rxNumber = view;
            }

            public void setIssueDate(TextView view) {
                issueDate = view;
            }

            public void setExpirationDate(TextView view) {
                expirationDate = view;
            }

            public void setForm(TextView view) {
                form = view;
            }

            public void setDaysSupply(TextView view) {
                daysSupply = view;
            }

            public void setQuantity(TextView view) {
                quantity = view;
            }

            public void setLastFilled(TextView view) {
                lastFilled = view;
            }

            public void setRefillsLeft(TextView view) {
                refillsLeft = view;
            }

            public void setLocationValue(TextView view) {
                locationValue = view;
            }

            public void setTrackButton(TextView view) { this.trackButton = view; }
            public void setLocationLabel(TextView view) { this.locationLabel = view; }

            public TextView getLocationLabel() {return locationLabel; }
            public TextView getRxNumber() {
                return rxNumber;
            }

            public TextView getIssueDate() {
                return issueDate;
            }

            public TextView getExpirationDate() {
                return expirationDate;
            }

            public TextView getForm() {
                return form;
            }

            public TextView getDaysSupply() {
                return daysSupply;
            }

            public TextView getQuantity() {
                return quantity;
            }

            public TextView getLastFilled() {
                return lastFilled;
            }

            public TextView getRefillsLeft() {
                return refillsLeft;
            }

            public TextView getLocationValue() {
                return locationValue;
            }

            public TextView getTrackButton() {
                return trackButton;
            }
             public void hideTrackButton(){
                trackButton.setVisibility(View.GONE);
            }

            /**
             * The group position lives in the view tag and is read at click time, so a recycled
             * row opens the dialog for its current prescription. The click also records the
             * track-package interaction.
             */
            public void bindTrackClick(int groupPosition) {
                 trackButton.setVisibility(View.VISIBLE);
                 trackButton.setTag(groupPosition);
                trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackPackageInteraction();
                        showTrackingDialog(getGroup(Integer.parseInt(view.getTag().toString())));
                    }
                });
            }
        }

        /**
         * Inflates the detail layout and builds its holder only when no view is recycled. Every
         * value and label view is reset first, so styling from the previous prescription does not
         * carry over. Then the values are filled in, the tracking line is chosen, and the location
         * label and text are set according to the delivery type.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_prescription_detail, viewGroup, false);

                ChildViewHolder childHolder = new ChildViewHolder();
                childHolder.setRxNumber((TextView)view.findViewById(R.id.prescription_rx_number_value));
                childHolder.setIssueDate((TextView)view.findViewById(R.id.prescription_issue_date_value));
                childHolder.setExpirationDate((TextView)view.findViewById(R.id.prescription_expiration_date_value));
                childHolder.setForm((TextView)view.findViewById(R.id.prescription_form_value));
                childHolder.setDaysSupply((TextView)view.findViewById(R.id.prescription_days_supply_value));
                childHolder.setQuantity((TextView)view.findViewById(R.id.prescription_quantity_value));
                childHolder.setLastFilled((TextView)view.findViewById(R.id.prescription_last_filled_value));
                childHolder.setRefillsLeft((TextView)view.findViewById(R.id.prescription_refills_left_value));
                childHolder.setLocationValue((TextView)view.findViewById(R.id.prescription_location_value));
                childHolder.setLocationLabel((TextView)view.findViewById(R.id.prescription_location));
                childHolder.setTrackButton((TextView)view.findViewById(R.id.prescription_track_detail));

                view.setTag(childHolder);
            }

            ChildViewHolder viewHolder = (ChildViewHolder) view.getTag();
            final Prescription prescription = getGroup(groupPosition);
            // A new US-locale formatter is made on each bind and handed to DateUtils3.formatDate
            // for the three date fields.
            SimpleDateFormat serverFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            StoreLocatorUtils.hideTextView(context, viewHolder.getRxNumber());
            StoreLocatorUtils.hideTextView(context, viewHolder.getIssueDate());
            StoreLocatorUtils.hideTextView(context, viewHolder.getExpirationDate());
            StoreLocatorUtils.hideTextView(context, viewHolder.getForm());
            StoreLocatorUtils.hideTextView(context, viewHolder.getDaysSupply());
            StoreLocatorUtils.hideTextView(context, viewHolder.getQuantity());
            StoreLocatorUtils.hideTextView(context, viewHolder.getLastFilled());
            StoreLocatorUtils.hideTextView(context, viewHolder.getRefillsLeft());
            StoreLocatorUtils.hideTextView(context, viewHolder.getLocationValue());
            StoreLocatorUtils.resetTextView(context, (TextView)view.findViewById(R.id.prescription_rx_number));
            StoreLocatorUtils.resetTextView(context, (TextView)view.findViewById(R.id.prescription_issue_date));
            StoreLocatorUtils.resetTextView(context, (TextView)view.findViewById(R.id.prescription_expiration_date));
            StoreLocatorUtils.resetTextView(context, (TextView)view.findViewById(R.id.prescription_form));
            StoreLocatorUtils.resetTextView(context, (TextView)view.findViewById(R.id.prescription_days_supply));
            StoreLocatorUtils.resetTextView(context, (TextView)view.findViewById(R.id.prescription_quantity));
            StoreLocatorUtils.resetTextView(context, (TextView)view.findViewById(R.id.prescription_last_filled));
            StoreLocatorUtils.resetTextView(context, (TextView)view.findViewById(R.id.prescription_refills_left));
            StoreLocatorUtils.resetTextView(context, viewHolder.getLocationLabel());

            viewHolder.getRxNumber().setText(prescription.getRxNumber());
            viewHolder.getIssueDate().setText(DateUtils3.formatDate(serverFormatter, prescription.getIssueDate()));
            viewHolder.getExpirationDate().setText(DateUtils3.formatDate(serverFormatter, prescription.getExpirationDate()));
            viewHolder.getForm().setText(prescription.getDosageForm());
            viewHolder.getDaysSupply().setText(String.valueOf(prescription.getDaysSupply()));
            viewHolder.getQuantity().setText(String.valueOf(prescription.getFillCount()));
            viewHolder.getLastFilled().setText(DateUtils3.formatDate(serverFormatter, prescription.getLastFilledDate()));
            viewHolder.getRefillsLeft().setText(String.valueOf(prescription.getRefills()));
            viewHolder.getLocationValue().setText(prescription.getProcessingCenter());
            // Tracking has three cases. A URL gives a clickable track-shipment button. A tracking
            // number alone gives plain black text with the number. Neither, or no tracking info at
            // all, hides the button.
            if(prescription.getTrackingInfo() != null) {
                if (prescription.getTrackingInfo().getTrackingUrl() != null) {
                    viewHolder.getTrackButton().setText(getString(R.string.track_shipment));
                    StoreLocatorUtils.hideTextView(context, viewHolder.getTrackButton());
                    viewHolder.bindTrackClick(groupPosition);
                } else if(prescription.getTrackingInfo().getTrackingNumber() != null){
                        viewHolder.getTrackButton().setText(getString(R.string.tracking_num)+" "+prescription.getTrackingInfo().getTrackingNumber());
                        viewHolder.getTrackButton().setVisibility(View.VISIBLE);
                        StoreLocatorUtils.resetTextView(context, viewHolder.getTrackButton());
                        viewHolder.getTrackButton().setTextColor(getResources().getColor(R.color.black));
                } else {
                    viewHolder.hideTrackButton();
                }

                if(prescription.getTrackingInfo().getDeliveryType()!= null){
                    if(prescription.getTrackingInfo().getDeliveryType()== PrescriptionListResponse.TrackingInfo.DeliveryType.HOME_DELIVERY){
                        viewHolder.getLocationLabel().setText(getString(R.string.shipping_location));
                    } else if (prescription.getTrackingInfo().getDeliveryType()== PrescriptionListResponse.TrackingInfo.DeliveryType.STORE_PICKUP){
                        viewHolder.getLocationLabel().setText(getString(R.string.pickup_location));

                        // For store pickup, the address is built from whichever parts are
                        // non-null, and each missing part drops its separator too. With store S,
                        // line L, city C, zip Z and state T the text is "S\nL\nC\nZ, T". Without
                        // the store number it begins with a line break. If every part is null, the
                        // processing center stays.
                        StringBuffer addressBuilder = new StringBuffer();
                        boolean nullOnAll = true;
                        if(prescription.getTrackingInfo().getShipToStoreNumber() !=null){
                            addressBuilder.append(prescription.getTrackingInfo().getShipToStoreNumber());
                            nullOnAll =false;
                        }
                        if(prescription.getTrackingInfo().getShipToAddressLine1() !=null){
                            addressBuilder.append("\n" + prescription.getTrackingInfo().getShipToAddressLine1());
                            nullOnAll =false;
                        }
                        if(prescription.getTrackingInfo().getShipToAddressLine2() !=null){
                            addressBuilder.append(", " + prescription.getTrackingInfo().getShipToAddressLine2());
                            nullOnAll =false;
                        }
                        if(prescription.getTrackingInfo().getShipToCity() !=null){
                            addressBuilder.append("\n" + prescription.getTrackingInfo().getShipToCity());
                            nullOnAll =false;
                        }
                        if(prescription.getTrackingInfo().getShipToZip() !=null){
                            addressBuilder.append("\n" + prescription.getTrackingInfo().getShipToZip());
                            nullOnAll =false;
                        }
                        if(prescription.getTrackingInfo().getShipToState() !=null){
                            addressBuilder.append(", " + prescription.getTrackingInfo().getShipToState());
                            nullOnAll =false;
                        }
                        if (!nullOnAll) {
                            viewHolder.getLocationValue().setText(addressBuilder);
                        }
                    }
                }
            } else {
                viewHolder.hideTrackButton();
            }
            view.setTag(viewHolder);
            return view;
        }

        /**
         * Always exactly one detail row per prescription.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Prescription getGroup(int groupPosition) {
            return (Prescription) data.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // A null list counts as empty, which lets the list show its empty view.
            return (data == null) ? 0 : data.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return (long) groupPosition;
        }

        /**
         * Caches the group row's views. Group rows show the drug, prescriber, refill count,
         * chevron, tracking summary, and either the checkbox or the status text.
         */
        public class GroupViewHolder {

            public TextView groupText = null;
            public TextView notReadyView = null;
            public TextView groupSubtext = null;
            public TextView refillsLeftView = null;
            public View rightContentWrapper = null;
            public CheckBox selectionBox = null;
            public ImageView chevron = null;
            public TextView trackView = null;

            public void setGroupText(TextView view) {
                groupText = view;
            }

            public void setNotReadyView(TextView view) {
                notReadyView = view;
            }

            public void setGroupSubtext(TextView view) {
                groupSubtext = view;
            }

            public void setRefillsLeftView(TextView view) { refillsLeftView = view; }
            public void setRightContentWrapper(View view) { rightContentWrapper = view; }
            public void setSelectionBox(CheckBox box) { selectionBox = box; }

            public void setChevron(ImageView view) {
                chevron = view;
            }

            public TextView getTrackView(){
                return trackView;
            }

            public void setTrackView(TextView view) {
                this.trackView = view;
            }

            public void setChevronExpanded(boolean isExpanded) {
                chevron.setImageResource(isExpanded ? R.drawable.carrot_blue_expanded : R.drawable.carrot_blue);
            }

            public TextView getGroupText() {
                return groupText;
            }

            public TextView getNotReadyView() {
                return notReadyView;
            }

            public TextView getGroupSubtext() {
                return groupSubtext;
            }

            public TextView getRefillsLeftView() { return refillsLeftView; }
            public View getRightContentWrapper() { return rightContentWrapper; }
            public CheckBox getSelectionBox() { return selectionBox; }
            public void hideTrackView() {
               trackView.setVisibility(View.GONE);
          }

            /**
             * Exactly one of the checkbox and the status text is visible, because their conditions
             * are negations of each other. An excluded drug that is due, shown while selection is
             * enabled, replaces the checkbox with a blue call-center link. Every other
             * hidden-checkbox case shows the grey fill status with no click action.
             */
            public void bindSelection(boolean refillDue, String fillStatus, boolean excludedDrug) {
                selectionBox.setVisibility((!excludedDrug && refillDue && selectionEnabled) ? View.VISIBLE : View.GONE);

                // excluded drug with a viable refill: offer a call to the call center instead of selection
                if(excludedDrug  && refillDue && selectionEnabled) {
                     notReadyView.setText(context.getString(R.string.excluded_drug));
                     notReadyView.setTextColor(context.getResources().getColor(R.color.cvs_dark_blue));
                     notReadyView.setOnClickListener(callCenterListener);
                }
                else {
                    notReadyView.setText(fillStatus);
                     notReadyView.setTextColor(context.getResources().getColor(R.color.darker_grey));
                    notReadyView.setOnClickListener(null);
                }
                notReadyView.setVisibility(excludedDrug || !refillDue || !selectionEnabled ? View.VISIBLE : View.GONE);

            }

            /**
             * Like the detail row's button, it reads the group position from the tag at click
             * time. It opens the tracking dialog without recording the track-package interaction.
             */
            public void bindTrackClick(int groupPosition) {
                trackView.setVisibility(View.VISIBLE);
                trackView.setTag(groupPosition);
                trackView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTrackingDialog((Prescription) data.get(Integer.parseInt(v.getTag().toString())));
                    }
                });
            }
        }

        /**
         * Requests CALL_PHONE with code 11 when it is missing, and the activity's
         * onRequestPermissionsResult then opens the dialer. When already granted, it tracks the
         * tap and opens the dialer directly. The cast holds because the adapters in this file are
         * built with this activity as context.
         */
        public View.OnClickListener callCenterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PrescriptionsAdapter.this.context != null)  {
                    if (!PermissionHelper.hasPermission(PrescriptionsAdapter.this.context, Manifest.permission.CALL_PHONE)) {
                        PermissionHelper.requestPermission((ViewPrescriptionsActivity)PrescriptionsAdapter.this.context, Manifest.permission.CALL_PHONE, 11);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + getString(R.string.phone_number)));
                        HashMap<String, String> callEvent = new HashMap<String, String>();
                        callEvent.put("user_called_from", "Refill");
                        CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Call Center Tapped", callEvent);
                        PrescriptionsAdapter.this.context.startActivity(intent);
                    }
                }
            }
        };

        /**
         * Shows an OK/Cancel dialog. OK records the tracking method (Mail for home delivery,
         * Retail for store pickup, nothing otherwise) and opens the tracking URL with ACTION_VIEW.
         * Only track views that were bound because the URL is non-null lead here.
         */
        public void showTrackingDialog(final Prescription prescription){
            CVSAnalytics.getInstance(getApplicationContext()).sendDeeplinkEvent("Button Click: Track Shipment");
            Spanned message = Html.fromHtml(getString(R.string.track_shipment_dialog_message));
            String[] arrays = new String[]{ViewPrescriptionsActivity.this.getString(R.string.ok),
                    ViewPrescriptionsActivity.this.getString(R.string.cancel)};
            AbstractCustomDialog listener = new AbstractCustomDialog(arrays) {

                @Override
                public void onPositiveClick(DialogInterface dialog, int id) {
                    HashMap<String, String> event = new HashMap<String, String>();
                    if(prescription.getTrackingInfo().getDeliveryType() == PrescriptionListResponse.TrackingInfo.DeliveryType.HOME_DELIVERY){
                        event.put("order_tracking_method_attribute","Mail");
                    } else if(prescription.getTrackingInfo().getDeliveryType() == PrescriptionListResponse.TrackingInfo.DeliveryType.STORE_PICKUP){
                        event.put("order_tracking_method_attribute","Retail");
                    }


                    CVSAnalytics.getInstance(getApplicationContext()).trackEvent("Order Tracking Tapped",event );
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(prescription.getTrackingInfo().getTrackingUrl()));
                    ViewPrescriptionsActivity.this.startActivity(browser);
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            };
            UiUtils.createDialogFromText(ViewPrescriptionsActivity.this, message, listener, false).show();

        }

        // Group Views.
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // Group views are inflated once and their holders reused through the view tag. The
            // text views are reset before new values are bound, so recycled rows do not keep an
            // earlier prescription's style.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_prescription_group, viewGroup, false);

                GroupViewHolder holder = new GroupViewHolder();
                holder.setGroupText((TextView)view.findViewById(R.id.prescription_group_text));
                holder.setGroupSubtext((TextView)view.findViewById(R.id.prescription_group_subtext));
                holder.setSelectionBox((CheckBox)view.findViewById(R.id.prescription_selection_box));
                holder.setChevron((ImageView)view.findViewById(R.id.prescription_group_chevron));
                holder.setNotReadyView((TextView)view.findViewById(R.id.not_ready_indication));
                holder.setRefillsLeftView((TextView)view.findViewById(R.id.refills_left));
                holder.setRightContentWrapper(view.findViewById(R.id.prescription_group_right_content_wrapper));
                holder.setTrackView((TextView)view.findViewById(R.id.prescription_track));
                view.setTag(holder);
            }

            GroupViewHolder holder = (GroupViewHolder) view.getTag();
            final Prescription info = getGroup(groupPosition);

            // clear old state from each of the view groups.
            StoreLocatorUtils.resetTextView(context, holder.getGroupText());
            StoreLocatorUtils.resetTextView(context, holder.getGroupSubtext());
            StoreLocatorUtils.resetTextView(context, holder.getNotReadyView());
            StoreLocatorUtils.resetTextView(context, holder.getRefillsLeftView());

            // Drug name.
            holder.getGroupText().setText(info.getDrugName());
            // Checked rows show the drug name in bold.
            holder.getGroupText().setTypeface(holder.getGroupText().getTypeface(), (info.isActive()) ? Typeface.BOLD : Typeface.NORMAL);
            String prescribedBy = context.getString(R.string.prescribed_by);
            holder.getGroupSubtext().setText(prescribedBy + " " + info.getPrescriberName());
            // Readiness for refill decides whether the checkbox shows, while isRefillDue
            // separately decides whether tapping the right-hand area toggles it.
            holder.bindSelection(info.isReadyForRefill(), info.getFillStatus(), info.isExcludedDrug());

            // Exactly 1 refill uses the singular string and more than 1 the plural, both
            // underlined. For 0 or fewer, no text is set beyond what resetTextView leaves.
            if (info.getRefills() == 1) {
                String underlineString = new String(info.getRefills() + " " + getString(R.string.refill_singular));
                SpannableString underlinedString = new SpannableString(underlineString);
                underlinedString.setSpan(new UnderlineSpan(), 0, underlineString.length(), 0);
                holder.getRefillsLeftView().setText(underlinedString);
            } else if (info.getRefills() > 1) {
                String underlineString = new String(info.getRefills() + " " + getString(R.string.refill_plural));
                SpannableString underlinedString = new SpannableString(underlineString);
                underlinedString.setSpan(new UnderlineSpan(), 0, underlineString.length(), 0);
                holder.getRefillsLeftView().setText(underlinedString);
            }
            holder.setChevronExpanded(isExpanded);

            // The positions are stored in the tags so the listeners below act on the row's current
            // position after recycling.
            holder.getSelectionBox().setTag(groupPosition);
            holder.getRightContentWrapper().setTag(groupPosition);
            // The tracking summary appears only while the group is collapsed; when it is expanded
            // the detail row shows the same tracking line instead.
            if(info.getTrackingInfo() != null) {
                if (info.getTrackingInfo().getTrackingUrl() != null) {
                    if (!isExpanded) {
                        holder.getTrackView().setText(getString(R.string.track_shipment));
                        StoreLocatorUtils.hideTextView(context, holder.getTrackView());
                        holder.bindTrackClick(groupPosition);

                    } else if (isExpanded) {
                        holder.hideTrackView();
                    }
                } else if(info.getTrackingInfo().getTrackingNumber() != null){
                    if (!isExpanded) {
                        StoreLocatorUtils.resetTextView(context, holder.getTrackView());
                        holder.getTrackView().setText(getString(R.string.tracking_num) + " " + info.getTrackingInfo().getTrackingNumber());
                        holder.getTrackView().setVisibility(View.VISIBLE);
                        holder.getTrackView().setTextColor(getResources().getColor(R.color.black));
                    } else if (isExpanded) {
                        holder.hideTrackView();
                    }
                }else {
                    holder.hideTrackView();
                }
            } else {
                holder.hideTrackView();
            }

            view.setTag(holder);

            // unregister state change listener
            holder.getSelectionBox().setOnCheckedChangeListener(null);

            // set selection from backing data.
            holder.getSelectionBox().setChecked(info.isActive());

            // Attached only after setChecked, so binding a recycled row never fires a listener or
            // changes selectedCount. On a user change it sets the row's active flag before telling
            // the activity, which is why the uncheck dialog can simply restore the flag on "No".
            // With no listener, changes are ignored.
            holder.getSelectionBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (rxListener != null) {
                        Integer position = (Integer) button.getTag();
                        getGroup(position).setActive(checked);
                        rxListener.onSelectionChanged(position, checked);
                        notifyDataSetChanged();
                    }
                }
            });

            // The checkbox is looked up inside the tapped wrapper and clicked, so a tap on the
            // right-hand area goes through the same checked-change listener as a direct tap.
            View.OnClickListener rightContentClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int viewId = view.getId();

                    if (R.id.prescription_group_right_content_wrapper == viewId) {
                        Integer tag = (Integer) view.getTag();
                        if (tag != null) {
                            if (getGroup(tag).isRefillDue()) {
                                view.findViewById(R.id.prescription_selection_box).performClick();
                            }   // else not ready, ignore click.
                        }
                    }// else not within scope.
                }
            };

            // Only refill-due rows get the tap handler; other rows clear it so a recycled view
            // drops the handler from its previous row.
            holder.getRightContentWrapper().setOnClickListener(info.isRefillDue() ? rightContentClick : null);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    /**
     * Called by the adapter with the group position and the new checked state, after the row's
     * active flag has already been updated.
     */
    public interface OnRxSelectionInterface {
        void onSelectionChanged(int position, boolean selected);
    }
}
