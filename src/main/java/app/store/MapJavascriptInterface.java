package app.store;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.selvilor.specialtyrx.R;

/**
 * The object a store's map page reaches as "Android": it hands the page the maps key and the
 * store's pin as "lat,long".
 */
public class MapJavascriptInterface {

    public final Context context;
    public final String pinLocation;

    public MapJavascriptInterface(Context context, String pinLocation) {
        this.context = context;
        this.pinLocation = pinLocation;
    }

    @JavascriptInterface
    public String getBingMapsKey() {
        return context.getString(R.string.bing_maps_key);
    }

    @JavascriptInterface
    public String getPinLocation() {
        return pinLocation;
    }
}
