package app.model;

/**
 * What the SDK keeps about a connected brand account: its access token and whether step-up
 * authentication is on.
 */
public class BrandConfig {
    public String accessToken;
    public boolean stepUpEnabled;

    public BrandConfig(String accessToken, boolean stepUpEnabled) {
        this.accessToken = accessToken;
        this.stepUpEnabled = stepUpEnabled;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isStepUpEnabled() {
        return stepUpEnabled;
    }

    /** A step-up (the conversation moving to the consumer's new identity) waits to be done. */
    public boolean stepUpPending;

    public void setStepUpPending(boolean stepUpPending) {
        this.stepUpPending = stepUpPending;
    }
}
