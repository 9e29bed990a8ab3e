package com.selvilor.specialtyrx.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.api.models.response.ChallengeQuestions;

import java.util.ArrayList;
import java.util.List;

import app.network3.VolleyRequestManager;
import app.request.ChallengeQuestionsRequest;
import app.service.request.ChallengeQuestionsRequestBody;

/**
 * The security question picker of the edit-account screen. It loads the challenge questions,
 * lists all but the one chosen for the other slot (SELECT_QUESTION) and returns the picked one as
 * "Question" and "QuestionID" with RESULT_OK.
 */
public class SecurityQuestionActivity extends BaseActivity {

    public final List<ChallengeQuestions.Question> questions = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public String otherQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        otherQuestion = getIntent().getStringExtra("SELECT_QUESTION");
        ((TextView) findViewById(R.id.security_question_title)).setText(getIntent().getStringExtra("TITLE"));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.security_question_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChallengeQuestions.Question question = questions.get(position);
                Intent result = new Intent();
                result.putExtra("Question", question.getDesc());
                result.putExtra("QuestionID", question.getQuestionId());
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        VolleyRequestManager requestManager = VolleyRequestManager.getInstance(this);
        requestManager.addRequest(new ChallengeQuestionsRequest(requestManager.getXmlAdapter(),
                new ChallengeQuestionsRequestBody(), questionsListener, errorListener));
        showProgress(true);
    }

    public Response.Listener questionsListener = new Response.Listener<ChallengeQuestions>() {
        @Override
        public void onResponse(ChallengeQuestions response) {
            showProgress(false);
            questions.clear();
            adapter.clear();
            if (response != null && response.getChallengeQuestionsList() != null) {
                for (ChallengeQuestions.Question question : response.getChallengeQuestionsList()) {
                    if (!question.getDesc().equals(otherQuestion)) {
                        questions.add(question);
                        adapter.add(question.getDesc());
                    }
                }
            }
        }
    };

    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showProgress(false);
            showOkErrorDialog(R.string.error_backend_message_5013, true, true);
        }
    };
}
