/*
 * Builds and drives the side navigation menu. onCreateView fills a list of NavigationDrawerItem
 * entries from the login state and feature flags and shows them through NavigationDrawerAdapter.
 * It also adds a footer with phone and TTY links and a sign-out button. Taps reach onItemClick,
 * which routes straight to handleMenuItem, or first shows a NavigateOrSignOutFragment when a
 * prescription module is marked open in AppDataStore; the answer returns through
 * onConfirmationResult. handleMenuItem starts an activity, opens a web page whose URL is built
 * from a configured component plus query parameters, or requests a runtime permission that
 * onRequestPermissionsResult finishes. The list, adapter, footer and close button made in
 * onCreateView are reused by refreshMenuState on each resume and by the sign-out handler, so those
 * calls need the view to be built first.
 */
package com.selvilor.specialtyrx.ui.fragments;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.BaseActivity;
import com.selvilor.specialtyrx.ui.activities.BaseMenuActivity;
import com.selvilor.specialtyrx.ui.activities.ManageAccountActivity;
import com.selvilor.specialtyrx.ui.activities.ManageRemindersActivity;
import com.selvilor.specialtyrx.ui.activities.SendFeedbackActivity;
import com.selvilor.specialtyrx.ui.activities.StaticContentViewActivity;
import com.selvilor.specialtyrx.ui.activities.TermsAndPrivacyActivity;
import com.selvilor.specialtyrx.ui.activities.ViewPrescriptionsActivity;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.dialogs.NavigateOrSignOutFragment;
import com.selvilor.specialtyrx.ui.dialogs.NavigateOrSignOutFragment.SignOutConfirmationDialogListener;
import com.selvilor.specialtyrx.utils.ActivityUtils;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;
import com.selvilor.specialtyrx.utils.UiUtils;
import com.selvilor.specialtyrx.view.FontableTextView;

import com.selvilor.specialtyrx.utils.GPSTracker;
import app.support.PermissionHelper;
import app.support.WordCapitalizer;

import analytics.AdobeAnalytics;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;
import analytics.PerformanceTracer;

