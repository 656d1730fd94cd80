/*
 * Steps through the questions of the quiz held in Globals.CurrentQuiz, showing each one in a
 * QuestionFragment. Chosen answers are kept in a JSON object keyed by question object id, with the
 * last confirmed index under "CurrentQuestion", and saved as the "progress" of
 * Globals.CurrentQuizScores. A score other than -1 means the quiz was already taken, so the screen
 * only lets the user browse. Otherwise the last question's button submits, scores the quiz, adds
 * the score to the current user and closes the screen.
 */
package com.welverex.imcn.Quizzes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends AppCompatActivity  implements QuestionFragment.OnFragmentInteractionListener {

    /**
     * Starts at -1 because NextQuestion increments before showing, so the first question shown is
     * index 0.
     */
    private int CurrentQuestion = -1;
    public static final String QUIZ_ID = "quizid";
    private JSONObject quizAnswers;
    private int totalNumQuestions;
    private boolean viewMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // Show the Up button in the action bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ParseObject quiz = Globals.CurrentQuiz;
        totalNumQuestions = ((ArrayList) quiz.get("quizQuestions")).size();
        ((TextView) this.findViewById(R.id.quiz_name)).setText(quiz.getString("quizName"));
        setTitle(quiz.getString("quizName"));
        // A score of -1 marks an unfinished quiz; any other value turns on browsing with no
        // answering.
        viewMode = Globals.CurrentQuizScores.getNumber("score").intValue() != -1;
        // With a single question, the first question shown is already the last one, so the button
        // submits from the start.
        if(!viewMode && totalNumQuestions == 1) {
            Button button = (Button)this.findViewById(R.id.question_button);
            button.setText(getResources().getText(R.string.quizzes_submit));
        }
        String json = Globals.CurrentQuizScores.getString("progress");
        if(json == null || json.isEmpty()) {
            quizAnswers = new JSONObject();
        }
        else {
            try {
                quizAnswers = new JSONObject(json);
                // In view mode the saved position is ignored and browsing starts at the first
                // question.
                if(!viewMode)
                    CurrentQuestion = quizAnswers.getInt("CurrentQuestion");
                // Resumed at the last question: the button submits.
                if(!viewMode && CurrentQuestion == totalNumQuestions - 2)
                    ((Button)this.findViewById(R.id.question_button)).setText(getResources().getText(R.string.quizzes_submit));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Shows the question after the saved index, e.g. with 5 questions and 3 saved, index 4 is
        // shown, which is the last one, so the button already reads submit.
        NextQuestion();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_question, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void nextQuestionClick(View view) {
        ParseObject question = ((ArrayList<ParseObject>)Globals.CurrentQuiz.get("quizQuestions")).get(CurrentQuestion);
        if(viewMode) {
            // Browsing needs no answer; on the last question the button just closes the screen.
            if(CurrentQuestion < totalNumQuestions - 1)
                NextQuestion();
            else
                finish();
            return;
        }
        // An answer is only recorded once onFragmentInteraction has run for this question, so the
        // user cannot move on without picking one.
        if(!quizAnswers.has(question.getObjectId())) {
            Toast.makeText(this, R.string.quizzes_select_an_answer, Toast.LENGTH_SHORT).show();
            return;
        }
        // The question after this one is the last, so the button changes to submit before it is
        // shown.
        if(CurrentQuestion == totalNumQuestions - 2) {
            ((Button)view).setText(getResources().getText(R.string.quizzes_submit));
        }
        try {
            quizAnswers.put("CurrentQuestion", CurrentQuestion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The index stored is the question just confirmed, which is why a resumed quiz opens at
        // the one after it.
        Globals.CurrentQuizScores.put("progress", quizAnswers.toString());

        if(CurrentQuestion < totalNumQuestions - 1) {
            Globals.CurrentQuizScores.saveInBackground();
            NextQuestion();
        }
        else {
            ParseUser u = ParseUser.getCurrentUser();
            // Storing a score other than -1 means the quiz opens in view mode next time.
            int score = QuizzesAdapter.GetQuizScore(Globals.CurrentQuiz, Globals.CurrentQuizScores);
            u.increment("score", score);
            u.saveInBackground();
            Globals.CurrentQuizScores.put("score", score);
            Globals.CurrentQuizScores.saveInBackground();
            finish();
        }
    }

    public void NextQuestion() {
        CurrentQuestion++;
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, QuestionFragment.newInstance(CurrentQuestion))
                .commit();
    }



    @Override
    public void onFragmentInteraction(String answerId) {
        // A later choice for the same question overwrites the earlier one; the answer is only held
        // in memory until the next button click writes the progress.
        ParseObject question = ((ArrayList<ParseObject>)Globals.CurrentQuiz.get("quizQuestions")).get(CurrentQuestion);
        try {
            quizAnswers.put(question.getObjectId(), answerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
