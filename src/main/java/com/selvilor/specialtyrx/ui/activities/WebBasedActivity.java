/*
 * Shows one web page in a WebView and fits the native header around it; the intent extras
 * "load_url" and "page_name" pick the page. The page name decides the title, back behaviour, URL
 * decoration, performance traces and the module recorded on resume. onCreate builds the header and
 * WebView, then loadPageUrl appends at most one pending campaign or deep-link parameter from
 * AppDataStore and clears it. PageWebViewClient drives the progress indicator and a first-load
 * timeout. FileChooserChromeClient, onRequestPermissionsResult and onActivityResult share
 * filePathCallback, and each of them must answer it and null it.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.adobe.mobile.Visitor;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import androidx.appcompat.app.ActionBar;
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity;
import com.selvilor.specialtyrx.ui.activities.registration.NewRegistrationActivity;
import com.selvilor.specialtyrx.ui.dialogs.NavigateOrSignOutFragment;
import com.selvilor.specialtyrx.utils.ActivityUtils;
import com.selvilor.specialtyrx.utils.StoreLocatorUtils;
import com.selvilor.specialtyrx.utils.UiUtils;
import com.selvilor.specialtyrx.utils.WebViewUtils;
import com.google.firebase.perf.metrics.Trace;

import analytics.AdobeAnalytics;
import analytics.PerformanceTracer;
import config.ComponentInfo;
import com.selvilor.specialtyrx.utils.GPSTracker;
import app.support.PermissionHelper;
import app.support.VibrationHelper;
import app.util.AppUtil;
import app.webview.ReminderJsBridge;
import app.webview.WebViewJsBridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Also acts as the location listener that stores rounded coordinates, and as the listener of the
 * navigate-away dialog, whose leave choice arrives in onNavigateAway.
 */
