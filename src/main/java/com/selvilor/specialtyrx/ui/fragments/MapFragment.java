/*
 * Dialog fragment that shows a WebView from the map_fragment layout and takes a location string
 * from its arguments under the key "points".
 */
package com.selvilor.specialtyrx.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvilor.specialtyrx.R;

public class MapFragment extends DialogFragment {
    public static final String TAG = MapFragment.class.getCanonicalName();
    String latLong;

    /**
     * The string goes into the arguments bundle, which the framework restores when it recreates
     * the fragment, so onCreate can always read it back.
     */
    public static MapFragment newInstance(String latlong) {
        Bundle args = new Bundle(1);
        args.putString("points", latlong);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle args = getArguments();
        if (args != null) {
            latLong = args.getString("points");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState){
        Log.d("SwA", "WVF onCreateView" + latLong);
        View v = inflater.inflate(R.layout.map_fragment, parent, false);
        WebView myWebView = (WebView) v.findViewById(R.id.mapViewFragment);
        // These settings are applied before the view is returned, so they hold for any page loaded
        // into this web view later.
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        return v;
    }
}
