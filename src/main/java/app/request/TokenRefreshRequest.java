/*
 * Posts a token refresh to the refreshToken path with an XML body from RefreshTokenRequest. It
 * sends stored tokens as cookies in place of ApiRequest's header set and parses the reply into
 * TokenRefreshResponse. Errors, including those ApiRequest raises from status codes, are tagged
 * with the token type before reaching the error listener.
 */
package app.request;

import android.util.Log;

import com.akamai.botman.CYFMonitor;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.TokenRefreshResponse;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import app.network3.XmlAdapter;
import app.service.request.RefreshTokenRequest;
import app.support.UserAgent;

import java.util.HashMap;
import java.util.Map;

public class TokenRefreshRequest extends ApiRequest {

    public app.service.request.RefreshTokenRequest params;

    public TokenRefreshRequest(XmlAdapter converter, RefreshTokenRequest params, Response.Listener success, Response.ErrorListener error) {
        super(converter, Method.POST, "/specialty/refreshToken", TokenRefreshResponse.class, success, error);
        this.params = params;
    }


    @Override
    public void deliverError(VolleyError error) {
        if(error != null) {
            String errorMsg = error.getMessage();
            // With message "STATUS_CODE:::3004:::STATUS_DESC:::X" and token type T, the result is
            // "STATUS_CODE:::3004:::STATUS_DESC:::X:::TOKEN_TYPE:::T". A null message yields just
            // "TOKEN_TYPE:::T".
            String tokenTypeKeyValue = "TOKEN_TYPE:::" + params.getTokenType();
            String tempMsg = errorMsg != null ? errorMsg + ":::" + tokenTypeKeyValue : tokenTypeKeyValue;
            // The original error object, including any network response it held, is replaced by a
            // bare VolleyError carrying only the new message.
            error = new VolleyError(tempMsg);
        }

        // Goes through ApiRequest.deliverError, which logs before passing the error to the
        // listener.
        super.deliverError(error);
    }

    public byte [] getBody()
    {
        return params.getPostBody();
    }

    public String getBodyContentType() {
        return ("application/xml;charset=utf-8");
    }

    public String getUrl(){
        return super.getUrl();
    }

    /**
     * Replaces ApiRequest's headers entirely, so any base header wanted here must be repeated.
     * Both tokens are read from AppDataStore on every call.
     */
    public Map getHeaders() {
        Map<String, String> tempMap = new HashMap<>();
        // Sends the stored access token and SPLTY_TOKEN as cookies.
        final String cookie = "dfl=on; access_token=" + AppDataStore.getInstance().getAccessToken() +
                "; SPLTY_TOKEN=" + AppDataStore.getInstance().getSpltyToken();
        tempMap.put("Cookie", cookie);

        tempMap.put("Accept", "application/xml");
        tempMap.put(SpecialtyRxApp.getInstance().getString(R.string.bmp_header_key), CYFMonitor.b());
        tempMap.put("User-Agent", UserAgent.getUserAgent());
        return tempMap;
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        // Logs the NetworkResponse object itself before the shared XML parsing.
        Log.i("response ", response.toString());

        return super.parseNetworkResponse(response);
    }

}
