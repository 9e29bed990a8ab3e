package data;

import app.participant.Participant;

/**
 * A conversation participant's profile (agent or consumer) as the SDK stores it.
 */
public class UserData {
    public String userId;
    public String firstName;
    public String lastName;
    public String nickname;
    public String avatarUrl;
    public String employeeId;
    public String accountId;
    public String role;
    public String description;
    public Participant.ParticipantType participantType;

    public UserData(String userId, String firstName, Participant.ParticipantType participantType) {
        this.userId = userId;
        this.firstName = firstName;
        this.participantType = participantType;
    }

    /** The profile of a participant as the server sent it. */
    public UserData(Participant profile) {
        this(profile.getUserId(), profile.getFirstName(), profile.getParticipantType());
        this.lastName = profile.getLastName();
        this.nickname = profile.getNickname();
        this.avatarUrl = profile.getAvatarUrl();
        this.role = profile.getRole();
        this.description = profile.getDescription();
    }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public String getNickname() { return nickname; }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getAvatarUrl() { return avatarUrl; }

    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }

    public String getEmployeeId() { return employeeId; }

    public void setAccountId(String accountId) { this.accountId = accountId; }

    public void setRole(String role) { this.role = role; }

    public void setDescription(String description) { this.description = description; }

    public Participant.ParticipantType getParticipantType() { return participantType; }
}
