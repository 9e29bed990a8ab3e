package com.selvilor.specialtyrx.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.data.models.PickupInfoModel;
import com.selvilor.specialtyrx.data.models.RxOrderModel;
import com.selvilor.specialtyrx.data.models.ShippingInfoModel;

import app.network3.VolleyRequestManager;
import app.request.PlaceOrderRequest;
import app.support.ErrorCodeParser;

import java.util.Date;
import java.util.List;

/**
 * The review step of a refill order: lists the prescriptions, shows where the order goes (the
 * patient's address, another address from UpdateShippingInfoActivity, or a store picked in
 * ChangeStoreActivity), places the order and opens OrderConfirmationActivity.
 */
public class ReviewOrderActivity extends BaseMenuActivity {

    public static final int REQUEST_SHIPPING = 1;
    public static final int REQUEST_STORE = 2;

    public RxOrderModel orderModel;
    public boolean fromView;
    public TextView deliveryText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContainerRootContent(R.layout.activity_review_order);
        setUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderModel = extras.getParcelable("extra_order_data_model");
            fromView = extras.getBoolean("extra_from_view", false);
        }
        if (orderModel == null) {
            finish();
            return;
        }
        // The order ships to the patient's address unless the user picks another address or a store.
        if (orderModel.getShipping() && orderModel.getShippingInfo() == null) {
            orderModel.setShippingInfo(new ShippingInfoModel(SpecialtyRxApp.getInstance().getLoginResponse()));
        }

        LinearLayout rxList = (LinearLayout) findViewById(R.id.review_order_rx_list_wrapper);
        for (PrescriptionListResponse.RxDetails rx : (List<PrescriptionListResponse.RxDetails>) orderModel.getPrescriptions()) {
            View row = getLayoutInflater().inflate(R.layout.review_order_rx_list_item, rxList, false);
            ((TextView) row.findViewById(R.id.rx_name)).setText(rx.getDrugName());
            rxList.addView(row);
        }
        deliveryText = (TextView) findViewById(R.id.review_order_delivery);
        showDelivery();

        findViewById(R.id.button_change_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReviewOrderActivity.this, UpdateShippingInfoActivity.class);
                intent.putExtra("extra_from_view", fromView);
                startActivityForResult(intent, REQUEST_SHIPPING);
            }
        });
        findViewById(R.id.button_pickup_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ReviewOrderActivity.this, ChangeStoreActivity.class), REQUEST_STORE);
            }
        });
        findViewById(R.id.button_place_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
    }

    public void showDelivery() {
        deliveryText.setText(orderModel.getShipping()
                ? orderModel.getShippingInfo().getDescription()
                : orderModel.getPickupInfo().getDescription());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SHIPPING && data.hasExtra("extra_shipping_info_model")) {
            orderModel.setShippingInfo((ShippingInfoModel) data.getParcelableExtra("extra_shipping_info_model"));
            orderModel.setShipping(true);
        } else if (requestCode == REQUEST_STORE && data.hasExtra("STORE_PICKED")) {
            GetFavoriteStoresResponseModel.FavoriteStore store =
                    (GetFavoriteStoresResponseModel.FavoriteStore) data.getSerializableExtra("STORE_PICKED");
            orderModel.setPickupInfo(new PickupInfoModel(store));
            orderModel.setShipping(false);
        }
        showDelivery();
    }

    public void placeOrder() {
        orderModel.setOrderDate(new Date());
        showProgress(true);
        VolleyRequestManager requestManager = VolleyRequestManager.getInstance(this);
        app.service.request.PlaceOrderRequest body =
                new app.service.request.PlaceOrderRequest(orderModel, AppDataStore.getInstance().getToken());
        requestManager.addRequest(new PlaceOrderRequest(requestManager.getXmlAdapter(), body, orderListener, errorListener));
    }

    public Response.Listener orderListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            showProgress(false);
            Intent intent = new Intent(ReviewOrderActivity.this, OrderConfirmationActivity.class);
            intent.putExtra("extra_order_data_model", orderModel);
            intent.putExtra("extra_from_view", fromView);
            startActivity(intent);
            finish();
        }
    };

    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showProgress(false);
            ErrorCodeParser.ParsedError parsed = error == null ? null : ErrorCodeParser.parse(error.getMessage());
            String message = parsed != null && parsed.getStatusDesc() != null
                    ? parsed.getStatusDesc() : getString(R.string.service_unavailable_at_this_time);
            showOkErrorDialog(message);
        }
    };

    @Override
    public String getScreenName() {
        return (fromView ? "RXHSTRY: View Rx History" : "RFLLS: Refill Checkout Flow") + " - Review Order";
    }
}