public class WebBasedActivity extends BaseMenuActivity
        implements
        LocationListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        NavigateOrSignOutFragment.SignOutConfirmationDialogListener {
    /**
     * Answers the page's file inputs. The request is kept in filePathCallback and finished later
     * by onRequestPermissionsResult or onActivityResult.
     */
    public class FileChooserChromeClient
            extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback valueCallback,
                                         FileChooserParams fileChooserParams) {
            // Replaces any earlier callback. Each completion path calls onReceiveValue once and
            // then sets this field to null.
            WebBasedActivity.this.filePathCallback = valueCallback;
            String[] permissions = new String[]{"android.permission.CAMERA"};
            // Without camera permission the chooser waits. Request code 13 leads to
            // onRequestPermissionsResult, which launches the chooser when permission is granted or
            // answers the callback with a cancel when it is denied.
            if (!PermissionHelper.hasPermissions(WebBasedActivity.this,
                    permissions)) {
                PermissionHelper.requestPermissions(WebBasedActivity.this,
                        13, permissions);
                // Marks that a permission dialog is open. When that dialog closes, onResume runs
                // clearFileChooserPending, and this flag makes it keep fileChooserPending set.
                cameraLaunched = true;
            } else {
                launchImageChooser(false);
                cameraLaunched = false;
            }
            fileChooserPending = true;
            // Returning true tells the WebView that this activity will deliver the chosen files
            // through the callback.
            return true;
        }
    }

    /**
     * Holds one header button as parsed by showLeftRightHeader. callBackMethod names a page
     * JavaScript function that a tap calls with no arguments.
     */
    public class NavButtonConfig {
        public String title;
        public Boolean enabled;
        public String callBackMethod;
    }

    public class PageWebViewClient
            extends WebViewClient {

        /**
         * Starts true and is cleared by the first onPageFinished. Nothing sets it back, so only
         * the first load can trip the 60-second timeout.
         */
        public boolean pageLoadPending = true;

        /**
         * Pairs each showProgress(true) with one hideProgress. It also makes onPageStarted
         * schedule a timeout only when the indicator turns on.
         */
        public boolean progressShowing = false;

        /**
         * Binds to the Looper of the thread that builds the client, which is the main thread in
         * onCreate, so timeout tasks run on the main thread.
         */
        public Handler timeoutHandler =
                new Handler();

        @Override
        public void onPageFinished(WebView webView,
                                   String url) {
            if (progressShowing) {
                progressShowing = false;
                hideProgress();
            }
            // Only the chat and messaging pages refresh the action bar after a load, and
            // refreshActionBar itself acts only for SecureChat.
            if (WebBasedActivity.this.pageName
                    .equalsIgnoreCase("SecureChat")) {
                refreshActionBar();
            } else if (WebBasedActivity.this.pageName
                    .equalsIgnoreCase(
                            "secureMessaging")) {
                refreshActionBar();
            }
            Log.d(WebBasedActivity.getTag(),
                    "onPageFinished");

            pageLoadPending = false;
        }

        @Override
        public void onPageStarted(WebView webView,
                                  String url,
                                  Bitmap favicon) {
            // Suppose a redirect starts a second page before the first finishes. The flag is
            // already set, so one load cycle shows one indicator and posts one timeout.
            if (!progressShowing) {
                progressShowing = true;
                // Skips the indicator while the activity is closing. The cast assumes the WebView
                // was built with this activity as its context.
                if (!((WebBasedActivity) webView
                        .getContext()).isFinishing()) {
                    showProgress(true);
                }
                // Shows the error page if the first page has not finished loading in time
                Runnable timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        // Runs 60000 ms after the start and is never cancelled, so the flag
                        // decides what happens. If no page has finished by then, the WebView is
                        // hidden and the error layout shows the retry text.
                        if (pageLoadPending) {
                            WebBasedActivity
                                    .getWebView(
                                            PageWebViewClient.this
                                                    .getActivity())
                                    .setVisibility(
                                            View.GONE);
                            WebBasedActivity
                                    .getErrorPageLayout(
                                            WebBasedActivity.this)
                                    .setVisibility(
                                            View.VISIBLE);
                            WebBasedActivity
                                    .getErrorText(
                                            WebBasedActivity.this)
                                    .setText(
                                            R.string.service_unavailable_try_again);
                        }
                    }
                };
                timeoutHandler.postDelayed(timeoutTask,
                        (long) 60000);
            }
        }

        @Override
        public void onReceivedError(
                WebView webView,
                int errorCode,
                String description,
                String failingUrl) {
            // Any reported error replaces the web content with the error layout. The reload button
            // then calls loadPageUrl, which makes the WebView visible again.
            Log.w(
                    WebBasedActivity.getTag(),
                    description);
            // Resets the flag so that the next onPageStarted can show the indicator again.
            if (progressShowing) {
                progressShowing = false;
                hideProgress();
            }
            WebBasedActivity.getWebView(
                    WebBasedActivity.this)
                    .setVisibility(View.GONE);
            WebBasedActivity.getErrorPageLayout(
                    WebBasedActivity.this).setVisibility(View.VISIBLE);
            WebBasedActivity.getErrorText(
                    WebBasedActivity.this)
                    .setText(R.string.service_unavailable_try_again);
        }

        @Override
        public void onReceivedSslError(
                WebView webView,
                SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView,
                    sslErrorHandler, sslError);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hand phone and messaging links to an external app
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                // Passing the whole URL keeps its scheme, so the system resolves it to a dialer or
                // messaging app instead of the WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true; // Return true to indicate that the link has been handled
            }

            // Return false for other URLs to allow default behavior
            return false;
        }

        /**
         * Gives the anonymous timeout task a typed reference to the enclosing activity.
         */
        final WebBasedActivity getActivity() {
            return WebBasedActivity.this;
        }
    }

    /**
     * Set by showLeftRightHeader and read only when a header tap fires, so a newer header call
     * changes what an older listener runs.
     */
    public NavButtonConfig leftButtonConfig;
    public LinearLayout leftRightTextLayout;
    public NavButtonConfig rightButtonConfig;
    public WebView webView;
    public static final String TAG;
    /**
     * Content URI of the file made by createImageFile. It is attached as the "output" extra of
     * picker results and passed to uploadCallback when no result intent comes back or permission
     * is denied.
     */
    public Uri cameraImageUri;
    public boolean cameraLaunched = false;
    /**
     * Single-URI upload callback. onActivityResult and a camera-permission denial consume it and
     * set it to null.
     */
    public ValueCallback<Uri> uploadCallback;
    public RelativeLayout headerLayout;
    public LinearLayout errorPageLayout;
    public TextView errorText;
    public AppDataStore preferences;
    public boolean pageInitialized = false;
    /**
     * Page key taken from the "page_name" extra. Most methods compare it without a null check, so
     * the extra must be present.
     */
    public String pageName;
    public String secureChatTitle = "Secure messaging";
    public String secureMessagesTitle = "Secure Messages";
    public AppDataStore mobDao;
    public Button reloadButton;
    public String url;
    /**
     * Both flags are set from the intent action in onCreate. showCancelDialog opens the home page
     * before finishing when either is true.
     */
    public boolean deepLinkPayment = false;
    public boolean deepLinkRefill = false;
    /**
     * Set by the reload button on the two refill pages so the trace records a "Reload" attribute.
     * Only a successful report clears it.
     */
    public boolean reloading = false;
    public ValueCallback filePathCallback;
    /**
     * True while a chooser or its permission request is open. onResume clears it unless
     * cameraLaunched is set.
     */
    public boolean fileChooserPending = false;
    public RelativeLayout defaultLayout;
    /**
     * Right-hand button row of the default header, hidden by setHeaderTitle.
     */
    public LinearLayout llRightButtons;

    /**
     * Routes every picker result to whichever callback is waiting. Each branch that delivers a
     * value nulls that callback so it is answered only once.
     */
    @Override
    public void onActivityResult(final int requestCode,
                                    int resultCode, final Intent data) {

        // A null intent means a cancel or a capture that returned nothing. uploadCallback receives
        // cameraImageUri, and filePathCallback receives whatever parseResult derives from an empty
        // intent.
        if (data == null) {
            if (this.uploadCallback != null) {
                this.uploadCallback.onReceiveValue(this.cameraImageUri);
                this.uploadCallback = null;
            } else if (this.filePathCallback != null) {
                this.filePathCallback
                        .onReceiveValue(
                                WebChromeClient.FileChooserParams
                                        .parseResult(
                                                resultCode,
                                                new Intent()));
                this.filePathCallback = null;
            }
            // This early return also skips the vibration for code 101 whenever no intent comes
            // back.
            return;
        }
        // Code 100 is handled like 111, except that the result code is not checked.
        if (requestCode == 100) {
            if (this.filePathCallback == null) {
                return;
            }
            // Adds the prepared capture URI to the result intent before the intent is parsed.
            data.putExtra("output",
                    this.cameraImageUri);
            // A data URI means a gallery pick that parseResult can read. Without one, the camera
            // thumbnail in the "data" extra is saved through getUrisFromBitmap.
            if (data.getData() != null) {
                this.filePathCallback
                        .onReceiveValue(
                                WebChromeClient.FileChooserParams
                                        .parseResult(
                                                resultCode,
                                                data));
            } else {
                this.filePathCallback
                        .onReceiveValue(
                                getUrisFromBitmap(
                                        data));
            }
            this.filePathCallback = null;
        } else if (requestCode == 1) {
            if (this.uploadCallback == null) {
                return;
            }
            Uri uri = null;
            // -1 is Activity.RESULT_OK. Any other result code delivers null to the callback.
            if (-1 == resultCode) {
                uri = data.getData();
            }
            this.uploadCallback.onReceiveValue(uri);
            this.uploadCallback = null;
        } else if (-1 == resultCode
                && 111 == requestCode) {
            if (this.filePathCallback == null) {
                return;
            }
            data.putExtra("output",
                    this.cameraImageUri);
            if (data.getData() != null) {
                this.filePathCallback
                        .onReceiveValue(
                                WebChromeClient.FileChooserParams
                                        .parseResult(
                                                resultCode,
                                                data));
            } else {
                this.filePathCallback
                        .onReceiveValue(
                                getUrisFromBitmap(
                                        data));
            }
            this.filePathCallback = null;
        }

        // This check is not chained to the branches above, so code 101 vibrates for 300 ms
        // whenever an intent is returned.
        if (requestCode == 101) {
            VibrationHelper.getInstance().vibrateIfSupported(300L);
        }

    }

    /**
     * Defers the header update by 3000 ms. The Handler binds to the calling thread's Looper, which
     * must exist, and DelayedPageSetup then moves the work onto the UI thread.
     */
    public void postSetupDelayed(String title, boolean homeEnabled, boolean navEnabled) {
        Handler handler = new Handler();
        DelayedPageSetup pageSetup = new DelayedPageSetup(this, title, homeEnabled, navEnabled);
        handler.postDelayed(pageSetup, 3000);
    }

    /**
     * The action bar is checked only at call time. One second later the text is applied on the UI
     * thread through updateCartTextOnUiThread.
     */
    public void updateCartTextDelayed(String text) {
        if (getSupportActionBar() == null) {
            return;
        }
        Handler handler = new Handler();
        final String cartText = text;
        Runnable updateTask = new Runnable() {
            public void run() {
                WebBasedActivity.this.updateCartTextOnUiThread(cartText);
            }
        };
        handler.postDelayed(updateTask, 1000);
    }

    public final void setCartText(String text) {
        // Assumes the custom action bar view set in onCreate, which contains the cart layout. Must
        // run on the UI thread.
        TextView textView = (TextView) ((FrameLayout) getSupportActionBar().getCustomView().findViewById(R.id.prescriptionCartNewLayout)).findViewById(R.id.cartText);
        textView.setText(text);
    }

    public final void updateCartTextOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                WebBasedActivity.this.setCartText(text);
            }
        });
    }

    public final void showCartButton() {
        if (getSupportActionBar() == null) {
            return;
        }
        // Shows the cart layout inside the custom view and wires its tap to navigateToCart, which
        // calls the page's navigateToCart() script.
        FrameLayout frameLayout = (FrameLayout) getSupportActionBar().getCustomView().findViewById(R.id.prescriptionCartNewLayout);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WebBasedActivity.this.onCartClick(view);
            }
        });
    }

    /**
     * GONE, rather than INVISIBLE, makes the cart take no space in the custom bar.
     */
    public final void hideCartButton() {
        if (getSupportActionBar() == null) {
            return;
        }
        ((FrameLayout) getSupportActionBar().getCustomView().findViewById(R.id.prescriptionCartNewLayout)).setVisibility(View.GONE);
    }

    public final void onCartClick(View view) {
        navigateToCart();
    }

    /**
     * Writes into the custom view's title, because onCreate sets the display options to show only
     * the custom view and the standard title stays hidden.
     */
    public final void setActionBarTitle(String title) {
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).setText(title);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Applies the whole header in one step and must run on the UI thread. Callers on other threads
     * go through configureActionBarOnUiThread.
     */
    public final void setActionBarTitle(String title, boolean homeEnabled, boolean navEnabled, boolean showCart) {
        setUpEnabled(true);
        setActionBarTitle(title);
        setHomeEnabled(homeEnabled);
        setNavEnabled(navEnabled);
        if (showCart) {
            showCartButton();
        } else {
            hideCartButton();
        }
    }

    public void configureActionBarDefault(final String title,
                                          final boolean homeEnabled, final boolean navEnabled) {
        // Always hides the cart and waits the same one second as configureActionBarDelayed.
        configureActionBarDelayed(title, homeEnabled, navEnabled, false);
    }

    public final void configureActionBarOnUiThread(final String title,
                                              final boolean homeEnabled,
                                              final boolean navEnabled,
                                              final boolean showCart) {
        runOnUiThread(new Runnable() {
            public void run() {
                WebBasedActivity.this.setActionBarTitle(title, homeEnabled, navEnabled, showCart);
            }
        });
    }

    public void configureActionBarDelayed(final String title, final boolean homeEnabled, final boolean navEnabled,
                                           final boolean showCart) {
        // Example: a call at time 0 posts a task that runs at 1000 ms and then queues
        // setActionBarTitle on the UI thread, so the bar changes just after one second.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                WebBasedActivity.this.configureActionBarOnUiThread(title, homeEnabled, navEnabled, showCart);
            }
        }, 1000);
    }

    // Fills the header with a centered title and the left and right buttons described by the page
    public void showLeftRightHeader(final String title, String leftButtonJson, String rightButtonJson) {
        final TextView centerText = (TextView) findViewById(R.id.tvCenterText);
        final TextView leftText = (TextView) findViewById(R.id.tvLeftText);
        final TextView rightText = (TextView) findViewById(R.id.tvRightText);
        // Each JSON object needs "title" and "callBackMethod", while "enable" is optional and
        // counts as false when absent. A missing key throws JSONException, which is logged at the
        // end and leaves the visible header unchanged.
        try {
            String leftTitle = new JSONObject(leftButtonJson).getString("title");
            // Example: {"title":"Back","callBackMethod":"goBack"} has no "enable", so the left
            // text turns dark grey and ignores taps.
            Boolean leftEnabled = new JSONObject(leftButtonJson).has("enable")
                    ? Boolean.valueOf(new JSONObject(leftButtonJson).getBoolean("enable"))
                    : Boolean.FALSE;
            String leftCallBackMethod = new JSONObject(leftButtonJson).getString("callBackMethod");
            NavButtonConfig leftConfig = new NavButtonConfig();
            // The configs are stored in fields before the UI task runs and are read when it runs,
            // so a second call in between shows the newer titles. If the right object fails to
            // parse, the left config has already been replaced.
            this.leftButtonConfig = leftConfig;
            leftConfig.title = leftTitle;
            leftConfig.enabled = leftEnabled;
            leftConfig.callBackMethod = leftCallBackMethod;
            String rightTitle = new JSONObject(rightButtonJson).getString("title");
            Boolean rightEnabled = new JSONObject(rightButtonJson).has("enable")
                    ? Boolean.valueOf(new JSONObject(rightButtonJson).getBoolean("enable"))
                    : Boolean.FALSE;
            String rightCallBackMethod = new JSONObject(rightButtonJson).getString("callBackMethod");
            NavButtonConfig rightConfig = new NavButtonConfig();
            this.rightButtonConfig = rightConfig;
            rightConfig.title = rightTitle;
            rightConfig.enabled = rightEnabled;
            rightConfig.callBackMethod = rightCallBackMethod;
            runOnUiThread(new Runnable() {
                public void run() {
                    centerText.setText(title);
                    leftText.setText(WebBasedActivity.this.leftButtonConfig.title);
                    // An enabled button loads "javascript:" plus the callback name plus "()". For
                    // example, goBack becomes javascript:goBack().
                    if (WebBasedActivity.this.leftButtonConfig.enabled) {
                        leftText.setTextColor(WebBasedActivity.this.getResources().getColor(R.color.white));
                        leftText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                WebBasedActivity.this.webView
                                        .loadUrl("javascript:" + WebBasedActivity.this.leftButtonConfig.callBackMethod + "()");
                            }
                        });
                    } else {
                        leftText.setTextColor(WebBasedActivity.this.getResources().getColor(R.color.darker_grey));
                        // The no-op listener replaces one left by an earlier enabled header, so a
                        // disabled button cannot still call the page.
                        leftText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // disabled button ignores taps
                            }
                        });
                    }
                    rightText.setText(WebBasedActivity.this.rightButtonConfig.title);
                    if (WebBasedActivity.this.rightButtonConfig.enabled) {
                        rightText.setTextColor(WebBasedActivity.this.getResources().getColor(R.color.white));
                        rightText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                WebBasedActivity.this.webView
                                        .loadUrl("javascript:" + WebBasedActivity.this.rightButtonConfig.callBackMethod + "()");
                            }
                        });
                    } else {
                        rightText.setTextColor(WebBasedActivity.this.getResources().getColor(R.color.darker_grey));
                        rightText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // disabled button ignores taps
                            }
                        });
                    }
                    // Swaps the default header for the two-button layout; setHeaderTitle swaps
                    // them back.
                    WebBasedActivity.this.defaultLayout.setVisibility(View.GONE);
                    WebBasedActivity.this.leftRightTextLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Caught Exception!", e);
        }
    }

    /**
     * Hides the whole action bar on the chat page. onPageFinished calls this after every finished
     * load, so the bar stays hidden as the chat navigates.
     */
    public void refreshActionBar() {
        if ("SecureChat".equalsIgnoreCase(pageName)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    WebBasedActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            WebBasedActivity.this.getSupportActionBar().hide();
                        }
                    });
                }
            }, 10);
        }
    }

    /**
     * Builds a chooser for GET_CONTENT images and offers camera capture as an extra initial
     * intent. Both values of launchCamera start it with code 111, so the result lands in the 111
     * branch of onActivityResult.
     */
    public final void launchImageChooser(boolean launchCamera) {
        if (createImageFile() != null) {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            this.cameraImageUri =
                    FileProvider.getUriForFile(this,
                            "com.selvilor.specialtyrx.fileprovider", createImageFile());
        }
        Intent photoPickerIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        Intent getContentIntent = new Intent("android.intent.action.GET_CONTENT");
        getContentIntent.addCategory("android.intent.category.OPENABLE");
        getContentIntent.setType("image/*");
        photoPickerIntent.addFlags(2);
        Intent getPickIntent = Intent.createChooser(getContentIntent, "Image Chooser");
        getPickIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[]{photoPickerIntent});
        if (launchCamera) {
            startActivityForResult(getPickIntent, 111);
        } else {
            startActivityForResult(getPickIntent, 111);
        }
    }

    public final File createImageFile() {
        File image = null;
        try {
            // Files go in a subfolder of the shared Pictures directory. Each is named "IMG_" plus
            // the current milliseconds plus ".jpg", so calls in different milliseconds get
            // distinct names.
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cvsspeciality");
            if (!storageDir.exists() && !storageDir.mkdirs()) {
                storageDir.mkdirs();
                storageDir.createNewFile();
            }
            image = new File(storageDir, "IMG_" + System.currentTimeMillis() + ".jpg");
            if (!image.exists()) {
                image.createNewFile();
            }
        } catch (IOException excep) {
            Log.e(TAG, "Caught Exception while creating file!", excep);
        }
        return image;
    }

    /**
     * Saves the camera thumbnail from the "data" extra into MediaStore and returns its content URI
     * as the single element the file chooser expects.
     */
    public Uri[] getUrisFromBitmap(Intent data) {
        try {
            String path = "";
            if (!(data.getExtras() == null || TextUtils.isEmpty(data.getExtras().get("data").toString()))) {
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                path = MediaStore.Images.Media.insertImage(getContentResolver(), photo, "Title", null);
            }
            return new Uri[]{Uri.parse(path)};
        } catch (Exception e) {
            Log.e(TAG, "Caught Exception while getting URI from bitmap!", e);
            return new Uri[0];
        }
    }

    /**
     * Branch order matters. The store locator flag wins over every page name, and after that the
     * first matching page decides.
     */
    @Override
    public void onBackPressed() {
        if (StoreLocatorUtils.enabled) {
            // Clears the static flag first so that the next back press is not caught by it again.
            StoreLocatorUtils.enabled = false;
            ActivityUtils.returnToHome(this, Boolean.valueOf(false));
        } else if ("secureMessaging".equalsIgnoreCase(pageName)) {
            showLeaveScreenDialog();
        } else if ("Refill prescriptions only".equalsIgnoreCase(pageName) || "StoreLocator".equalsIgnoreCase(pageName)) {
            // The store locator and guest refill pages step back through their own script while
            // WebView history exists. On the first page the cancel dialog decides, and for
            // StoreLocator it finishes at once.
            if (webView.canGoBack()) {
                webView.loadUrl("javascript:navigateBack()");
            } else {
                showCancelDialog();
            }
        } else if (getString(R.string.payment_page_name).equalsIgnoreCase(pageName)) {
            // The payment page uses the inherited back handling.
            super.onBackPressed();
        } else if (getString(R.string.privacy).equalsIgnoreCase(pageName) || getString(R.string.eula).equalsIgnoreCase(pageName)) {
            // The privacy and EULA pages walk back through WebView history before leaving.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else if (pageName.equalsIgnoreCase("SecureChat")) {
            ActivityUtils.returnToHome(this, Boolean.valueOf(false));
        } else if (getString(R.string.cart_page_name).equals(pageName)) {
            navigateToViewPrescriptions();
        } else {
            // Every other page asks through the navigate-away dialog, whose leave choice reaches
            // onNavigateAway.
            showNavigateAwayDialog();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before any findViewById call below.
        setMainContainerRootContent(R.layout.activity_web_based);

        this.preferences = AppDataStore.getInstance();
        this.mobDao = AppDataStore.getInstance();


        Intent intent = getIntent();
        this.url = intent.getStringExtra("load_url");
        this.pageName = intent.getStringExtra("page_name");



        // Deep-link actions are recorded for showCancelDialog, which opens the home page before
        // finishing such pages.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equalsIgnoreCase(
                    "action_deeplink_payment")) {
                this.deepLinkPayment = true;
            } else if (getIntent().getAction().equalsIgnoreCase(
                    "action_deeplink_refill")) {
                this.deepLinkRefill = true;
            }
        }

        this.pageName.equals(getString(R.string.manage_presc_page_name));

        setUpEnabled(true);
        // Shows only the custom view, so titles go through its actionbar_title TextView. The
        // custom view must be set before setActionBarTitle looks that view up.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_actionbar_title);

        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WebBasedActivity.this.onBackPressed();
            }
        });

        if ("secureMessaging".equalsIgnoreCase(this.pageName)) {
            CVSAnalytics.getInstance(this).trackScreen("Secure Messaging");
            setActionBarTitle(this.secureMessagesTitle);
        } else if (this.pageName.equalsIgnoreCase("SecureChat")) {
            setActionBarTitle(this.secureChatTitle);
        } else if (this.pageName.equalsIgnoreCase("Refill prescriptions only") || this.pageName.equalsIgnoreCase(getString(R.string.manage_presc_page_name)) || this.pageName.equalsIgnoreCase(getString(R.string.title_view_orders))) {
            setActionBarTitle("");
        } else {
            setActionBarTitle(this.pageName);
        }
        // Navigation is turned off only on the two refill pages.
        if (this.pageName.equalsIgnoreCase("Refill prescriptions only") || this.pageName.equalsIgnoreCase(getString(R.string.manage_presc_page_name))) {
            setNavEnabled(false);
        } else {
            setNavEnabled(true);
        }
        this.errorPageLayout = (LinearLayout) findViewById(R.id.error_page_layout);
        this.errorText = (TextView) findViewById(R.id.errorTxt);
        this.reloadButton = (Button) findViewById(R.id.btn_reload);
        // Retrying on a refill page restarts its trace and marks it as a reload, so the report
        // methods tag the result "Reload".
        this.reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (WebBasedActivity.this.pageName.equals(WebBasedActivity.this.getString(R.string.manage_presc_page_name))) {
                    WebBasedActivity.this.reloading = true;
                    PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular");
                } else if (WebBasedActivity.this.pageName.equals("Refill prescriptions only")) {
                    WebBasedActivity.this.reloading = true;
                    PerformanceTracer.getInstance().startTrace("android_spec_refills_pageload_angular_guest");
                }
                WebBasedActivity.this.loadPageUrl();
            }
        });
        // These views are looked up before setHeaderTitle, which sets their visibility and would
        // fail if the fields were still null.
        this.headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        this.defaultLayout = (RelativeLayout) findViewById(R.id.llDefaultWithRightButtons);
        this.leftRightTextLayout = (LinearLayout) findViewById(R.id.llLeftRightText);
        this.llRightButtons = (LinearLayout) findViewById(R.id.llRightButtons);

        setHeaderTitle(this.pageName);

        this.webView = (WebView) findViewById(R.id.webContainer);
        // Both clients are set before any load, so the very first page start drives the indicator
        // and the timeout.
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.setWebChromeClient(new FileChooserChromeClient());
        // LOAD_NO_CACHE makes each load fetch the page from the network.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings webSettings = this.webView.getSettings();
        WebViewUtils.setJavaScriptEnabled(this.webView, true, getApplicationContext());
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote WebView debugging is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(getFilesDir().getAbsolutePath());

        // The bridges are exposed to page scripts as window.native and window.reminder.
        this.webView.addJavascriptInterface(new WebViewJsBridge(this, this.webView), "native");
        this.webView.addJavascriptInterface(new ReminderJsBridge(this, this.webView), "reminder");
        // A recreated activity restores the WebView's saved state instead of reloading, so the
        // one-shot parameters in AppDataStore are not consumed again.
        if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            loadPageUrl();
        }
        AdobeAnalytics.flushHits();
    }

    /**
     * Builds the final URL from url and pageName, loads it, and reports the result to the refill
     * traces. An empty url or no network connection shows the error layout instead.
     */
    public final void loadPageUrl() {
        if (!TextUtils.isEmpty(this.url) && AppUtil.isNetworkConnected(getApplicationContext())) {
            this.webView.setVisibility(View.VISIBLE);
            this.errorPageLayout.setVisibility(View.GONE);

            StringBuilder fullUrl = new StringBuilder();
            // The payment URL is used as given. Every other page gets the visitor identifiers
            // appended by Visitor.appendToURL.
            if (this.pageName.equalsIgnoreCase(getString(R.string.payment_page_name))) {
                fullUrl.append(this.url);
            } else {
                fullUrl.append(Visitor.appendToURL(this.url));
            }

            // This parameter is joined with "&", so the base URL is expected to carry a query
            // string already.
            fullUrl.append( "&sc_apptype=mapp");
            if (this.pageName.equalsIgnoreCase("SecureChat")) {
                fullUrl.append("&");
                fullUrl.append("env=" + getString(R.string.env_name));
            }
            String builtUrl = fullUrl.toString();

            // Fragments come after the query. For "Refill prescriptions only",
            // <url>&sc_apptype=mapp becomes <url>&sc_apptype=mapp#/GR. StoreLocator gets "#/", and
            // the cart page turns a "<hash_tag>" placeholder into "#".
            if (this.pageName.equalsIgnoreCase("Refill prescriptions only")) {
                builtUrl += "#/GR";
            }

            if (this.pageName.equalsIgnoreCase("StoreLocator")) {
                builtUrl += "#/";
            } else if (this.pageName.equalsIgnoreCase(getString(R.string.cart_page_name))) {
                builtUrl = builtUrl.replace("<hash_tag>", "#");
            }
            fullUrl.setLength(0);
            fullUrl.append(builtUrl);

            // At most one pending parameter group is added, in this order of precedence: icid,
            // then messageID with an optional xID, then deepLink, then CID. Each consumed value is
            // reset to "" so it travels with one load only.
            if (!TextUtils.isEmpty(this.preferences.getIcid())) {
                fullUrl.append("&icid=");
                fullUrl.append(this.preferences.getIcid());
                this.preferences.setIcid("");
            } else if (!TextUtils.isEmpty(this.preferences.getMessageId())) {
                fullUrl.append("&messageID=");
                fullUrl.append(this.preferences.getMessageId());
                this.preferences.setMessageId("");
                if (!TextUtils.isEmpty(this.preferences.getXId())) {
                    fullUrl.append("&xID=");
                    fullUrl.append(this.preferences.getXId());
                    this.preferences.setXId("");
                }
            } else if (!TextUtils.isEmpty(this.preferences.getDeepLink())) {
                fullUrl.append("&deepLink=");
                fullUrl.append(this.preferences.getDeepLink());
                this.preferences.setDeepLink("");
            } else if (!(TextUtils.isEmpty(this.preferences.getCid()) || TextUtils.isEmpty(this.preferences.getCidType()))) {
                String registrationState = ActivityUtils
                        .getRegistrationState(this.preferences);
                if (this.preferences.getCidType().equalsIgnoreCase("Payment")) {
                    fullUrl.append("&CID=");
                    fullUrl.append(this.preferences.getCid());
                    fullUrl.append("|");
                    fullUrl.append("XID");
                    fullUrl.append("|");
                    fullUrl.append("DDL");
                    fullUrl.append("|");
                    fullUrl.append(registrationState);
                    fullUrl.append("|");
                    fullUrl.append("OLP");
                } else if (this.preferences.getCidType().equalsIgnoreCase("Refill")) {
                    fullUrl.append("&CID=");
                    fullUrl.append(this.preferences.getCid());
                    fullUrl.append("|");
                    fullUrl.append("XID");
                    fullUrl.append("|");
                    fullUrl.append("DDL");
                    fullUrl.append("|");
                    fullUrl.append(registrationState);
                    fullUrl.append("|");
                    fullUrl.append("RFR");
                }

                // Any other type appends nothing, yet cid, type and xID are still cleared.
                this.preferences.setCid("");
                this.preferences.setCidType("");
                this.preferences.setXId("");
            }
            String finalUrl = fullUrl.toString();
            if (finalUrl == null) {
                Log.e(TAG, "Blocked unsafe URL: " + finalUrl);
                this.webView.setVisibility(View.GONE);
                this.errorPageLayout.setVisibility(View.VISIBLE);
                this.errorText.setText(R.string.service_unavailable_at_this_time);
                reportPageLoadFailure();
                return;
            }

            this.webView.loadUrl(finalUrl);
            // Success is reported when the load is issued, not when the page finishes. Page errors
            // surface later through PageWebViewClient.
            reportPageLoadSuccess();
            return;
        }
        this.webView.setVisibility(View.GONE);
        this.errorPageLayout.setVisibility(View.VISIBLE);
        this.errorText.setText(R.string.service_unavailable_at_this_time);
        reportPageLoadFailure();
    }

    @Override
    public void onLocationChanged(Location location) {
        float latitude = (float) location.getLatitude();
        float longitude = (float) location.getLongitude();
        // Rounds each coordinate to two decimals before storing it. For example, 40.12678 gives
        // round(4012.678) = 4013, which is 40.13, and -73.9871 gives -7399, which is -73.99.
        float twoDecimalsLattitude = (float) (((double) Math.round(((double) latitude) * 100.0d)) / 100.0d);
        float twoDecimalsLongitude = (float) (((double) Math.round(((double) longitude) * 100.0d)) / 100.0d);
        this.preferences.setLatitude(twoDecimalsLattitude);
        this.preferences.setLongitude(twoDecimalsLongitude);
    }

    public final void showNavigateAwayDialog() {
        // Shows the navigate-away question through the fragment under a fixed tag; its leave
        // choice calls onNavigateAway.
        NavigateOrSignOutFragment.newInstance(getString(R.string.navigate_away_question),
                getString(R.string.signout_navigateaway_message), -2).show(getSupportFragmentManager(),
                "NavigateAwayOrSignOut");
    }

    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure you want to cancel?");
        builder.setMessage((CharSequence) "If you leave this page, all your answers will be lost.");
        builder.setNegativeButton("No, cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes, continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deep-linked payment or refill pages open the home page before finishing; other
                // pages just finish.
                if (WebBasedActivity.isDeepLinkPayment(WebBasedActivity.this) || WebBasedActivity
                        .isDeepLinkRefill(WebBasedActivity.this)) {
                    ActivityUtils.openHomePage(WebBasedActivity.this);
                    WebBasedActivity.this.finish();
                } else {
                    WebBasedActivity.this.finish();
                }
            }

        });
        // Store locator pages finish without asking; every other page shows the confirmation
        // first.
        if(!"StoreLocator".equalsIgnoreCase(this.pageName)){
            builder.show();
        }else {
            finish();
        }
    }


    /**
     * Sets the header title and back arrow, then restores the default header, hiding the
     * two-button layout from showLeftRightHeader and the right-hand buttons.
     */
    public final void setHeaderTitle(String pageName) {
        TextView tvHeader = findViewById(R.id.tvHeadTitle);
        ImageView ivHeader = findViewById(R.id.ivHeadBack);
        tvHeader.setText(pageName);

        ivHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                WebBasedActivity.this.onBackPressed();
            }
        });

        leftRightTextLayout.setVisibility(View.GONE);
        llRightButtons.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the two refill pages have traces, and a trace is tagged only when PerformanceTracer
     * returns one. The trace gets Reload or InitialLoad set to Success and is stopped. A failed
     * reload leaves reloading set, so the next success is still tagged Reload.
     */
    public final void reportPageLoadSuccess() {
        Trace myTrace = null;
        String traceName = null;
        if (this.pageName.equals(getString(R.string.manage_presc_page_name))) {
            myTrace = PerformanceTracer.getInstance().getTrace("android_spec_refills_pageload_angular");
            traceName = "android_spec_refills_pageload_angular";
        } else if (this.pageName.equals("Refill prescriptions only")) {
            myTrace = PerformanceTracer.getInstance().getTrace("android_spec_refills_pageload_angular_guest");
            traceName = "android_spec_refills_pageload_angular_guest";
        }
        if (myTrace != null) {
            if (this.reloading) {
                myTrace.putAttribute("Reload", "Success");
                this.reloading = false;
            } else {
                myTrace.putAttribute("InitialLoad", "Success");
            }

            PerformanceTracer.getInstance().stopTrace(traceName);
        }
    }

    /**
     * Uses the same trace lookup as the success report, tags the result Failure, and leaves
     * reloading unchanged.
     */
    public final void reportPageLoadFailure() {
        Trace myTrace = null;
        String traceName = null;
        if (this.pageName.equals(getString(R.string.manage_presc_page_name))) {
            myTrace = PerformanceTracer.getInstance().getTrace("android_spec_refills_pageload_angular");
            traceName = "android_spec_refills_pageload_angular";
        } else if (this.pageName.equals("Refill prescriptions only")) {
            myTrace = PerformanceTracer.getInstance().getTrace("android_spec_refills_pageload_angular_guest");
            traceName = "android_spec_refills_pageload_angular_guest";
        }

        if (myTrace != null) {
            if (this.reloading) {
                myTrace.putAttribute("Reload", "Failure");
            } else {
                myTrace.putAttribute("InitialLoad", "Failure");
            }

            PerformanceTracer.getInstance().stopTrace(traceName);
        }
    }

    public void startPaymentPage() {
        // A logged-in user gets the payment page only if an active MakePayment component of type 2
        // exists. The URL comes from string resources, not from the component. Null user settings
        // show an error dialog and open nothing.
        if (this.preferences.isLoggedIn()) {
            String paymentBaseUrl = "";
            ArrayList<ComponentInfo> components;
            if (((SpecialtyRxApp) getApplication()).getUserSettings() != null) {
                components = ((SpecialtyRxApp) getApplication()).getUserSettings().getComponents();
                if (components.size() > 0) {
                    Iterator it = components.iterator();
                    while (it.hasNext()) {
                        ComponentInfo componentInfo = (ComponentInfo) it.next();
                        // The loop keeps scanning after a match; every match sets the same
                        // resource URL.
                        if (componentInfo.isActive() && componentInfo.getKey().equalsIgnoreCase("MakePayment") && componentInfo.getType() == 2) {
                            paymentBaseUrl = getString(R.string.apigee_base_url) +
                                    getString(R.string.ngx_payments_suffix);
                        }
                    }
                }
            } else {
                showOkErrorDialog("Could not load configuration");
            }
            if (!TextUtils.isEmpty(paymentBaseUrl)) {
                StringBuilder sb = new StringBuilder();
                // The query runs env, apikey, channel, then tokenId, whose value is appended next,
                // followed by the fixed style flags. The target flag adds tSwitch=true last.
                String query = "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId=";
                sb.append(paymentBaseUrl);
                sb.append(query);
                sb.append(AppDataStore.getInstance().getTokenId());
                sb.append("&abalf=y&mobileAppStyle=true&parentHost=Home");
                paymentBaseUrl = sb.toString();
                if (UiUtils.isShowTargetFlagSet(this)) {
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append(paymentBaseUrl);
                    sb5.append("&tSwitch=true");
                    paymentBaseUrl = sb5.toString();
                }
                startWebBasedActivity(paymentBaseUrl, getString(R.string.payment_page_name));
            }
        } else {
            // A guest goes to login instead. The login page-load trace is started and the intent
            // is marked as coming from guest refill.
            Intent login = new Intent(this, MFALoginActivity.class);
            login.putExtra("came_from_guest_refill", true);
            PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
            startActivity(login);
        }
    }

    public void openRefillsWithLocation() {
        if (this.preferences.isLoggedIn()) {
            // Location permission is requested with code 17. onRequestPermissionsResult then opens
            // the refill page with or without coordinates.
            if (PermissionHelper.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                openPersonalizedRefillWithLocation();
            } else {
                PermissionHelper.requestPermission(this, "android.permission.ACCESS_COARSE_LOCATION", 17);
            }
        } else {
            Intent login = new Intent(this, MFALoginActivity.class);
            PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
            startActivity(login);

        }
    }

    public void openNewRegistration() {
        startActivity(new Intent(this, NewRegistrationActivity.class));
    }

    public void openLoginScreen() {
        Intent login = new Intent(this, MFALoginActivity.class);
        PerformanceTracer.getInstance().startTrace("android_spec_loginscreen_pageload");
        startActivity(login);

    }

    /**
     * Reads one GPS fix, finds the last active personlizeRefill component of type 2, and builds
     * its URL with the session token. With no such URL it falls back to the native prescription
     * list in flow type 1.
     */
    public final void openPersonalizedRefillWithLocation() {
        GPSTracker locationHelper = new GPSTracker(this);
        double latitude = locationHelper.getLatitude();
        double longitude = locationHelper.getLongitude();
        String personalizedRefillURL = "";
        ArrayList<ComponentInfo> components;
        if (((SpecialtyRxApp) getApplication()).getUserSettings() != null) {
            components = ((SpecialtyRxApp) getApplication()).getUserSettings().getComponents();
            if (components.size() > 0) {
                Iterator it = components.iterator();
                while (it.hasNext()) {
                    ComponentInfo componentInfo = (ComponentInfo) it.next();
                    // Later matches overwrite earlier ones, so the last matching component's value
                    // wins.
                    if (componentInfo.isActive() && componentInfo.getKey().equalsIgnoreCase("personlizeRefill") && componentInfo.getType() == 2) {
                        personalizedRefillURL = componentInfo.getValue();
                    }
                }
            }
        } else {
            showOkErrorDialog("Could not load configuration");
        }
        // Stops GPS on every path once the coordinates are read and before any navigation starts.
        locationHelper.stopUsingGPS();
        if (!TextUtils.isEmpty(personalizedRefillURL)) {
            StringBuilder sb = new StringBuilder();
            String query = "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId=";
            sb.append(personalizedRefillURL);
            sb.append(query);
            sb.append(AppDataStore.getInstance().getTokenId());
            // Coordinates are added only when both are non-zero. For example, latitude 40.7 with
            // longitude 0.0 sends neither and uses the plain style flags.
            if (Math.abs(latitude) > 0.0d && Math.abs(longitude) > 0.0d) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("&abalf=y&mobileAppStyle=true&parentHost=Home&latitude=");
                sb2.append(latitude);
                sb2.append("&longitude=");
                sb2.append(longitude);
                personalizedRefillURL = sb2.toString();
            } else {
                personalizedRefillURL = "&abalf=y&mobileAppStyle=true&parentHost=Home";
            }
            sb.append(personalizedRefillURL);
            personalizedRefillURL = sb.toString();
            if (UiUtils.isShowTargetFlagSet(this)) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append(personalizedRefillURL);
                sb5.append("&tSwitch=true");
                personalizedRefillURL = sb5.toString();
            }
            startWebBasedActivity(personalizedRefillURL, getString(R.string.manage_presc_page_name));
            return;
        }
        Intent viewPresc = new Intent(this, ViewPrescriptionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_flow_type", 1);
        viewPresc.putExtras(bundle);
        startActivity(viewPresc);
    }

    /**
     * Uses the same component lookup and fallback as openPersonalizedRefillWithLocation, without
     * coordinates. This is the path taken after location permission is denied.
     */
    public final void openPersonalizedRefill() {
        StringBuilder sb;
        String personalizedRefillURL = "";
        ArrayList<ComponentInfo> components;
        if (((SpecialtyRxApp) getApplication()).getUserSettings() != null) {
            components = ((SpecialtyRxApp) getApplication()).getUserSettings().getComponents();
            if (components.size() > 0) {
                Iterator it = components.iterator();
                while (it.hasNext()) {
                    ComponentInfo componentInfo = (ComponentInfo) it.next();
                    if (componentInfo.isActive() && componentInfo.getKey().equalsIgnoreCase("personlizeRefill") && componentInfo.getType() == 2) {
                        personalizedRefillURL = componentInfo.getValue();
                    }
                }
            }
        } else {
            showOkErrorDialog("Could not load configuration");
        }
        if (TextUtils.isEmpty(personalizedRefillURL)) {
            Intent viewPresc = new Intent(this, ViewPrescriptionsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("extra_flow_type", 1);
            viewPresc.putExtras(bundle);
            startActivity(viewPresc);
            return;
        }
        sb = new StringBuilder();
        String query = "?env=" + getString(R.string.env_name) + "&apikey=" + getString(R.string.fast_api_key) + "&channel=Web_MobAnd&tokenId=";
        sb.append(personalizedRefillURL);
        sb.append(query);
        sb.append(AppDataStore.getInstance().getTokenId());
        sb.append("&abalf=y&mobileAppStyle=true&parentHost=Home");
        personalizedRefillURL = sb.toString();
        if (UiUtils.isShowTargetFlagSet(this)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(personalizedRefillURL);
            sb2.append("&tSwitch=true");
            personalizedRefillURL = sb2.toString();
        }
        startWebBasedActivity(personalizedRefillURL, getString(R.string.manage_presc_page_name));
    }

    @Override
    public void onPause() {
        super.onPause();
        // With true this call changes nothing; only the call from onResume can clear the flag.
        clearFileChooserPending(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the open page under "currently_open_module". Page names outside this list leave
        // the earlier value in place.
        if (this.pageName.equalsIgnoreCase("Refill prescriptions only")) {
            this.preferences.putString("currently_open_module", "Refill prescriptions only");
        } else if (this.pageName.equalsIgnoreCase("StoreLocator")) {
            this.preferences.putString("currently_open_module", "StoreLocator");
        } else if (this.pageName.equalsIgnoreCase(getString(R.string.manage_presc_page_name))) {
            this.preferences.putString("currently_open_module", getString(R.string.manage_presc_page_name));
        } else if (this.pageName.equalsIgnoreCase("SecureChat")) {
            this.preferences.putString("currently_open_module", "SecureChat");
        } else if (this.pageName.equalsIgnoreCase(getString(R.string.title_view_orders))) {
            this.preferences.putString("currently_open_module", getString(R.string.title_view_orders));
        } else if ("secureMessaging".equalsIgnoreCase(this.pageName)) {
            this.preferences.putString("currently_open_module", "secureMessaging");
        } else if (this.pageName.equalsIgnoreCase(getString(R.string.payment_page_name))) {
            this.preferences.putString("currently_open_module", getString(R.string.payment_page_name));
        } else if (this.pageName.equalsIgnoreCase("Make a Payment")) {
            this.preferences.putString("currently_open_module", "Make a Payment");
        } else if (this.pageName.equalsIgnoreCase(getString(R.string.eula))) {
            this.preferences.putString("currently_open_module", getString(R.string.eula));
        } else if (this.pageName.equalsIgnoreCase(getString(R.string.privacy))) {
            this.preferences.putString("currently_open_module", getString(R.string.privacy));
        }
        clearFileChooserPending(false);
    }

    /**
     * On resume a pending chooser is cleared, unless cameraLaunched shows that a camera permission
     * request started it.
     */
    public final void clearFileChooserPending(boolean onPause) {
        if (!onPause && this.fileChooserPending) {
            if (!this.cameraLaunched) {
                this.fileChooserPending = false;
            }
        }
    }

    @Override
    public void onSignOut() {
        super.onSignOut();
        this.preferences.putBoolean("Account Balance", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Handles camera permission for the file chooser. The first denied entry shows a toast,
        // records the denial, answers the waiting callback with a cancel and stops. If every entry
        // is granted, the chooser opens.
        if (requestCode == 13) {
            if (results.length > 0) {
                for (int i = 0; i < results.length; i++) {
                    // Each permission is first recorded as granted, then overwritten with false if
                    // its result was denied.
                    this.preferences.setPermissionGranted(permissions[i], true);
                    // 0 is PackageManager.PERMISSION_GRANTED, so any other value counts as a
                    // denial.
                    if (results[i] != 0) {
                        Toast.makeText(this, R.string.permissions_denied, 0).show();
                        this.preferences.setPermissionGranted(permissions[i], false);
                        if (this.uploadCallback != null) {
                            this.uploadCallback.onReceiveValue(this.cameraImageUri);
                            this.uploadCallback = null;
                            return;
                        } else if (this.filePathCallback != null) {
                            // Result code 0, RESULT_CANCELED, answers the chooser with no files so
                            // the page can ask again.
                            this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(0, new Intent()));
                            this.filePathCallback = null;
                            return;
                        } else {
                            return;
                        }
                    }
                    this.preferences.setPermissionGranted(permissions[i], true);
                }
                // Reached only when every result was granted. An empty result array launches
                // nothing.
                launchImageChooser(false);
                this.fileChooserPending = true;
                return;
            }
        }  else if (requestCode == 17) {
            // A granted location permission opens refills with coordinates; a denied or empty
            // result falls back to the page without them.
            if (results.length > 0 && results[0] == 0) {
                Toast.makeText(this, R.string.permision_available, 0).show();
                this.preferences.setPermissionGranted(permissions[0], true);
                openPersonalizedRefillWithLocation();
            } else {
                Toast.makeText(this, R.string.permissions_denied, 0).show();
                openPersonalizedRefill();
            }
        } else if (requestCode == 101) {
            VibrationHelper.getInstance().vibrateIfSupported(300L);
        }
    }

    public void hideProgress() {
        showProgress(false);
    }

    /**
     * The cart button asks the page to show its cart.
     */
    public void navigateToCart() {
        webView.loadUrl("javascript:navigateToCart()");
    }

    /**
     * Leaving the cart returns to the prescription list of the refill flow.
     */
    public void navigateToViewPrescriptions() {
        Intent viewPresc = new Intent(this, ViewPrescriptionsActivity.class);
        viewPresc.putExtra("extra_flow_type", 1);
        startActivity(viewPresc);
        // Finishing removes this page, so pressing back from the list does not return to the cart.
        finish();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Used by the secure messaging back press. Continue finishes the activity, while cancel only
     * dismisses the dialog.
     */
    public final void showLeaveScreenDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage((CharSequence) "Are you sure you want to leave this screen?");
        builder.setNegativeButton("No, cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes, continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WebBasedActivity.this.finish();
            }
        });
        builder.show();
    }

    //clears the unread messages count
    public void clearUnreadCount() {
        preferences.putInt(getString(R.string.unread_message_count), 0);
        // Besides zeroing the stored count, this also logs out and returns home through
        // ActivityUtils.
        ActivityUtils.logoutAndReturnHome(this, false, true);
    }

    @Override
    public void onNavigateAway(int mMessageReceiver) {
        // Pages opened from the chat module just finish; others open the home page first. The
        // argument is not read.
        if (!getIntent().getBooleanExtra("is_from_chat_module", false)) {
            ActivityUtils.openHomePage(WebBasedActivity.this);
        }
        finish();
    }

    /**
     * These static accessors let the nested clients and other classes in this package reach the
     * activity's fields.
     */
    public static RelativeLayout getDefaultLayout(WebBasedActivity activity) {
        return activity.defaultLayout;
    }

    public static LinearLayout getErrorPageLayout(WebBasedActivity activity) {
        return activity.errorPageLayout;
    }

    public static TextView getErrorText(WebBasedActivity activity) {
        return activity.errorText;
    }

    public static boolean isDeepLinkPayment(WebBasedActivity activity) {
        return activity.deepLinkPayment;
    }

    public static boolean isDeepLinkRefill(WebBasedActivity activity) {
        return activity.deepLinkRefill;
    }

    public static NavButtonConfig getLeftButtonConfig(WebBasedActivity activity) {
        return activity.leftButtonConfig;
    }

    public static LinearLayout getLeftRightTextLayout(WebBasedActivity activity) {
        return activity.leftRightTextLayout;
    }

    public static NavButtonConfig getRightButtonConfig(WebBasedActivity activity) {
        return activity.rightButtonConfig;
    }

    public static WebView getWebView(WebBasedActivity activity) {
        return activity.webView;
    }

    public static void setLaunchedCamera(WebBasedActivity activity, boolean cameraValue) {
        activity.cameraLaunched = cameraValue;
    }

    public static void setFileChooserPending(WebBasedActivity activity, boolean chooserValue) {
        activity.fileChooserPending = chooserValue;
    }

    public static void setReloading(WebBasedActivity activity, boolean reloadingValue) {
        activity.reloading = reloadingValue;
    }

    public static void reloadPage(WebBasedActivity activity) {
        activity.loadPageUrl();
    }

    public static void setActionBarTitleStatic(WebBasedActivity activity, String title) {
        // PageSetupRunnable calls this to set the custom title from its delayed task.
        activity.setActionBarTitle(title);
    }

    public static void launchImageChooserStatic(WebBasedActivity activity, boolean launchCamera) {
        activity.launchImageChooser(launchCamera);
    }

    static {
        TAG = "WebBasedActivity";
    }
}
