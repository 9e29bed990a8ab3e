package timeout;

import android.os.Handler;
import android.os.Looper;

import com.evdedex.messaging.network.http.MessageTimeoutListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches published messages: a message that the server does not acknowledge within the timeout
 * is reported to the listener.
 */
public class MessageTimeoutManager {
    public static final long PUBLISH_TIMEOUT_MS = 60_000L;

    public final MessageTimeoutListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Map<String, Runnable> pending = new HashMap<>();

    public MessageTimeoutManager(MessageTimeoutListener listener) {
        this.listener = listener;
    }

    /** Starts the timer of a published message. */
    public synchronized void onPublished(String targetId, String eventId, String dialogId) {
        onAcknowledged(eventId);
        Runnable timeout = () -> {
            synchronized (MessageTimeoutManager.this) {
                pending.remove(eventId);
            }
            listener.onPublishMessageTimeout(targetId, eventId, dialogId);
        };
        pending.put(eventId, timeout);
        handler.postDelayed(timeout, PUBLISH_TIMEOUT_MS);
    }

    /** The server took the message: its timer stops. */
    public synchronized void onAcknowledged(String eventId) {
        Runnable timeout = pending.remove(eventId);
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
    }

    public synchronized void stop() {
        for (Runnable timeout : pending.values()) {
            handler.removeCallbacks(timeout);
        }
        pending.clear();
    }
}
