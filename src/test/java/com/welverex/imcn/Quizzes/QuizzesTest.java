/*
 * Runs the quiz flow end to end against the seeded server. openList resets the user's QuizScore
 * rows for one quiz and opens the list, open taps a row and builds the QuestionActivity it
 * started, and question waits for a given question's fragment. The tests answer, leave or reopen
 * quizzes and then read the stored scores back through ParseQuery. Progress and score are kept on
 * the server, so after each change the tests poll until the row or the user's score catches up,
 * then pause and resume the list to refresh its state. The last test calls
 * QuizzesAdapter.GetQuizScore directly on unsaved objects.
 */
package com.welverex.imcn.Quizzes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.welverex.imcn.AppTestBase;
import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class QuizzesTest extends AppTestBase {

    private ActivityController<QuizzesActivity> list;
    private ListView listView;

    /** Signs in, deletes the user's rows for the quiz, opens the list and waits for it. */
    private void openList(String user, String quizName) throws Exception {
        signIn(user);
        ParseQuery<ParseObject> q = ParseQuery.getQuery("QuizScore");
        // The quizId filter matches by pointer to the named quiz, so only that quiz's score rows
        // are reset.
        q.whereEqualTo("quizId", ParseQuery.getQuery("Quiz").whereEqualTo("quizName", quizName).getFirst());
        // A row left by an earlier run is set back to not started (a fresh seed has none).
        for (ParseObject o : q.find()) {
            o.put("score", -1);
            o.put("progress", "");
            o.save();
        }
        // The controller is kept so the tests can later pause and resume the list.
        list = Robolectric.buildActivity(QuizzesActivity.class, new Intent().putExtra("title", "Polls")).setup();
        listView = list.get().findViewById(R.id.listview);
        waitFor("quizzes", () -> listView.getCount() > 0);
    }

    private int row(String quizName) {
        // Returns -1 when no row has that name, and callers pass the result on unchecked.
        for (int i = 0; i < listView.getCount(); i++)
            if (((ParseObject) listView.getItemAtPosition(i)).getString("quizName").equals(quizName))
                return i;
        return -1;
    }

    private String state(String quizName) {
        // A fresh row view is built from the adapter on each call, so the state text reflects the
        // adapter's current data rather than a recycled view.
        View v = listView.getAdapter().getView(row(quizName), null, listView);
        return ((TextView) v.findViewById(R.id.quiz_state)).getText().toString();
    }

    /** Taps the quiz in the list and starts the QuestionActivity it opens. */
    private QuestionActivity open(String quizName) {
        // Calls the list's item click listener directly, with no view and an id of 0.
        listView.performItemClick(null, row(quizName), 0);
        Intent next = nextStarted("QuestionActivity");
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(QuestionActivity.class, next).setup().get();
    }

    private List<ParseObject> questions() {
        // Questions are read from Globals.CurrentQuiz, which the tests expect the opened quiz
        // screen to hold.
        return Globals.CurrentQuiz.getList("quizQuestions");
    }

    /** Waits for question i to show and returns its view. */
    private View question(QuestionActivity a, int i) {
        View[] v = new View[1];
        waitFor("question " + i, () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            v[0] = f == null ? null : f.getView();
            // The question counts as shown only when the fragment's text matches question i, so a
            // fragment still showing the previous question keeps the wait going.
            return v[0] != null && ((TextView) v[0].findViewById(R.id.question)).getText().toString()
                    .equals(questions().get(i).getString("questionText"));
        });
        return v[0];
    }

    private ParseObject serverScores() throws Exception {
        return ParseQuery.getQuery("QuizScore").whereEqualTo("quizId", Globals.CurrentQuiz).getFirst();
    }

    private int serverUserScore() throws Exception {
        // Fetches the user again from the server by id, so the score is the stored one rather than
        // the cached current user's.
        return ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId()).getInt("score");
    }

    @Test
    public void answeringAllStoresTheScoreAndASubmittedQuizIsReadOnly() throws Exception {
        openList("student1", "General knowledge quiz");
        assertEquals("Polls", list.get().getTitle().toString());
        // The Polls list shows exactly the two seeded quizzes for student1.
        assertEquals(2, listView.getCount());
        assertEquals("Not started", state("General knowledge quiz"));
        assertTrue(row("Health basics quiz") >= 0);
        int before = serverUserScore();

        QuestionActivity a = open("General knowledge quiz");
        // Opening the quiz is expected to have created a score row owned by the user, writable by
        // them and not publicly readable.
        ParseObject created = serverScores();
        assertEquals(ParseUser.getCurrentUser().getObjectId(), created.getParseObject("userId").getObjectId());
        assertTrue(created.getACL().getWriteAccess(ParseUser.getCurrentUser()));
        assertFalse(created.getACL().getPublicReadAccess());
        // right, wrong, right
        String[] answers = {"1", "3", "3"};
        for (int i = 0; i < 3; i++) {
            question(a, i).findViewWithTag(answers[i]).performClick();
            a.findViewById(R.id.question_button).performClick();
        }
        assertTrue(a.isFinishing());
        // Saving is asynchronous, so the test polls and treats a failed query as not yet saved.
        waitFor("score saved", () -> { try { return serverScores().getInt("score") == 2; } catch (Exception e) { return false; } });
        // The quiz's 2 points are added to the user's total score.
        waitFor("user score", () -> { try { return serverUserScore() == before + 2; } catch (Exception e) { return false; } });

        list.pause().resume();
        // Two right answers out of three questions reads as Score: 2 / 3.
        waitFor("list state", () -> state("General knowledge quiz").equals("Score: 2 / 3"));

        // Reopened: the chosen answers are marked, nothing can be chosen, nothing is saved.
        java.util.Date saved = serverScores().getUpdatedAt();
        a = open("General knowledge quiz");
        for (int i = 0; i < 3; i++) {
            Button chosen = question(a, i).findViewWithTag(answers[i]);
            // Every chosen answer, the wrong one included, is expected in green, and none keeps a
            // click listener.
            assertEquals(a.getResources().getColor(R.color.green), ((ColorDrawable) chosen.getBackground()).getColor());
            assertFalse(chosen.hasOnClickListeners());
            a.findViewById(R.id.question_button).performClick();
        }
        assertTrue(a.isFinishing());
        // The pause gives any stray save time to happen, so an unchanged updatedAt and user score
        // show that nothing was written.
        Thread.sleep(500);
        waitFor("idle", () -> true);
        assertEquals(saved, serverScores().getUpdatedAt());
        assertEquals(before + 2, serverUserScore());
    }

    @Test
    public void anAnswerIsRequiredAndALeftQuizResumesAtTheNextQuestion() throws Exception {
        openList("student1", "Health basics quiz");
        QuestionActivity a = open("Health basics quiz");
        question(a, 0);
        a.findViewById(R.id.question_button).performClick();
        // Pressing the button with no answer selected shows a toast, and question 0 stays on
        // screen.
        assertEquals(a.getString(R.string.quizzes_select_an_answer), ShadowToast.getTextOfLatestToast());
        question(a, 0).findViewWithTag("3").performClick();
        a.findViewById(R.id.question_button).performClick();
        question(a, 1);
        // Leaving after one answer must save progress that contains the answered question's id.
        a.finish();
        String id = questions().get(0).getObjectId();
        waitFor("progress saved", () -> { try { return serverScores().getString("progress").contains(id); } catch (Exception e) { return false; } });

        list.pause().resume();
        waitFor("list state", () -> state("Health basics quiz").equals("In progress"));
        // The reopened quiz resumes at question 1, the one after the last answered.
        question(open("Health basics quiz"), 1);
    }

    @Test
    public void arabicQuiz_lastQuestionsButtonReadsArabicSubmit() throws Exception {
        Globals.setLocale("ar", RuntimeEnvironment.getApplication());   // as signing in as student2 does
        openList("student2", "اختبار المعلومات العامة");
        QuestionActivity a = open("اختبار المعلومات العامة");
        for (int i = 0; i < 2; i++) {
            question(a, i).findViewWithTag("1").performClick();
            a.findViewById(R.id.question_button).performClick();
        }
        question(a, 2);
        // On the last of three questions, the button is expected to read the Arabic submit label.
        assertEquals("إرسال", ((Button) a.findViewById(R.id.question_button)).getText().toString());
    }

    @Test
    public void getQuizScoreCountsRightAnswersOnly() throws Exception {
        ParseObject quiz = new ParseObject("Quiz");
        ParseObject[] qs = new ParseObject[3];
        for (int i = 0; i < 3; i++) {
            qs[i] = ParseObject.createWithoutData("Question", "q" + i);
            qs[i].put("correctAnswer", "2");
        }
        quiz.put("quizQuestions", Arrays.asList(qs));
        ParseObject scores = new ParseObject("QuizScore");
        // Progress maps q0 to the correct 2, q1 to a wrong 1, and leaves q2 unanswered. The
        // CurrentQuestion entry is not an answer, so the count is 1.
        scores.put("progress", "{\"q0\":\"2\",\"q1\":\"1\",\"CurrentQuestion\":1}");
        assertEquals(1, QuizzesAdapter.GetQuizScore(quiz, scores));
    }
}
