/*
 * Fetches store locations by POST with an empty body. The parameters are in the query string, and
 * the reply is parsed into GetStoreLocationsResponseModel.
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.GetStoreLocationsResponseModel;
import app.network3.XmlAdapter;

public class StoreLocationsRequest extends ApiRequest {


    public app.service.request.StoreLocationsRequest params;

    public StoreLocationsRequest(XmlAdapter converter, app.service.request.StoreLocationsRequest params, Response.Listener success, Response.ErrorListener error) {
        super(converter, Method.POST, "/specialty/getStoreLocations?", GetStoreLocationsResponseModel.class, success, error);
        this.params = params;
        // Called in the constructor, so prepare has already run when Volley first calls getUrl and
        // reads the query string.
        this.params.prepare();

    }


    @Override
    public byte [] getBody()
    {
        return new byte[0];
    }

    @Override
    public String getUrl(){
        return super.getUrl() + params.getQueryString();
    }

}
