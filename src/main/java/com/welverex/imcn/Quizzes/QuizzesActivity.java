/*
 * Lists the shown (status 1) quizzes in the current language together with the signed-in user's
 * score rows, and opens a quiz in QuestionActivity. Each onResume runs two chained queries, first
 * the quizzes with their questions, then the user's QuizScore rows. It hands both to the adapter
 * at once so each quiz can be paired with its row. Tapping a quiz stores it and its score row in
 * Globals.CurrentQuiz and Globals.CurrentQuizScores before QuestionActivity starts, and a quiz
 * without a row gets one saved first. Any query or save error goes to AccountModel.logout.
 */
package com.welverex.imcn.Quizzes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.AccountModel;
import com.welverex.imcn.Utils.Globals;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class QuizzesActivity extends AppCompatActivity {

    private View mProgressView;
    private ListView mListView;
    private QuizzesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizzes);

        Globals.fixActivityTitle(this);
        try {
            // The "title" extra is set after fixActivityTitle, so it replaces that title.
            this.setTitle(getIntent().getStringExtra("title"));
        }catch (Exception ex){}

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressView = findViewById(R.id.list_progress);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new QuizzesAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectQuiz(mAdapter.getItem(i));
            }
        });

        // Shown once here; onResume then loads, and later resumes refresh the list without showing
        // the progress again.
        showProgress(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when coming back from a quiz, so the states shown are fresh.
        LoadQuizzes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void LoadQuizzes() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Quiz");
        query.whereEqualTo("status", 1);
        query.whereEqualTo("langId", Globals.getLocaleLangID(this));
        // The rows in quizQuestions are fetched with each quiz rather than returned as bare
        // pointers.
        query.include("quizQuestions");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> quizzes, ParseException e) {
                if (e != null) {
                    AccountModel.logout(QuizzesActivity.this, e);
                    return;
                }
                ParseQuery<ParseObject> scoresQuery = ParseQuery.getQuery("QuizScore");
                // All of this user's rows are fetched, for every quiz, not only the ones listed.
                scoresQuery.whereEqualTo("userId", ParseUser.getCurrentUser());
                scoresQuery.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> scores, ParseException e) {
                        if (e != null) {
                            AccountModel.logout(QuizzesActivity.this, e);
                            return;
                        }
                        // Set only after both queries succeed, so the list never shows quizzes
                        // without their scores.
                        mAdapter.setQuizzesList(quizzes, scores);
                        mAdapter.notifyDataSetChanged();
                        showProgress(false);
                    }
                });
            }
        });
    }

    /**
     * Opens the quiz with the user's QuizScore row for it, saving a new row first when there is none.
     */
    private void selectQuiz(final ParseObject quiz) {
        Globals.CurrentQuiz = quiz;
        ParseObject scores = mAdapter.getScores(quiz);
        if (scores != null) {
            Globals.CurrentQuizScores = scores;
            startActivity(new Intent(this, QuestionActivity.class));
            return;
        }
        ParseUser user = ParseUser.getCurrentUser();
        final ParseObject newScores = new ParseObject("QuizScore");
        newScores.put("score", -1);
        newScores.put("progress", "");
        newScores.put("quizId", quiz);
        newScores.put("userId", user);
        // The ACL built from the user gives read and write access to that user alone.
        newScores.setACL(new ParseACL(user));
        newScores.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e != null) {
                    AccountModel.logout(QuizzesActivity.this, e);
                    return;
                }
                // The saved row is stored in the adapter, so a second tap before the next reload
                // reuses it instead of saving another.
                mAdapter.setScores(quiz, newScores);
                Globals.CurrentQuizScores = newScores;
                // The quiz opens only after the save succeeds, so on this path
                // Globals.CurrentQuizScores holds a row already stored on the server.
                startActivity(new Intent(QuizzesActivity.this, QuestionActivity.class));
            }
        });
    }

    public void showProgress(boolean show) {
        Globals.showProgress(show, mProgressView, mListView, getResources());
    }
}
