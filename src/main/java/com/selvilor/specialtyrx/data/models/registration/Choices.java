package com.selvilor.specialtyrx.data.models.registration;

/**
 * One answer choice of a demographic quiz question, as read by Gson from the demographic reply.
 */
public class Choices {
    private String choiceId;
    private String text;

    public String getChoiceId() {
        return choiceId;
    }

    public String getText() {
        return text;
    }
}
