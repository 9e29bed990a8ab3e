package com.selvilor.specialtyrx.data.models.registration;

/**
 * The JSON reply of the quiz's choice validation (and of the identity confirmation): a status code
 * and the score token.
 */
public class ValidateChoicesJSONResponseModel {
    private String statusCode;
    private String scoreToken;

    public String getStatusCode() {
        return statusCode;
    }

    public String getScoreToken() {
        return scoreToken;
    }
}
