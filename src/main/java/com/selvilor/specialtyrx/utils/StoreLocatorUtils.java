/*
 * Static helpers for the store-locator screens: text and number formatting, input validation,
 * open-hours checks, request signing, and launching the store finder, map and dialer, most
 * launches paired with analytics tracking. getOpenStatus picks today's hours string for a store
 * and hands it to isTimeInHoursRange, which uses toTimeZoneId to read the clock in the store's
 * zone. openMapDirections and callStore start external activities and record events through the
 * track methods, which build key maps from the login and registration state held by AppDataStore.
 * The class keeps no state beyond TAG and the public enabled flag.
 */
package com.selvilor.specialtyrx.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.auth.HmacSigner;
import app.dialogs.AbstractCustomDialog;
import app.dialogs.LabelStyle;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.analytics.CVSAnalytics;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;
import com.selvilor.specialtyrx.api.models.response.GetStoreLocationsResponseModel;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.ui.activities.BaseActivity;
import com.selvilor.specialtyrx.ui.activities.FindStoreActivity;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import analytics.AdobeAnalytics;
import analytics.AnalyticsAction;
import analytics.AnalyticsKey;
import analytics.AnalyticsPage;

/**
 * Abstract with only static members, so it is used without creating instances.
 */
public abstract class StoreLocatorUtils {
    public static final String TAG = "com.selvilor.specialtyrx.utils.a";
    public static boolean enabled;

    /**
     * Splits on single spaces, so runs of spaces yield empty words that are kept, and numeric
     * words pass through unchanged; e.g. "123 MAIN  st" gives "123", "MAIN", "", "st" and becomes
     * "123 Main  St". Each word gets a trailing space that trim removes at the end, along with any
     * leading spaces from empty leading words. A null argument throws.
     */
    public static String toTitleCase(String str) {

        String[] words = str.split(" ");
        StringBuffer words1 = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
            if(isNumeric(words[i]) || words[i].isEmpty()) {

                words1.append(words[i]).append(" ");
            }

            else {

                // Upper-cases the first character and lower-cases the rest, so "MAIN" becomes
                // "Main"; words like "#12" are not numeric and go through this path too, staying
                // "#12" since '#' has no upper case.
                words1.append(Character.toUpperCase(words[i].charAt(0)))
                        .append(words[i].substring(1).toLowerCase()).append(" ");
            }

        }

