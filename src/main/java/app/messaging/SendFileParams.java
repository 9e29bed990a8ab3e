/*
 * Holds the account, domain, consumer ID and extra query parameters for the REST file-send
 * request, and checks that the three string fields are set.
 */
package app.messaging;

import android.text.TextUtils;

import java.util.List;

public class SendFileParams {
    public String accountId;
    public String domain;
    public String consumerId;
    public List headers;

    public void setDetails(String accountId, String domain, String consumerId, List headers) {
        this.domain = domain;
        this.accountId = accountId;
        this.consumerId = consumerId;
        this.headers = headers;
    }

    /**
     * True when any of accountId, domain or consumerId is null or empty; headers is not checked.
     */
    public boolean hasMissingField() {
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(consumerId))
            return true;
        return false;
    }
}
