package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

/**
 * Reads an agent's profile from the account's user-profile answer ({id, firstName, nickname,
 * avatarUrl, role, description}); an answer that is no JSON object leaves every field empty.
 */
public class AgentDetailsParser {
    public String userId = "";
    public String firstName = "";
    public String nickname = "";
    public String avatarUrl = "";
    public String role = "";
    public String description = "";

    public AgentDetailsParser(String response) {
        try {
            JSONObject json = new JSONObject(response);
            userId = json.optString("id");
            firstName = json.optString("firstName");
            nickname = json.optString("nickname");
            avatarUrl = json.optString("avatarUrl");
            role = json.optString("role");
            description = json.optString("description");
        } catch (JSONException e) {
            Logger.instance.warningWithThrowable("AgentDetailsParser", "Agent details are no JSON object", e);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getRole() {
        return role;
    }

    public String getDescription() {
        return description;
    }
}
