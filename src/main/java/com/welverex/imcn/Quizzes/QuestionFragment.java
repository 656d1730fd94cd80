package com.welverex.imcn.Quizzes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welverex.imcn.R;
import com.welverex.imcn.Utils.Globals;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link QuestionFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link QuestionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionFragment extends Fragment {
    private static final String ARG_QUESTION_NUMBER = "param1";

    private int qNum;

    private OnFragmentInteractionListener mListener;

    public QuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @param qNum number of the question for which fragment will be created.
     * @return A new instance of fragment QuestionFragment.
     */
    public static QuestionFragment newInstance(int qNum) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_QUESTION_NUMBER, qNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read from the arguments so the index survives the fragment being recreated.
            qNum = getArguments().getInt(ARG_QUESTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_question, container, false);
        ParseObject quiz = Globals.CurrentQuiz;
        final ParseObject question = ((ArrayList<ParseObject>)quiz.get("quizQuestions")).get(qNum);
        // Same test as the activity's view mode. Once scored, the stored answer is highlighted and
        // the buttons get no click listener.
        boolean selectionMade = Globals.CurrentQuizScores.getNumber("score").intValue() != -1;
        String qText = question.getString("questionText");
        ((TextView)v.findViewById(R.id.question)).setText(qText);
        LinearLayout question_choices = (LinearLayout) v.findViewById(R.id.question_choices);
        JSONArray answers = question.getJSONArray("questionBackend");
        final List<Button> buttons = new ArrayList<>();
        String selectedAnswer = "";
        if(selectionMade) {
            String json = Globals.CurrentQuizScores.getString("progress");
            try {
                // If this question has no stored answer, getString throws and selectedAnswer stays
                // empty, so no button is highlighted.
                selectedAnswer = new JSONObject(json).getString(question.getObjectId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for(int i = 0; i < answers.length(); i++) {
            try {
                // Each entry is itself a JSON string with "choice" (the label) and "num" (the id
                // reported to the listener). A malformed entry is skipped and the rest still show.
                String aString = answers.getString(i);
                JSONObject a = new JSONObject(aString);
                String answerText = a.getString("choice");
                final String answerId = a.getString("num");
                View button_view = inflater.inflate(R.layout.quiz_answer_button, null, false);
                final Button answerButton = (Button)button_view.findViewById(R.id.button);
                answerButton.setText(answerText);
                answerButton.setTag(answerId);
                // Every button starts in the regular state before any stored selection is applied.
                SetButtonState(answerButton, 0);
                if(selectionMade) {
                    if(answerId.equals(selectedAnswer)) {
                        SetButtonState(answerButton, 1);
                    }
                    else {
                        // regular state
                        SetButtonState(answerButton, 0);
                    }
                }
                else {
                    answerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Single choice: all buttons reset, then the clicked one is marked.
                            // The list is read at click time, so it also holds buttons added after
                            // this listener was made.
                            for (Button b : buttons)
                                SetButtonState(b, 0);
                            SetButtonState((Button) view, 1);
                            // The tag holds the answer's "num", which the activity stores under
                            // the question objectId.
                            QuestionFragment.this.mListener.onFragmentInteraction((String) view.getTag());
                        }
                    });
                }
                question_choices.addView(button_view);
                buttons.add(answerButton);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener, or attaching fails at once.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String answer);
    }

    // state 0 : regular background and normal text color
    // state 1 : green background and white text
    // state 2 : red background and white text
    private void SetButtonState(Button b, int state) {
        // Any other state leaves the button unchanged.
        switch(state) {
            case 0:
                b.setBackgroundResource(R.color.caldroid_lighter_gray);
                b.setTextColor(getResources().getColor(R.color.caldroid_black));
                break;
            case 1:
                b.setBackgroundResource(R.color.green);
                b.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                b.setBackgroundResource(R.color.red);
                b.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }
}
