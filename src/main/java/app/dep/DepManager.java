/*
 * Builds a JSON member-event request from a DepEvent and sends it to the DEP service with a POST,
 * or stores it in the offline cache instead. sendMemberEvent gets the URL from buildUrl and the
 * body from generateMemberEventPayload2. That body nests the payload data and the additional data,
 * which the network, Bluetooth, beacon and photo-order adders extend, under requestPayloadData,
 * and puts getRequestMetaData's result under requestMetaData. checkSuccessResponse2 judges each
 * response, and a rejected response or an offline send goes to the offline cache. Instances come
 * from getInstance, which initializes OfflinePrefs before the first one is made. Geocoding the
 * event coordinates blocks the calling thread.
 */
package app.dep;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.q_2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.deptoolkit.Network.DEPCallback;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import model.DepConfig;
import model.DepEvent;
import model.MemberEventPayload;
import model.MemberInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import offline.crypto.OfflinePrefs;

public class DepManager {

    public static final String TAG = "a";
    /**
     * Set once by getInstance and never cleared, so every later getInstance call returns this same
     * object with the context from the first call.
     */
    public static DepManager instance = null;
    /**
     * The context used for the network check, geocoding and the device readings. It is the context
     * given to the first getInstance call.
     */
    public Context context;

    public DepManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared manager lazily, initializing OfflinePrefs with ctx before the first
     * instance exists; ctx passed on later calls is ignored.
     */
    public static DepManager getInstance(Context ctx) {

        if (instance == null) {
            OfflinePrefs.getInstance().init(ctx);
            instance = new DepManager(ctx);
        }
        return instance;
    }


