package app.participant;

import org.json.JSONObject;

/**
 * The sender details of a server event: its id and role.
 */
public class OriginatorMetadata {
    public String id;
    public OriginatorRole.Role role;

    /** Null when the event carries no originator metadata. */
    public static OriginatorMetadata fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        OriginatorMetadata metadata = new OriginatorMetadata();
        metadata.id = json.optString("id");
        metadata.role = OriginatorRole.fromString(json.optString("role"));
        return metadata;
    }
}
