/*
 * Reports a result's page data with its status, and closing.
 */
package app.challenge;

import app.status.StatusCode;

public interface ResultListener {

    void onResult(String adWebPageData, StatusCode status);

    void onClosed();
}
