/*
 * Sends a POST for favorite stores with an empty body. Every parameter is in the query string from
 * GetFavoriteStoresRequest, and the reply is parsed into GetFavoriteStoresResponseModel.
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.GetFavoriteStoresResponseModel;
import app.network3.XmlAdapter;
import app.service.request.GetFavoriteStoresRequest;

public class FavoriteStoresRequest extends ApiRequest{

    public GetFavoriteStoresRequest params;

    public FavoriteStoresRequest(XmlAdapter converter, GetFavoriteStoresRequest params, Response.Listener success, Response.ErrorListener error) {
        super(converter, Method.POST, "/specialty/getFavoriteStores?", GetFavoriteStoresResponseModel.class, success, error);
        this.params = params;
    }


    @Override
    public byte [] getBody()
    {
        return new byte[0];
    }

    @Override
    public String getUrl(){
        // The base path ends in "?", so the query string from params is appended directly after
        // it.
        return super.getUrl() + params.getQueryString();
    }


}
