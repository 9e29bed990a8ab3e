package analytics;

import app.logging.Logger;

/**
 * The SDK's analytics of conversations: a new conversation requested, and its outcome. The events
 * go to the SDK log.
 */
public class AnalyticsTracker {
    public static class Holder {
        public static final AnalyticsTracker instance = new AnalyticsTracker();
    }

    public void logConversationEvent(Object authType, String locale, boolean outboundCampaignUsed, boolean outboundAttached, String generatedId) {
        Logger.instance.debug("AnalyticsTracker", "conversation requested: auth " + authType + ", locale " + locale
                + ", outbound campaign " + outboundCampaignUsed + ", attached " + outboundAttached + ", id " + generatedId);
    }

    public void logEvent(Object authType, String locale, boolean success, String conversationId, String generatedId, String status) {
        Logger.instance.debug("AnalyticsTracker", "conversation " + conversationId + (success ? " created" : " failed: " + status)
                + " (auth " + authType + ", locale " + locale + ", id " + generatedId + ")");
    }

    /** An image of a message could not be loaded. */
    public void reportLoadFailure(Object authType, String locale, String url, String error) {
        Logger.instance.debug("AnalyticsTracker", "image load failed: " + url + " (" + error + "; auth " + authType + ", locale " + locale + ")");
    }
}
