/*
 * Builds a POST to the address-suggestions endpoint. All its parameters travel in the query string
 * appended to the base URL, the body is empty, and ApiRequest parses the XML reply into
 * GetAddressSuggestionsResponseModel.
 */
package app.request;

import android.util.Log;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.GetAddressSuggestionsResponseModel;
import app.network3.XmlAdapter;

public class AddressSuggestionsRequest extends ApiRequest{

    public static final String TAG = "b5.c";
    public app.service.request.AddressSuggestionsRequest params;


    public AddressSuggestionsRequest(XmlAdapter converter, app.service.request.AddressSuggestionsRequest params, Response.Listener success, Response.ErrorListener error) {
        super(converter, Method.POST, "/specialty/getAddressSuggestions?", GetAddressSuggestionsResponseModel.class, success, error);
        this.params = params;
    }


    @Override
    public byte [] getBody()
    {
        // Empty because every input goes into the query string that getUrl appends.
        return new byte[0];
    }

    @Override
    public String getUrl(){
        Log.d(TAG, "In SERVER REQUEST ADDRESS SUGGESTIONS: " + super.getUrl() +
                params.getQueryString());
        return super.getUrl() + params.getQueryString();
    }


}
