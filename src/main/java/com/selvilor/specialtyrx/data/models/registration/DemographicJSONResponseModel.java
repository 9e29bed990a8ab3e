package com.selvilor.specialtyrx.data.models.registration;

import java.util.List;

/**
 * The JSON reply of the demographic lookup: a status code and the registration details with the
 * application reference number and the quiz (reference id and question set).
 */
public class DemographicJSONResponseModel {
    private String statusCode;
    private RegistrationDetailsInfo registrationDetailsInfo;

    public String getStatusCode() {
        return statusCode;
    }

    public RegistrationDetailsInfo getRegistrationDetailsInfo() {
        return registrationDetailsInfo;
    }

    @Override
    public String toString() {
        return "DemographicJSONResponseModel{statusCode=" + statusCode + "}";
    }

    public static class RegistrationDetailsInfo {
        private String appRefNumber;
        private Quiz quiz;

        public String getAppRefNumber() {
            return appRefNumber;
        }

        public Quiz getQuiz() {
            return quiz;
        }
    }

    public static class Quiz {
        private String referenceId;
        private QuestionSet questionSet;

        public String getReferenceId() {
            return referenceId;
        }

        public QuestionSet getQuestionSet() {
            return questionSet;
        }
    }

    public static class QuestionSet {
        private String questionSetId;
        private List<Question> questions;

        public String getQuestionSetId() {
            return questionSetId;
        }

        public List<Question> getQuestions() {
            return questions;
        }
    }
}
