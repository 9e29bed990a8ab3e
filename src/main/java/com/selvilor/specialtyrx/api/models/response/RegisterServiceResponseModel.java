/*
 * Parses a registration response exactly as a quiz-questions response, passing fromXML straight to
 * the parent.
 */
package com.selvilor.specialtyrx.api.models.response;

import org.xmlpull.v1.XmlPullParser;

public class RegisterServiceResponseModel extends QuizQuestionsResponseModel {

    @Override
    public Object fromXML(XmlPullParser xmlPullParser, String s) {
        return super.fromXML(xmlPullParser, s);
    }
}
