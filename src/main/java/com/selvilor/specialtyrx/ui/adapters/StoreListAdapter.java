/*
 * Binds a list of favorite-store records to rows of a store-finder list, reusing rows through a
 * view holder kept in each row's tag. Although declared over the store-location type, the adapter
 * keeps its own list and overrides getCount and getItem, so those calls never read the
 * superclass's internal list and getView reads every row from storeDetailList. Each bind fills the
 * address, open status, distance and service icons and sets up a JavaScript-enabled map preview.
 * It also attaches three click handlers: the card opens store details, the call area checks the
 * call permission first, and the directions area passes on the coordinates and the displayed
 * address.
 */
package com.selvilor.specialtyrx.ui.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;
import com.selvilor.specialtyrx.api.models.response.GetStoreLocationsResponseModel;
import com.selvilor.specialtyrx.ui.activities.FindStoreActivity;
import com.selvilor.specialtyrx.ui.activities.StoreDetailActivity;
import com.selvilor.specialtyrx.utils.PermissionHelper;
import com.selvilor.specialtyrx.utils.StoreUtils;

import database.SpecialtyRxDao;

import java.util.ArrayList;

public class StoreListAdapter extends ArrayAdapter<GetStoreLocationsResponseModel.Store> {

    private static final String TAG = StoreListAdapter.class.getName();
    /**
     * Request code passed with the CALL_PHONE permission request from a row's call area, so a
     * permission-result handler can match on it.
     */
    public static final int REQUEST_CALL_PHONE = 29;
    /**
     * Static, so every adapter instance shares it; each call-area click sets it to the tapped
     * row's position before the permission check, and it stays -1 until the first click.
     */
    public static int mPosition = -1;
    SpecialtyRxDao specialtyRxDao;
    /**
     * Set per adapter; when false, getView leaves the target label's visibility untouched.
     */
    boolean showTarget;

    /**
     * Name under which MapJavascriptInterface is exposed to the preview page's script as a global
     * object.
     */
    public static final String ANDROID_INTERFACE_NAME_JS = "Android";

    private Context mContext;
    /**
     * Backs getCount and getItem; the constructor replaces this empty list with the caller's list,
     * which must not be null or getCount throws.
     */
    private ArrayList<GetFavoriteStoresResponseModel.FavoriteStore> storeDetailList = new ArrayList<GetFavoriteStoresResponseModel.FavoriteStore>();


    /**
     * Static and reassigned by every constructor, so it holds the system inflater of the most
     * recently constructed adapter's context.
     */
    private static LayoutInflater inflater = null;

    /**
     * Caches a row's child views once at inflation, so recycled rows skip the findViewById
     * lookups.
     */
    public static class StoreItemViewHolder {
        public TextView specialtyLabel;
        public TextView addressLineOne;
        public TextView addressLineTwo;
        public TextView targetLabel;
        public TextView openCloseStatus;
        public TextView mileage;
        public TextView directionsText;
        public TextView callText;
        public ImageView favIcon;
        public ImageView arrowIcon;
        public WebView previewMap;
        public RelativeLayout cardTop;
        public RelativeLayout callLayout;
        public RelativeLayout directionsLayout;
        public ImageView hours24Icon;
        public ImageView pillBottleIcon;
        public ImageView syringeIcon;
        public ImageView stethoscopeIcon;
    }


    public StoreListAdapter(Context context, int structureResourceId, ArrayList<GetFavoriteStoresResponseModel.FavoriteStore> appStructureList, boolean showTarget) {
        // The superclass gets no list, so all data access goes through the overrides below.
        super(context, structureResourceId);
        mContext = context;
        specialtyRxDao = SpecialtyRxDao.getInstance();
        // Keeps the caller's list by reference, so later changes to it appear on the next getView
        // calls.
        this.storeDetailList = appStructureList;
        this.showTarget = showTarget;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return storeDetailList.size();
    }

    @Override
    public GetFavoriteStoresResponseModel.FavoriteStore getItem(int position) {
        return storeDetailList.get(position);
    }

