/*
 * Turns one chosen answer per question into a nested JSON request. The map {q1 -> "a"} yields
 * {"referenceId": ..., "answers": {"questionSetId": ..., "questions": [{"questionId": "q1",
 * "choices": [{"choice": "a"}]}]}}.
 */
package app.identity.requests;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateChoicesRequest {
    public HashMap choicesByQuestion;
    public String questionSetId;
    public String referenceId;

    public ValidateChoicesRequest(String referenceId, String questionSetId, HashMap choicesByQuestion) {
        this.referenceId = referenceId;
        this.questionSetId = questionSetId;
        this.choicesByQuestion = choicesByQuestion;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject answers = new JSONObject();
            answers.put("questionSetId", this.questionSetId);
            JSONArray questions = new JSONArray();
            // Question order follows HashMap iteration, so it is not guaranteed to match insertion
            // order, and each question always gets a single-entry choices array.
            for (Map.Entry entry : (Set<Map.Entry>) this.choicesByQuestion.entrySet()) {
                JSONObject question = new JSONObject();
                question.put("questionId", entry.getKey());
                JSONArray choices = new JSONArray();
                JSONObject choice = new JSONObject();
                choice.put("choice", entry.getValue());
                choices.put(choice);
                question.put("choices", choices);
                questions.put(question);
            }
            answers.put("questions", questions);
            // referenceId and answers are added only after the loop finishes, so an exception
            // inside the loop leaves both of them out of the returned object.
            json.put("referenceId", this.referenceId);
            json.put("answers", answers);
        } catch (JSONException e) {
            Log.e("ValidateChoicesJSONReqBuilder", e.getMessage());
        }
        return json;
    }
}
