/*
 * Turns an XML quiz response into a header, transaction ids, a quiz id and a list of questions,
 * each with its choices. fromXML keeps the raw body, then setFromXML walks the pull-parser events.
 * Start tags create the question list or hand the parser to QuizQuestion.fromXML, and end tags
 * store the most recent text into the matching id field. QuizQuestion and Choice parse their own
 * subtrees on the shared parser and stop on their closing tag, so the outer loop steps past it. A
 * parser or read error in the outer walk makes fromXML return null.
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

public class QuizQuestionsResponseModel extends BaseResponse
        implements ApiModelInterface {
    private static final String XML_QUIZ_QUESTIONS = "quizQuestions";
    private static final String XML_LN_TRANSACTION_ID_TAG = "LNtransactionID";
    private static final String XML_TRANSACTION_ID_TAG = "transactionID";
    private static final String XML_QUIZ_ID_TAG = "quizID";

    private static final String TAG = QuizQuestionsResponseModel.class.getCanonicalName();

    protected String LNTransactionID;
    protected String transactionID;
    protected long quizId;
    /**
     * Stays null until a quizQuestions start tag is seen. Question elements are added to it, so
     * they must appear inside that element.
     */
    protected List<QuizQuestion> mQuizQuestions = null;
    /**
     * The unparsed body exactly as given to fromXML, kept even when parsing later fails.
     */
    protected String rawResponse = null;

    private boolean setFromXML(XmlPullParser xmlPullParser, StringReader reader) {
        boolean result = true;
        try {
            xmlPullParser.setInput(reader);
            try {
                int eventType = xmlPullParser.getEventType();
                // Holds the latest TEXT event, and each end tag below reads it, so an element's
                // value is the text seen just before its closing tag. For <quizID>42</quizID>, the
                // TEXT event sets text to "42" and the END_TAG stores 42.
                String text = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xmlPullParser.getName();

                    if (eventType == XmlPullParser.START_TAG) {
                        if (tagName.equals("header")) {
                            mHeader = Header.fromXML(xmlPullParser);
                        } else if (tagName.equals(XML_QUIZ_QUESTIONS)) {
                            mQuizQuestions = new ArrayList<>();
                        } else if (tagName.equals(QuizQuestion.XML_TAG_QUESTION)) {
                            // QuizQuestion.fromXML builds and returns a fresh question rather than
                            // filling the instance it is called on. It leaves the parser on the
                            // closing question tag, which the next() at the bottom of this loop
                            // moves past. A question that fails to parse is added as null.
                            QuizQuestion question = (QuizQuestion) new QuizQuestion().fromXML(xmlPullParser, null);
                            mQuizQuestions.add(question);
                        }
                    } else if (eventType == XmlPullParser.END_TAG ) {
                        if(tagName.equals(XML_TRANSACTION_ID_TAG)) {
                            this.setTransactionID(text);
                        } else if (tagName.equals(XML_LN_TRANSACTION_ID_TAG)) {
                            this.setLNTransactionID(text);
                        } else if (tagName.equals(XML_QUIZ_ID_TAG)) {
                            // Long.valueOf throws NumberFormatException on empty or non-numeric
                            // text. Only parser and IO exceptions are caught here, so that
                            // exception propagates out of fromXML.
                            this.setQuizId(Long.valueOf(text));
                        }

                    } else if (eventType == XmlPullParser.TEXT) {
                        text = xmlPullParser.getText();
                    }

                    eventType = xmlPullParser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                // A mid-document error fails the whole parse, so fromXML returns null even though
                // values read before the error remain set on this object.
                result = false;
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Unable to initialize xml parser");
            result = false;
        }

        return result;
    }

    @Override
    public Object fromXML(XmlPullParser xmlPullParser, String s) {
        if (xmlPullParser == null || TextUtils.isEmpty(s)) {
            Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
            return null;
        }

        rawResponse = s;

        StringReader stringReader = new StringReader(s);
        boolean parseResult = setFromXML(xmlPullParser, stringReader);

        return parseResult ? this : null;
    }

    @Override
    public Header getHeader() {
        return mHeader;
    }

    public String getLNTransactionID() {
        return LNTransactionID;
    }

    public long getQuizId() {
        return quizId;
    }

    public List<QuizQuestion> getQuizQuestions() {
        return mQuizQuestions;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setLNTransactionID(String LNTransactionID) {
        this.LNTransactionID = LNTransactionID;
    }

    public void setQuizId(long quizId) {
        this.quizId = quizId;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String toXML(XmlSerializer xmlSerializer) {
        // Serialisation is not supported, so callers get UnsupportedOperationException rather than
        // a null string.
        throw new UnsupportedOperationException();
    }

    /**
     * One question with its id, text and choices. isAnswered starts true and changes only through
     * setAnswered.
     */
    public static class QuizQuestion implements ApiModelInterface {
        private static final String XML_TAG_QUESTION = "question";
        private static final String XML_TAG_QUESTION_ID = "questionID";
        private static final String XML_TAG_QUIZ_QUESTION = "quizQuestion";
        private static final String XML_TAG_CHOICE = "choice";
        private static final String XML_TAG_CHOICES = "choices";
        private static final String TAG = QuizQuestion.class.getCanonicalName();
        /**
         * fromXML fills this on the instance it is called on and shares the same list with the
         * question it returns.
         */
        List<Choice> mChoices;
        private long questionID;
        private String quizQuestion;
        private boolean isAnswered = true;

        public static String getTag() {
            return TAG;
        }

        @Override
        public Object fromXML(XmlPullParser xmlPullParser, String text) {
            if (xmlPullParser == null) {
                Log.w(TAG, "Warning! fromXML was called with null parser");
                return null;
            }

            boolean stopFlag = false;
            String tempText = null;
            // fromXML fills this new object, not the receiver. Only the choices list is also kept
            // on the receiver, through mChoices.
            QuizQuestion quizQuestion = new QuizQuestion();

            try {
                int eventType = xmlPullParser.getEventType();

                // Starts on the question start tag the outer parser is positioned on and reads
                // until the matching end tag or the end of the document.
                while (eventType != XmlPullParser.END_DOCUMENT && !stopFlag) {
                    String tagName = xmlPullParser.getName();

                    if (eventType == XmlPullParser.START_TAG) {
                        if (tagName.equals(XML_TAG_CHOICES)) {
                            mChoices = new ArrayList<>();
                            quizQuestion.setChoices(mChoices);
                        } else if (tagName.equals(XML_TAG_CHOICE)) {
                            // Choice.fromXML also returns a new object and stops on the closing
                            // choice tag, and a choice that hits a parse error is added as null.
                            // Choice elements must sit inside a choices element, because that is
                            // where the list is created.
                            Choice choice = (Choice)new Choice().fromXML(xmlPullParser, null);
                            mChoices.add(choice);
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (tagName.equals(XML_TAG_QUESTION)) {
                            // Stop on the closing tag without advancing; the caller moves past it
                            stopFlag = true;
                            continue;
                        } else if (tagName.equals(XML_TAG_QUESTION_ID)) {
                            // An empty or non-numeric question id leaves the id at zero instead of
                            // aborting the parse.
                            try {
                                quizQuestion.setQuestionID(Long.valueOf(tempText));
                            } catch (NumberFormatException e) {
                                Log.w(TAG, "Invalid question id", e);
                            }
                        } else if (tagName.equals(XML_TAG_QUIZ_QUESTION)) {
                            // The question text is the last text read before the closing
                            // quizQuestion tag. For example, <quizQuestion>Which
                            // colour?</quizQuestion> gives "Which colour?".
                            quizQuestion.setQuizQuestion(tempText);
                        }
                    } else if (eventType == XmlPullParser.TEXT){
                        tempText = xmlPullParser.getText();
                    }

                    eventType = xmlPullParser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "Caught error while parsing!", e);
                // A parse error discards the partly built question, and the caller then stores
                // null in its list.
                return null;
            }
            return quizQuestion;
        }

        public List<Choice> getChoices() {
            return mChoices;
        }

        public long getQuestionID() {
            return questionID;
        }

        public String getQuizQuestion() {
            return quizQuestion;
        }

        public boolean isAnswered() {
            return this.isAnswered;
        }

        public void setAnswered(boolean isAnswered) {
            this.isAnswered = isAnswered;
        }

        public void setChoices(List<Choice> choices) {
            mChoices = choices;
        }

        public void setQuestionID(long questionID) {
            this.questionID = questionID;
        }

        public void setQuizQuestion(String quizQuestion) {
            this.quizQuestion = quizQuestion;
        }

        public String toXML(XmlSerializer xmlSerializer) {
            throw new UnsupportedOperationException();
        }

        /**
         * One answer option with an id, text and a selection flag. isSelected starts false, and
         * parsing never sets it.
         */
        public static class Choice implements ApiModelInterface {
            private static final String XML_TAG_CHOICE_ID = "choiceID";
            private static final String XML_TAG_CHOICE_TEXT = "choiceText";

            private long choiceId;
            private boolean isSelected;
            private String choiceText;

            /**
             * Leaves choiceId at zero and isSelected false, so an instance built here equals a
             * parsed choice with the same text.
             */
            public Choice(String choiceText) {
                this.choiceText = choiceText;
            }

            public Choice() {
            }

            /**
             * Equality uses choiceText only, so choices with the same text but different ids or
             * selection state are equal, matching hashCode. This object's choiceText must be
             * non-null because equals is called on it. A null text on the other object just gives
             * false.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                Choice choice = (Choice) o;

                if (!this.choiceText.equals(choice.choiceText)) return false;

                return true;
            }

            @Override
            public Object fromXML(XmlPullParser xmlPullParser, String text) {
                if (xmlPullParser == null) {
                    Log.w(QuizQuestion.getTag(), "Warning! fromXML was called with null parser");
                    return null;
                }

                boolean stopFlag = false;
                String tempText = null;
                Choice choice = new Choice();

                try {
                    int eventType = xmlPullParser.getEventType();

                    // Unlike the question loop, start tags are ignored here and only text and end
                    // tags matter, so any nested element other than choiceID or choiceText is
                    // skipped.
                    while (eventType != XmlPullParser.END_DOCUMENT && !stopFlag) {
                        String tagName = xmlPullParser.getName();

                        if (eventType == XmlPullParser.END_TAG) {
                            if (tagName.equals(XML_TAG_CHOICE)) {
                                // Stop on the closing tag without advancing; the caller moves past it
                                stopFlag = true;
                                continue;
                            } else if (tagName.equals(XML_TAG_CHOICE_ID)) {
                                try {
                                    // As with question ids, an empty or non-numeric choice id is
                                    // logged and leaves choiceId at zero.
                                    choice.setChoiceId(Long.valueOf(tempText));
                                } catch (NumberFormatException e) {
                                    Log.w(TAG, "Invalid choice id", e);
                                }
                            } else if (tagName.equals(XML_TAG_CHOICE_TEXT)) {
                                choice.setChoiceText(tempText);
                            }
                        } else if (eventType == XmlPullParser.TEXT){
                            tempText = xmlPullParser.getText();
                        }

                        eventType = xmlPullParser.next();
                    }
                } catch (XmlPullParserException | IOException e) {
                    Log.e(QuizQuestion.getTag(), "Caught error while parsing!", e);
                    return null;
                }

                return choice;
            }

            public long getChoiceId() {
                return choiceId;
            }

            public String getChoiceText() {
                return choiceText;
            }

            /**
             * Derived from choiceText alone to agree with equals, so choiceText must be set before
             * the choice is hashed.
             */
            @Override
            public int hashCode() {
                return choiceText.hashCode();
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setChoiceId(long choiceId) {
                this.choiceId = choiceId;
            }

            public void setChoiceText(String choiceText) {
                this.choiceText = choiceText;
            }

            public void setSelected(boolean isSelected) {
                this.isSelected = isSelected;
            }

            public String toXML(XmlSerializer xmlSerializer) {
                throw new UnsupportedOperationException();
            }
        }
    }
}
