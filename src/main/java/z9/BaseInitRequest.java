package z9;

import sdk.core.ValueHolder;

/**
 * What the messaging SDK is initialized with: the SDK version, the brand (account) id, the host
 * app's id and the connection filter.
 */
public class BaseInitRequest {
    public final String sdkVersion;
    public final String brandId;
    public final String appId;
    public final ValueHolder connectionFilter;

    public BaseInitRequest(String sdkVersion, String brandId, String appId, ValueHolder connectionFilter) {
        this.sdkVersion = sdkVersion;
        this.brandId = brandId;
        this.appId = appId;
        this.connectionFilter = connectionFilter;
    }

    public String getSdkVersion() { return sdkVersion; }

    public String getBrandId() { return brandId; }

    public String getAppId() { return appId; }

    public ValueHolder getConnectionFilter() { return connectionFilter; }
}
