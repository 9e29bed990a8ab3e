package push;

import com.evdedex.infra.model.PushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the outbound campaign pushes of each brand until a conversation uses them: the one the
 * consumer opened (pending) and the latest one that arrived (outbound).
 */
public class LifecycleTracker {
    public static final LifecycleTracker instance = new LifecycleTracker();

    public final Map<String, PushMessage> messages = new HashMap<>();
    public final Map<String, String> outboundKeys = new HashMap<>();
    public volatile String pendingKey;

    public synchronized void addPushMessage(String brandId, String key, PushMessage message) {
        messages.put(brandId + "/" + key, message);
        outboundKeys.put(brandId, key);
    }

    public synchronized void setPendingKey(String key) {
        pendingKey = key;
    }

    public String getPendingKey() {
        return pendingKey;
    }

    public synchronized String getOutboundKey(String brandId) {
        return outboundKeys.get(brandId);
    }

    public synchronized PushMessage getPushMessage(String key, String brandId) {
        return messages.get(brandId + "/" + key);
    }

    /** The push was used: it is dropped, and so is the pending key. */
    public synchronized void clearPushMessage(String brandId, String key) {
        messages.remove(brandId + "/" + key);
        if (key.equals(outboundKeys.get(brandId))) {
            outboundKeys.remove(brandId);
        }
        if (key.equals(pendingKey)) {
            pendingKey = null;
        }
    }
}
