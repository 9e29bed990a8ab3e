package app.options;

/**
 * What the host hands to the SDK's init: the account, the SDK version, and whether request
 * interceptors are on.
 */
public class InitConfig {
    public final String accountId;
    public final String sdkVersion;
    public boolean interceptorsEnabled;

    public InitConfig(String accountId, String sdkVersion) {
        this.accountId = accountId;
        this.sdkVersion = sdkVersion;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void enableInterceptors() {
        interceptorsEnabled = true;
    }
}
