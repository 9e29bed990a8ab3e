package app.http.body;

import com.evdedex.infra.network.http.body.HttpRequestBody;

/**
 * Raw bytes sent as the request body.
 */
public abstract class BinaryRequestBody extends HttpRequestBody {
    @Override
    public abstract byte[] get();
}
