/*
 * Supplies the upload-URL payload, built from a file name and size, for the shared URL handling in
 * BaseGetUrlRequest.
 */
package app.request3;

import com.evdedex.api.response.IOnUrlReady;

import protocol.request.GenerateUrlForUploadRequest;

import sdk.SdkContext;

/**
 * Requests an upload URL for a file of the given name and size.
 */
public class GetUrlForUploadRequest extends BaseGetUrlRequest {
    public String fileName;
    public int fileSize;

    /**
     * The constructor takes the size before the name, while the payload below takes the name
     * first.
     */
    public GetUrlForUploadRequest(SdkContext brandContext, String brandId, int fileSize, String fileName, IOnUrlReady callback) {
        super(brandContext, brandId, callback);
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    @Override
    public String getMessageType() {
        return new GenerateUrlForUploadRequest(fileName, fileSize).serialize(getCreationTime());
    }

    @Override
    public String getDescription() {
        return "GetUrlForUploadRequest";
    }
}
