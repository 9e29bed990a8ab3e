package util;

import java.util.UUID;

/**
 * Makes the event id of a message the consumer sends (unique per message).
 */
public abstract class IdGenerator {
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
