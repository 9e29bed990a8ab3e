package h5;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the quiz's choice validation: the transaction, the question set and one
 * question-id/choice-id pair per answer.
 */
public class ValidateChoicesPayload {
    private final String transactionId;
    private final String questionSetId;
    private final Map answers;

    public ValidateChoicesPayload(String transactionId, String questionSetId, Map answers) {
        this.transactionId = transactionId;
        this.questionSetId = questionSetId;
        this.answers = answers;
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            JSONArray answerList = new JSONArray();
            for (Object key : answers.keySet()) {
                JSONObject answer = new JSONObject();
                answer.put("questionId", key);
                answer.put("choiceId", answers.get(key));
                answerList.put(answer);
            }
            json.put("transactionId", transactionId);
            json.put("questionSetId", questionSetId);
            json.put("answers", answerList);
        } catch (JSONException e) {
            // put only fails on non-finite numbers
        }
        return json;
    }
}
