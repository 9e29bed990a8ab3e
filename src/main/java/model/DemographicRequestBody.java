package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registration form's demographic lookup body.
 */
public class DemographicRequestBody {
    private final String firstName, lastName, gender, dateOfBirth, email, addressLine1, addressLine2,
            zipCode, phoneNumber, state, city;

    public DemographicRequestBody(String firstName, String lastName, String gender, String dateOfBirth,
                                  String email, String addressLine1, String addressLine2, String zipCode,
                                  String phoneNumber, String state, String city) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.email = email;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.zipCode = zipCode;
        this.phoneNumber = phoneNumber;
        this.state = state;
        this.city = city;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("firstName", firstName);
            json.put("lastName", lastName);
            json.put("gender", gender);
            json.put("dateOfBirth", dateOfBirth);
            json.put("email", email);
            json.put("addressLine1", addressLine1);
            json.put("addressLine2", addressLine2);
            json.put("zipCode", zipCode);
            json.put("phoneNumber", phoneNumber);
            json.put("state", state);
            json.put("city", city);
        } catch (JSONException e) {
            // put only fails on non-finite numbers; every value here is a string
        }
        return json;
    }
}
