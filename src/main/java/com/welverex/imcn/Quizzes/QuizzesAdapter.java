/*
 * Feeds a list view with one row per quiz, showing its name and whether the signed-in user has not
 * started it, is answering it or has a score. setQuizzesList must run before rows are drawn: it
 * stores the quizzes and indexes the user's score rows by the objectId of their quizId pointer.
 * getView then reads that index through getScores for each row. setScores replaces one quiz's
 * entry, and the static GetQuizScore counts correct answers from a score row's progress JSON.
 */
package com.welverex.imcn.Quizzes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizzesAdapter extends BaseAdapter {

    /**
     * Keeps the two text views of a row, so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView quizName;
        public TextView quizState;
    }

    private Context mContext;
    LayoutInflater mInflater;
    private List<ParseObject> quizzesList;
    // The user's QuizScore row of each quiz, by the quiz objectId.
    private Map<String, ParseObject> scoresMap = new HashMap<>();

    public QuizzesAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds the index from scratch, and a later score row for the same quiz overwrites an
     * earlier one. The scores list must not be null, and each row needs its quizId pointer set.
     */
    public void setQuizzesList(List<ParseObject> quizzes, List<ParseObject> scores) {
        quizzesList = quizzes;
        scoresMap.clear();
        for (ParseObject s : scores)
            scoresMap.put(s.getParseObject("quizId").getObjectId(), s);
    }

    public ParseObject getScores(ParseObject quiz) {
        return scoresMap.get(quiz.getObjectId());
    }

    /**
     * Adds or replaces one quiz's entry; rows already on screen change only when they are drawn
     * again.
     */
    public void setScores(ParseObject quiz, ParseObject scores) {
        scoresMap.put(quiz.getObjectId(), scores);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when the list has none to recycle, and its holder is kept on the
        // view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.quizzes_list_item, parent, false);

            holder = new ViewHolder();
            holder.quizName = (TextView)convertView.findViewById(R.id.quiz_name);
            holder.quizState = (TextView)convertView.findViewById(R.id.quiz_state);

            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        ParseObject quiz = quizzesList.get(position);
        ParseObject scores = getScores(quiz);
        holder.quizName.setText(quiz.getString("quizName"));

        // No row or nothing answered yet: not started. A score of -1 with answers: in progress.
        if (scores == null || (scores.getNumber("score").intValue() == -1 && Globals.IsNullOrEmpty(scores.getString("progress"))))
            holder.quizState.setText(R.string.quizzes_not_started);
        else if (scores.getNumber("score").intValue() == -1)
            holder.quizState.setText(R.string.quizzes_in_progress);
        else
            holder.quizState.setText(mContext.getString(R.string.quizzes_score,
                    scores.getNumber("score").intValue(), quiz.getList("quizQuestions").size()));

        return convertView;
    }

    @Override
    public int getCount() {
        // Shows zero rows until setQuizzesList has been called.
        if(quizzesList != null)
            return quizzesList.size();
        else
            return 0;
    }

    @Override
    public ParseObject getItem(int position) {
        return quizzesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the current order of the list.
        return position;
    }

    /**
     * The number of the quiz's questions whose answer in the progress JSON (question objectId to
     * the chosen "num") is the question's correctAnswer.
     */
    public static int GetQuizScore(ParseObject quiz, ParseObject scores) {
        int score = 0;
        // Progress JSON that does not parse is caught, and the method then returns 0.
        try {
            JSONObject answers = new JSONObject(scores.getString("progress"));
            List<ParseObject> questions = quiz.getList("quizQuestions");
            for (ParseObject question : questions) {
                // An unanswered question reads as an empty string and so misses any non-empty
                // correctAnswer; for example, progress {"A":"2","B":"1"} against correct answers 2
                // and 3 scores 1.
                if (answers.optString(question.getObjectId()).equals(question.getString("correctAnswer")))
                    score++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return score;
    }
}