import config.ComponentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment implements OnItemClickListener, ActivityCompat.OnRequestPermissionsResultCallback, SignOutConfirmationDialogListener {

	private static final String TAG = NavigationDrawerFragment.class.getName();
	/**
	 * Callback interface that all activities containing this fragment must
	 * implement.
	 */
	public interface NavigationDrawerCallbacks {

		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onItemClicked();

		void onSignOut();
	}

	/**
	 * Set only in onAttach when the host is a BaseMenuActivity and stays null otherwise; every use
	 * in this class checks it for null first.
	 */
	private NavigationDrawerCallbacks callbacks;
	/**
	 * Same list instance the adapter reads, so refreshMenuState and onSignOutClicked change it in
	 * place and then call notifyDataSetChanged to redraw.
	 */
	private List<NavigationDrawerItem> menuItems;
	private NavigationDrawerAdapter menuAdapter;

	/**
	 * Created in onCreateView and read again by refreshMenuState and onSignOutClicked, which
	 * therefore must run after the view exists.
	 */
	private View footerView;
	private ImageButton closeButton;
	/**
	 * Static, so it is shared by every instance of this fragment; onItemClick stores the list here
	 * so onConfirmationResult can turn a returned position back into a menu item after the dialog
	 * closes.
	 */
	private static AdapterView lastAdapterView;

	/**
	 * Assigned in onCreate, before onCreateView and any click handler can use it.
	 */
	private AppDataStore userDao;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosts that are not BaseMenuActivity leave callbacks null, so item and sign-out
		// notifications are skipped for them.
		if (activity instanceof BaseMenuActivity) {
			callbacks = (NavigationDrawerCallbacks) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate so the store is ready for everything that runs later in
		// the fragment lifecycle.
		userDao = AppDataStore.getInstance();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The menu list and adapter are rebuilt every time the view is created, so their contents
		// reflect the login state at that moment.
		View drawerView = inflater.inflate(R.layout.navigation_drawer, container, false);
		menuItems = new ArrayList<NavigationDrawerItem>();
		buildMenuItems(menuItems);
		menuAdapter = new NavigationDrawerAdapter(getActivity(), menuItems);

		ListView drawerList = (ListView) drawerView.findViewById(R.id.navigation_drawer_list);
		drawerList.setDivider(null);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.nav_drawer_footer, drawerList, false);
		footerView.findViewById(R.id.sign_out_button).setOnClickListener(v -> onSignOutClicked(v));
		StoreLocatorUtils.resetTextView(getActivity(), ((TextView) (footerView.findViewById(R.id.question_text))));
		StoreLocatorUtils.resetTextView(getActivity(), ((TextView) (footerView.findViewById(R.id.footer_phone_number))));
		final FontableTextView ttyText = (FontableTextView) footerView.findViewById(R.id.footer_tty_text);
		final FontableTextView phoneNumberText = (FontableTextView) footerView.findViewById(R.id.footer_phone_number);

		// Logged-in users with the "key_fep_user" flag get the alternate phone and TTY labels;
		// everyone else, including logged-out users whose flag is still stored, gets the default
		// ones. refreshMenuState repeats the same test on each resume.
		if (userDao.isLoggedIn() && userDao.getBoolean("key_fep_user", false)) {
			phoneNumberText.setText(R.string.fep_phone_number);
			ttyText.setText(R.string.tty_fep_text);
		} else {
			phoneNumberText.setText(R.string.phone_number);
			ttyText.setText(R.string.tty_text);
		}

		phoneNumberText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callUs = null;
				// Same login-and-flag test as the label. With CALL_PHONE granted the dial intent
				// is built here. Without it no intent is built, and the dial is finished in
				// onRequestPermissionsResult under code 25 for the alternate number or 23 for the
				// default one.
				if(userDao.isLoggedIn() && userDao.getBoolean("key_fep_user", false)) {
					if (PermissionHelper.hasPermission(getActivity(), CALL_PHONE)) {
						callUs = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.fep_phone_number)));
					} else {
						PermissionHelper.requestPermission(getActivity(), CALL_PHONE, 25);
					}
				}else {
					if (PermissionHelper.hasPermission(getActivity(), CALL_PHONE)) {
						callUs = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.phone_number)));
					} else {
						PermissionHelper.requestPermission(getActivity(), CALL_PHONE, 23);
					}
				}
				// These analytics calls run on every tap, including taps that only trigger a
				// permission request; the code 23 result path records them again when the dial
				// finally starts.
				CVSAnalytics.getInstance(getActivity()).trackScreen("Call Us");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_called_from", "Sign In");
				CVSAnalytics.getInstance(getActivity()).trackEvent("Call Center Tapped", params);
				if(callUs != null){
					getActivity().startActivity(callUs);
				}
			}
		});

		ttyText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ttyIntent = null;
				// Mirrors the phone-number listener for the TTY numbers, using request codes 26
				// for the alternate number and 24 for the default one.
				if(userDao.isLoggedIn() && userDao.getBoolean("key_fep_user", false)) {
					if (PermissionHelper.hasPermission(getActivity(), CALL_PHONE)) {
						ttyIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.fep_tty_phone_number)));
					} else {
						PermissionHelper.requestPermission(getActivity(), CALL_PHONE, 26);
					}
				}else {
					if (PermissionHelper.hasPermission(getActivity(), CALL_PHONE)) {
						ttyIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.tty_phone_number)));
					} else {
						PermissionHelper.requestPermission(getActivity(), CALL_PHONE, 24);
					}
				}

				if(ttyIntent != null){
					getActivity().startActivity(ttyIntent);
				}
			}
		});

		// The footer is added as not selectable, so taps on it never reach onItemClick. It is
		// added before setAdapter, which older Android releases require for footers.
		drawerList.addFooterView(footerView, null, false);
		drawerList.setAdapter(menuAdapter);
		// Row taps go to this fragment's onItemClick, which decides between the navigate-away
		// prompt and handleMenuItem.
		drawerList.setOnItemClickListener(this);
		closeButton=(ImageButton)drawerView.findViewById(R.id.closenav_button);
		// Focus starts on the close button when the drawer is built; refreshMenuState requests it
		// again on every resume.
		closeButton.requestFocus();
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseMenuActivity)getActivity()).closeNavMenu();
				((BaseMenuActivity)getActivity()).focusOnOpenNavDrawerLink();
			}
		});

		// Gives accessibility services a custom label for the close button's click action in place
		// of the generic one.
		ViewCompat.setAccessibilityDelegate(closeButton, new AccessibilityDelegateCompat(){
			@Override
			public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(v, info);
				info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK,
						NavigationDrawerFragment.this.getContext().getString(R.string.navigation_menu_close_onselect)));
			}
		});

		return drawerView;
	}

	/**
	 * Builds the initial menu order. refreshMenuState relies on fixed indexes
	 * into this list, so changing the order means updating it too. The first argument is the
	 * divider type, where 0 is dotted, 1 is solid and -1 is none.
	 */
	public void buildMenuItems(List<NavigationDrawerItem> items) {

		// --- Header ---
		if (!userDao.isLoggedIn()) {
			// The logged-out list starts with the sign-in header. handleMenuItem maps its title to
			// the login screen, and refreshMenuState removes it by title once the user is logged
			// in.
			items.add(new NavigationDrawerItem(-1, R.string.nav_menu_header, null, null, NavigationDrawerItem.ItemType.HEADER, false));
		} else {
			// handleMenuItem has no case for this title, so a tap on the row itself ends in its
			// default branch. Sign-out from this header is handled by the click listener the
			// adapter sets on the header's greeting layout.
			items.add(new NavigationDrawerItem(-1, R.string.sign_out, null, null, NavigationDrawerItem.ItemType.HEADER, false));
			//find a specialty locator
			items.add(new NavigationDrawerItem(1, R.string.nav_menu_locator, getResources().getDrawable(R.drawable.map_drop_black), null, NavigationDrawerItem.ItemType.NORMAL, false));
		}
		// The lock drawable is passed only when logged out and is drawn as the row's trailing
		// icon. Logged-in order from here: 0 header, 1 locator, 2 prescriptions, 3 reminders, 4
		// account balance when flagged, then account, feedback, about and terms.
		items.add(new NavigationDrawerItem(0, R.string.my_prescription_title, getResources().getDrawable(R.drawable.menu_view_rx), (userDao.isLoggedIn()) ? null : getResources().getDrawable(R.drawable.lock), NavigationDrawerItem.ItemType.NORMAL, false));
		items.add(new NavigationDrawerItem(0, R.string.my_reminders_title, getResources().getDrawable(R.drawable.menu_manage_reminders), null, NavigationDrawerItem.ItemType.NORMAL, false));
		// When the flag is off at build time, refreshMenuState can still insert this item later at
		// index 4 for a logged-in user.
		if (userDao.isFlagEnabled("Account Balance")) {
			items.add(new NavigationDrawerItem(0, R.string.account_balance_text, getResources().getDrawable(R.drawable.icon_account_manage), null, NavigationDrawerItem.ItemType.NORMAL, false));
		}
		items.add(new NavigationDrawerItem(1, R.string.my_account_title, getResources().getDrawable(R.drawable.menu_manage_account), (userDao.isLoggedIn()) ? null : getResources().getDrawable(R.drawable.lock), NavigationDrawerItem.ItemType.NORMAL, false));

		// --- Footer ---
		items.add(new NavigationDrawerItem(0, R.string.send_feedback, null, null, NavigationDrawerItem.ItemType.NORMAL, false));
		items.add(new NavigationDrawerItem(0, R.string.about, null, null, NavigationDrawerItem.ItemType.NORMAL, false));
		items.add(new NavigationDrawerItem(1, R.string.terms_and_privacy, null, null, NavigationDrawerItem.ItemType.NORMAL, false));
	}

	/**
	 * This method initiates the navigation when any menu item is clicked
	 *
	 * @param menuItem{@link NavigationDrawerItem}
     */
	private void handleMenuItem(NavigationDrawerItem menuItem) {
		Intent intent = null;
		// Clearing the open-module marker means the next onItemClick will not show the
		// navigate-away prompt unless something sets the marker again.
		userDao.putString("currently_open_module","");
		// Items are identified by their title resource, the same key NavigationDrawerItem.equals
		// uses.
		switch (menuItem.getTitleResId()) {
			case R.string.nav_menu_header:
				intent = new Intent();
				intent.setClass(getActivity(), MFALoginActivity.class);
				PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case R.string.my_account_title:
				if (!userDao.isLoggedIn()) {
					intent = new Intent();
					intent.setClass(getActivity(), MFALoginActivity.class);
					PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
				} else {
					intent = new Intent();
					intent.setClass(getActivity(), ManageAccountActivity.class);
				}
				break;
			case R.string.my_prescription_title:
				if (!userDao.isLoggedIn()) {
					intent = new Intent(getActivity(), MFALoginActivity.class);
					PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
				} else {
					String url = "";
					double latitude;
					double longitude;
						// The location helper is created before the configuration lookup and
						// released by stopUsingGPS further down on both branches; its coordinates
						// are only read here.
						GPSTracker locationHelper = new GPSTracker(getActivity());
						latitude = locationHelper.getLatitude();
						longitude = locationHelper.getLongitude();

					// With no user settings the error dialog is shown and url stays empty, so the
					// code below also falls back to the ViewPrescriptionsActivity intent.
					if(((SpecialtyRxApp) getActivity().getApplication()).getUserSettings() !=null) {
						ArrayList<ComponentInfo> components = ((SpecialtyRxApp) getActivity().getApplication()).getUserSettings().getComponents();
						if (components.size() > 0) {
							for (ComponentInfo componentInfo : components) {
								// A component counts only if it is enabled, named
								// "personlizeRefill" (ignoring case) and has type 2; the loop does
								// not break, so the last match wins.
								if (componentInfo.isEnabled() && componentInfo.getName().equalsIgnoreCase("personlizeRefill") && componentInfo.getType() == 2) {
									url = componentInfo.getUrl();
								}
							}
						}
					}else{
						((BaseActivity)(getActivity())).showOkErrorDialog("Could not load configuration");
					}
					locationHelper.stopUsingGPS();
					if(!TextUtils.isEmpty(url)){
						// Example with component URL U, env E, key K and token T:
						// "U?env=E&apikey=K&channel=Web_MobAnd&tokenId=T&abalf=y&mobileAppStyle=true&parentHost=Home",
						// plus the location pair when both coordinates are non-zero.
						url = url + "?env=" + this.getString(R.string.env_name) + "&apikey=" + this.getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId=";
						// Both coordinates must be non-zero: 41.5 and -87.6 add
						// "&latitude=41.5&longitude=-87.6", while a latitude of 0.0 drops the pair
						// entirely.
						if(Math.abs(latitude)>0 && Math.abs(longitude)>0){
							url += AppDataStore.getInstance().getTokenId() + "&abalf=y&mobileAppStyle=true&parentHost=Home&latitude="+latitude+"&longitude="+longitude;
						}else{
							url += AppDataStore.getInstance().getTokenId() + "&abalf=y&mobileAppStyle=true&parentHost=Home";
						}
						if(UiUtils.isShowTargetFlagSet(getActivity())){
							url += "&tSwitch=true";
						}
						((BaseActivity) getActivity()).startWebBasedActivity(url, getString(R.string.manage_presc_page_name));
					}else{
						// Without a usable web URL, the native prescriptions screen opens with the
						// cancel flag and flow type 2 as extras.
						intent = new Intent();
						intent.setClass(getActivity(), ViewPrescriptionsActivity.class);
						intent.putExtra("extra_flag_cancel", true);
						intent.putExtra("extra_flow_type", 2);
					}
				}
				break;
			case R.string.my_reminders_title:
				// When the reminders screen is already showing, no activity is started; its
				// progress indicator is just turned off.
				if (getActivity() instanceof ManageRemindersActivity) {
					((ManageRemindersActivity) getActivity()).setShowProgress(false);
				}else
				{
					intent = new Intent();
					intent.setClass(getActivity(), ManageRemindersActivity.class);
				}
				break;
			case R.string.account_balance_text:
				if (!userDao.isLoggedIn()) {
					intent = new Intent(getActivity(), MFALoginActivity.class);
					PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
				} else {
					String url="";
					// For this item the matching component only gates the page: the URL comes from
					// two string resources, not from the component.
					if(((SpecialtyRxApp) getActivity().getApplication()).getUserSettings() !=null) {
						ArrayList<ComponentInfo> components = ((SpecialtyRxApp) getActivity().getApplication()).getUserSettings().getComponents();
						if (components.size() > 0) {
							for (ComponentInfo componentInfo : components) {
								if (componentInfo.isEnabled() && componentInfo.getName().equalsIgnoreCase("MakePayment") && componentInfo.getType() == 2) {
									url = getString(R.string.apigee_base_url)+getString(R.string.ngx_payments_suffix);
								}
							}
						}
					}
					// If no matching component is found, nothing opens for a logged-in user, yet
					// the analytics event below and callbacks.onItemClicked still run.
					if(!TextUtils.isEmpty(url)){
						// The route is appended before the query string, so "?env=..." ends up
						// after the "#" and belongs to the fragment part of the URL.
						url += "#/payments/account-balance/";
						url = url + "?env=" + this.getString(R.string.env_name) + "&apikey=" + this.getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId=";
						url +=  AppDataStore.getInstance().getTokenId()+"&abalf=y&mobileAppStyle=true&parentHost=Home";
						if(UiUtils.isShowTargetFlagSet(getActivity())){
							url += "&tSwitch=true";
						}

						((BaseActivity) getActivity()).startWebBasedActivity(url, getString(R.string.payment_page_name));
					}
				}

				// This click event is sent for logged-in and logged-out taps alike.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Button", "Account Balance");
				CVSAnalytics.getInstance(getActivity()).trackEvent("Button Click: Pancake Menu", params);
				break;
			case R.string.nav_menu_locator:
				// Request code 22 is handled in onRequestPermissionsResult, which calls
				// loadStoreLocator whether the permission was granted or denied.
				if (!PermissionHelper.hasPermission(getActivity(), ACCESS_COARSE_LOCATION)) {
					PermissionHelper.requestPermission(getActivity(), ACCESS_COARSE_LOCATION, 22);
				} else {
					loadStoreLocator();
				}

				break;
			case R.string.about:
				trackPageView("About");
				// An exact class comparison, so a subclass of StaticContentViewActivity starts a
				// new activity instead of swapping its content in place.
				if (getActivity().getClass() == StaticContentViewActivity.class) {
					if (((StaticContentViewActivity) getActivity()).getLayoutId() != R.layout.activity_about) {
						((StaticContentViewActivity) getActivity()).setContentExtras(R.layout.activity_about, R.string.about, true, true);
					}
				} else {
					// Handle click on About link
					intent = new Intent();
					intent.setClass(getActivity(), StaticContentViewActivity.class);
					intent.putExtra("static_content_layout_id", R.layout.activity_about);
					intent.putExtra("static_content_title_id", R.string.about);
				}
				break;
			case R.string.terms_and_privacy:
				// Handle click on Privacy link
				trackPageView("Privacy");
				intent = new Intent();
				// The first Intent is replaced immediately; only the one built with the
				// application context is used.
				intent = new Intent(getActivity().getApplicationContext(),
						TermsAndPrivacyActivity.class);
				break;
			case R.string.send_feedback:
				trackPageView("Send Us Feedback");
				// Handle click on Feedback link
				intent = new Intent();
				intent.setClass(getActivity(), SendFeedbackActivity.class);
				intent.putExtra("static_content_layout_id", R.layout.send_feedback);
				intent.putExtra("static_content_title_id", R.string.send_feedback);
				break;
			// Unknown titles, including the logged-in header, return here before the callback and
			// before any activity is started.
			default:
				return;
		}

		// Runs for every handled title, even when nothing is launched, such as while a permission
		// request is pending.
		if (callbacks != null) {
			callbacks.onItemClicked();
		}

		// Every intent built in the switch names an explicit class, so getComponent is set when
		// this block runs.
		if (intent != null) {
			// Applied to every intent; if the target is already in the back stack, the activities
			// above it are cleared and it is reused.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(intent.getComponent().getShortClassName().contains(ManageAccountActivity.class.getSimpleName())){
				PerformanceTracer.getInstance().startTrace("android_spec_secandpwd_pageload");
			}

			startActivity(intent);
		}

	}

	/**
	 * This method opens the store locator page.
	 * The old store locator opens only if key_show_new_storelocator is set to false.
	 */
	private void loadStoreLocator() {
		// The tap is tracked before the locator variant is chosen, so it is recorded even if
		// opening fails.
		HashMap<String, String> storeLocatorParams = new HashMap<>();
		storeLocatorParams.put("store locator source ", "Sign In");
		CVSAnalytics.getInstance(getActivity()).trackEvent("Button Click: Store Locator",storeLocatorParams);
		try {
			 System.out.println("Check key_show_new_storelocator "+userDao.getString("key_show_new_storelocator"));
			// The old locator opens only for a stored non-null value that parseBoolean reads as
			// false: "false" or "no" pick it, while null or "TRUE" open the new page.
			if(userDao!=null && userDao.getString("key_show_new_storelocator")!=null && !Boolean.parseBoolean(userDao.getString("key_show_new_storelocator"))) {
				StoreLocatorUtils.openFindStore(getActivity(), true, "");
			}else{
				openStoreLocatorPage();
			}
		}catch (Exception ex){
			// Any exception while choosing falls back to the new locator page and is logged.
			openStoreLocatorPage();
			Log.e(TAG, "Exception in loadStoreLocator", ex);
		}
	}


	/**
	 * This method opens new store locator page
	 */
	private void openStoreLocatorPage(){
		double latitude;
		double longitude;

		// Coordinates are read up front and the helper is released after the configuration lookup,
		// whether or not a URL was found.
		GPSTracker locationHelper = new GPSTracker(getActivity());
		latitude = locationHelper.getLatitude();
		longitude = locationHelper.getLongitude();
		String url="";
		if(((SpecialtyRxApp) getActivity().getApplication()).getUserSettings() !=null) {
			ArrayList<ComponentInfo> components = ((SpecialtyRxApp) getActivity().getApplication()).getUserSettings().getComponents();
			if (components.size() > 0) {
				for (ComponentInfo componentInfo : components) {
					// Same selection rule as the prescriptions link, for a component named
					// "StoreLocator"; the last enabled type-2 match wins.
					if (componentInfo.isEnabled() && componentInfo.getName().equalsIgnoreCase("StoreLocator") && componentInfo.getType() == 2) {
						url = componentInfo.getUrl();
					}
				}
			}
		}else{
			((BaseActivity) (getActivity())).showOkErrorDialog("Could not load configuration");
		}
		locationHelper.stopUsingGPS();
		// With no matching component, or no user settings, nothing is opened.
		if(!TextUtils.isEmpty(url)){
			String query_params = "?" +"env=" + this.getString(R.string.env_name) + "&apikey=" + this.getString(R.string.fast_api_key);

			// Logged-in users send their token id; logged-out users get whatever credentials
			// StoreLocatorUtils.appendApiCredentials adds to the string.
			if(userDao.isLoggedIn()){
				query_params = query_params + "&channel=Web_MobAnd&tokenId=";
				String tokenID = AppDataStore.getInstance().getTokenId();
				query_params += tokenID;
			}else{
				query_params = StoreLocatorUtils.appendApiCredentials(query_params);
			}
			query_params += "&mode=App";
			if(Math.abs(latitude)>0 && Math.abs(longitude)>0) {
				query_params += "&abalf=y&mobileAppStyle=true&parentHost=Home"+"&latitude="+latitude+"&longitude="+longitude;
			}else{
				query_params += "&abalf=y&mobileAppStyle=true&parentHost=Home";
			}
			if(UiUtils.isShowTargetFlagSet(getActivity())){
				query_params += "&tSwitch=true";
			}
			// Example, logged out with a latitude of 0.0: "U?env=E&apikey=K" + credentials +
			// "&mode=App&abalf=y&mobileAppStyle=true&parentHost=Home", plus "&tSwitch=true" when
			// the target flag is set.
			url = url +query_params;
			StoreLocatorUtils.openFindStore(getActivity(), false, url);
		}
	}

	/**
	 * This method is used to handle the click event of the signout
     */
	private void onSignOutClicked(View v) {
				// The sign-out helper runs first. The local list is then changed to match the
				// logged-out state without rebuilding the view.
				ActivityUtils.signOutAndReturnHome(getActivity(), false);
				// Inserting at index 0 puts the sign-in header above the existing rows;
				// refreshMenuState removes it again by title after the next login.
				menuItems.add(0, new NavigationDrawerItem(-1, R.string.nav_menu_header, null, null, NavigationDrawerItem.ItemType.HEADER, false));
				// Prescriptions and account rows get the lock icon back, matching what
				// buildMenuItems sets for a logged-out user.
				for (NavigationDrawerItem item : menuItems) {
					if (item.getTitleResId() == R.string.my_prescription_title || item.getTitleResId() == R.string.my_account_title) {
						item.setLockIcon(getResources().getDrawable(R.drawable.lock));
					}
				}
				menuAdapter.notifyDataSetChanged();
				// The sign-out button stays hidden for this view; the footer is only recreated
				// when onCreateView runs again.
				footerView.findViewById(R.id.sign_out_button).setVisibility(View.GONE);
				if(callbacks!=null){
					callbacks.onSignOut();
				}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept so onConfirmationResult can look up the same position after the dialog returns.
		lastAdapterView = parent;
		NavigationDrawerItem selectedItem = (NavigationDrawerItem) parent.getItemAtPosition(position);
		// The prompt appears when the open module equals the prescriptions page name or "Refill
		// prescriptions only", ignoring case.
		if (userDao.getString("currently_open_module").equalsIgnoreCase(getString(R.string.manage_presc_page_name)) ||
				userDao.getString("currently_open_module").equalsIgnoreCase("Refill prescriptions only")) {
			FragmentManager fm = getFragmentManager();
			// The tapped position travels with the dialog and comes back as the value given to
			// onConfirmationResult; 300 is the target request code.
			NavigateOrSignOutFragment navigateAwayOrSignOutFragment = NavigateOrSignOutFragment.newInstance(getString(R.string.navigate_away_question), getString(R.string.signout_navigateaway_message), position);
			navigateAwayOrSignOutFragment.setTargetFragment(this, 300);
			navigateAwayOrSignOutFragment.show(fm, "NavigateAwayOrSignOut");
		} else {
			handleMenuItem(selectedItem);
		}
	}

	/**
	 * Adapter for the header and the menu items of the navigation drawer.
	 */
	private class NavigationDrawerAdapter extends BaseAdapter {

		private Context context;
		private List<NavigationDrawerItem> items;
		private LayoutInflater inflater;

		public NavigationDrawerAdapter(Context context, List<NavigationDrawerItem> items) {
			// Keeps a reference to the caller's list rather than a copy, so changes to menuItems
			// show up after notifyDataSetChanged.
			this.items = items;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			// getAll has two entries, so this reports 3 view types; only ordinals 0 (NORMAL) and 1
			// (HEADER) are returned by getItemViewType.
			return NavigationDrawerItem.ItemType.getAll().length + 1;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getType().ordinal();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			NavigationDrawerItem object = (NavigationDrawerItem) getItem(position);

			// Header rows are inflated fresh on every call and ignore convertView, so their click
			// listener and login state are always current.
			if (getItemViewType(position) == NavigationDrawerItem.ItemType.HEADER.ordinal()) {
				// -- Header View
				View headerView = inflater.inflate(R.layout.nav_drawer_header, parent, false);
				RelativeLayout logInOutLayout = (RelativeLayout) headerView.findViewById(R.id.loginLayout);
				RelativeLayout hiuserLayout = (RelativeLayout) headerView.findViewById(R.id.hiLayout);
				// The greeting area acts as the sign-out control. When a prescription module is
				// open it asks first, passing -1 so onConfirmationResult treats the answer as a
				// sign-out.
				hiuserLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (userDao.getString("currently_open_module").equalsIgnoreCase(getString(R.string.manage_presc_page_name)) ||
								userDao.getString("currently_open_module").equalsIgnoreCase("Refill prescriptions only")) {
							FragmentManager fm = getFragmentManager();
							NavigateOrSignOutFragment navigateAwayOrSignOutFragment = NavigateOrSignOutFragment.newInstance(getString(R.string.sign_out_question), getString(R.string.signout_navigateaway_message),-1);
							navigateAwayOrSignOutFragment.setTargetFragment(NavigationDrawerFragment.this, 300);
							navigateAwayOrSignOutFragment.show(fm, "NavigateAwayOrSignOut");
						} else {
							// Without the prompt, the host is told to sign out and the sign-out
							// analytics action is sent.
							if(callbacks != null){
								callbacks.onSignOut();
							}
							trackSignOut();
						}
					}
				});
				hiuserLayout.setContentDescription(getResources().getString(R.string.sign_out));
				// -- Show the appropriate layout based on logged in status
				if (userDao.isLoggedIn()) {
					// Logged in shows the greeting and hides the sign-in layout; logged out hides
					// the greeting and leaves the sign-in layout as the layout file defines it.
					logInOutLayout.setVisibility(View.GONE);
					hiuserLayout.setVisibility(View.VISIBLE);
					((TextView) headerView.findViewById(R.id.fname)).setText(getUserGreeting());
				} else {
					hiuserLayout.setVisibility(View.GONE);
				}

				StoreLocatorUtils.resetTextView(context, ((TextView) (headerView.findViewById(R.id.accessText))));
				StoreLocatorUtils.hideTextView(context, ((TextView) (headerView.findViewById(R.id.signInText))));
				return headerView;

			} else if (getItemViewType(position) == NavigationDrawerItem.ItemType.NORMAL.ordinal()) {
				// -- Item View
				View container;
				ViewHolder viewHolder;
				// Normal rows reuse recycled views through ViewHolder, so the child lookups and
				// hideTextView run only when a row is first inflated.
				if (convertView == null) {
					container = inflater.inflate(R.layout.nav_drawer_item, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.titleView = (TextView) container.findViewById(R.id.nav_item_text);
					StoreLocatorUtils.hideTextView(context, viewHolder.titleView);
					viewHolder.startIconView = (ImageView) container.findViewById(R.id.imageStartIcon);
					viewHolder.badgeView = (FontableTextView) container.findViewById(R.id.messageCount);
					viewHolder.iconView = (ImageView) container.findViewById(R.id.imageIcon);
					viewHolder.dividerView = container.findViewById(R.id.divider_line);
					container.setTag(viewHolder);
				} else {
					container = convertView;
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// -- Set the bindings
				viewHolder.titleView.setText(context.getString(object.getTitleResId()));

				// The badge is only considered for rows that have a start icon; rows without one
				// just hide the icon.
				if (object.getIcon() != null) {
					viewHolder.startIconView.setVisibility(View.VISIBLE);
					viewHolder.startIconView.setImageDrawable(object.getIcon());
					if (NavigationDrawerItem.isBadgeEnabled(object)) {
						// The unread count is read from the store under a key held in a string
						// resource and is shown only when it is above zero and the user is logged
						// in.
						int count = userDao.getInt(getString(R.string.unread_message_count), 0);
						if (count > 0 && userDao.isLoggedIn()) {
							viewHolder.badgeView.setVisibility(View.VISIBLE);
							viewHolder.badgeView.setText(count + "");
						}
					} else {
						viewHolder.badgeView.setVisibility(View.GONE);
					}
				} else {
					// there is no start icon, hide it
					viewHolder.startIconView.setVisibility(View.GONE);
				}

				// A null lock icon clears the background, so unlocked rows show nothing in that
				// slot.
				viewHolder.iconView.setBackground(object.getLockIcon());
				// Divider codes: 0 gives the dotted drawable, 1 the solid dark grey, and -1
				// matches neither and leaves the background unchanged.
				if (object.getDividerType() == 0) {
					viewHolder.dividerView.setBackground(context.getResources().getDrawable(R.drawable.dotted_list_divider));
				} else if (object.getDividerType() == 1) {
					viewHolder.dividerView.setBackground(context.getResources().getDrawable(R.color.darker_grey));
				}

				return container;
			}

			// Reached only for a view type that is neither NORMAL nor HEADER.
			return convertView;
		}

		private class ViewHolder {
			public TextView titleView;
			public ImageView iconView;
			public ImageView startIconView;
			public FontableTextView badgeView;
			public View dividerView;
		}

	}

	/**
	 * Row model for the drawer; everything is fixed at construction except the lock icon, which
	 * sign-out can replace.
	 */
	public static class NavigationDrawerItem {

		public enum ItemType {
			NORMAL, HEADER;
			public static ItemType[] getAll() {
				return new ItemType[] { NORMAL, HEADER };
			}
		}

		/**
		 * -1 for no divider, 0 for dotted, 1 for solid, as read by the adapter's getView.
		 */
		private int dividerType;
		private ItemType type;
		private int titleResId;
		private Drawable icon;
		private Drawable lockIcon;
		private boolean badgeEnabled;

		public NavigationDrawerItem(int dividerType, int titleResId, Drawable icon, Drawable lockIcon, ItemType type, boolean badgeEnabled) {
			this.dividerType = dividerType;
			this.titleResId = titleResId;
			this.icon = icon;
			this.lockIcon = lockIcon;
			this.type = type;
			this.badgeEnabled = badgeEnabled;
		}

		public int getDividerType() {
			return dividerType;
		}

		public ItemType getType() {
			return type;
		}

		public int getTitleResId() {
			return titleResId;
		}

		public Drawable getIcon() {
			return icon;
		}

		public Drawable getLockIcon() {
			return lockIcon;
		}

		public void setLockIcon(Drawable lockIcon) {
			this.lockIcon = lockIcon;
		}

		/**
		 * Every item built in this class passes false here, so the badge branch in getView is not
		 * taken for them.
		 */
		public static boolean isBadgeEnabled(NavigationDrawerItem item) {
			return item.badgeEnabled;
		}

		/**
		 * Identity rests on titleResId alone, so a throwaway item with the same title (any icon or
		 * type) lets refreshMenuState remove or find the real one.
		 */
		@Override
		public int hashCode() {
			return titleResId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			NavigationDrawerItem that = (NavigationDrawerItem) o;

			return titleResId == that.titleResId;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// Code 22 comes from the locator tap; both outcomes show a toast and then continue to
		// loadStoreLocator.
		if(requestCode == 22) {
			if (grantResults.length >= 1 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(), R.string.permision_available, Toast.LENGTH_SHORT).show();
				loadStoreLocator();
			} else {
				Toast.makeText(getActivity(), R.string.permissions_denied, Toast.LENGTH_SHORT).show();
				loadStoreLocator();
			}

		} else if (requestCode == 23){
			// Code 23 is the default phone number. The length check covers an empty result array,
			// which Android returns when a request is interrupted.
			if (grantResults.length >= 1 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(), R.string.permision_available, Toast.LENGTH_SHORT).show();
				// Records the grant in the store under the permission name before dialing.
				userDao.setPermissionGranted(permissions[0],true);
				Intent callUs = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.phone_number)));
				CVSAnalytics.getInstance(getActivity()).trackScreen("Call Us");
				HashMap<String, String> params = new HashMap<>();
				params.put("user_called_from", "Sign In");
				CVSAnalytics.getInstance(getActivity()).trackEvent("Call Center Tapped", params);
				getActivity().startActivity(callUs);

			} else {
				Toast.makeText(getActivity(), R.string.permissions_denied, Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode == 24){
			// Code 24 dials the default TTY number once CALL_PHONE is granted.
			if (grantResults.length >= 1  && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(),R.string.permision_available,Toast.LENGTH_SHORT).show();
				userDao.setPermissionGranted(permissions[0],true);
				Intent ttyIntent = new  Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.tty_phone_number)));
				startActivity(ttyIntent);

			} else{
				Toast.makeText(getActivity(),R.string.permissions_denied,Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode == 25){
			// Code 25 dials the alternate phone number used for flagged users.
			if (grantResults.length >= 1  && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(),R.string.permision_available,Toast.LENGTH_SHORT).show();
				userDao.setPermissionGranted(permissions[0],true);
				Intent ttyIntent = new  Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.fep_phone_number)));
				startActivity(ttyIntent);

			} else{
				Toast.makeText(getActivity(),R.string.permissions_denied,Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode == 26){
			// Code 26 dials the alternate TTY number used for flagged users.
			if (grantResults.length >= 1  && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(),R.string.permision_available,Toast.LENGTH_SHORT).show();
				userDao.setPermissionGranted(permissions[0],true);
				Intent ttyIntent = new  Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.fep_tty_phone_number)));
				startActivity(ttyIntent);

			} else{
				Toast.makeText(getActivity(),R.string.permissions_denied,Toast.LENGTH_SHORT).show();
			}
		}else{
			// Codes not issued by this fragment are passed to the superclass.
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	/**
	 * This method will provide the User Greeting
	 *
	 * @return String
    */
	private String getUserGreeting() {
        // Stays empty when no first name is saved, so the header greeting is blank in that case.
        String greeting = "";
		// Try & grab the FirstName
		String fName = null;
		// The first name is read from the "USERNAME_FIRST" preferences file under "firstName",
		// defaulting to "".
		SharedPreferences userFirstName = SpecialtyRxApp.getInstance().getSharedPreferences("USERNAME_FIRST", Context.MODE_PRIVATE);
		if (userFirstName != null) {
			try {
				fName = userFirstName.getString("firstName", "");
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
		// For a saved first name such as "sam", the result is WordCapitalizer's capitalized form
		// followed by "!".
		if (!TextUtils.isEmpty(fName)) {
			greeting += WordCapitalizer.capitalizeWords(fName) + "!";
		}

		return greeting;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshMenuState();
	}

	/**
	 * Refreshes the menu items and the footer phone numbers for the current login state
	 */
	public void refreshMenuState(){
		// Uses closeButton and footerView from onCreateView, so this must only be called after the
		// view has been created.
		closeButton.requestFocus();

		if (userDao.isLoggedIn() && menuAdapter != null) {
			// A probe item used only for equality: its null type is fine because equals compares
			// titles alone.
			NavigationDrawerItem menuItem = new NavigationDrawerItem(-1, R.string.nav_menu_header, null, null, null, false);
			menuItems.remove(menuItem);
			if(userDao.isFlagEnabled("Account Balance")){
				menuItem = new NavigationDrawerItem(0, R.string.account_balance_text, getResources().getDrawable(R.drawable.icon_account_manage), null, NavigationDrawerItem.ItemType.NORMAL, false);
				if(!menuItems.contains(menuItem)){
					// Index 4 follows the reminders row in the logged-in order built by
					// buildMenuItems; contains prevents adding it twice when the flag was already
					// on at build time.
					menuItems.add(4,menuItem);
				}
			}
			menuAdapter.notifyDataSetChanged();

		}else if(menuAdapter != null){
			menuAdapter.notifyDataSetChanged();
		}

		// Footer labels are recomputed with the same login-and-flag test as onCreateView, so they
		// update after login or logout.
		final FontableTextView ttyText = (FontableTextView) footerView.findViewById(R.id.footer_tty_text);
		final FontableTextView phoneNumberText = (FontableTextView) footerView.findViewById(R.id.footer_phone_number);

		if (userDao.isLoggedIn() && userDao.getBoolean("key_fep_user", false)) {
			phoneNumberText.setText(R.string.fep_phone_number);
			ttyText.setText(R.string.tty_fep_text);
		} else {
			phoneNumberText.setText(R.string.phone_number);
			ttyText.setText(R.string.tty_text);
		}

	}

	/**
	 * Builds the login and registration state, platform and subsection properties, then sends a
	 * page state only for "About", "Privacy" or "Send Us Feedback".
	 */
	public void trackPageView(String pageName) {
		HashMap<String, String> properties = new HashMap<String, String>();
		if (userDao.isLoggedIn()) {
			properties.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
			properties.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());

		} else if (userDao.isRegistered()) {
			properties.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
			properties.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
		} else {
			properties.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
			properties.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());

		}

		properties.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
		properties.put(AnalyticsKey.CVS_SUBSECTION1.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
		properties.put(AnalyticsKey.CVS_SUBSECTION2.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
		properties.put(AnalyticsKey.CVS_SUBSECTION3.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
		properties.put(AnalyticsKey.CVS_SUBSECTION4.getValue(), AnalyticsPage.CVS_PLATFORM_PATIENTS.getTag());
		 // Any other page name builds the properties but sends nothing.
		 if (pageName.equals("About")){
			properties.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsPage.CVS_ABOUT.getTag());
			properties.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_ABOUT_PAGE.getTag());
			AdobeAnalytics.trackState(AnalyticsPage.CVS_ABOUT.getTag(),properties);
		}else if (pageName.equals("Privacy")){
			properties.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsPage.CVS_PRIVACY.getTag());
			 properties.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(), AnalyticsPage.CVS_PRIVACY_PAGE.getTag());
			AdobeAnalytics.trackState(AnalyticsPage.CVS_PRIVACY.getTag(),properties);
		}  else if(pageName.equals("Send Us Feedback")){
			properties.put(AnalyticsKey.CVS_PAGE.getValue(), AnalyticsPage.CVS_FEEDBACK.getTag());
			properties.put(AnalyticsKey.CVS_PAGE_DETAIL.getValue(),  AnalyticsPage.CVS_FEEDBACK_PAGE.getTag());
			AdobeAnalytics.trackState(AnalyticsPage.CVS_FEEDBACK.getTag(),properties);
		}
	}

	/**
	 * Sends one fixed sign-out action with the same tag for the action and its detail.
	 */
	public void trackSignOut(){
		HashMap<String, String> clickProperties = new HashMap<>();
		clickProperties.put(AnalyticsKey.CVS_ACTION.getValue(), AnalyticsPage.NAV_MENU_SIGNOUT.getTag());
		clickProperties.put(AnalyticsKey.CVS_INTERACTION_DETAIL.getValue(), AnalyticsPage.NAV_MENU_SIGNOUT.getTag());
		clickProperties.put(AnalyticsKey.CVS_INTERACTIONS.getValue(), AnalyticsPage.FORM_START_1.getTag());
		AdobeAnalytics.trackAction(AnalyticsPage.NAV_MENU_SIGNOUT.getTag(),clickProperties);
	}

	/**
	 * requestCode is the list position passed to NavigateOrSignOutFragment, or -1 for the sign-out
	 * prompt from the header.
	 */
	@Override
	public void onConfirmationResult(int requestCode) {
		if(requestCode == -1){
			// Confirmed sign-out here uses the shared sign-out helper and then notifies the host,
			// but does not update the local list as onSignOutClicked does.
			ActivityUtils.signOutAndReturnHome(getActivity(), false);
			if(callbacks!=null){
				callbacks.onSignOut();
			}
			trackSignOut();
		}else{
			NavigationDrawerItem menuItem=null;
			if(lastAdapterView!=null){
				// The position is resolved against the list saved in onItemClick; if none was
				// saved, the confirmation does nothing.
				menuItem = (NavigationDrawerItem) lastAdapterView.getItemAtPosition(requestCode);
			}
			if(menuItem!=null){
				handleMenuItem(menuItem);
			}

		}
	}
}
