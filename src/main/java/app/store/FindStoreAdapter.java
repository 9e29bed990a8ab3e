/*
 * Binds a list of favorite-store records into store cards for a list view, reusing inflated rows
 * through ViewHolder. Each bind fills address, specialty label, open status, distance, phone,
 * service icons and a WebView map preview with a JavaScript bridge, then sets click handlers for
 * store details, calling and directions. Calling checks the phone permission first and records the
 * tapped row in the static selectedPosition. The inflater and selectedPosition are static, so all
 * adapter instances share them.
 */
package app.store;

import android.Manifest;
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
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.FindStoreActivity;
import com.selvilor.specialtyrx.ui.activities.StoreDetailActivity;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;
import com.selvilor.specialtyrx.utils.WebViewUtils;

import app.support.PermissionHelper;

import java.util.ArrayList;

public class FindStoreAdapter extends ArrayAdapter {

    public Context context;
    /**
     * Raw list that the constructor replaces with the caller's list, so the adapter holds the
     * caller's list itself.
     */
    public ArrayList items = new ArrayList<GetFavoriteStoresResponseModel.FavoriteStore>();
    public boolean showTargetFlag;
    /**
     * Overwritten by each new adapter, so every instance inflates with the most recently given
     * context.
     */
    public static LayoutInflater inflater;
    /**
     * Stays -1 until a call card is tapped, then keeps the last tapped position across adapter
     * instances.
     */
    public static int selectedPosition = -1;
    public AppDataStore storeDao;

