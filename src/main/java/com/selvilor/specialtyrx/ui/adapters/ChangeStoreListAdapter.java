/*
 * Backs a single-choice list of stores. Each row shows a store's address, open status, distance,
 * service icons and a WebView map preview, plus a checkbox. Items come from the list passed to the
 * constructor, while the checked state lives in a parallel boolean array of the same length. A
 * click on a checkbox, or on the card top that forwards to it, marks only that row as checked,
 * clears the rest and triggers a redraw. getView then copies that flag to both the checkbox and
 * the store's selected property. Row views are recycled through a view holder kept in each view's
 * tag.
 */
package com.selvilor.specialtyrx.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;
import com.selvilor.specialtyrx.api.models.response.GetStoreLocationsResponseModel;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;

import app.store.MapJavascriptInterface;

import java.util.ArrayList;

public class ChangeStoreListAdapter extends ArrayAdapter<GetStoreLocationsResponseModel.Store> {
    private static final String TAG = ChangeStoreListAdapter.class.getName();
    /**
     * Static and reassigned by every constructor call, so all instances share the inflater from
     * the most recently built adapter.
     */
    private static LayoutInflater inflater = null;
    /**
     * Name under which MapJavascriptInterface is exposed to the preview map's JavaScript, so page
     * script reaches it as the global Android object.
     */
    public static final String ANDROID_INTERFACE_JS = "Android";

    private Context mContext;
    /**
     * Stays false unless the "target flag" preference holds "true" in any letter case; getView
     * touches the target label only when this is true.
     */
    private boolean showTarget;
    private ArrayList<GetFavoriteStoresResponseModel.FavoriteStore> changeStoresList = new ArrayList<>();
    /**
     * One flag per store, indexed by position, sized once in the constructor from the list length;
     * it starts all false, so no row is checked until the user taps one.
     */
    private boolean[] checkedStore;


