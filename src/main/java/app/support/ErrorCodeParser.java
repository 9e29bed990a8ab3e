/*
 * Turns server status replies into ParsedError objects from three input shapes: a string of
 * ':::'-separated key/value entries, a JSON object, and an XML document whose header carries the
 * status. parseResponseBody chooses between the JSON and XML readers by the body's first non-blank
 * character. toQuizQuestions copies registration quiz questions and their choices into
 * response-model objects. setAuthCookies stores the access token and writes it, together with the
 * stored SPLTY token, as WebView cookies. recordResponseCode closes a performance trace keyed by a
 * string resource.
 */
package app.support;

import android.util.Log;
import android.util.Xml;
import android.webkit.CookieManager;

import analytics.PerformanceTracer;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.DemographicResponseModel;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.data.models.registration.Choices;
import com.selvilor.specialtyrx.data.models.registration.DemographicJSONResponseModel;
import com.selvilor.specialtyrx.data.models.registration.Question;
import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ErrorCodeParser {
    public static final String TAG = "";

    /**
     * CryptoHelper.encryptLegacy passes this array as the first argument to AesCipher.encryptCbc.
     * The array is public, static and mutable, so writing into it changes the result of every
     * later legacy encryption in the process.
     */
    public static byte[] aesKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0, 0};
    public static byte[] nonce = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0, 0};
    /**
     * A complete reply in the XML layout that parseXmlStatus reads. It has a header with
     * statusCode 0000, which parses to 0, and statusDesc SUCCESS, followed by a details block of
     * three quiz questions with four choices each. parseXmlStatus stops at the closing header tag,
     * so the details never reach it.
     */
    public static String quizResponseXml = "<lookUpDemographicInfoResponse>\n" +
            "    <header>\n" +
            "        <serviceName>quizQuestions</serviceName>\n" +
            "        <statusCode>0000</statusCode>\n" +
            "        <statusDesc>SUCCESS</statusDesc>\n" +
            "        <refId>Id-ca67a358523716006e8c0100b1a1b6da</refId>\n" +
            "        <tokenID>ABCD</tokenID>\n" +
            "    </header>\n" +
            "    <details>\n" +
            "        <patientIdentifier>\n" +
            "            <sourceSystemName>Specialty HBS</sourceSystemName>\n" +
            "            <sourceSystemKeyValue>1000001</sourceSystemKeyValue>\n" +
            "        </patientIdentifier>\n" +
            "        <quiz>\n" +
            "            <transactionID>86F49072DE39362BB3198A10631C7645</transactionID>\n" +
            "            <LNtransactionID>86F49072DE39362BB3198A10631C7645_A1</LNtransactionID>\n" +
            "            <quizID>18028448</quizID>\n" +
            "            <quizQuestions>\n" +
            "                <question>\n" +
            "                    <questionID>48207020733</questionID>\n" +
            "                    <quizQuestion>Which of the following CITIES has a current or former association to you?</quizQuestion>\n" +
            "                    <choices>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726731</choiceID>\n" +
            "                            <choiceText>ODESSA</choiceText>\n" +
            "                        </choice>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726732</choiceID>\n" +
            "                            <choiceText>FORT WORTH</choiceText>\n" +
            "                        </choice>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726733</choiceID>\n" +
            "                            <choiceText>BROWNSVILLE</choiceText>\n" +
            "                        </choice>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726734</choiceID>\n" +
            "                            <choiceText>NONE OF THE ABOVE</choiceText>\n" +
            "                        </choice>\n" +
            "                    </choices>\n" +
            "                </question>\n" +
            "                <question>\n" +
            "                    <questionID>48207020734</questionID>\n" +
            "                    <quizQuestion>Which of the following PROPERTIES have you PREVIOUSLY or CURRENTLY owned?</quizQuestion>\n" +
            "                    <choices>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726735</choiceID>\n" +
            "                            <choiceText>404 ASPEN CIR</choiceText>\n" +
            "                        </choice>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726736</choiceID>\n" +
            "                            <choiceText>505 WILLOW TER</choiceText>\n" +
            "                        </choice>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726737</choiceID>\n" +
            "                            <choiceText>606 SPRUCE PATH</choiceText>\n" +
            "                        </choice>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726738</choiceID>\n" +
            "                            <choiceText>NONE OF THE ABOVE</choiceText>\n" +
            "                        </choice>\n" +
            "                    </choices>\n" +
            "                </question>\n" +
            "                <question>\n" +
            "                    <questionID>48207020735</questionID>\n" +
            "                    <quizQuestion>In what STATE was your SOCIAL SECURITY NUMBER issued?</quizQuestion>\n" +
            "                    <choices>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726739</choiceID>\n" +
            "                            <choiceText>PR</choiceText>\n" +
            "                        </choice>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726740</choiceID>\n" +
            "                            <choiceText>WA</choiceText>\n" +
            "                        </choice>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726741</choiceID>\n" +
            "                            <choiceText>TN</choiceText>\n" +
            "                        </choice>\n" +
            "                        <choice>\n" +
            "                            <choiceID>292726742</choiceID>\n" +
            "                            <choiceText>NONE OF THE ABOVE</choiceText>\n" +
            "                        </choice>\n" +
            "                    </choices>\n" +
            "                </question>\n" +
            "            </quizQuestions>\n" +
            "        </quiz>\n" +
            "    </details>\n" +
            "</lookUpDemographicInfoResponse>";

    /**
     * Follows the same layout as quizResponseXml, but the root has two namespace declarations and
     * tokenID comes ahead of refId in the header. parseXmlStatus matches element names regardless
     * of their order, so it reads the same status, code 0 and SUCCESS, from either string.
     */
    public static String demographicQuizXml = "<lookUpDemographicInfoResponse xmlns:str=\"http://exslt.org/strings\" xmlns:date=\"http://exslt.org/dates-and-times\">\n" +
            "<header>\n" +
            "<serviceName>lookUpDemographicInfo</serviceName>\n" +
            "<statusCode>0000</statusCode>\n" +
            "<statusDesc>SUCCESS</statusDesc>\n" +
            "<tokenID>E8ED36F56B973752B34D5A9FBDC5A460</tokenID>\n" +
            "<refId>Id-5be1bb59efc4a628d52594ee</refId>\n" +
            "</header>\n" +
            "<details>\n" +
            "<quiz>\n" +
            "<transactionID>Id-5be1bb59efc4a628d52594ee</transactionID>\n" +
            "<LNtransactionID>Id-5be1bb59efc4a628d52594ee_A1</LNtransactionID>\n" +
            "<quizID>18398448</quizID>\n" +
            "<quizQuestions>\n" +
            "<question>\n" +
            "<questionID>48208207524</questionID>\n" +
            "<quizQuestion>Which of the following PROPERTIES have you PREVIOUSLY or CURRENTLY owned?</quizQuestion>\n" +
            "<choices>\n" +
            "<choice>\n" +
            "<choiceID>298286475</choiceID>\n" +
            "<choiceText>101 MAPLE CT</choiceText>\n" +
            "</choice>\n" +
            "<choice>\n" +
            "<choiceID>298286476</choiceID>\n" +
            "<choiceText>202 OAK AVE</choiceText>\n" +
            "</choice>\n" +
            "<choice>\n" +
            "<choiceID>298286477</choiceID>\n" +
            "<choiceText>303 PINE DR</choiceText>\n" +
            "</choice>\n" +
            "<choice>\n" +
            "<choiceID>298286478</choiceID>\n" +
            "<choiceText>NONE OF THE ABOVE</choiceText>\n" +
            "</choice>\n" +
            "</choices>\n" +
            "</question>\n" +
            "<question>\n" +
            "<questionID>48208207525</questionID>\n" +
            "<quizQuestion>Which of the following STREETS has a current or former association to you?</quizQuestion>\n" +
            "<choices>\n" +
            "<choice>\n" +
            "<choiceID>298286479</choiceID>\n" +
            "<choiceText>ELM ST</choiceText>\n" +
            "</choice>\n" +
            "<choice>\n" +
            "<choiceID>298286480</choiceID>\n" +
            "<choiceText>CEDAR LN</choiceText>\n" +
            "</choice>\n" +
            "<choice>\n" +
            "<choiceID>298286481</choiceID>\n" +
            "<choiceText>BIRCH WAY</choiceText>\n" +
            "</choice>\n" +
            "<choice>\n" +
            "<choiceID>298286482</choiceID>\n" +
            "<choiceText>NONE OF THE ABOVE</choiceText>\n" +
            "</choice>\n" +
            "</choices>\n" +
            "</question>\n" +
            "<question>\n" +
            "<questionID>48208207526</questionID>\n" +
            "<quizQuestion>According to your DRIVER'S LICENSE, what COLOR is your HAIR?</quizQuestion>\n" +
            "<choices>\n" +
            "<choice>\n" +
            "<choiceID>298286483</choiceID>\n" +
            "<choiceText>RED</choiceText>\n" +
            "</choice>\n" +
            "<choice>\n" +
            "<choiceID>298286484</choiceID>\n" +
            "<choiceText>WHITE</choiceText>\n" +
            "</choice>\n" +
            "<choice>\n" +
            "<choiceID>298286485</choiceID>\n" +
            "<choiceText>BLACK</choiceText>\n" +
            "</choice>\n" +
            "<choice>\n" +
            "<choiceID>298286486</choiceID>\n" +
            "<choiceText>NONE OF THE ABOVE</choiceText>\n" +
            "</choice>\n" +
            "</choices>\n" +
            "</question>\n" +
            "</quizQuestions>\n" +
            "</quiz>\n" +
            "</details>\n" +
            "</lookUpDemographicInfoResponse>";

    /**
     * Copies each question of the registration quiz into a DemographicResponseModel.QuizQuestion.
     * Question and choice ids are converted with Long.valueOf, texts are kept as they are, and
     * questions and choices keep their source order.
     */
    public static ArrayList<DemographicResponseModel.QuizQuestion> toQuizQuestions(DemographicJSONResponseModel demographicJSONResponseModel) {
        ArrayList<DemographicResponseModel.QuizQuestion> demographicQuizQuestions = new ArrayList<>();
        // A missing details, quiz or question-set level yields null rather than an empty list. An
        // existing set with no questions yields an empty list.
        if ((demographicJSONResponseModel.getRegistrationDetailsInfo() == null) || (demographicJSONResponseModel.getRegistrationDetailsInfo().getQuiz() == null) || (demographicJSONResponseModel.getRegistrationDetailsInfo().getQuiz().getQuestionSet() == null)) {
            return null;
        }
        for (Question quizQuestion : demographicJSONResponseModel.getRegistrationDetailsInfo().getQuiz().getQuestionSet().getQuestions()) {
            DemographicResponseModel.QuizQuestion demographicQuizQuestion = new DemographicResponseModel.QuizQuestion();
            demographicQuizQuestion.setQuestionID(Long.valueOf(quizQuestion.getQuestionId()));
            demographicQuizQuestion.setQuizQuestion(quizQuestion.getText());
            List<DemographicResponseModel.QuizQuestion.Choice> choices = new ArrayList<>();
            for (Choices choicesResponses : quizQuestion.getChoices()) {
                DemographicResponseModel.QuizQuestion.Choice choice = new DemographicResponseModel.QuizQuestion.Choice();
                choice.setChoiceId(Long.valueOf(choicesResponses.getChoiceId()));
                choice.setChoiceText(choicesResponses.getText());
                choices.add(choice);
            }
            demographicQuizQuestion.setChoices(choices);
            demographicQuizQuestions.add(demographicQuizQuestion);
        }
        return demographicQuizQuestions;
    }

    /**
     * Result holder shared by every parser here. statusCode and tokenType start at -1 and
     * statusDesc at null, and a field keeps that value when its source lacks the entry. Within
     * this class, only parse sets tokenType.
     */
    public static class ParsedError {
        public int statusCode = -1;
        public String statusDesc = null;
        public int tokenType = -1;

        /**
         * Reads the same field as getCode.
         */
        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public int getTokenType() {
            return tokenType;
        }

        /** The status code; -1 when the message had none. */
        public int getCode() {
            return statusCode;
        }

        public void setStatusCode(int i) {
            statusCode = i;
        }

        public void setStatusDesc(String str) {
            statusDesc = str;
        }

        public void setTokenType(int i) {
            tokenType = i;
        }
    }

    /**
     * Returns null for a null string or one without ':::'. Otherwise it returns a ParsedError
     * filled from the recognised keys STATUS_CODE, STATUS_DESC and TOKEN_TYPE. Other keys are
     * skipped, and a key with no following value is left at its default.
     */
    public static ParsedError parse(String str) {
        ParsedError parsedError = null;
        if (str != null && str.contains(":::")) {
            parsedError = new ParsedError();
            // Example: 'STATUS_CODE:::401:::STATUS_DESC:::Expired' splits into four entries; i=0
            // sets code 401 and i=2 sets the description Expired. split drops trailing empty
            // entries, so 'STATUS_CODE:::' gives one entry and the code stays -1.
            final String[] split = str.split(":::");
            final int length = split.length;
            // Entries come as key/value pairs
            for (int i = 0; i < length; i += 2) {
                if ("STATUS_CODE".equals(split[i])) {
                    int next = i + 1;
                    if (next < length) {
                        // A value that is not a decimal integer makes Integer.valueOf throw
                        // NumberFormatException, which is not caught and reaches the caller. The
                        // same holds for TOKEN_TYPE below.
                        parsedError.setStatusCode(Integer.valueOf(split[next]));
                    }
                } else if ("STATUS_DESC".equals(split[i])) {
                    int next = i + 1;
                    if (next < length) {
                        parsedError.setStatusDesc(split[next]);
                    }
                } else if ("TOKEN_TYPE".equals(split[i])) {
                    int next = i + 1;
                    if (next < length) {
                        parsedError.setTokenType(Integer.valueOf(split[next]));
                    }
                }
            }
        }
        return parsedError;
    }

    /**
     * Reads statusCode as a string and converts it to an int, then reads statusDescription. A null
     * object still returns a ParsedError holding the defaults, never null.
     */
    public static ParsedError parseErrorResponse(JSONObject jSONObject) {
        ParsedError parsedError = new ParsedError();
        if (jSONObject != null) {
            try {
                // Example: the string '0000' becomes 0. A non-numeric value throws
                // NumberFormatException, which the JSONException handler does not catch.
                parsedError.statusCode = Integer.valueOf(jSONObject.getString("statusCode")).intValue();
                parsedError.statusDesc = jSONObject.getString("statusDescription");
            } catch (JSONException e) {
                // A missing key stops the reads where it occurs. Without statusCode both fields
                // keep their defaults, while a missing statusDescription leaves the code already
                // set.
                Log.e(TAG, "Error in parsing error response " + e.getMessage());
            }
        }
        return parsedError;
    }

    /**
     * An error reply body: a JSON body (statusCode, statusDescription) or else an XML one (the
     * header's statusCode and statusDesc).
     */
    public static ParsedError parseResponseBody(String body) {
        // Only the check trims. Leading whitespace before '{' still selects JSON, and the
        // untrimmed body is what gets parsed.
        if (body != null && body.trim().startsWith("{")) {
            try {
                return parseErrorResponse(new JSONObject(body));
            } catch (JSONException e) {
                Log.e(TAG, "Error in parsing error body " + e.getMessage());
                // Malformed JSON returns null instead of being retried as XML.
                return null;
            }
        }
        // Anything that does not start with '{', including a null body, goes to the XML reader.
        // That reader returns null for null input or a parse error.
        return parseXmlStatus(body);
    }

    /**
     * Walks pull-parser events, remembering the latest text in val and, at each end tag, storing
     * val as the status code or description. The walk ends at the closing header tag or the end of
     * the document. Returns null for null input or when the parser throws; otherwise it returns a
     * ParsedError, which keeps its defaults if the header has no status elements.
     */
    public static ParsedError parseXmlStatus(String xml) {
        ParsedError parsedError = null;
        if (xml != null) {
            ParsedError parsedError2 = new ParsedError();
            boolean isHeader = false;
            try {
                XmlPullParser newPullParser = Xml.newPullParser();
                newPullParser.setFeature("", false);
                newPullParser.setInput(new StringReader(xml));
                int eventType = newPullParser.getEventType();
                String val = null;
                // Reads the status fields until the header element closes
                while (eventType != XmlPullParser.END_DOCUMENT && !isHeader) {
                    String name = newPullParser.getName();
                    // 3 and 4 are XmlPullParser's END_TAG and TEXT event types. The name read
                    // above is used only on this end-tag branch.
                    if (eventType == 3) {
                        if (name.equals("header")) {
                            isHeader = true;
                            // continue skips next(), and the loop test then sees isHeader, so
                            // parsing stops with the details block unread.
                            continue;
                        }
                        if (name.equals("statusCode")) {
                            // val holds the text just inside this element, because that text event
                            // comes right before its end tag; for <statusCode>0000</statusCode>
                            // this stores 0. An empty or non-numeric element makes Integer.valueOf
                            // throw NumberFormatException, which escapes this method.
                            parsedError2.setStatusCode(Integer.valueOf(val).intValue());
                        } else if (name.equals("statusDesc")) {
                            parsedError2.setStatusDesc(val);
                        }
                    } else if (eventType == 4) {
                        // Whitespace between elements also arrives as text and overwrites val.
                        // This does no harm, because each status element's own text replaces it
                        // before that element's end tag.
                        val = newPullParser.getText();
                    }
                    eventType = newPullParser.next();
                }
                parsedError = parsedError2;
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Exception in Parsing", e);
            } catch (IOException e2) {
                Log.e(TAG, "Exception in Parsing", e2);
            }
        }
        return parsedError;
    }

    /**
     * Reads the stored SPLTY token, saves access_token in AppDataStore, then sets two cookies, one
     * per token, for the same domain with path /. Values are inserted as given without encoding,
     * so neither token may contain ';'.
     */
    public static void setAuthCookies(String access_token) {
        String SPLTY_TOKEN = AppDataStore.getInstance().getSpltyToken();
        AppDataStore.getInstance().setAccessToken(access_token);

        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = "access_token=" + access_token + ";domain=.pharmacy.example;path=/";
        String splttyCookieString = "SPLTY_TOKEN=" + SPLTY_TOKEN + ";domain=.pharmacy.example;path=/";
        cookieManager.setCookie(".pharmacy.example", cookieString);
        cookieManager.setCookie(".pharmacy.example", splttyCookieString);
    }

    public static void stopTrace() {

        PerformanceTracer.getInstance().startTrace(SpecialtyRxApp.getInstance().getString(R.string.app_info_vordel_url));
    }

    /**
     * Finds the trace registered under the app_info_vordel_url string, tags it with the
     * ResponseCode attribute and stops it under the same key. When no open trace exists under that
     * key, the call does nothing.
     */
    public static void recordResponseCode(String code) {
        Trace trace = PerformanceTracer.getInstance().getTrace(
                SpecialtyRxApp.getInstance().getString(
                        R.string.app_info_vordel_url));
        if (trace != null) {
            trace.putAttribute("ResponseCode", code);
            PerformanceTracer.getInstance().stopTrace(
                    SpecialtyRxApp.getInstance()
                            .getString(R.string.app_info_vordel_url));
        }
    }

}
