/*
 * Holds the identity details for the unlockUserChallengeQuestions request and turns them into
 * JSON. toJsonObject sends the email, date of birth and browser fingerprint in both flows, and
 * adds first and last names only in the unlock flow.
 */
package app.service.request;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockUserChallengeQuestionsJsonRequest extends ServiceRequest {

    public static final String requestClassName = UnlockUserChallengeQuestionsXmlRequest.class.getCanonicalName();

    /**
     * These empty-string defaults remain when the three-argument constructor is used, so the
     * unlock flow then sends empty first and last names.
     */
    public String firstName = "";
    public String lastName = "";
    public String emailAddress = "";
    public String dateOfBirth = "";
    public String browserFingerPrint = "";

    /**
     * Overwrites every field, with null too if a null argument is given. org.json's put drops a
     * key whose value is null, so such a field would be missing from the JSON.
     */
    public UnlockUserChallengeQuestionsJsonRequest(String firstName, String lastName, String emailAddress, String dateOfBirth, String browserFingerPrint) {
        super("unlockUserChallengeQuestions");
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.dateOfBirth = dateOfBirth;
        this.browserFingerPrint = browserFingerPrint;
        setUseSecurity(true);
        setUseParams(true);
    }

    public UnlockUserChallengeQuestionsJsonRequest(String emailAddress, String dateOfBirth, String browserFingerPrint) {
        super("unlockUserChallengeQuestions");
        this.emailAddress = emailAddress;
        this.dateOfBirth = dateOfBirth;
        this.browserFingerPrint = browserFingerPrint;
        setUseSecurity(true);
        setUseParams(true);
    }

    @Override
    public void addParams() {
        super.addParams();
    }

    public JSONObject toJsonObject(boolean isLockedFromServer) {
        JSONObject jsonObject = new JSONObject();
        try {

            // flowType is password when the account is not locked by the server, and unlock when
            // it is.
            if (!isLockedFromServer) {
                jsonObject.put("emailAddress", emailAddress);
                jsonObject.put("flowType", "password");
                jsonObject.put("dateOfBirth", dateOfBirth);
                jsonObject.put("browserFingerPrint", browserFingerPrint);
            } else {
                jsonObject.put("emailAddress", emailAddress);
                jsonObject.put("flowType", "unlock");
                jsonObject.put("firstName", firstName);
                jsonObject.put("lastName", lastName);
                jsonObject.put("dateOfBirth", dateOfBirth);
                jsonObject.put("browserFingerPrint", browserFingerPrint);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
