/*
 * Shows the confirmation screen after an order, built from an RxOrderModel passed in as a
 * parcelable extra. onCreate checks for the extra, clears the app's cached prescription list and
 * lists each drug with dividers, plus a supplies row for expedited orders. It also writes the
 * order date and the delivery method into the delivery text. That formatted date is kept in
 * estimatedDeliveryDate, which the reminder button forwards to CreateReminderActivity. The call
 * button dials the support number when CALL_PHONE is held; otherwise it asks for the permission
 * with request code 17 and dials in onRequestPermissionsResult.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.data.models.RxOrderModel;
import com.selvilor.specialtyrx.utils.ActivityUtils;

import app.reminder.Reminder;
import app.support.DateUtils3;
import app.support.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Displayed to the user after a successful order.
 */
public class OrderConfirmationActivity extends BaseMenuActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {

	public static final String LOG_TAG = OrderConfirmationActivity.class
			.getName();
	public RxOrderModel orderModel;
	public LinearLayout rxListWrapper;
	public boolean fromViewHistory;
	public String estimatedDeliveryDate;
	public Typeface bodyTypeface;
	public AppDataStore dataStore;

	/**
	 * Dispatches by view id for the three buttons wired in onCreate.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent callIntent = null;
			switch (v.getId()) {
			case R.id.button_return_to_home:
				onBackPressed();
				break;
			case R.id.button_new_reminder_order_confirmation:
				CVSAnalytics.getInstance(getApplicationContext()).sendDeeplinkEvent("RefillOutcome_CreateReminder");
				Intent intent = new Intent(getApplicationContext(), CreateReminderActivity.class);
				intent.putExtra("reminder_type", Reminder.ReminderType.TAKE_MEDICATIONS.getLabel());
				intent.putExtra("IS_REMINDER_SET", true);
				intent.putExtra("COMING_FROM_CONFIRMATION", true);
				// The date is read from the field set in onCreate, so it is the formatted order
				// date.
				intent.putExtra("DATE_DELIVERY", getEstimatedDeliveryDate(OrderConfirmationActivity.this));
				startActivity(intent);
				break;
			case R.id.callButton:
				// With the permission held, the call proceeds here; otherwise the same dial and
				// analytics run from onRequestPermissionsResult once the permission is granted.
				if (PermissionHelper.hasPermission(OrderConfirmationActivity.this,
						Manifest.permission.CALL_PHONE)) {
					callIntent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + getString(R.string.phone_number)));
					CVSAnalytics.getInstance(OrderConfirmationActivity.this).trackScreen("Call Us");
					HashMap<String, String> assets = new HashMap<>();
					assets.put("user_called_from", "Order Confirmation");
					CVSAnalytics.getInstance(OrderConfirmationActivity.this.getApplicationContext()).trackEvent("Call Center Tapped", assets);
					startActivity(callIntent);
				} else {
					// Request code 17 must match the check in onRequestPermissionsResult, or the
					// grant is passed to the superclass and no call follows.
					PermissionHelper
							.requestPermission(OrderConfirmationActivity.this,
									Manifest.permission.CALL_PHONE,
									17);
				}
				break;
			}
		}
	};

	/**
	 * Returns null until onCreate has formatted the order date.
	 */
	public static String getEstimatedDeliveryDate(OrderConfirmationActivity activity){
		return activity.estimatedDeliveryDate;
	}

	/**
	 * Chooses the screen-name prefix from whether the screen was opened from order history.
	 */
	private String getPageCode() {
		if (fromViewHistory) {
			return "RXHSTRY: View Rx History";
		} else {
			return "RFLLS: Refill Checkout Flow";
		}
	}

	/**
	 * Nothing is drawn without a model or a prescription list; old rows are removed first so
	 * repeated calls do not duplicate them.
	 */
	private void populateRxList() {
		if (null == orderModel || orderModel.getPrescriptions() == null) {
			return;
		}
		List<PrescriptionListResponse.RxDetails> prescriptions = orderModel.getPrescriptions();

		rxListWrapper.removeAllViews();
		for (int i = 0; i < prescriptions.size(); i++) {
			PrescriptionListResponse.RxDetails prescription = prescriptions.get(i);
			View prescriptionItemView = getLayoutInflater().inflate(
					R.layout.review_order_rx_list_item, rxListWrapper, false);
			((TextView) prescriptionItemView.findViewById(R.id.rx_name))
					.setText(prescription.getDrugName());
			((TextView) prescriptionItemView.findViewById(R.id.rx_name))
					.setTypeface(bodyTypeface);

			rxListWrapper.addView(prescriptionItemView);
			// Dividers go between rows, and also after the last row when a supplies row follows:
			// two drugs give row, divider, row, and with expediting row, divider, row, divider,
			// supplies.
			if (i < prescriptions.size() - 1 || orderModel.getExpedited()) {
				getLayoutInflater().inflate(R.layout.horizontal_divider,
						rxListWrapper, true);
			}

		}

		// Expedited orders get an extra row, in a darker grey, noting that the associated supplies
		// are sent.
		if (orderModel.getExpedited()) {
			View expeditedShippingView = getLayoutInflater().inflate(
					R.layout.review_order_rx_list_item, rxListWrapper, false);
			TextView expeditedShippingTextView = (TextView) expeditedShippingView
					.findViewById(R.id.rx_name);
			expeditedShippingTextView
					.setText(R.string.request_associated_supplies_sent);
			expeditedShippingTextView.setTextColor(getResources().getColor(
					R.color.darker_grey));
			expeditedShippingTextView.setTypeface(bodyTypeface);
			rxListWrapper.addView(expeditedShippingView);
		}
	}