    public ChangeStoreListAdapter(@NonNull Context context, int textViewResourceId, ArrayList<GetFavoriteStoresResponseModel.FavoriteStore> changeStoresList) {
        super(context, textViewResourceId);

        this.mContext = context;
        this.changeStoresList = changeStoresList;
        // The preference read is guarded, so a failure here is only logged and showTarget keeps
        // its default of false.
        try {
            String targetDetail;
            SharedPreferences targetPrefs = mContext.getSharedPreferences("ShowTargetPrefs", Context.MODE_PRIVATE);
            targetDetail = targetPrefs.getString("target flag", null);
            if (targetDetail != null) {
                if (targetDetail.equalsIgnoreCase("true"))
                    showTarget = true;
                else
                    showTarget = false;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedStore = new boolean[this.changeStoresList.size()];
    }

    @Override
    public int getCount() {
        return changeStoresList.size();
    }

    /**
     * Overload that returns its argument unchanged; the int overload further down is the one that
     * reads from the list.
     */
    public GetStoreLocationsResponseModel.Store getItem(GetStoreLocationsResponseModel.Store position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            ChangeStoreViewHolder vh;

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its child views are looked up once and cached in the holder; recycled rows reuse the
            // holder from the tag.
            if (convertView==null) {
                convertView = inflater.inflate(R.layout.list_item_change_store, null);

                vh = new ChangeStoreViewHolder();

                vh.cvsSpecialtyLabel = convertView.findViewById(R.id.cvs_specialty_change_store_card_list);
                vh.addressLineOne = convertView.findViewById(R.id.address_line_one_change_store_card_list);
                vh.addressLineTwo = convertView.findViewById(R.id.address_line_two_change_store_card_list);
                vh.targetLabel = convertView.findViewById(R.id.target_change_store_card_list);
                vh.openCloseText = convertView.findViewById(R.id.open_close_change_store_card_list);
                vh.mileageText = convertView.findViewById(R.id.mileage_change_store_card_list);
                vh.previewMap = convertView.findViewById(R.id.change_store_preview_map);
                vh.cardTop = convertView.findViewById(R.id.card_top_change_store);
                vh.hours24Icon = convertView.findViewById(R.id.change_store_hours_24);
                vh.stethoscopeIcon = convertView.findViewById(R.id.change_store_stethoscope);
                vh.syringeIcon = convertView.findViewById(R.id.change_store_syringe);
                vh.pillBottleIcon = convertView.findViewById(R.id.change_store_pill_bottle_plus_black);
                vh.storeCheckBox = convertView.findViewById(R.id.change_store_check);
                // fluIcon and minuteClinicIcon are looked up by the same ids as syringeIcon and
                // stethoscopeIcon, so each pair refers to one and the same view.
                vh.fluIcon = convertView.findViewById(R.id.change_store_syringe);
                vh.minuteClinicIcon = convertView.findViewById(R.id.change_store_stethoscope);

                convertView.setTag(vh);
            } else {
                vh = (ChangeStoreViewHolder) convertView.getTag();
            }
            GetStoreLocationsResponseModel.Store bingThisStore = getItem(position);
            // JavaScript must be enabled for the interface added below to be callable from the map
            // page. These settings are reapplied on every bind, recycled rows included.
            vh.previewMap.getSettings().setJavaScriptEnabled(true);

            // The coordinates are joined as "latitude,longitude" and handed to the JavaScript
            // interface; for example, 40.5 and -74.25 give "40.5,-74.25".
            String latLongForBing = getItem(position).getLatitude() + "," + getItem(position).getLongitude();

            // Bing Maps APIs
            vh.previewMap.addJavascriptInterface(new MapJavascriptInterface(mContext, latLongForBing), ANDROID_INTERFACE_JS);

            SpecialtyRxApp.getInstance().getString(R.string.bing_maps_key);
            vh.previewMap.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            vh.previewMap.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            vh.previewMap.getSettings().setAllowFileAccess(false);

            StoreLocatorUtils.hideTextView(mContext, vh.cvsSpecialtyLabel);
            // With the CarePlus flag "Y" in any case, the specialty label is shown and carries the
            // 16dp top gap. Otherwise the label is removed and the first address line takes that
            // gap, so the card's top spacing is the same either way.
            if ((getItem(position).getCarePlus()) != null && (getItem(position).getCarePlus()).equalsIgnoreCase("Y")) {
                vh.cvsSpecialtyLabel.setVisibility(View.VISIBLE);
                vh.cvsSpecialtyLabel.setPadding(0, StoreLocatorUtils.dpToPx(mContext, 16), 0, 0);
                vh.addressLineOne.setPadding(0, 0, 0, 0);
            } else {
                vh.cvsSpecialtyLabel.setVisibility(View.GONE);
                vh.addressLineOne.setPadding(0, StoreLocatorUtils.dpToPx(mContext, 16), 0, 0);
            }

            vh.addressLineOne.setText(StoreLocatorUtils.toTitleCase(getItem(position).getStreetAddress()));
            StoreLocatorUtils.hideTextView(mContext, vh.addressLineOne);

            vh.addressLineTwo.setText(StoreLocatorUtils.toTitleCase(getItem(position).getCity()) + ", "+ getItem(position).getState() + " " + getItem(position).getZip());

            StoreLocatorUtils.resetTextView(mContext, vh.addressLineTwo);

            // When showTarget is false, the target label's visibility is left as it is; when true,
            // the label is shown only for a target flag of exactly "1".
            if (showTarget){
                if ((getItem(position).getTargetFlag()) != null && getItem(position).getTargetFlag().equalsIgnoreCase("1")) {
                    vh.targetLabel.setVisibility(View.VISIBLE);
                } else {
                    vh.targetLabel.setVisibility(View.GONE);
                }
            }

            String storeHoursString = StoreLocatorUtils.getOpenStatus(getItem(position));
            vh.openCloseText.setText(storeHoursString);
            StoreLocatorUtils.setTextViewContent(this.mContext, vh.openCloseText, (storeHoursString));

            // The checkbox id is set to the row position so the click handler below can tell which
            // row was tapped by comparing v.getId() with each index.
            vh.storeCheckBox.setId(position); // set checkbox ID

            final ChangeStoreViewHolder finalVh1 = vh;
            vh.cardTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs the checkbox's own listener, so tapping the card top
                    // selects the row the same way as tapping the checkbox.
                    finalVh1.storeCheckBox.performClick();
                }
            });

