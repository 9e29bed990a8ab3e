/*
 * Parses an XML response for unlocking a user into a header, a digital user id, an email address
 * and a list of ChallengeQuestion entries. fromXML checks its arguments and runs setFromXML, which
 * walks the document with one shared parser. Header start tags go to Header.fromXML, a
 * challengeQuestions start tag creates the list, and each question start tag goes to
 * ChallengeQuestion.fromXML, whose result is appended. The nested parse stops on the closing
 * question tag, so the outer loop's next() resumes after it.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import app.service.request.UnlockUserChallengeQuestionsXmlRequest;

public class UnlockUserQuestionResponseModel extends BaseResponse implements ApiModelInterface {

    private static final String TAG = UnlockUserChallengeQuestionsXmlRequest.class.getCanonicalName();
    private static final String XML_DIGITAL_USER_ID = "digitalUserID";
    private static final String XML_EMAIL_TAG = "emailAddress";
    private static final String XML_CHALLENGE_QUESTIONS = "challengeQuestions";

    private String digitalUserId;
    private String emailAddress;
    /**
     * Null until a challengeQuestions start tag is seen, then one entry per question element, in
     * document order.
     */
    private List<ChallengeQuestion> challengeQuestions;

    /**
     * Returns null for a null parser, for null or empty text, or when the parser cannot take the
     * input; otherwise returns this. The raw text is not stored.
     */
    @Override
    public Object fromXML(XmlPullParser parser, String rawResponse) {
        // Negative parameter checking
        if (parser == null || TextUtils.isEmpty(rawResponse)) {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
            return null;
        }
        // Parameters are valid, parse
        if (setFromXML(parser, new StringReader(rawResponse))) {
            return this;
        }
        // Parsing failed, return null
        return null;
    }

    /**
     * Returns false only when setInput fails; an XmlPullParserException or IOException during the
     * walk is logged and success stays true, so the caller gets the fields read up to that point.
     */
    private boolean setFromXML(XmlPullParser parser, StringReader reader) {
        boolean success = true;
        // text holds the latest TEXT event this loop saw; events consumed inside Header.fromXML or
        // ChallengeQuestion.fromXML do not update it. On the digitalUserID and emailAddress
        // closing tags it supplies their values.
        String text = null;
        ChallengeQuestion challengeQuestion = null;
        try {
            parser.setInput(reader);
            try {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equals("header")) {
                                mHeader = Header.fromXML(parser);
                            } else if (name.equals(XML_CHALLENGE_QUESTIONS)) {
                                challengeQuestions = new ArrayList<ChallengeQuestion>();
                            } else if (name.equals(ChallengeQuestion.XML_TAG_CHALLENGE_QUESTION)) {
                                // question elements are expected inside challengeQuestions, since
                                // that tag creates the list they are appended to; a null result
                                // from a failed nested parse is appended as is.
                                challengeQuestion = new ChallengeQuestion();
                                challengeQuestion = (ChallengeQuestion) challengeQuestion.fromXML(parser, null);
                                challengeQuestions.add(challengeQuestion);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.equals(XML_DIGITAL_USER_ID)) setDigitalUserId(text);
                            else if (name.equals(XML_EMAIL_TAG)) setEmailAddress(text);
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (final XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            } catch (final IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            }
        } catch (final XmlPullParserException e) {
            Log.e(TAG, "Unable to initialize xml parser", e);
            success = false;
        }

        return success;
    }

    /**
     * Serialising is not supported here; the method returns null.
     */
    public String toXML(XmlSerializer serializer) {
        return null;
    }

    public List<ChallengeQuestion> getChallengeQuestions() {
        return challengeQuestions;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setDigitalUserId(String digitalUserId) {
        this.digitalUserId = digitalUserId;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * One question element: the texts of its questionId and description children.
     */
    public static class ChallengeQuestion implements ApiModelInterface {

        private static final String TAG = ChallengeQuestion.class.getCanonicalName();

        private static final String XML_TAG_QUESTION_ID = "questionId";
        private static final String XML_TAG_QUESTION_DESCRIPTION = "description";
        private static final String XML_TAG_CHALLENGE_QUESTION = "question";

        private String questionDescription;
        private String questionID;

        /**
         * Creates its result up front without checking the starting tag, then reads events until a
         * closing question tag. It sets questionId and description from the text seen just before
         * their closing tags. Called on the question start tag, it covers exactly one question
         * element. rawResponse is ignored, and a parse or I/O error returns null.
         */
        @Override
        public Object fromXML(XmlPullParser parser, String rawResponse) {
            // Negative parameter checking
            if (parser == null) {
                Log.w(TAG, "Warning! fromXML was called with null parser");
                return null;
            }
            ChallengeQuestion challengeQuestion = new ChallengeQuestion();
            try {
                String text = null;
                boolean end = false;
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT && !end) {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.TEXT:
                            text = parser.getText();
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.equals(XML_TAG_CHALLENGE_QUESTION)) {
                                // Leave the parser on the closing tag; the caller moves past it
                                end = true;
                                continue;
                            }
                            else if (name.equals(XML_TAG_QUESTION_ID))
                                challengeQuestion.setQuestionID(text);
                            else if (name.equals(XML_TAG_QUESTION_DESCRIPTION))
                                challengeQuestion.setQuestionDescription(text);
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            }
            return challengeQuestion;
        }

        /**
         * Always throws UnsupportedOperationException.
         */
        public String toXML(XmlSerializer serializer) {
            throw new UnsupportedOperationException();
        }

        public String getQuestionDescription() {
            return questionDescription;
        }

        public String getQuestionID() {
            return questionID;
        }

        public void setQuestionDescription(String questionDescription) {
            this.questionDescription = questionDescription;
        }

        public void setQuestionID(String questionID) {
            this.questionID = questionID;
        }
    }
}