	@Override
	public String getScreenName() {
		// Yields, for example, "RFLLS: Refill Checkout Flow - Order Submission Confirmation".
		return getPageCode() + " - Order Submission Confirmation";
	}

	@Override
	public void onBackPressed() {
		// Finishing after going home keeps the confirmation screen off the back stack.
		ActivityUtils.returnToHome(this, false);
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContainerRootContent(R.layout.activity_order_confirmation);
		setUpEnabled(false);
		setHomeEnabled(true);
		setNavEnabled(true);

		Bundle extras = getIntent().getExtras();
		// Without the order extra, the cached prescription list is still cleared and the screen
		// leaves at once, before any view that needs the model is touched.
		if (extras == null
				|| !extras.containsKey("extra_order_data_model")) {
			Log.d(LOG_TAG, "No order info made it to the confirmation screen!");
			SpecialtyRxApp.getInstance().setPrescriptionList(null);
			onBackPressed();
			return;
		}

		orderModel = extras.getParcelable("extra_order_data_model");
		fromViewHistory = extras.getBoolean(
				"extra_from_view", false);
		dataStore = AppDataStore.getInstance();
		// The cached prescription list is cleared once the order data has been read.
		SpecialtyRxApp.getInstance().setPrescriptionList(null);

		CVSAnalytics.getInstance(this).sendDeeplinkEvent(
				"Conversion: Refill Submit|Success");

		bodyTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/helveticaneue.ttf");
		Typeface button_typeface = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueBold.ttf");

		((TextView) findViewById(R.id.tvConfirmHeader))
				.setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.tvRemindYouText))
				.setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.tvSetupReminderText))
				.setTypeface(bodyTypeface);
		((Button) findViewById(R.id.button_return_to_home))
				.setTypeface(button_typeface);
		((TextView) findViewById(R.id.callAssist))
				.setTypeface(button_typeface);

		rxListWrapper = (LinearLayout) findViewById(R.id.confirm_order_rx_list_wrapper);
		populateRxList();

		TextView estimatedDeliveryInfoTextView = (TextView) findViewById(R.id.order_confirmation_estimated_delivery_info);
		estimatedDeliveryInfoTextView.setTypeface(bodyTypeface);
		// The order date is formatted with a US locale as full weekday, full month name and day
		// number.
		Date date = orderModel.getOrderDate();
		estimatedDeliveryDate = DateUtils3.formatDate(
				new SimpleDateFormat("EEEE, MMMM d", Locale.US), date);

		String deliveryMethod = null;
		// Shipping info wins when present; otherwise pickup info must be non-null for the
		// description to be read.
		if (orderModel.getShippingInfo() != null) {
			deliveryMethod = orderModel.getShippingInfo().getDescription();
		} else {
			deliveryMethod = orderModel.getPickupInfo().getDescription();
		}
		// The format string resource takes the date and the delivery method, and its result is
		// parsed as HTML.
		estimatedDeliveryInfoTextView
				.setText(Html.fromHtml(getString(
						R.string.order_confirmation_estimated_delivery_format_string,
						estimatedDeliveryDate, deliveryMethod)));

		findViewById(R.id.button_return_to_home).setOnClickListener(
				clickListener);
		findViewById(R.id.callButton).setOnClickListener(clickListener);
		findViewById(R.id.button_new_reminder_order_confirmation)
				.setOnClickListener(clickListener);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case R.id.action_home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission,
			int[] grantResults) {
		if (requestCode == 17) {
			// Exactly one result that is granted counts as success; the grant is recorded in the
			// data store before dialling.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.permision_available,
						Toast.LENGTH_SHORT).show();
				dataStore.setPermissionGranted(permission[0],
						true);

				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + getString(R.string.phone_number)));
				CVSAnalytics.getInstance(OrderConfirmationActivity.this).trackScreen("Call Us");
				HashMap<String, String> assets = new HashMap<>();
				assets.put("user_called_from", "Order Confirmation");
				CVSAnalytics.getInstance(OrderConfirmationActivity.this.getApplicationContext()).trackEvent("Call Center Tapped", assets);
				startActivity(callIntent);

			} else {
				Toast.makeText(this, R.string.permissions_denied,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permission,
					grantResults);
		}
	}

}