    /**
     * Overload that returns its argument unchanged and reads nothing from the list.
     */
    public GetStoreLocationsResponseModel.Store getItem(GetStoreLocationsResponseModel.Store store) {
        return store;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            StoreItemViewHolder holder;
            // No recycled row: inflate a fresh one and cache its children in a new holder stored
            // as the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_find_store, null);
                holder = new StoreItemViewHolder();

                holder.specialtyLabel = (TextView) convertView.findViewById(R.id.cvs_specialty_find_store_card_list);
                holder.addressLineOne = (TextView) convertView.findViewById(R.id.address_line_one_find_store_card_list);
                holder.addressLineTwo = (TextView) convertView.findViewById(R.id.address_line_two_find_store_card_list);
                holder.targetLabel = (TextView) convertView.findViewById(R.id.target_find_store_card_list);
                holder.openCloseStatus = (TextView) convertView.findViewById(R.id.open_close_find_store_card_list);
                holder.mileage = (TextView) convertView.findViewById(R.id.mileage_find_store_card_list);
                holder.callText = (TextView) convertView.findViewById(R.id.call_find_store_card_list_text);
                holder.directionsText = (TextView) convertView.findViewById(R.id.directions_find_store_card_list_text);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_find_store_card_list);
                holder.previewMap = (WebView) convertView.findViewById(R.id.preview_map);
                holder.cardTop = (RelativeLayout) convertView.findViewById(R.id.card_top_find_store);
                holder.callLayout = (RelativeLayout) convertView.findViewById(R.id.call_find_store_card_list);
                holder.directionsLayout = (RelativeLayout) convertView.findViewById(R.id.directions_find_store_card_list);
                holder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon_find_store_list);
                holder.hours24Icon = (ImageView) convertView.findViewById(R.id.find_store_hours_24);
                holder.pillBottleIcon = (ImageView) convertView.findViewById(R.id.find_store_pill_bottle_plus_black);
                holder.syringeIcon = (ImageView) convertView.findViewById(R.id.find_store_syringe);
                holder.stethoscopeIcon = (ImageView) convertView.findViewById(R.id.find_store_stethoscope);

                convertView.setTag(holder);
            } else {
                // Recycled row: reuse the holder stored when it was inflated.
                holder = (StoreItemViewHolder) convertView.getTag();
            }

            final GetFavoriteStoresResponseModel.FavoriteStore favoriteStore = getItem(position);

            // JavaScript must be on for the preview page to reach the interface registered below.
            holder.previewMap.getSettings().setJavaScriptEnabled(true);
            // Coordinates as "lat,lng"; latitude 40.1 and longitude -75.2 give 40.1,-75.2, which
            // is handed to the map interface.
            String CORD = getItem(position).getLatitude() + "," + getItem(position).getLongitude();

            String mapKEY = SpecialtyRxApp.getCVSApplicationContext().getString(R.string.bing_maps_key);

            // A new interface object is registered on each bind, so a recycled row's map gets the
            // current store's coordinates under the same name.
            holder.previewMap.addJavascriptInterface(new MapJavascriptInterface(mContext, CORD), ANDROID_INTERFACE_NAME_JS);
            holder.previewMap.getSettings().setAllowFileAccess(false);

            holder.previewMap.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // No caching, so each bind loads the preview fresh.
            holder.previewMap.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between favorite and non-favorite stores.
            if (favoriteStore.isFav()) {
                holder.favIcon.setVisibility(View.VISIBLE);
            } else {
                holder.favIcon.setVisibility(View.INVISIBLE);
            }

            holder.addressLineOne.setText(StoreUtils.formatAddressPart(getItem(position).getStreetAddress()));
            StoreUtils.applyTypeface(mContext, holder.addressLineOne);
            StoreUtils.applyTypeface(mContext, holder.specialtyLabel);

            // Care-plus flag matched case-insensitively here. A shown label takes 16dp top padding
            // and the address drops to 3dp under it; a hidden label gives the address the 16dp
            // itself, so the first visible line sits at the same offset either way.
            if (favoriteStore.getCarePlus() != null && favoriteStore.getCarePlus().equalsIgnoreCase("Y")) {
                holder.specialtyLabel.setVisibility(View.VISIBLE);
                holder.specialtyLabel.setPadding(0, StoreUtils.dpToPx(mContext, 16), 0, 0);
                holder.addressLineOne.setPadding(0, StoreUtils.dpToPx(mContext, 3), 0, 0);
            } else {
                holder.specialtyLabel.setVisibility(View.GONE);
                holder.addressLineOne.setPadding(0, StoreUtils.dpToPx(mContext, 16), 0, 0);

            }

            // Formatted city, then ", ", state, a space and zip; with state IL and zip 62701 the
            // line ends in ", IL 62701".
            holder.addressLineTwo.setText(StoreUtils.formatAddressPart(getItem(position).getCity()) + ", " + getItem(position).getState()
                    + " " + (getItem(position).getZip()));
            StoreUtils.applySmallFont(mContext, holder.addressLineTwo);

            if (showTarget) {
                // The target label shows only for a flag equal to "1" ignoring case; a null flag
                // hides it.
                if (getItem(position).getTargetFlag() != null && getItem(position).getTargetFlag().equalsIgnoreCase("1")) {
                    holder.targetLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.targetLabel.setVisibility(View.GONE);
                }
            }

            // Distance text is set only when a distance exists; if formatDistance returns 2.5 the
            // text reads (2.5 MILES).
            if (getItem(position).getDistance() != null) {
                String milesConverted = "(" + StoreUtils.formatDistance((getItem(position).getDistance())) + " MILES)";
                holder.mileage.setText(milesConverted);
                StoreUtils.applySmallFont(mContext, holder.mileage);
            }

            // The status is computed once and passed to applyStatusColor, so the text and its
            // color come from the same value.
            String storeStatus = StoreUtils.getOpenCloseStatus(getItem(position));
            holder.openCloseStatus.setText(storeStatus);
            StoreUtils.applyStatusColor(mContext, holder.openCloseStatus, storeStatus);

            // A null phone number leaves the call text empty so the rest of the row still binds.
            final String rawPhoneNumber = getItem(position).getStorePhoneNumber();
            // Trimming first means surrounding spaces never reach formatPhoneNumber.
            final String phoneNumber = rawPhoneNumber != null ? rawPhoneNumber.trim() : null;

            holder.callText.setText(phoneNumber != null ? StoreUtils.formatPhoneNumber(phoneNumber) : "");
            StoreUtils.applyTypeface(mContext, holder.callText);
            StoreUtils.applyTypeface(mContext, holder.directionsText);

            //click on store card, navigate to details
            holder.cardTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, StoreDetailActivity.class);
                    // Passes the whole store as an extra and marks the launch as coming from the
                    // list; NEW_TASK lets startActivity run even when mContext is not an Activity.
                    mIntent.putExtra("STORE_DETAIL", favoriteStore);
                    mIntent.putExtra("FROM LIST", true);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mIntent);
                }
            });

            // Service icons need an exact, case-sensitive "Y", unlike the care-plus label above;
            // null or any other value hides the icon with GONE.
            if (favoriteStore.getCarePlus() != null && favoriteStore.getCarePlus().equals("Y")) {
                holder.pillBottleIcon.setVisibility(View.VISIBLE);
            } else {
                holder.pillBottleIcon.setVisibility(View.GONE);
            }
            if (favoriteStore.getRx24() != null && favoriteStore.getRx24().equals("Y")) {
                holder.hours24Icon.setVisibility(View.VISIBLE);
            } else {
                holder.hours24Icon.setVisibility(View.GONE);
            }
            if (favoriteStore.getFlu() != null && favoriteStore.getFlu().equals("Y")) {
                holder.syringeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.syringeIcon.setVisibility(View.GONE);
            }
            if (favoriteStore.getMinClinic() != null && favoriteStore.getMinClinic().equals("Y")) {
                holder.stethoscopeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.stethoscopeIcon.setVisibility(View.GONE);
            }

            holder.callLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onClick(View v) {
                    // Recorded before the branch, so the position is kept even when the call waits
                    // on the permission result.
                    mPosition = position;
                    if (!PermissionHelper.hasPermission(mContext, Manifest.permission.CALL_PHONE)) {
                        // Casts the context to FindStoreActivity, so a click without the
                        // permission works only when the adapter was built with that activity.
                        PermissionHelper.requestPermission((FindStoreActivity) mContext, Manifest.permission.CALL_PHONE,
                                REQUEST_CALL_PHONE);
                    } else {
                        StoreUtils.callStore(mContext, favoriteStore, "Find Store");
                    }
                }
            });

            // Built from the two address views' text after it was set above, so directions get the
            // same formatted address the row shows. Moving this line above those setText calls
            // would pass the previous row's text.
            String address = holder.addressLineOne.getText().toString() + ", " + holder.addressLineTwo.getText().toString();
            holder.directionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures favoriteStore and address from this bind; a recycled row gets a new
                    // listener carrying the current store's values.
                    StoreUtils.openDirections(mContext, favoriteStore.getLatitude(), favoriteStore.getLongitude(), address, favoriteStore.getStoreId(), "Find Store");
                }
            });
        } catch (Exception e) {
            // Logs with the position so the failing record can be found; the row stays partly
            // bound.
            Log.e(TAG, "Failed to bind store row at position " + position, e);
        }
        return convertView;
    }


}
