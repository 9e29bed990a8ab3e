/*
 * Backs a list of favourite stores. Each row shows an open-status line from StoreUtils and a
 * two-line address, and offers three actions: the top card opens StoreDetailActivity for that
 * store, one button starts directions and another calls the store. Row child views are looked up
 * once, cached in a holder stored in the view's tag, and rebound on each getView. Any exception
 * during binding is logged, and the row is returned as built so far.
 */
package com.selvilor.specialtyrx.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;
import com.selvilor.specialtyrx.ui.activities.StoreDetailActivity;
import com.selvilor.specialtyrx.utils.StoreUtils;

import java.util.ArrayList;

public class FavoriteStoreListAdapter extends BaseAdapter {
    static private final String TAG = FavoriteStoreListAdapter.class.getName();
    private Context mContext;
    private ArrayList<GetFavoriteStoresResponseModel.FavoriteStore> storeDetailList = new ArrayList<>();

    /**
     * Static, so every instance shares it and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;

    public FavoriteStoreListAdapter(Context context, ArrayList<GetFavoriteStoresResponseModel.FavoriteStore> storeDetailList) {
        this.mContext = context;
        this.storeDetailList = storeDetailList;
        Log.d(TAG, "SIZE OF STORES IN ADAPTER: " + this.storeDetailList.size());
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return storeDetailList.size();
    }

    @Override
    public Object getItem(int i) {
        return storeDetailList.get(i);
    }

    /**
     * Returns its argument unchanged; the int overload above is the one that reads from the list.
     */
    public GetFavoriteStoresResponseModel.FavoriteStore getItem(GetFavoriteStoresResponseModel.FavoriteStore position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            FavoriteStoreViewHolder vh;

            // Only a fresh row is inflated and has its children looked up; recycled rows bring
            // their holder in the tag.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_fav_store, null);
                vh = new FavoriteStoreViewHolder();

                vh.addressLineOne = convertView.findViewById(R.id.fav_store_address_line_one);
                vh.addressLineTwo = convertView.findViewById(R.id.fav_store_address_line_two);
                vh.topCard = convertView.findViewById(R.id.fav_store_top_card);
                vh.directionsButton = convertView.findViewById(R.id.fav_store_directions);
                vh.callButton = convertView.findViewById(R.id.fav_store_call);
                vh.openStatusText = convertView.findViewById(R.id.fav_store_open);

                convertView.setTag(vh);

            } else {
                vh = (FavoriteStoreViewHolder) convertView.getTag();
            }
            // The cast is needed because the int getItem keeps BaseAdapter's Object return type.
            // The variable is final so the click listeners below can capture it.
            final GetFavoriteStoresResponseModel.FavoriteStore store = (GetFavoriteStoresResponseModel.FavoriteStore) getItem(position);

            String storeHoursString = StoreUtils.getStoreHoursText(store);
            vh.openStatusText.setText(storeHoursString);
            // StoreUtils picks the colour from the same status string that was just set, so the
            // text and its colour stay in step.
            StoreUtils.setStoreHoursColor(this.mContext, vh.openStatusText, storeHoursString);
            vh.openStatusText.setVisibility(View.VISIBLE);

            vh.addressLineOne.setText(store.getStreetAddress());
            StoreUtils.applyDefaultFont(vh.addressLineOne);

            vh.addressLineTwo.setText(store.getCity() + ", "+ store.getState() + " " + store.getZip());
            StoreUtils.applyDefaultFont(vh.addressLineTwo);

            vh.topCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "PRESSED", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(mContext, StoreDetailActivity.class);
                    // The store goes in as an extra under "STORE_DETAIL", so its type must be
                    // Serializable or Parcelable. The two boolean extras tell the detail screen
                    // that it was opened from the favourites list rather than the general list.
                    intent.putExtra("STORE_DETAIL", store);
                    intent.putExtra("FROM LIST", false);
                    intent.putExtra("FROM FAV LIST", true);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                    // Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                    mContext.startActivity(intent);
                }
            });

            // Built from the text views after they are filled, so it must stay below the setText
            // calls; for example, "12 Oak St" and "Springfield, IL 62701" give "12 Oak St,
            // Springfield, IL 62701".
            String fullAddress = vh.addressLineOne.getText().toString() + ", " + vh.addressLineTwo.getText().toString();

            vh.directionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Find Store" is passed as the source label for both the directions and the
                    // call actions from this list.
                    StoreUtils.openDirections(mContext, store.getLatitude(), store.getLongitude(), fullAddress, store.getStoreId(), "Find Store");
                }
            });

            PhoneNumberUtils.formatNumber(store.getStorePhoneNumber());
            // The call button shows a fixed label rather than the store's number.
            vh.callButton.setText(mContext.getString(R.string.call_store));

            vh.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreUtils.callStore(mContext, store, "Find Store");
                }
            });



        } catch (Exception ex) {
            Log.e(TAG, "Exception in getView", ex);
        }

        return convertView;
    }

    public static class FavoriteStoreViewHolder {
        public TextView openStatusText;
        public TextView addressLineOne;
        public TextView addressLineTwo;
        public TextView directionsButton;
        public TextView callButton;
        public LinearLayout topCard;
    }
}
