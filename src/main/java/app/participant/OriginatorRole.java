package app.participant;

/**
 * Who sent a server event.
 */
public class OriginatorRole {
    public enum Role {
        CONSUMER,
        ASSIGNED_AGENT,
        AGENT,
        CONTROLLER,
        UNKNOWN
    }

    /** The role by its name in the event, UNKNOWN for a missing or unknown one. */
    public static Role fromString(String name) {
        for (Role role : Role.values()) {
            if (role.name().equals(name)) {
                return role;
            }
        }
        return Role.UNKNOWN;
    }
}
