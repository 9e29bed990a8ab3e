package app.automessage;

/**
 * The account's auto-message settings from the tag service: whether auto messages are on, and
 * the retry timeout and count.
 */
public class AutoMessageConfig {
    public boolean autoMessageEnabled;
    public int timeout;
    public int maxRetries;

    public boolean isAutoMessageEnabled() {
        return autoMessageEnabled;
    }

    public void setAutoMessageEnabled(boolean autoMessageEnabled) {
        this.autoMessageEnabled = autoMessageEnabled;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
