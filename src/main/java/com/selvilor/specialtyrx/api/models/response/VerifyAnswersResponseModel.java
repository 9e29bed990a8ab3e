package com.selvilor.specialtyrx.api.models.response;

import org.xmlpull.v1.XmlPullParser;

/**
 * Verify answers responses share the quiz questions format, so parsing is done entirely by the
 * parent class.
 */
public class VerifyAnswersResponseModel extends QuizQuestionsResponseModel {

    /**
     * Parses the given response using the quiz questions parsing.
     *
     * @param xmlPullParser - the parser to use
     * @param xml           - the response to parse
     * @return the result of the parent parsing
     */
    @Override
    public Object fromXML(XmlPullParser xmlPullParser, String xml) {
        return super.fromXML(xmlPullParser, xml);
    }

}
