/*
 * Shows one true/false reading stage: an optional title, a text passage, a spacer, then the
 * stage's questions in shuffled order, each as a row with true and false buttons. newInstance
 * stores the stage as JSON in the arguments, onCreateView restores it, and onViewCreated wires the
 * check button before initStage builds the rows through createQuestionView. Answer clicks record
 * the choice on the row's Question and send progress strings to the host through OnDataPass. The
 * check button is enabled once textStage reports every question checked. Its first press grades
 * and colours the rows, and a later press sends the score.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.SoundSystem;
import com.elredor.shepha.Util;
import com.elredor.shepha.objects.Question;
import com.elredor.shepha.stages.TextStage;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentText extends Fragment {

    /**
     * Built anew in each onViewCreated and released in onDestroy; every button press plays its
     * click.
     */
    SoundSystem soundSystem;

    /**
     * The host context, cast in onAttach; the host must implement OnDataPass.
     */
    private OnDataPass dataPasser;

    /**
     * Appended to "update_progress", giving "update_progress0" on a question's first answer and
     * "update_progress9" after any click that leaves all questions checked.
     */
    private final int TYPE_REG = 0, TYPE_LAST = 9;

    /**
     * tf styles the button, titles and questions; tfHeb is used only for the description text.
     */
    private Typeface tf, tfHeb;

    private TextStage textStage;

    private Button buttonCheck;
    private LinearLayout layout;
    /**
     * One row per question in screen order. Each row holds child 0 the question text, child 1 the
     * true button and child 2 the false button, and its tag is the Question. Grading and
     * disableAll depend on that child order.
     */
    private ArrayList<LinearLayout> questionLayouts;

    /**
     * Every message is a plain string, either "text-<score>" or "update_progress<type>".
     */
    public interface OnDataPass {
        void onDataPass(String data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnDataPass makes this cast throw ClassCastException.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never built.
        if (soundSystem != null) {
            soundSystem.destroy();
        }
    }

    /**
     * The score is concatenated as text, so a score of 0.75f sends "text-0.75".
     */
    private void notifyDone(float score) {
        dataPasser.onDataPass("text-" + score);
    }

    private void notifyProgressUpdate(int type) {
        dataPasser.onDataPass("update_progress" + type);
    }

    /**
     * The stage travels as a Gson JSON string under "object_fragment". onCreateView rebuilds it
     * from that key, so the fragment works on its own deserialised copy.
     */
    public static FragmentText newInstance(TextStage textStage) {
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("object_fragment", gson.toJson(textStage));

        FragmentText fragment = new FragmentText();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            Gson gson = new Gson();
            textStage = gson.fromJson(args.getString("object_fragment"), TextStage.class);
            // The list is created only when arguments exist. Without them textStage stays null and
            // onViewCreated returns before anything reads the list.
            questionLayouts = new ArrayList<>();
        }
        return inflater.inflate(R.layout.fragment_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (textStage == null)
            return;

        // The view can be rebuilt while the fragment lives on, but onDestroy runs once, so an
        // earlier SoundSystem is released here before being replaced.
        if (soundSystem != null) {
            soundSystem.destroy();
        }
        soundSystem = new SoundSystem(getContext());

        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        tfHeb = Typeface.createFromAsset(getContext().getAssets(), "fonts/Alef-Bold.ttf");

        buttonCheck = view.findViewById(R.id.FragmentTextButtonCheck);
        layout = view.findViewById(R.id.FragmentTextLayoutInfo);

        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSystem.click();

                // The check button does two jobs. Its first press grades the answers and relabels
                // it with the finish string. Any later press, recognised by that label, reports
                // the stage score to the host and grades nothing again.
                if (buttonCheck.getText().equals(getString(R.string.finish))) {
                    notifyDone(textStage.getScore());
                    return;
                }

                // Grades every row using its tagged Question. On a wrong answer the button
                // opposite getAnswer turns red and addWrongAnswer is called. On a right one the
                // button matching getAnswer turns green. With four questions and one wrong,
                // addWrongAnswer runs once.
                for (LinearLayout questionLayout : questionLayouts) {
                    Question currentQuestion = (Question) questionLayout.getTag();

                    if (!currentQuestion.isCorrectAnswer()) {
                        if (currentQuestion.getAnswer()) { // True
                            questionLayout.getChildAt(2).setBackgroundResource(R.drawable.background_rounded_bittersweet);
                        } else { // False
                            questionLayout.getChildAt(1).setBackgroundResource(R.drawable.background_rounded_bittersweet);
                        }
                        textStage.addWrongAnswer();
                    } else {
                        if (currentQuestion.getAnswer()) { // True
                            questionLayout.getChildAt(1).setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                        } else { // False
                            questionLayout.getChildAt(2).setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                        }
                    }

                    // Disables both answer buttons on every row, so choices can no longer change
                    // after grading.
                    disableAll();
                }
                // This label is what the next press compares against to send the score instead of
                // grading again.
                buttonCheck.setText(R.string.finish);
            }
        });

        initStage();
    }

    /**
     * Sets the check button to a grey, disabled state, then adds the stage's views to layout in
     * order: title, description, spacer and question rows.
     */
    private void initStage() {

        //Init button
        buttonCheck.setEnabled(false);
        buttonCheck.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
        buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGray73));
        buttonCheck.setTypeface(tf);

        //Init UI
        if (textStage.getTitle() != null && !textStage.getTitle().equals("")) {
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            title.setText(textStage.getTitle());
            title.setTypeface(tf);
            layout.addView(title);
        }

        TextView description = new TextView(getContext());
        description.setTextColor(Color.BLACK);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The 8dp base gives the description 16dp side padding and 8dp top and bottom padding.
        int padding = (int) Util.convertDpToPixel(8, getContext());
        description.setPadding(padding * 2, padding, padding * 2, padding);
        description.setGravity(Gravity.CENTER);
        description.setText(textStage.getText());
        description.setTypeface(tfHeb);
        layout.addView(description);

        // An empty 64dp-high view separates the passage from the questions.
        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Util.convertDpToPixel(64, getContext())));
        layout.addView(view);

        ArrayList<Question> questions = textStage.getQuestions();
        // Shuffles the list returned by getQuestions in place, so question order can differ each
        // time the view is built.
        Collections.shuffle(questions);
        for (Question q : questions) {
            createQuestionView(q);
        }
    }

    /**
     * Builds one horizontal row for a question and wires both answer buttons. Each click updates
     * the Question, the button colours and, when all are checked, the check button.
     */
    private void createQuestionView(Question question) {

        int padding = (int) Util.convertDpToPixel(8, getContext());

        LinearLayout parentQuestion = new LinearLayout(getContext());
        LinearLayout.LayoutParams lpQuestion = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With the 8dp base, rows get 16dp side margins and 4dp top and bottom margins.
        lpQuestion.setMargins(padding * 2, padding / 2, padding * 2, padding / 2);
        parentQuestion.setLayoutParams(lpQuestion);
        parentQuestion.setOrientation(LinearLayout.HORIZONTAL);
        parentQuestion.setVerticalGravity(Gravity.CENTER);

        TextView title = new TextView(getContext());
        // Weight 1 lets the question text take the width left over after the two wrap-content
        // buttons.
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lpTitle.setMargins(0, 0, padding / 2, 0);
        title.setLayoutParams(lpTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(Color.BLACK);
        title.setText(question.getQuestion());
        title.setTypeface(tf);
        parentQuestion.addView(title);

        Button trueAnswer = new Button(getContext());
        trueAnswer.setText(R.string.true_str);
        trueAnswer.setBackgroundResource(R.drawable.background_rounded_white);
        trueAnswer.setAllCaps(false);
        trueAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        trueAnswer.setTypeface(tf);
        // Zeroing both the TextView and View minimums lets the button shrink to its text plus
        // padding instead of the platform's default button size.
        trueAnswer.setMinWidth(0);
        trueAnswer.setMinimumWidth(0);
        trueAnswer.setMinHeight(0);
        trueAnswer.setMinimumHeight(0);
        trueAnswer.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout.LayoutParams lpTrueButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTrueButton.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        trueAnswer.setLayoutParams(lpTrueButton);

        Button falseAnswer = new Button(getContext());
        falseAnswer.setText(R.string.false_str);
        falseAnswer.setBackgroundResource(R.drawable.background_rounded_white);
        falseAnswer.setAllCaps(false);
        falseAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        falseAnswer.setTypeface(tf);
        falseAnswer.setMinWidth(0);
        falseAnswer.setMinimumWidth(0);
        falseAnswer.setMinHeight(0);
        falseAnswer.setMinimumHeight(0);
        falseAnswer.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout.LayoutParams lpFalseButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpFalseButton.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        falseAnswer.setLayoutParams(lpFalseButton);

        parentQuestion.addView(trueAnswer);
        parentQuestion.addView(falseAnswer);
        // The tag lets the grading loop get the Question back from the row.
        parentQuestion.setTag(question);
        layout.addView(parentQuestion);

        // Rows are added in the same order as on screen, after the title, description and spacer.
        questionLayouts.add(parentQuestion);

        trueAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSystem.click();
                // Progress is reported only on a question's first answer; switching between true
                // and false later sends nothing.
                if (!question.isChecked()) {
                    notifyProgressUpdate(TYPE_REG);
                }
                // The question is marked checked before the all-checked test below, so the current
                // click counts toward it.
                question.setChecked();
                question.setUserAnswer(true);
                trueAnswer.setBackgroundResource(R.drawable.background_rounded_dodger_blue);
                trueAnswer.setTextColor(Color.WHITE);
                falseAnswer.setBackgroundResource(R.drawable.background_rounded_white);
                falseAnswer.setTextColor(Color.BLACK);

                // While every question is checked, each further click sends TYPE_LAST again and
                // re-enables the check button.
                if (textStage.isAllQuestionsChecked()) {
                    notifyProgressUpdate(TYPE_LAST);
                    buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
                    buttonCheck.setTextColor(Color.WHITE);
                    buttonCheck.setEnabled(true);
                }

            }
        });

        // Mirrors the true handler, recording false and swapping which button is highlighted.
        falseAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundSystem.click();
                if (!question.isChecked()) {
                    notifyProgressUpdate(TYPE_REG);
                }
                question.setChecked();
                question.setUserAnswer(false);
                falseAnswer.setBackgroundResource(R.drawable.background_rounded_dodger_blue);
                falseAnswer.setTextColor(Color.WHITE);
                trueAnswer.setBackgroundResource(R.drawable.background_rounded_white);
                trueAnswer.setTextColor(Color.BLACK);

                if (textStage.isAllQuestionsChecked()) {
                    notifyProgressUpdate(TYPE_LAST);
                    buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
                    buttonCheck.setTextColor(Color.WHITE);
                    buttonCheck.setEnabled(true);
                }
            }
        });

    }

    /**
     * Relies on children 1 and 2 being the true and false buttons, as added in createQuestionView.
     */
    private void disableAll() {
        for (LinearLayout questionLayout : questionLayouts) {
            questionLayout.getChildAt(1).setEnabled(false);
            questionLayout.getChildAt(2).setEnabled(false);
        }
    }
}