            // Putting the literal "Y" first means a null getStore24 simply hides the icon. Unlike
            // the CarePlus check above, this check and the ones below are case-sensitive.
            if("Y".equals(bingThisStore.getStore24())) {
                vh.hours24Icon.setVisibility(View.VISIBLE);
            } else {
                vh.hours24Icon.setVisibility(View.GONE);
            }
            if ((getItem(position).getCarePlus()) != null && (getItem(position).getCarePlus()).equals("Y")) {
                vh.pillBottleIcon.setVisibility(View.VISIBLE);
            } else {
                vh.pillBottleIcon.setVisibility(View.GONE);
            }
            if ((getItem(position).getFlu()) != null && (getItem(position).getFlu()).equals("Y")) {
                vh.fluIcon.setVisibility(View.VISIBLE);
            } else {
                vh.fluIcon.setVisibility(View.GONE);
            }
            if ((getItem(position).getMinClinic()) != null && (getItem(position)).getMinClinic().equals("Y")) {
                vh.minuteClinicIcon.setVisibility(View.VISIBLE);
            } else {
                vh.minuteClinicIcon.setVisibility(View.GONE);
            }

            vh.storeCheckBox.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Single-choice update: with three stores and row 1's checkbox tapped,
                            // checkedStore becomes false, true, false. notifyDataSetChanged then
                            // rebinds every visible row, so earlier checks clear.
                            for(int i = 0; i<changeStoresList.size(); i++) {
                                if(v.getId() == i) {
                                    checkedStore[i] = true;
                                    Log.d(TAG, String.valueOf(position));
                                } else {
                                    checkedStore[i] = false;
                                }
                            }
                            notifyDataSetChanged();
                        }
            });

            // The stored flag, not the checkbox's own state, decides what is shown. It is also
            // written into the store model through setSelected, which is how the choice reaches
            // the store objects in the list.
            if(checkedStore[position]) {
                vh.storeCheckBox.setChecked(true);
                bingThisStore.setSelected(true);
            } else {
                vh.storeCheckBox.setChecked(false);
                bingThisStore.setSelected(false);
            }
            // The distance is rounded by StoreLocatorUtils and wrapped as "(value Miles)"; for
            // example, a rounded 2.35 gives "(2.35 Miles)".
            String mileageHolder = "(" + StoreLocatorUtils.roundToTwoDecimals(getItem(position).getDistance()) + " Miles)";
            vh.mileageText.setText(mileageHolder);
            StoreLocatorUtils.resetTextView(mContext, vh.mileageText);

        }catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }


        return convertView;
    }

    @Override
    public GetStoreLocationsResponseModel.Store getItem(int i) {
        return changeStoresList.get(i);
    }

    /**
     * Caches one row's child views so recycled rows skip repeated findViewById calls.
     */
    public static class ChangeStoreViewHolder {
        public TextView cvsSpecialtyLabel;
        public TextView addressLineOne;
        public TextView addressLineTwo;
        public TextView targetLabel;
        public TextView openCloseText;
        public TextView mileageText;
        public WebView previewMap;
        public LinearLayout cardTop;
        public ImageView hours24Icon;
        public ImageView stethoscopeIcon;
        public ImageView pillBottleIcon;
        public ImageView syringeIcon;
        public CheckBox storeCheckBox;
        public ImageView fluIcon;
        public ImageView minuteClinicIcon;

    }
}
