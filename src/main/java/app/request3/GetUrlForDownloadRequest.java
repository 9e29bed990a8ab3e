/*
 * Supplies the download-URL payload for the shared URL handling in BaseGetUrlRequest, which
 * delivers the result to the callback.
 */
package app.request3;

import com.evdedex.api.response.IOnUrlReady;

import protocol.request.GenerateUrlForDownloadRequest;

import sdk.SdkContext;

/**
 * Requests a download URL for the given path.
 */
public class GetUrlForDownloadRequest extends BaseGetUrlRequest {

    public String path;

    public GetUrlForDownloadRequest(SdkContext brandContext, String brandId, String path, IOnUrlReady callback) {
        super(brandContext, brandId, callback);

        this.path = path;
    }

    @Override
    public String getMessageType() {
        // The path is read when the payload is built, not at construction.
        return new GenerateUrlForDownloadRequest(path).serialize(getCreationTime());
    }

    @Override
    public String getDescription() {
        return "GetUrlForDownloadRequest";
    }
}