    /**
     * Sends the member event to the DEP service with a POST request. Without a network
     * connection the request is stored in the offline cache instead.
     *
     * @param mDepEvent DepEvent
     * @param callback1 DEPCallback
     */
    public void sendMemberEvent(final DepEvent mDepEvent, final DEPCallback callback1) {

        Log.i(TAG, " ---- executeMemberEventService() ---- ");

        /*
         * Build the URL for REST API POST method.
         */
        final String url = buildUrl(mDepEvent.getConfig(), "memberEvents");
        Log.i(TAG, " ---- URL ---- > " + url);
        // The payload is built before the network check so the same JSON can either be sent or
        // cached. Building it can block on geocoding when the event has coordinates.
        final JSONObject payload2 = generateMemberEventPayload2(mDepEvent);

        //Check for network availability
        if (network.NetworkStatus.isNetworkAvailable(context)) {
            network.RequestSender.sendPost(context, url, payload2, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        Log.i(TAG, " RESPONSE --- > " + response.toString());
                    }

                    /**
                     * Store the request in the offline cache if the response is not a success status.
                     */
                    if (!isSuccessResponse(DepManager.this, response)) {
                        // A response that checkSuccessResponse2 rejects, a null one included, is
                        // written to the offline cache, yet the caller still gets onSuccess with
                        // that response, so callers must read the body themselves.
                        offlinecache.OfflineCache.getInstance().saveRequest(url, "POST", payload2.toString(), "2");
                    }
                    callback1.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors reach the caller through onFailure and, unlike rejected
                    // responses, are not written to the offline cache.
                    callback1.onFailure(error);
                }
            });


        } else {
            Log.d(TAG, "No Network Available!!");
            // With no network the request is only cached; neither callback method is called, so
            // the caller gets no notification from this path.
            offlinecache.OfflineCache.getInstance().saveRequest(url, "POST", payload2.toString(), "2");
        }


    }

    /**
     * Static bridge that the anonymous listener in sendMemberEvent calls; it forwards to
     * checkSuccessResponse2 on the given manager.
     */
    public static boolean isSuccessResponse(DepManager depManager, JSONObject jsonObject) {
        return depManager.checkSuccessResponse2(jsonObject);

    }

    /**
     * The result has the shape {requestPayloadData: {data, additionalData}, requestMetaData}.
     * additionalData is started by getAdditionalData and then extended in order by the optional
     * network and Bluetooth adders, the beacon adder and the photo-order adder. Because
     * JSONObject.put replaces values, a later adder wins on a shared key, such as a deep-link key
     * also named networkType. Any exception stops the build, and the partly filled request is
     * still returned, for example without requestMetaData.
     */
    public final JSONObject generateMemberEventPayload2(final DepEvent memberEventData) {

        Log.i(TAG, " ---- generateMemberEventPayload() ---- ");

        final JSONObject request = new JSONObject();
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("data", getPayloadData2(memberEventData));

            JSONObject additionalData = getAdditionalData(memberEventData);

            if (memberEventData.includeNetworkDetails()) {
                addNetworkDetails(memberEventData, additionalData);
            }
            if (memberEventData.includeBluetoothData()) {
                addBluetoothData(memberEventData, additionalData);
            }

            addBeaconDetails(memberEventData, additionalData);
            addPhotoOrderData(memberEventData, additionalData);

            requestData.put("additionalData", additionalData);

            request.put("requestPayloadData", requestData);
            request.put("requestMetaData", getRequestMetaData(memberEventData));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The payload carries the API key and session tokens, so only its size is logged.
        Log.d(TAG, "MemberEvent Payload --> " + request.length() + " keys");

        return request;
    }


    /**
     * Builds the URL.
     *
     * @param config  DepConfig
     * @param useCase String
     * @return String url
     */
    public final String buildUrl(DepConfig config, final String useCase) {
        String path = "";
        // Use cases match regardless of case. memberEvents maps to a fixed versioned path, while
        // getOpportunity and changedisposition append the argument as given, so "GETOPPORTUNITY"
        // yields Opportunity/GETOPPORTUNITY. Any other use case leaves path empty.
        if (useCase.equalsIgnoreCase("memberEvents")) {
            path = "memberevents/publishmemberevents/1.0.0";
        } else if (useCase.equalsIgnoreCase("getOpportunity")) {
            path = "Opportunity/" + useCase;
        } else if (useCase.equalsIgnoreCase("changedisposition")) {
            path = "Opportunity/" + useCase;


        }

        // The URL is built from the https scheme, the config host as authority, then dep and the
        // use-case path. appendEncodedPath takes the segments as already encoded, so the slashes
        // inside path stay as separators.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(config.getHost())
                .appendEncodedPath("dep")
                .appendEncodedPath(path);

        Uri uri = builder.build();
        // URLDecoder.decode turns percent escapes in the built string back into characters and '+'
        // into a space, so the returned URL is in decoded form.
        final String url = URLDecoder.decode(uri.toString());
        Log.d(TAG, "getURL --> " + url);
        return url;
    }


    /**
     * Returns true only when responseMetaData.statusCode is "0000" or "3004", ignoring case. A
     * null response, a missing key, an empty code or any exception while reading gives false.
     */
    public final boolean checkSuccessResponse2(JSONObject response) {

        Log.i("DEPManager", "--- checkSuccessResponse() ---- ");

        boolean isSuccess = false;
        try {
            if (response != null && response.has("responseMetaData")) {
                JSONObject responseMetaObject = response.getJSONObject("responseMetaData");
                if (responseMetaObject != null && responseMetaObject.has("statusCode")) {
                    String statusCode = responseMetaObject.getString("statusCode");
                    Log.i("DEPManager", "checkSuccessResponse Status Code -- > " + statusCode);

                    if (!TextUtils.isEmpty(statusCode)) {
                        // Status code 3004 is also treated as a success response.
                        if ("0000".equalsIgnoreCase(statusCode) || "3004".equalsIgnoreCase(statusCode)) {
                            isSuccess = true;
                            Log.i("DEPManager", "checkSuccessResponse true");

                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }


    /**
     * Fills the data object from the event payload and config, and falls back to device readings
     * where the event leaves a value empty. Any exception stops the filling and the partly built
     * object is returned. A null payload fails at the first getter and so yields an empty object.
     */
    public final JSONObject getPayloadData2(DepEvent memberEventData) {

        Log.i("DEPManager", " -- getPayloadData() ---- ");

        JSONObject payloadData = new JSONObject();
        MemberEventPayload memberEventPayload = memberEventData.getPayload();

        try {
            if (!TextUtils.isEmpty(memberEventPayload.getEventName())) {
                payloadData.put("eventName", memberEventPayload.getEventName());
            }

            if (!TextUtils.isEmpty(memberEventPayload.getDeviceName())) {
                payloadData.put("deviceName", memberEventPayload.getDeviceName());
            } else {
                payloadData.put("deviceName", deviceinfo.DeviceDetails.getDeviceName());
            }
            payloadData.put("devicemodel", deviceinfo.DeviceDetails.getDeviceModel());

            if (!TextUtils.isEmpty(memberEventPayload.getClientVersion())) {
                payloadData.put("clientVersion", memberEventPayload.getClientVersion());
            }

            if (!TextUtils.isEmpty(memberEventPayload.getOsVersion())) {
                payloadData.put("OSVersion", memberEventPayload.getOsVersion());
            }

            // xtifyID, channelID and channelType are sent as an empty string when unset, while the
            // other optional payload fields are left out when empty.
            if (!TextUtils.isEmpty(memberEventPayload.getXtifyId())) {
                payloadData.put("xtifyID", memberEventPayload.getXtifyId());
            } else {
                payloadData.put("xtifyID", "");
            }
            /**
             * If user logged in to the app then
             */
            if (memberEventData.isAuthenticated()) {

                // Session and token IDs are added here only for authenticated events; the else
                // branch sends rememberID instead.
                if (!TextUtils.isEmpty(memberEventPayload.getSessionId())) {
                    payloadData.put("sessionID", memberEventPayload.getSessionId());
                }

                if (!TextUtils.isEmpty(memberEventPayload.getOnesiteTokenId())) {
                    payloadData.put("onesiteTokenID", memberEventPayload.getOnesiteTokenId());
                }
                if (!TextUtils.isEmpty(memberEventPayload.getTokenId())) {
                    payloadData.put("tokenID", memberEventPayload.getTokenId());
                }

            } else {
                if (!TextUtils.isEmpty(memberEventPayload.getRememberId())) {
                    payloadData.put("rememberID", memberEventPayload.getRememberId());
                }
            }


            if (!TextUtils.isEmpty(memberEventPayload.getExtraCareCardNo())) {
                payloadData.put("extraCareCardNo", memberEventPayload.getExtraCareCardNo());
            }

            if (!TextUtils.isEmpty(memberEventPayload.getChannelId())) {
                payloadData.put("channelID", memberEventPayload.getChannelId());
            } else {
                payloadData.put("channelID", "");
            }

            if (!TextUtils.isEmpty(memberEventPayload.getChannelType())) {
                payloadData.put("channelType", memberEventPayload.getChannelType());
            } else {
                payloadData.put("channelType", "");
            }

            // Locale.US keeps the digits and the layout fixed. The time is formatted in the
            // default time zone, which timeZone below names.
            SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);


            payloadData.put("timeStamp", dateformatter.format(new Date()));
            // With daylight=false the short standard-time name is sent even while daylight saving
            // is in effect.
            payloadData.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));

            if (!TextUtils.isEmpty(memberEventPayload.getLatitude()) && !TextUtils.isEmpty(memberEventPayload.getLongitude())) {
                // Stores the blocking lookup's result in the lastGeocodedAddress field.
                // getAdditionalData runs its own lookup with the same coordinates.
                lastGeocodedAddress = geocodeAddress(memberEventPayload.getLatitude(), memberEventPayload.getLongitude());
            }
            if (!TextUtils.isEmpty(memberEventPayload.getLatitude())) {
                payloadData.put("latitude", memberEventPayload.getLatitude());
            }
            if (!TextUtils.isEmpty(memberEventPayload.getLongitude())) {
                payloadData.put("longitude", memberEventPayload.getLongitude());
            }

            // Writes sessionID for every event, so an unauthenticated event still sends sessionID
            // when the payload has one; put replaces the value set in the authenticated branch.
            if (!TextUtils.isEmpty(memberEventPayload.getSessionId())) {
                payloadData.put("sessionID", memberEventPayload.getSessionId());
            }

            // The config's device ID wins over the one read from the device. deviceType defaults
            // to AND_MOBILE when the config has none.
            if (!TextUtils.isEmpty(memberEventData.getConfig().getDeviceId())) {
                payloadData.put("deviceID", memberEventData.getConfig().getDeviceId());
            } else {
                payloadData.put("deviceID", deviceinfo.DeviceDetails.getDeviceId(context));
            }
            if (!TextUtils.isEmpty(memberEventData.getConfig().getDeviceType())) {
                payloadData.put("deviceType", memberEventData.getConfig().getDeviceType());
            } else {
                payloadData.put("deviceType", "AND_MOBILE");
            }

            if (memberEventData.isAuthenticated()) {
                payloadData.put("authType", "AUTH");
            } else {
                payloadData.put("authType", "UNAUTH");
            }

            // Get the IP address.
            String ipAddressV4 = deviceinfo.DeviceStatus.getIpAddress(context);
            // Only a null IP is skipped; an empty string is still sent.
            if (ipAddressV4 != null) {
                payloadData.put("ipAddress", ipAddressV4);
            }

            if (!TextUtils.isEmpty(memberEventPayload.getMemberId())) {
                payloadData.put("memberID", memberEventPayload.getMemberId());
            }
            if (!TextUtils.isEmpty(memberEventPayload.getMemberType())) {
                payloadData.put("memberType", memberEventPayload.getMemberType());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return payloadData;
    }

    /**
     * Uses the Bluetooth status from member info when it is non-empty, otherwise the device's
     * current status. A null member info throws inside the try and leaves additionMsg unchanged.
     */
    public final void addBluetoothData(DepEvent memberEventData, JSONObject additionMsg) {

        Log.i("DEPManager", " -- addAdditionalBluetoothData() ---- ");

        try {
            if (TextUtils.isEmpty(memberEventData.getMemberInfo().getBluetoothStatus())) {
                additionMsg.put("bluetoothStatus", deviceinfo.DeviceStatus.getBluetoothStatus());
            } else {
                additionMsg.put("bluetoothStatus", memberEventData.getMemberInfo().getBluetoothStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the four network fields follows the same order: the member info value first, the
     * device reading when that is empty. An exception stops at that field and keeps the fields
     * already added.
     */
    public final void addNetworkDetails(DepEvent memberEventData, JSONObject additionMsg) {

        Log.i("DEPManager", " -- addAdditionNetworkDetails() ---- ");
        try {
            if (TextUtils.isEmpty(memberEventData.getMemberInfo().getNetworkType())) {
                additionMsg.put("networkType", deviceinfo.DeviceStatus.getNetworkType(context));
            } else {
                additionMsg.put("networkType", memberEventData.getMemberInfo().getNetworkType());
            }
            if (TextUtils.isEmpty(memberEventData.getMemberInfo().getNetworkGeneration())) {
                additionMsg.put("networkGeneration", deviceinfo.DeviceStatus.getNetworkGeneration(context));
            } else {
                additionMsg.put("networkGeneration", memberEventData.getMemberInfo().getNetworkGeneration());
            }
            if (TextUtils.isEmpty(memberEventData.getMemberInfo().getCarrierName())) {
                additionMsg.put("carrierName", deviceinfo.DeviceStatus.getCarrierName(context));
            } else {
                additionMsg.put("carrierName", memberEventData.getMemberInfo().getCarrierName());
            }

            if (TextUtils.isEmpty(memberEventData.getMemberInfo().getNetworkSignalStrength())) {
                additionMsg.put("networkSignalStrength", deviceinfo.DeviceStatus.getSignalStrength(context));
            } else {
                additionMsg.put("networkSignalStrength", memberEventData.getMemberInfo().getNetworkSignalStrength());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Copies the contact and order fields only when they are non-empty; absent ones are left out
     * rather than sent empty.
     */
    public final void addPhotoOrderData(DepEvent memberEventData, JSONObject info) {
        Log.i("DEPManager", " -- addAdditionalDataPhotoOrder() ---- ");
        try {
            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getFirstName())) {
                info.put("firstName", memberEventData.getMemberInfo().getFirstName());
            }
            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getLastName())) {
                info.put("lastName", memberEventData.getMemberInfo().getLastName());
            }

            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getEmailId())) {
                info.put("emailId", memberEventData.getMemberInfo().getEmailId());
            }

            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getOrderId())) {
                info.put("orderId", memberEventData.getMemberInfo().getOrderId());
            }

            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getPickupTime())) {
                info.put("pickupTime", memberEventData.getMemberInfo().getPickupTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies beacon fields only when they are non-empty. The key StoreNumber starts with a capital
     * letter while the other keys do not.
     */
    public final void addBeaconDetails(DepEvent memberEventData, JSONObject info) {

        Log.i("DEPManager", " -- addAdditionalBeaconDetails() ---- ");

        try {

            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getBeaconMajor())) {
                info.put("beaconMajor", memberEventData.getMemberInfo().getBeaconMajor());
            }
            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getBeaconMinor())) {
                info.put("beaconMinor", memberEventData.getMemberInfo().getBeaconMinor());
            }
            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getStoreNumber())) {
                info.put("StoreNumber", memberEventData.getMemberInfo().getStoreNumber());
            }
            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getBeaconLocation())) {
                info.put("beaconLocation", memberEventData.getMemberInfo().getBeaconLocation());
            }
            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getBeaconRange())) {
                info.put("beaconRange", memberEventData.getMemberInfo().getBeaconRange());
            }
            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getBeaconDistance())) {
                info.put("beaconDistance", memberEventData.getMemberInfo().getBeaconDistance());
            }
            if (!TextUtils.isEmpty(memberEventData.getMemberInfo().getBeaconSignalStrength())) {
                info.put("beaconSignalStrength", memberEventData.getMemberInfo().getBeaconSignalStrength());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the request metadata from the event's configuration.
     *
     * @param memberEventData DepEvent
     * @return JSONObject
     */


    public final JSONObject getRequestMetaData(DepEvent memberEventData) {

        JSONObject metaData = new JSONObject();
        try {


            // A null config yields an empty object. org.json's put with a null value removes the
            // key, so config fields that are null are simply absent. deviceType here is the raw
            // config value, without the AND_MOBILE default used in the payload.
            if (memberEventData.getConfig() != null) {

                metaData.put("appName", memberEventData.getConfig().getAppName());
                metaData.put("lineOfBusiness", memberEventData.getConfig().getLineOfBusiness());
                metaData.put("channelName", memberEventData.getConfig().getChannelName());
                metaData.put("deviceType", memberEventData.getConfig().getDeviceType());
                // deviceToken is always set from the config device ID, while deviceID is added
                // only when that ID is non-blank after trimming.
                metaData.put("deviceToken", memberEventData.getConfig().getDeviceId());
                if (memberEventData.getConfig().getDeviceId() != null && !memberEventData.getConfig().getDeviceId().trim().isEmpty()) {
                    metaData.put("deviceID", memberEventData.getConfig().getDeviceId());
                }
                metaData.put("xmlFormat", "False");
                metaData.put("apiKey", memberEventData.getConfig().getApiKey());
                metaData.put("source", "SPL_APP");
                metaData.put("securityType", "apiKey");

            }

        } catch (Exception e) {
        }
        return metaData;
    }

    /**
     * Builds additionalData from member info and geocodes the payload coordinates first, so state,
     * postalCode and address can fall back to the device's location. With a null member info the
     * result is empty even though the lookup ran. An exception stops the filling and the partial
     * object is returned.
     */
    public final JSONObject getAdditionalData(DepEvent memberEventData) {

        Log.i("DEPManager", " -- getAdditionData() ---- ");
        JSONObject additionMsg = new JSONObject();
        MemberInfo memberInfo = memberEventData.getMemberInfo();
        Address lastGeocodedAddress = null;


        if (!TextUtils.isEmpty(memberEventData.getPayload().getLatitude()) && !TextUtils.isEmpty(memberEventData.getPayload().getLongitude())) {
            // Sets the local lastGeocodedAddress only when both coordinates are present; otherwise
            // it stays null.
            lastGeocodedAddress = geocodeAddress(memberEventData.getPayload().getLatitude(), memberEventData.getPayload().getLongitude());
        }

        if (memberInfo != null) {
            try {
                // For state, postalCode and address the order is the member value, then the
                // geocoded value, then an empty string, so all three keys are present whenever
                // member info is set and no exception occurs.
                if (!TextUtils.isEmpty(memberInfo.getState())) {

                    additionMsg.put("state", memberInfo.getState());
                } else {
                    if (lastGeocodedAddress != null && !TextUtils.isEmpty(lastGeocodedAddress.getAdminArea())) {
                        additionMsg.put("state", lastGeocodedAddress.getAdminArea());
                    } else {
                        additionMsg.put("state", "");
                    }
                }

                if (!TextUtils.isEmpty(memberInfo.getPostalCode())) {

                    additionMsg.put("postalCode", memberInfo.getPostalCode());
                } else {
                    if (lastGeocodedAddress != null && !TextUtils.isEmpty(lastGeocodedAddress.getPostalCode())) {
                        additionMsg.put("postalCode", lastGeocodedAddress.getPostalCode());
                    } else {
                        additionMsg.put("postalCode", "");
                    }
                }
                if (!TextUtils.isEmpty(memberInfo.getAddress())) {
                    additionMsg.put("address", memberInfo.getAddress());

                } else {
                    if (lastGeocodedAddress != null && lastGeocodedAddress.getAddressLine(0) != null && !lastGeocodedAddress.getAddressLine(0).trim().isEmpty()) {
                        String addressLine = "";
                        for (int i = 0; i <= lastGeocodedAddress.getMaxAddressLineIndex(); i++) {
                            if (i == 0) {
                                addressLine = lastGeocodedAddress.getAddressLine(i);
                            } else {
                                addressLine = addressLine + ", " + lastGeocodedAddress.getAddressLine(i);

                            }

                        }
                        additionMsg.put("address", addressLine);
                    } else {
                        additionMsg.put("address", "");
                    }


                }

                if (!TextUtils.isEmpty(memberInfo.getSmsOptInIndicator())) {
                    additionMsg.put("SMSOptInIndicator", memberInfo.getSmsOptInIndicator());
                }
                if (!TextUtils.isEmpty(memberInfo.getVoiceIndicator())) {
                    additionMsg.put("VoiceIndicator", memberInfo.getVoiceIndicator());
                }

                if (!TextUtils.isEmpty(memberInfo.getMessageId())) {
                    additionMsg.put("MessageID", memberInfo.getMessageId());
                }
                // The chat disposition goes under DispositionCode, while getDispositionCode below
                // uses dispositionCode. The keys differ by case, so both can appear.
                if (!TextUtils.isEmpty(memberInfo.getChatDispositionCode())) {
                    additionMsg.put("DispositionCode", memberInfo.getChatDispositionCode());
                }
                if (memberInfo.getRxInfoList() != null && !memberInfo.getRxInfoList().isEmpty()) {
                    JSONArray rxInfoJsonArray = new JSONArray();
                    Iterator iterator = memberInfo.getRxInfoList().iterator();
                    // Rx entries have no conversion here; a non-empty list ends with a NullPointerException.
                    if (iterator.hasNext()) {
                        q_2.a(iterator.next());
                        new JSONObject();
                        throw null;
                    }

                    additionMsg.put("RxInfo", rxInfoJsonArray);
                }


                if (!TextUtils.isEmpty(memberInfo.getPickUpNumber())) {
                    additionMsg.put("pickUpNumber", memberInfo.getPickUpNumber());

                }


                if (!TextUtils.isEmpty(memberInfo.getDispositionCode())) {
                    additionMsg.put("dispositionCode", memberInfo.getDispositionCode());

                }

                if (!TextUtils.isEmpty(memberInfo.getDispositionDesc())) {
                    additionMsg.put("dispositionDesc", memberInfo.getDispositionDesc());

                }



                if (!TextUtils.isEmpty(memberInfo.getRegisterType())) {
                    additionMsg.put("registerType", memberInfo.getRegisterType());


                }


                // Copies every deep-link entry as a string at the top level of additionalData,
                // replacing any earlier key with the same name, such as state. Keys set after this
                // block replace deep-link ones in turn. An exception silently stops the copy and
                // keeps the entries already copied.
                if (memberInfo.getDeepLinkData() != null) {

                    try {
                        JSONObject deepLinkJson = memberInfo.getDeepLinkData();
                        String strKey = "";
                        String strValue = "";
                        Iterator<String> iter = deepLinkJson.keys();
                        while (iter.hasNext()) {
                            strKey = iter.next();
                            strValue = deepLinkJson.getString(strKey);
                            System.out.println(" Key -- > " + strKey + " :: Value -- > " + strValue);
                            additionMsg.put(strKey, strValue);
                        }

                    } catch (Exception e) {

                    }


                }


                if (!TextUtils.isEmpty(memberInfo.getTransactionId())) {
                    additionMsg.put("transactionID", memberInfo.getTransactionId());
                }

                if (!TextUtils.isEmpty(memberInfo.getBarcode())) {
                    additionMsg.put("barcode", memberInfo.getBarcode());
                }


                if (!TextUtils.isEmpty(memberInfo.getChargeDetails())) {
                    additionMsg.put("ChargeDetails", memberInfo.getChargeDetails());
                }
                if (!TextUtils.isEmpty(memberInfo.getRegistrationId())) {
                    additionMsg.put("registrationID", memberInfo.getRegistrationId());
                }

                if (!TextUtils.isEmpty(memberInfo.getLoginType())) {
                    additionMsg.put("LoginType", memberInfo.getLoginType());

                }

                if (!TextUtils.isEmpty(memberInfo.getPushId())) {
                    additionMsg.put("pushId", memberInfo.getPushId());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return additionMsg;
    }

    /**
     * Written by getPayloadData2 only when both coordinates are present, so otherwise it keeps the
     * address from an earlier event. It becomes null after a failed lookup.
     */
    public Address lastGeocodedAddress;

    /**
     * Returns the first geocoder match, or null in each of these cases: a null list, an empty list
     * (where get(0) throws), an unparsable coordinate, or any other Throwable.
     */
    public Address geocodeAddress(final String lat, final String lon) {

        Address address = null;
        try {
            // This function is blocking.. avoid using it on MainThread
            Geocoder geocoder = new Geocoder(context);
            List<Address> addressList = geocoder.getFromLocation(Double.valueOf(lat), Double.valueOf(lon), 1);
            if (addressList != null)
                address = addressList.get(0);

            return address;

        } catch (Throwable throwable) {

        }


        return address;
    }


    public static String getTag() {
        return TAG;
    }
}
