/*
 * Base for requests that send a JSON body built from UnlockUserChallengeQuestionsJsonRequest
 * instead of XML. It uses the caller's URL as it stands rather than prefixing the API host, and it
 * replaces ApiRequest's headers with its own set. Response parsing and status-code handling still
 * come from ApiRequest.
 */
package app.request;

import com.akamai.botman.CYFMonitor;
import com.android.volley.Response;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import app.network3.XmlAdapter;
import app.service.request.UnlockUserChallengeQuestionsJsonRequest;
import app.support.UserAgent;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class JsonBodyRequest extends ApiRequest {


    public final String contentTypeKey = "Content-Type";
    public final String contentTypeValue = "application/json";
    public UnlockUserChallengeQuestionsJsonRequest params;
    public String url2;
    /**
     * Forwarded unchanged to params.toJsonObject on each getBody call.
     */
    public boolean flag;

    public JsonBodyRequest(XmlAdapter converter, int method, String url1, UnlockUserChallengeQuestionsJsonRequest params, Class responseType, Response.Listener success, Response.ErrorListener error, boolean flag) {
        super(converter, method, url1, responseType, success, error);
        this.params = params;
        // Kept apart from the base url field because getUrl returns it directly, bypassing the
        // host prefix in ApiRequest.getUrl.
        this.url2 = url1;
        this.flag = flag;
    }

    public byte[] getBody() {
        return params.toJsonObject(this.flag).toString().getBytes(StandardCharsets.UTF_8);
    }

     /**
      * Builds a new map instead of extending ApiRequest's, so no Accept header is sent. The
      * consumer key is added under the name from the apigee_header_name resource.
      */
     public Map getHeaders() {
        Map<String, String> headers = new HashMap<>();
         headers.put(SpecialtyRxApp.getInstance().getString(R.string.apigee_header_name),
                 SpecialtyRxApp.getInstance().getString(R.string.apigee_consumer_key));
        headers.put(contentTypeKey, contentTypeValue);
        headers.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), CYFMonitor.b());
        headers.put("User-Agent", UserAgent.getUserAgent());
        return headers;
    }

    @Override
    public String getUrl() {
        return url2;
    }
}