         return words1.toString().trim();
     }



    public static void setTextViewContent(Context context, TextView delayTextView, String seeStoreStylistBelow) {
    }

    public static void showKeyboard(Context context, EditText etSearch) {
        // SHOW_IMPLICIT asks the input method to show the soft keyboard for etSearch.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
    }


    public static int dpToPx(Context context,int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Scales by screen density and adds 0.5 before the int cast so positive results round to
        // nearest; e.g. 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26.
        return (int)((float) dp * density + 0.5f);
    }

    public static String formatPhoneNumber(String phoneNumber) {
        // Any string already containing a hyphen is returned unchanged; only a 10-character string
        // is split 3-3-4, e.g. "1234567890" becomes "123-456-7890", and any other length is
        // returned as is.
        if (phoneNumber.contains("-"))
            return phoneNumber;
        return (phoneNumber.length() == 10) ? phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6, 10) : phoneNumber;
    }

    public static double roundToTwoDecimals(String value) {
        // Parses the text, then rounds half up to two decimals by scaling by 100; e.g. "3.456"
        // gives 345.6, rounded to 346, then 3.46. Non-numeric text throws NumberFormatException.
        double distance = Double.parseDouble(value);
        return Math.round(distance * 100.0) / 100.0;
    }

    public static String toTimeZoneId(String timeZoneAbbreviation) {
        // Maps both the standard and daylight abbreviation of a zone to the same region ID, so the
        // offset used follows the current date rather than the abbreviation given. Unknown
        // abbreviations give null, and a null argument throws, since switching on a null String
        // does.
        switch (timeZoneAbbreviation) {
            case "PST":
            case "PDT":
                return "US/Pacific";
            case "CST":
            case "CDT":
                return "US/Central";
            case "EST":
            case "EDT":
                return "US/Eastern";
            case "MST":
            case "MDT":
                return "US/Mountain";
            case "HST":
            case "HDT":
                return "US/Hawaii";
            case "AKST":
            case "AKDT":
                return "US/Alaska";
            default:
                return null;
        }
    }

    // Appends the channel, signed token and timestamp query parameters to the given query
    public static String appendApiCredentials(String sStr){

        // The string starts with "&", so sStr must already hold a query with at least one
        // parameter.
        String app_key_param = "&channel=Web_MobAnd&token=";
        String timestampStr = null;
        String hashedStr = null;
        try {
            // Signs with the key and secret from string resources; the timestamp and signature are
            // URL-encoded as UTF-8 so reserved characters in them are escaped within the query
            // string.
            HmacSigner.SignedToken token = HmacSigner.sign(SpecialtyRxApp.getInstance().getResources().getString(R.string.fast_api_key), SpecialtyRxApp.getInstance().getResources().getString(R.string.fast_api_secret));
             timestampStr = URLEncoder.encode(token.timestamp, "UTF-8");
             hashedStr = URLEncoder.encode((token.signature), "UTF-8");

            app_key_param += hashedStr;
            app_key_param += "&timestamp=" + timestampStr;
        } catch (Exception e) {
            Log.e(TAG, "Exception in getUnAuthenticatedQuery", e);
            app_key_param += hashedStr + "&timestamp=" + timestampStr;
        }
        sStr = sStr + app_key_param;

        return sStr;

    }

    public static boolean isGpsEnabled(Context context) {
        // Checks only the GPS provider, not network location; any exception from the query is
        // logged and reported as disabled.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return gps_enabled;
    }


    public static boolean isNumeric(String str) {
        // The whole string must match: an optional leading minus, digits, and an optional fraction
        // with at least one digit, so "12" and "-3.5" match while "", "1.", ".5" and "+1" do not.
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    // Checks whether the current time in the store's time zone lies within a "start - end" hours range
    public static boolean isTimeInHoursRange(String time, String timeZone) {
        boolean isInOpenHours = false;
        try {
            // time is expected as "hh:mm a - hh:mm a", e.g. "08:00 AM - 10:00 PM"; splitting on
            // "-" gives the two ends, trimmed before parsing. Text without "-" makes time_pair[1]
            // throw, which the catch turns into false.
            String[] time_pair = time.split("-");
            DateFormat date_format = new SimpleDateFormat("hh:mm a", Locale.US);

            Calendar cal = Calendar.getInstance();

            TimeZone tz = TimeZone.getTimeZone(toTimeZoneId(timeZone));

            Calendar now = Calendar.getInstance();
            // With this pattern the fourth and fifth space-separated parts of the formatted text
            // are the clock time and AM/PM marker in the store's zone.
            SimpleDateFormat dtFormater = new SimpleDateFormat("EEE MMM dd hh:mm a yyyy", Locale.US);
            dtFormater.setTimeZone(tz);
            now.setTime(dtFormater.parse(dtFormater.format(new Date())));
            now.setTimeInMillis((dtFormater.parse(dtFormater.format(new Date()))).getTime());
            final String dt = dtFormater.format(new Date());
            String[] twoParts = dt.split(" ");
            // Only that wall-clock time is kept; the date fields are then overwritten with the
            // device calendar's date so now, start and stop compare on time of day alone, to the
            // minute.
            now.setTime(date_format.parse(twoParts[3].trim() + " " + twoParts[4].trim()));

            now.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            now.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            now.set(Calendar.DATE, cal.get(Calendar.DATE));

            Calendar start = Calendar.getInstance();
            start.setTime(date_format.parse(time_pair[0].trim()));
            start.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            start.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            start.set(Calendar.DATE, cal.get(Calendar.DATE));

            Calendar stop = Calendar.getInstance();
            stop.setTime(date_format.parse(time_pair[1].trim()));
            stop.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            stop.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            stop.set(Calendar.DATE, cal.get(Calendar.DATE));

            // A closing time of "12:00 AM" parses as midnight at the start of the day, so it is
            // moved one day ahead; "09:00 AM - 12:00 AM" then covers the rest of today.
            if (time_pair[1].trim().equals("12:00 AM")) {
                stop.add(Calendar.DATE, 1);
            }
            // Both bounds are exclusive, so at exactly the opening or closing minute the result is
            // false. Any parse failure or null input ends in the catch and also gives false.
            if (now.after(start) && now.before(stop)) {
                isInOpenHours = true;
            } else {
                isInOpenHours = false;
            }

        } catch (Exception ignored) {

        }
        return isInOpenHours;
    }

    public static boolean isValidStoreNumber(String storeNumber) {
        // All whitespace is removed first, so "# 1234" becomes "#1234" and passes the "#" plus
        // four digits form; otherwise any string isNumeric accepts passes, and "#12345" fails both
        // checks.
        storeNumber = storeNumber.replaceAll("\\s+", "");
        if (!storeNumber.isEmpty()) {
            if(storeNumber.length() == 5 && storeNumber.charAt(0) == '#' && isNumeric(storeNumber.substring(1, 5)))
                return true;
            else if(storeNumber.length() > 0 && isNumeric(storeNumber))
                    return true;
        }
        return false;
    }

    public static boolean isValidZipCode(String zipCode) {
        // Requires exactly five characters that isNumeric accepts, e.g. "02139"; ZIP+4 forms such
        // as "02139-1234" fail the length check.
        return !zipCode.isEmpty() && zipCode.length() == 5 && isNumeric(zipCode);
    }

    /**
     * Records whether GPS is on, marks in the "Location Preference" preferences that the first
     * visit has happened, then launches a screen the same way on both branches. When
     * isWebBasedActivity is true it starts FindStoreActivity; otherwise it asks the BaseActivity
     * to open sStoreLocaterUrl, so context must then be a BaseActivity or the cast throws
     * ClassCastException.
     */
    public static void openFindStore(Context context, boolean isWebBasedActivity, String sStoreLocaterUrl) {
        final Context finalContext = context;
        Intent intent = new Intent(finalContext, FindStoreActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isGPSEnabled = StoreLocatorUtils.isGpsEnabled(finalContext);
        HashMap<String, String> contextData = new HashMap<String, String>();
        if (isGPSEnabled) {
            contextData.put("location services status", "On");
    } else {
            contextData.put("location services status", "Off");
    }
     CVSAnalytics.getInstance(context).trackEvent("Screen: Store Locator|Find Store", contextData);
        final SharedPreferences settings = finalContext.getSharedPreferences("Location Preference",
                Context.MODE_PRIVATE);
        // The key is read and written with this exact spelling; changing it in one place only
        // would make the flag look unset for every user.
        Boolean hasUserSetLocationPreference = settings.getBoolean("has user set preferncce", false);
        if (!hasUserSetLocationPreference){
        // apply writes asynchronously, so the flag is stored without blocking before the screen
        // launches.
        settings.edit().putBoolean("has user set preferncce", true).apply();
        TextUtils.concat(Html
                .fromHtml(finalContext.getString(R.string.access_location)), finalContext.getString(R.string.access_location_subtext));
        if(isWebBasedActivity) {
        finalContext.startActivity(intent);
                }
        else {
        ((BaseActivity) finalContext).startWebBasedActivity(sStoreLocaterUrl,"StoreLocator");
                }
               }
        else{
        if (isWebBasedActivity) {
        finalContext.startActivity(intent);
        } else {
        ((BaseActivity) finalContext).startWebBasedActivity(sStoreLocaterUrl,"StoreLocator");
        }
    }
    }


    public static void openMapDirections(Context context, String lat, String lng, String storeAddress, String source, String ctaSource) {
        try {
            // Uri.encode percent-escapes spaces, commas and similar characters so the address can
            // sit in the query.
            String address = Uri.encode(storeAddress);

            // Gives a geo: URI centred on lat,lng with zoom 16 and the address as the search
            // query; e.g. lat "40.1" and lng "-75.2" give "geo:40.1,-75.2?z=16&q=..." for any
            // installed map app. If no app handles it, ActivityNotFoundException is swallowed and
            // neither tracking call runs.
            Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng + "?z=16&q=" + address);
            Intent mapCall = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mapCall);

            //trackDirections - for CTA sources

            trackDirectionsClick(context, ctaSource);

            // source fills the store-ID argument of trackDirectionsEvent, so it is only recorded
            // when the sensitive-data flag is on.
            trackDirectionsEvent(context, source);


        } catch (ActivityNotFoundException e) {
        }
    }

    public static void callStore(final Context context, final GetFavoriteStoresResponseModel.FavoriteStore selectedStore, final String source) {
        // The number is trimmed once and reused for both the dialog title and the dial intent; a
        // null phone number throws before anything is shown.
        final String phone = selectedStore.getStorePhoneNumber().trim();
        CharSequence title = TextUtils.concat(Html.fromHtml(context.getString(R.string.call)),
                "\n\n" + StoreLocatorUtils.formatPhoneNumber(phone));

        // Tracked as soon as the dialog is built, before the user answers; the answer itself is
        // tracked by trackStoreCallAttempt in the callbacks.
        trackCallStoreEvent(context, selectedStore.getStoreId());

        UiUtils.createStyledDialogFromText(context, title,
                new AbstractCustomDialog(new String[]{context.getString(R.string.yes), context.getString(R.string.no)}) {
                    @Override
                    public void onNegativeClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        trackStoreCallAttempt(context, false, source);

                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        trackStoreCallAttempt(context, true, source);
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is needed.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(dialIntent);

                    }
                }, true, new LabelStyle(true)).show();

    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token, so it has effect only while the view is attached to a
        // window; flags 0 hides the keyboard whether or not it was shown implicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    /**
     * Picks today's hours by the device's day of week: null or blank store hours fall back to the
     * Rx hours, "Open 24 Hours" means open, "CLOSED" leaves it closed, and any other text is
     * checked as a time range, all compared ignoring case. Returns the literal "OPEN" or "CLOSED".
     */
    public static String getOpenStatus(GetStoreLocationsResponseModel.Store selectedStore) {
        String status = "CLOSED";
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        boolean isStoreOpen = false;

        switch (day) {
            case Calendar.SUNDAY:
                if (selectedStore.getStoreHoursSun() != null && !selectedStore.getStoreHoursSun().equalsIgnoreCase("")) {
                    if (selectedStore.getStoreHoursSun().equalsIgnoreCase("Open 24 Hours")) {
                        isStoreOpen = true;
                        break;
                    } else if (!selectedStore.getStoreHoursSun().equalsIgnoreCase("CLOSED")) {
                        isStoreOpen = isTimeInHoursRange(selectedStore.getStoreHoursSun(), selectedStore.getTimezone());
                        break;

                    }
                } else {
                    // The Rx-hours value is not checked for "Open 24 Hours" or "CLOSED"; any text
                    // that is not a range fails parsing and gives closed.
                    isStoreOpen = isTimeInHoursRange(selectedStore.getRxHoursSun(), selectedStore.getTimezone());
                    break;
                }
                break;
            // Each later day repeats the Sunday logic with that day's getters.
            case Calendar.MONDAY:
                if (selectedStore.getStoreHoursMon() != null && !selectedStore.getStoreHoursMon().equalsIgnoreCase("")) {
                    if (selectedStore.getStoreHoursMon().equalsIgnoreCase("Open 24 Hours")) {
                        isStoreOpen = true;
                        break;
                    } else if (!selectedStore.getStoreHoursMon().equalsIgnoreCase("CLOSED")) {
                        isStoreOpen = isTimeInHoursRange(selectedStore.getStoreHoursMon(), selectedStore.getTimezone());
                        break;

                    }
                } else {
                    isStoreOpen = isTimeInHoursRange(selectedStore.getRxHoursMon(), selectedStore.getTimezone());
                    break;
                }
                break;
            case Calendar.TUESDAY:
                if (selectedStore.getStoreHoursTue() != null && !selectedStore.getStoreHoursTue().equalsIgnoreCase("")) {
                    if (selectedStore.getStoreHoursTue().equalsIgnoreCase("Open 24 Hours")) {
                        isStoreOpen = true;
                        break;
                    } else if (!selectedStore.getStoreHoursTue().equalsIgnoreCase("CLOSED")) {
                        isStoreOpen = isTimeInHoursRange(selectedStore.getStoreHoursTue(), selectedStore.getTimezone());
                        break;

                    }
                } else {
                    isStoreOpen = isTimeInHoursRange(selectedStore.getRxHoursTue(), selectedStore.getTimezone());
                    break;
                }
                break;
            case Calendar.WEDNESDAY:
                if (selectedStore.getStoreHoursWed() != null && !selectedStore.getStoreHoursWed().equalsIgnoreCase("")) {
                    if (selectedStore.getStoreHoursWed().equalsIgnoreCase("Open 24 Hours")) {
                        isStoreOpen = true;
                        break;
                    } else if (!selectedStore.getStoreHoursWed().equalsIgnoreCase("CLOSED")) {
                        isStoreOpen = isTimeInHoursRange(selectedStore.getStoreHoursWed(), selectedStore.getTimezone());
                        break;

                    }
                } else {
                    isStoreOpen = isTimeInHoursRange(selectedStore.getRxHoursWed(), selectedStore.getTimezone());
                    break;
                }
                break;
            case Calendar.THURSDAY:
                if (selectedStore.getStoreHoursThu() != null && !selectedStore.getStoreHoursThu().equalsIgnoreCase("")) {
                    if (selectedStore.getStoreHoursThu().equalsIgnoreCase("Open 24 Hours")) {
                        isStoreOpen = true;
                        break;
                    } else if (!selectedStore.getStoreHoursThu().equalsIgnoreCase("CLOSED")) {
                        isStoreOpen = isTimeInHoursRange(selectedStore.getStoreHoursThu(), selectedStore.getTimezone());
                        break;

                    }
                } else {
                    isStoreOpen = isTimeInHoursRange(selectedStore.getRxHoursThu(), selectedStore.getTimezone());
                    break;
                }
                break;
            case Calendar.FRIDAY:
                if (selectedStore.getStoreHoursFri() != null && !selectedStore.getStoreHoursFri().equalsIgnoreCase("")) {
                    if (selectedStore.getStoreHoursFri().equalsIgnoreCase("Open 24 Hours")) {
                        isStoreOpen = true;
                        break;
                    } else if (!selectedStore.getStoreHoursFri().equalsIgnoreCase("CLOSED")) {
                        isStoreOpen = isTimeInHoursRange(selectedStore.getStoreHoursFri(), selectedStore.getTimezone());
                        break;

                    }
                } else {
                    isStoreOpen = isTimeInHoursRange(selectedStore.getRxHoursFri(), selectedStore.getTimezone());
                    break;
                }
                break;
            case Calendar.SATURDAY:
                if (selectedStore.getStoreHoursSat() != null && !selectedStore.getStoreHoursSat().equalsIgnoreCase("")) {
                    if (selectedStore.getStoreHoursSat().equalsIgnoreCase("Open 24 Hours")) {
                        isStoreOpen = true;
                        break;
                    } else if (!selectedStore.getStoreHoursSat().equalsIgnoreCase("CLOSED")) {
                        isStoreOpen = isTimeInHoursRange(selectedStore.getStoreHoursSat(), selectedStore.getTimezone());
                        break;

                    }
                } else {
                    isStoreOpen = isTimeInHoursRange(selectedStore.getRxHoursSat(), selectedStore.getTimezone());
                    break;
                }
                break;
        }
        if(isStoreOpen)
            status = "OPEN";

        return status;
    }

    public static void trackCallStoreEvent(Context context, String selectedStoreID){

        // Login state takes precedence: logged in is reported as registered too, registered but
        // logged out as not logged in and registered, and anyone else as neither. The store ID is
        // added only when the "enable_sensitive_data" flag is on.
        Map<String, String> dataSpecialTryRxKeyMap = new HashMap<String, String>();


        final AppDataStore appDataStore = AppDataStore.getInstance();

        if (appDataStore.isLoggedIn()) {
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());

        } else if (appDataStore.isRegistered()) {
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }
        dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_TOOL_TYPE.getValue(), AnalyticsPage.STORE_LOCATOR.getTag());
        if (appDataStore.isFlagEnabled("enable_sensitive_data")) {
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_STORE_ID.getValue(), selectedStoreID);
        }
        // The call-store and tool-usage keys both carry the FORM_START_1 tag before the map is
        // sent under the find-store call action.
        dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_STORE_CALL.getValue(), AnalyticsPage.FORM_START_1.getTag());
        dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_STORE_TOOL_USAGE.getValue(), AnalyticsPage.FORM_START_1.getTag());
        AdobeAnalytics.trackAction(AnalyticsAction.ACTION_FIND_STORE_CALL_STORE.getValue(), dataSpecialTryRxKeyMap);

    }

    /**
     * Builds the same login, registration, platform, tool and optional store-ID entries as
     * trackCallStoreEvent, but sets the get-directions key instead of the call key and sends under
     * the directions action.
     */
    public static void trackDirectionsEvent(Context context,String selectedStoreID){
        Map<String, String> dataSpecialTryRxKeyMap = new HashMap<String, String>();

        final AppDataStore appDataStore = AppDataStore.getInstance();

        if (appDataStore.isLoggedIn()) {
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_LOGIN_STATE.getTag());
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());

        } else if (appDataStore.isRegistered()) {
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_REGISTRATION_STATE.getTag());
        } else {
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_LOGIN_STATE.getValue(), AnalyticsPage.CVS_NOT_LOGIN_STATE.getTag());
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_REGISTRATION_STATE.getValue(), AnalyticsPage.CVS_UN_REGISTRATION_STATE.getTag());
        }
        dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_PLATFORM.getValue(), AnalyticsPage.CVS_PLATFORM.getTag());
        dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_TOOL_TYPE.getValue(), AnalyticsPage.STORE_LOCATOR.getTag());
        if (appDataStore.isFlagEnabled("enable_sensitive_data")) {
            dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_STORE_ID.getValue(), selectedStoreID);
        }         dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_STORE_GET_DIRECTIONS.getValue(), AnalyticsPage.FORM_START_1.getTag());
        dataSpecialTryRxKeyMap.put(AnalyticsKey.CVS_STORE_TOOL_USAGE.getValue(), AnalyticsPage.FORM_START_1.getTag());
        AdobeAnalytics.trackAction(AnalyticsAction.ACTION_FIND_STORE_DIRECTIONS.getValue(), dataSpecialTryRxKeyMap);

    }

public static void resetTextView(Context context, TextView textView){
    }

    public static void clearTextView(TextView textView){
    }

    public static void hideTextView(Context context, TextView textView) {
    }

    public static void trackStoreCallAttempt(Context context, boolean callAttempted, String source) {

        // Records the dialog answer as "Yes" or "No" together with the source passed to callStore.
        HashMap<String, String> attemptCall = new HashMap<>();

        attemptCall.put("call store source", source);
        if (callAttempted) {
            attemptCall.put("store called attempt", "Yes");
        } else if (!callAttempted) {
            attemptCall.put("store called attempt", "No");
        }
        CVSAnalytics.getInstance(context).trackEvent("Button Click: Store Locator|Find a Store|Call Store", attemptCall);
    }

    public static void trackDirectionsClick(Context context, String cta_source){

        // Records the CTA source under "directions source"; openMapDirections calls it only after
        // the map activity starts.
        HashMap<String, String> attemptDirections = new HashMap<>();
        attemptDirections.put("directions source", cta_source);
        CVSAnalytics.getInstance(context).trackEvent("Button Click: Store Locator|Find a Store|Directions", attemptDirections);
    }


}
