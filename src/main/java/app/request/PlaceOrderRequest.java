/*
 * Posts an order. Unlike the query-only requests here, it sends both an XML body from
 * params.getPostBody and the query string from params.getQueryString. The reply is parsed into
 * SubmitOrderResponse.
 */
package app.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.api.models.response.SubmitOrderResponse;
import app.network3.XmlAdapter;

public class PlaceOrderRequest extends ApiRequest {

    public app.service.request.PlaceOrderRequest params;

    public PlaceOrderRequest(XmlAdapter converter, app.service.request.PlaceOrderRequest params, Response.Listener success, Response.ErrorListener error) {
        super(converter, Method.POST, "/specialty/placeOrder?", SubmitOrderResponse.class, success, error);
        this.params = params;
    }


    @Override
    public byte [] getBody()
    {
        return params.getPostBody();
    }

    /**
     * Delegates unchanged, so network errors follow Volley's Request and parsing follows
     * ApiRequest.
     */
    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);

    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);

    }

    @Override
    public String getBodyContentType() {
        return ("application/xml;charset=utf-8");
    }


    @Override
    public String getUrl(){
        // The same params object supplies both the body and the query string, and each is read
        // whenever Volley calls these methods.
        return super.getUrl() + params.getQueryString();
    }
}
