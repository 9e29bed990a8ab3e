package com.selvilor.specialtyrx.data.models.registration;

import java.util.List;

/**
 * One demographic quiz question with its choices, as read by Gson from the demographic reply.
 */
public class Question {
    private String questionId;
    private String text;
    private List<Choices> choices;

    public String getQuestionId() {
        return questionId;
    }

    public String getText() {
        return text;
    }

    public List<Choices> getChoices() {
        return choices;
    }
}
