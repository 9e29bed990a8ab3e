package data;

import org.json.JSONException;
import org.json.JSONObject;

import app.messaging3.ServerEvent;
import app.preferences.PreferenceManager2;

/**
 * The quick replies of the latest agent message of a brand (the reply buttons shown under it),
 * kept in the SDK's preferences with the sequence of the message that carried them.
 */
public class QuickRepliesHolder {
    public static final String KEY = "quick_replies";

    public final String brandId;
    public final String quickReplies;
    public final int sequence;

    public QuickRepliesHolder(String brandId, String quickReplies, int sequence) {
        this.brandId = brandId;
        this.quickReplies = quickReplies;
        this.sequence = sequence;
    }

    /** The event's quick replies, or null when it has none. */
    public static QuickRepliesHolder fromEvent(String brandId, ServerEvent serverEvent) {
        if (serverEvent.event == null || serverEvent.event.quickReplies == null) {
            return null;
        }
        return new QuickRepliesHolder(brandId, serverEvent.event.quickReplies.toString(), serverEvent.sequence);
    }

    /** The brand's stored quick replies, or null. */
    public static QuickRepliesHolder load(String brandId) {
        String stored = PreferenceManager2.getInstance().getString(KEY, brandId, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            return new QuickRepliesHolder(brandId, json.getString("quickReplies"), json.getInt("sequence"));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isNewerThan(QuickRepliesHolder other) {
        return sequence > other.sequence;
    }

    public void saveToPrefs() {
        try {
            JSONObject json = new JSONObject().put("quickReplies", quickReplies).put("sequence", sequence);
            PreferenceManager2.getInstance().putString(KEY, brandId, json.toString());
        } catch (JSONException ignored) {
            // both values are plain strings and numbers
        }
    }

    public String getQuickReplies() {
        return quickReplies;
    }

    @Override
    public String toString() {
        return "QuickRepliesHolder{sequence=" + sequence + ", " + quickReplies + "}";
    }
}
