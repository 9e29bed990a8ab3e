/*
 * Requests prescription history details with a POST and an empty body. Its data sits in the
 * RxHistoryDetailsRequest query string, and the XML reply is parsed into PrescriptionListResponse.
 */
package app.request;

import com.android.volley.Response;
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse;
import app.network3.XmlAdapter;
import app.service.request.RxHistoryDetailsRequest;

public class PrescriptionHistoryRequest extends ApiRequest{

    public RxHistoryDetailsRequest params;

    public PrescriptionHistoryRequest(XmlAdapter converter, RxHistoryDetailsRequest params, Response.Listener success, Response.ErrorListener error) {
        super(converter, Method.POST, "/specialty/getRXHistoryDetails?", PrescriptionListResponse.class , success, error);
        this.params = params;
    }


    @Override
    public byte [] getBody()
    {
        return new byte[0];
    }

    @Override
    public String getUrl(){
        // Reads the query string from params on every call.
        return super.getUrl() + params.getQueryString();
    }
}
