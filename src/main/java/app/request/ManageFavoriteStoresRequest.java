/*
 * Sends a POST to manageFavoriteStores with an empty body. All parameters are in the query string
 * from its params object, and the XML reply is parsed into ManageFavoriteStoresResponseModel.
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.ManageFavoriteStoresResponseModel;
import app.network3.XmlAdapter;

public class ManageFavoriteStoresRequest extends ApiRequest{

    public app.service.request.ManageFavoriteStoresRequest params;

    public ManageFavoriteStoresRequest(XmlAdapter converter, app.service.request.ManageFavoriteStoresRequest params, Response.Listener success, Response.ErrorListener error) {
        super(converter, Method.POST, "/specialty/manageFavoriteStores?", ManageFavoriteStoresResponseModel.class, success, error);
        this.params = params;
    }


    @Override
    public byte [] getBody()
    {
        // No body is sent; getUrl carries the data instead.
        return new byte[0];
    }

    @Override
    public String getUrl(){
        return super.getUrl() + params.getQueryString();
    }

}
