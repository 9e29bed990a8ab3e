/*
 * Looks up the service base URIs of an account and hands them to the callback as a map from
 * service name to base URI. execute() builds the account-specific GET. The response is parsed as a
 * JSON object, and parseServiceMap converts its baseURIs array. An empty body, an empty array, a
 * missing key and malformed JSON all end in onError, so a success always carries at least one
 * entry.
 */
package app.request2;

import android.text.TextUtils;

import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.http.executor.RequestExecutor;
import app.logging.Logger;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsdsRequest implements Command {

    public ICallback<HashMap<String, String>, Exception> callback;
    public String accountId;
    public List headers;
    public String domain;

    public CsdsRequest(String domain, String accountId, List headers, ICallback<HashMap<String, String>, Exception> callback) {
        this.callback = callback;
        this.accountId = accountId;
        this.headers = headers;
        this.domain = domain;
    }

    @Override
    public void execute() {
        // Positional specifiers fix the order: domain fills %1$s and accountId fills %2$s.
        String url = String.format("https://%1$s/csdr/account/%2$s/service/baseURI.json?version=1.0", domain, accountId);

        HttpRequest getRequest = new GetRequest(url);
        getRequest.setTimeout(30 * 1000);
        getRequest.setQueryParams(headers);

        getRequest.setCallback(new ICallback<String, Exception>() {

            @Override
            public void onSuccess(String csdsString) {
                if (TextUtils.isEmpty(csdsString) == false) {

                    try {
                        JSONObject jsonCSDS = new JSONObject(csdsString);


                        // getJSONArray throws a JSONException when the key is absent, and the
                        // catch below reports it to the callback.
                        JSONArray jsonArray = jsonCSDS.getJSONArray("baseURIs");
                        // An empty baseURIs array means the account has no entries. It is reported
                        // as a brand-not-found error that includes the request URL.
                        if (jsonArray.length() == 0) {
                            getCallback().onError( new Exception("CSDS response: Brand not found. url = " + url));
                        } else {
                            HashMap<String, String> resultMap = parseServiceMap(jsonArray);
                            getCallback().onSuccess(resultMap);
                        }
                    } catch (JSONException e) {
                        // Raised when the body is not a JSON object or has no baseURIs array.
                        getCallback().onError(e);
                    }
                } else {
                    getCallback().onError(new Exception("CSDS response: csdsString is empty"));
                }
            }

            @Override
            public void onError(Exception exception) {
                Logger.INSTANCE.warningWithThrowable("CSDSRequest","CSDS failed! url = " + url +". error: ", exception);
                getCallback().onError(exception);
            }
        });

        RequestExecutor.execute(getRequest);
    }

    /**
     * Copies each element's service and baseURI strings into a map. optString gives an empty value
     * for a missing key. A repeated service name keeps the last value, so [{service:a, baseURI:x},
     * {service:a, baseURI:y}] yields {a=y}.
     */
    public final HashMap<String, String> parseServiceMap(JSONArray jsonArray) {

        // The array length is only a capacity hint, and the map still grows if needed.
        HashMap<String, String> resultMap = new HashMap<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonArrayObject = jsonArray.optJSONObject(i);
            String serviceName = jsonArrayObject.optString("service");
            String serviceDomain = jsonArrayObject.optString("baseURI");

            Logger.INSTANCE.debug("CSDSRequest","serviceName: " + serviceName + " : " + serviceDomain);
            resultMap.put(serviceName, serviceDomain);
        }
        return resultMap;
    }

    private ICallback<HashMap<String, String>, Exception> getCallback() {
        return callback;
    }
}