    public FindStoreAdapter(Context context, int textViewResourceId, ArrayList items, boolean showTargetFlag) {

        // The items are not handed to ArrayAdapter, so counts and lookups work only through the
        // overrides below that read this.items.
        super(context, textViewResourceId);

        // Retrieve the context and dataset
        this.context = context;
        this.storeDao = AppDataStore.getInstance();
        this.items = items;
        this.showTargetFlag = showTargetFlag;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Allow this object to mask the ArrayAdapter getItem method...
    @SuppressWarnings("unused")
    public GetFavoriteStoresResponseModel.FavoriteStore getItem (int index) {

        // Casts the raw element; a bad index throws IndexOutOfBoundsException, and a
        // non-FavoriteStore element throws ClassCastException.
        return (GetFavoriteStoresResponseModel.FavoriteStore) items.get(index);
    }

    // Allow this object to mask the ArrayAdapter getCount method...
    @SuppressWarnings("unused")
    public int getCount () {

        // A null list from the constructor makes this throw, since nothing checks it.
        return items.size();
    }

    @SuppressWarnings("unused")
    public long getItemId (int position) {

        // Ids equal positions, so they change when the list is reordered.
        return position;
    }

    public View getView (final int position, View convertView, ViewGroup parent) {
        // Any exception in binding is logged, and the row is returned bound up to that point.
        try {
            ViewHolder holder;
            // New rows inflate and cache their child views in the tag; recycled rows reuse that
            // holder, so every field below must be set on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_find_store, null);
                holder = new ViewHolder();
                holder.cvsSpecialtyText = (TextView) convertView.findViewById(R.id.cvs_specialty_find_store_card_list);
                holder.addressLineOneText = (TextView) convertView.findViewById(R.id.address_line_one_find_store_card_list);
                holder.addressLineTwoText = (TextView) convertView.findViewById(R.id.address_line_two_find_store_card_list);
                holder.targetText = (TextView) convertView.findViewById(R.id.target_find_store_card_list);
                holder.openCloseText = (TextView) convertView.findViewById(R.id.open_close_find_store_card_list);
                holder.mileageText = (TextView) convertView.findViewById(R.id.mileage_find_store_card_list);
                holder.callText = (TextView) convertView.findViewById(R.id.call_find_store_card_list_text);
                holder.directionsText = (TextView) convertView.findViewById(R.id.directions_find_store_card_list_text);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_find_store_card_list);
                holder.mapPreview = (WebView) convertView.findViewById(R.id.preview_map);
                holder.cardTop = (RelativeLayout) convertView.findViewById(R.id.card_top_find_store);
                holder.callCard = (RelativeLayout) convertView.findViewById(R.id.call_find_store_card_list);
                holder.directionsCard = (RelativeLayout) convertView.findViewById(R.id.directions_find_store_card_list);
                holder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon_find_store_list);
                holder.hours24Icon = (ImageView) convertView.findViewById(R.id.find_store_hours_24);
                holder.pillBottleIcon = (ImageView) convertView.findViewById(R.id.find_store_pill_bottle_plus_black);
                holder.syringeIcon = (ImageView) convertView.findViewById(R.id.find_store_syringe);
                holder.stethoscopeIcon = (ImageView) convertView.findViewById(R.id.find_store_stethoscope);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final GetFavoriteStoresResponseModel.FavoriteStore store = (GetFavoriteStoresResponseModel.FavoriteStore) getItem(position);

            WebViewUtils.setJavaScriptEnabled(holder.mapPreview, true, context);

            // Builds "latitude,longitude" for the map bridge, for example 40.7 and -74.0 give
            // "40.7,-74.0".
            String pinLocation = getItem(position).getLatitude() + "," + getItem(position).getLongitude();
            SpecialtyRxApp.getInstance().getString(R.string.bing_maps_key);
            // Each bind adds the bridge again under the name "Android", which is the name page
            // scripts use to reach it.
            holder.mapPreview.addJavascriptInterface(new MapJavascriptInterface(context, pinLocation), "Android");
            holder.mapPreview.getSettings().setAllowFileAccess(false);
            holder.mapPreview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            holder.mapPreview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // INVISIBLE keeps the icon's space, so the row layout does not shift between favorites
            // and others.
            if (store.isFav()) {
                holder.favIcon.setVisibility(View.VISIBLE);
            } else {
                holder.favIcon.setVisibility(View.INVISIBLE);
            }

            holder.addressLineOneText.setText(StoreLocatorUtils.toTitleCase(getItem(position).getStreetAddress()));
            StoreLocatorUtils.hideTextView(context, holder.addressLineOneText);
            StoreLocatorUtils.hideTextView(context, holder.cvsSpecialtyText);
            // This check ignores case, while the pill-bottle check below needs an exact "Y", so a
            // value of "y" shows the label but not the icon.
            if ((store.getCarePlus() != null && store.getCarePlus().equalsIgnoreCase("Y"))) {
                holder.cvsSpecialtyText.setVisibility(View.VISIBLE);
                // Whichever line is on top gets the 16 dp top padding, and the address below the
                // label gets only 3 dp.
                holder.cvsSpecialtyText.setPadding(0, StoreLocatorUtils.dpToPx(context, 16),0,0);
                holder.addressLineOneText.setPadding(0, StoreLocatorUtils.dpToPx(context, 3),0,0);
            } else {
                holder.cvsSpecialtyText.setVisibility(View.GONE);
                holder.addressLineOneText.setPadding(0, StoreLocatorUtils.dpToPx(context, 16),0,0);
            }
            // Formats as city (through toTitleCase), a comma, then state and zip, e.g.
            // "Springfield, IL 62701".
            holder.addressLineTwoText.setText(StoreLocatorUtils.toTitleCase(getItem(position).getCity()) + ", " + getItem(position).getState() + " " + getItem(position).getZip());
            StoreLocatorUtils.resetTextView(context, holder.addressLineTwoText);

            // When the flag is off, targetText is left untouched, so a recycled row keeps its
            // previous visibility.
            if (showTargetFlag) {
                if (getItem(position).getTargetFlag() != null && getItem(position).getTargetFlag().equalsIgnoreCase("1")) {
                    holder.targetText.setVisibility(View.VISIBLE);
                } else {
                    holder.targetText.setVisibility(View.GONE);
                }
            }

            // A null distance leaves the old mileage text on a recycled row; otherwise a value
            // rounding to 3.46 shows as "(3.46 MILES)".
            if(getItem(position).getDistance() != null){
                String distance = String.valueOf(StoreLocatorUtils.roundToTwoDecimals(getItem(position).getDistance()));
                distance = "(" + distance + " MILES" + ")";
                holder.mileageText.setText(distance);
                StoreLocatorUtils.resetTextView(context, holder.mileageText);
            }

            String openCloseStatus = StoreLocatorUtils.getOpenStatus(getItem(position));
            holder.openCloseText.setText(openCloseStatus);
            StoreLocatorUtils.setTextViewContent(context, holder.openCloseText, openCloseStatus);

            // A store with no phone number shows an empty call text.
            String phoneText = getItem(position).getStorePhoneNumber();
            phoneText = phoneText == null ? "" : StoreLocatorUtils.formatPhoneNumber(phoneText.trim());
            holder.callText.setText(phoneText);

            StoreLocatorUtils.hideTextView(context, holder.callText);
            StoreLocatorUtils.hideTextView(context, holder.directionsText);

            // The new-task flag is set because the context here may not be an activity.
            holder.cardTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, StoreDetailActivity.class);
                    i.putExtra("STORE_DETAIL", store);
                    i.putExtra("FROM LIST", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });

            if ((store.getCarePlus() != null && store.getCarePlus().equals("Y"))) {
                holder.pillBottleIcon.setVisibility(View.VISIBLE);
            } else {
                holder.pillBottleIcon.setVisibility(View.GONE);
            }

            if ((store.getRx24() != null && store.getRx24().equals("Y"))) {
                holder.hours24Icon.setVisibility(View.VISIBLE);
            } else {
                holder.hours24Icon.setVisibility(View.GONE);
            }

            if ((store.getFlu() != null && store.getFlu().equals("Y"))) {
                holder.syringeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.syringeIcon.setVisibility(View.GONE);
            }

            if ((store.getMinClinic() != null && store.getMinClinic().equals("Y"))) {
                holder.stethoscopeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.stethoscopeIcon.setVisibility(View.GONE);
            }

            holder.callCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored before the permission check, so it is set whether or
                    // not the prompt appears.
                    selectedPosition = position;
                    if (!PermissionHelper.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                        // Assumes the adapter's context is a FindStoreActivity; any other context
                        // makes this cast throw.
                        PermissionHelper.requestPermission(((FindStoreActivity)context), Manifest.permission.CALL_PHONE, 29);
                    } else {
                        StoreLocatorUtils.callStore(context, store, "Find Store");
                    }
                }
            });

            // Uses the text as displayed at bind time, captured once per row for the directions
            // handler.
            final String address = holder.addressLineOneText.getText().toString() + ", " + holder.addressLineTwoText.getText().toString();
            holder.directionsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreLocatorUtils.openMapDirections(context, store.getLatitude(), store.getLongitude(), address, store.getStoreId(), "Find Store");
                }
            });
        } catch (Exception e) {
            // If inflation itself failed, convertView is still null and null is returned below.
            Log.e("FindStoreAdapter", "Failed to bind store row " + position, e);
        }

        return convertView;
    }

    /**
     * Caches the row's child views in the row tag so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView cvsSpecialtyText;
        public TextView addressLineOneText;
        public TextView addressLineTwoText;
        public TextView targetText;
        public TextView openCloseText;
        public TextView mileageText;
        public TextView callText;
        public TextView directionsText;
        public WebView mapPreview;
        public RelativeLayout cardTop;
        public RelativeLayout callCard;
        public RelativeLayout directionsCard;
        public ImageView favIcon;
        public ImageView arrowIcon;
        public ImageView hours24Icon;
        public ImageView pillBottleIcon;
        public ImageView syringeIcon;
        public ImageView stethoscopeIcon;
    }
}
