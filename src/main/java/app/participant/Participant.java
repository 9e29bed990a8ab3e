/*
 * Holds a chat participant's profile, built either from names and a type or from an originator
 * JSON object that must carry a non-empty userId. The avatar and background setters turn null,
 * empty or "null" text into "". Contact details sit in a nested ContactInfo that setMail and
 * setMobileNum write into, so it must exist first.
 */
package app.participant;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Participant {
	public String userId;
	public String firstName;
	public String lastName;
	public String nickname;
	public long lastUpdated;
	public long timestamp;

	public String description;
	public String avatarUrl;
	public String role;
	public String backgroundImageUri;
	public ContactInfo privateData;

	public ParticipantType participantType;

	public enum ParticipantType {
		CONSUMER,
		AGENT,
		CONTROLLER
	}

	/**
	 * The JSON constructor needs both the mobileNum and mail keys, because getString throws
	 * JSONException when either is missing.
	 */
	public static class ContactInfo {
		public String mobileNum;
		public String mail;

        public ContactInfo(String mobileNum, String mail) {
            this.mobileNum = mobileNum;
            this.mail = mail;
        }

		public ContactInfo(JSONObject contactJson) throws JSONException {
			mobileNum = contactJson.getString("mobileNum");
			mail = contactJson.getString("mail");
		}
	}

	/**
	 * Starts privateData as two empty strings so setMail and setMobileNum have an object to write
	 * into. The userId, avatar, background and the other fields stay null or 0.
	 */
	public Participant(String firstName, String lastName, ParticipantType participantType) {
		setFirstName(firstName);
		setLastName(lastName);
		setParticipantType(participantType);
		setPrivateData(new ContactInfo("",""));
	}

	/**
	 * A missing userId makes getString throw, and an empty one is rejected as well. Other text
	 * fields default to null when absent. privateData is read only when present and not JSON null,
	 * otherwise it stays null. participantType is never set here.
	 */
	public Participant(JSONObject originatorJson) throws JSONException {
		setUserId(originatorJson.getString("userId"));
		if(TextUtils.isEmpty(getUserId())) {
			// must be at least set this field
			throw new JSONException("no originator id");
		}
		setFirstName(originatorJson.optString("firstName", null));
		setLastName(originatorJson.optString("lastName", null));

		setAvatarUrl(originatorJson.optString("avatarUrl", null));
		setRole(originatorJson.optString("role", null));
		setBackgroundImageUri(originatorJson.optString("backgndImgUri", null));
		setDescription(originatorJson.optString("description", null));
		if(!originatorJson.isNull("privateData")) {
			setPrivateData(new ContactInfo(originatorJson.getJSONObject("privateData")));
		}
	}

	public void setParticipantType(ParticipantType participantType) {
		this.participantType = participantType;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getBackgroundImageUri() {
		return backgroundImageUri;
	}

	public String getDescription() {
		return description;
	}

	public String getFirstName() {
		return firstName;
	}

	/**
	 * Joins the names with a space and no null checks, so first name Ann with no last name gives
	 * "Ann null".
	 */
	public String getFullName() {
		return getFirstName() + " " + getLastName();
	}

	public String getLastName() {
		return lastName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserId() {
		return userId;
	}

	public ContactInfo getPrivateData() {
		return privateData;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public String getRole() {
		return role;
	}

	public ParticipantType getParticipantType() {
		return participantType;
	}

	/**
	 * Null, empty or any case of "null" is stored as "", so after this call the field is never
	 * null; for example, "NULL" stores "".
	 */
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = TextUtils.isEmpty(avatarUrl) ?
				"" :
				avatarUrl.equalsIgnoreCase("null") ? "" : avatarUrl;
	}

	public void setBackgroundImageUri(String backgroundImageUri) {
		this.backgroundImageUri = TextUtils.isEmpty(backgroundImageUri) ?
				"" :
				backgroundImageUri.equalsIgnoreCase("null") ? "" : backgroundImageUri;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Writes into privateData, so a ContactInfo must already be set; setMobileNum has the same
	 * need.
	 */
	public void setMail(String mail) {
		this.privateData.mail = mail;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setMobileNum(String mobileNum) {
		this.privateData.mobileNum = mobileNum;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

    public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPrivateData(ContactInfo privateData) {
		this.privateData = privateData;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
