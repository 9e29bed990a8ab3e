/*
 * Parses an XML response listing security challenge questions into a header and a list of question
 * models. fromXML checks its arguments and passes a StringReader over the raw text to setFromXML,
 * which walks the parser events. At each question start tag it hands the same parser to
 * ChallengeQuestion.fromXML, which reads until that question's closing tag and leaves the parser
 * there, so the outer loop's next() call steps past it. The header section is handed to
 * Header.fromXML in the same way.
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

@SuppressWarnings("unused")
public class GetUserChallengeQuestionsResponseModel extends BaseResponse implements ApiModelInterface {
    private static final String XML_CHALLENGE_QUESTIONS = "challengeQuestions";
    private static final String TAG = UnlockUserChallengeQuestionsXmlRequest.class.getCanonicalName();
    /**
     * Null until a challengeQuestions start tag is seen; question elements met after that are
     * appended in document order.
     */
    private List<ChallengeQuestion> challengeQuestions;

    /**
     * Returns true as soon as the input is set, so a parse error after that is only logged and the
     * model keeps what was read up to that point; false comes back only when setInput itself
     * fails.
     */
    private boolean setFromXML(XmlPullParser xmlModelParser, StringReader stringReader) {

        boolean result = false;

        try {
            xmlModelParser.setInput(stringReader);

            result = true;

            try {
                int eventType = xmlModelParser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xmlModelParser.getName();

                    // getName returns null for text events, so tag names are compared only inside
                    // the START_TAG case.
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (name.equals("header")) {
                                mHeader = Header.fromXML(xmlModelParser);
                            } else if (name.equals(XML_CHALLENGE_QUESTIONS)) {
                                // Question elements are expected inside or after this tag, since
                                // the list is created here; a second challengeQuestions tag starts
                                // a fresh list.
                                challengeQuestions = new ArrayList<ChallengeQuestion>();
                            } else if (name.equals(ChallengeQuestion.XML_TAG_CHALLENGE_QUESTION)) {
                                // The nested parser stops on the question's END_TAG, so the next()
                                // at the bottom of this loop moves past it and not into the
                                // following question.
                                challengeQuestions.add((ChallengeQuestion) (new ChallengeQuestion()).fromXML(xmlModelParser, null));
                            }
                            break;
                    }

                    eventType = xmlModelParser.next();
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Unable to initialize xml parser");
        }

        return result;
    }

    @Override
    public Object fromXML(XmlPullParser xmlModelParser, String rawResponse) {
        Object response = null;

        if (xmlModelParser != null && !TextUtils.isEmpty(rawResponse)) {
            if (setFromXML(xmlModelParser, new StringReader(rawResponse))) {
                response = this;
            }
        } else {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
        }

        return response;
    }

    /**
     * Null when the response had no challengeQuestions element.
     */
    public List<ChallengeQuestion> getChallengeQuestions() {
        return challengeQuestions;
    }

    /**
     * Writing this response as XML is not done here; the serializer is ignored and null is
     * returned.
     */
    public String toXML(XmlSerializer emitter) {
        return null;
    }

    /**
     * One question entry: its id, description, category id and select value, each taken from the
     * text of the matching child element.
     */
    public static class ChallengeQuestion implements ApiModelInterface {
        private static final String XML_TAG_CHALLENGE_QUESTION = "question";
        private static final String XML_TAG_QUESTION_ID = "questionId";
        private static final String XML_TAG_QUESTION_DESCRIPTION = "description";
        private static final String XML_TAG_CATEGORY_ID = "categoryId";
        private static final String XML_TAG_SELECT = "select";
        private static final String TAG = ChallengeQuestion.class.getCanonicalName();
        private String questionID;
        private String questionDescription;
        private String categoryId;
        private String select;

        @Override
        public Object fromXML(XmlPullParser emitter, String rawResponse) {
            if (emitter == null) {
                Log.w(TAG, "Warning! fromXML was called with null parser");
                return null;
            }

            boolean doContinue = true;

            ChallengeQuestion result = new ChallengeQuestion();

            try {
                int eventType = emitter.getEventType();

                // Holds the most recent text event; each field's end tag stores it, so
                // <questionId>7</questionId> sets questionID to "7".
                String text = null;

                while (eventType != XmlPullParser.END_DOCUMENT
                        && doContinue) {
                    String name = emitter.getName();

                    switch (eventType) {
                        case XmlPullParser.TEXT:
                            text = emitter.getText();
                            break;

                        case XmlPullParser.END_TAG:
                            if (name.equals(XML_TAG_CHALLENGE_QUESTION)) {
                                // Stop on the closing tag without advancing the parser
                                doContinue = false;
                                continue;
                            } else if (name.equals(XML_TAG_QUESTION_ID)) {
                                result.setQuestionID(text);
                            } else if (name.equals(XML_TAG_QUESTION_DESCRIPTION)) {
                                result.setQuestionDescription(text);
                            } else if (name.equals(XML_TAG_CATEGORY_ID)) {
                                result.setCategoryId(text);
                            } else if (name.equals(XML_TAG_SELECT)) {
                                result.setSelect(text);
                            }
                            break;
                    }

                    eventType = emitter.next();
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            } catch (IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                return null;
            }

            return result;
        }

        public String toXML(XmlSerializer emitter) {
            // Always throws, so question objects must not be passed to any serializing path.
            throw new UnsupportedOperationException();
        }

        public String getQuestionDescription() {
            return questionDescription;
        }

        public String getQuestionID() {
            return questionID;
        }

        public String getSelect() {
            return select;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setQuestionDescription(String questionDescription) {
            this.questionDescription = questionDescription;
        }

        public void setQuestionID(String questionID) {
            this.questionID = questionID;
        }

        public void setSelect(String select) {
            this.select = select;
        }
    }
}
