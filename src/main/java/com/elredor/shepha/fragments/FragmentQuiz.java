/*
 * Runs a multiple-choice quiz screen: a QuizStage arrives as JSON in the fragment arguments, its
 * questions are shuffled, and each question is shown with its shuffled answers as buttons in a
 * RecyclerView. A tap on a correct answer turns the button green, reports progress and, once a
 * half-second timer animation ends, loads the next question through initQuestion. A wrong tap
 * turns the button red, records the miss on the QuizStage and restores the button after the same
 * delay. questionNum is the shared cursor that both the click handler and initQuestion read. When
 * it passes the last question, the host receives a final progress message and the stage's score,
 * all as strings through OnDataPass.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.objects.Quiz;
import com.elredor.shepha.stages.QuizStage;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentQuiz extends Fragment {

    /**
     * Host activity, set in onAttach; every result leaves the fragment as a string through this
     * callback.
     */
    private OnDataPass dataPasser;
    private ConstraintLayout mainLayout;
    private QuizStage quizStage;
    private ArrayList<Quiz> quizzes;
    /**
     * Index into the shuffled quizzes list of the question on screen; it equals the list size once
     * every question has been answered correctly.
     */
    private int questionNum;
    private final int GOOD = 3;
    private TextView textViewQuestion;
    private RecyclerView recyclerViewAnswers;
    private RecyclerViewAdapter adapter;
    private Handler handler;
    /**
     * Progress codes appended to "update_progress": 0 after each correct answer, 9 once the quiz
     * ends.
     */
    private final int TYPE_REG = 0;
    private final int TYPE_LAST = 9;
    private Gson gson;

    // Animations
    private Animation animationGood, animationBad, fadeIn;
    private Typeface tf;

    // ============================================ Interface ===================================
    public interface OnDataPass {
        void onDataPass(String data);
    }

    @Override
    public void
    onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement OnDataPass.
        dataPasser = (OnDataPass)context;
    }

    private void
    notifyDone(float score) {
        // The float score is appended with Java string conversion, so a score of 0.75 reaches the
        // host as "quiz-0.75".
        dataPasser.onDataPass("quiz-" + score);
    }

    private void
    notifyProgressUpdate(int type) {
        dataPasser.onDataPass("update_progress" + type);
    }
    // =========================================================================================


    public static FragmentQuiz
    newInstance(QuizStage quizStage) {
        // The stage travels as a JSON string under "object_fragment" and is rebuilt in
        // onCreateView.
        Bundle bundle = new Bundle();
        String json = new Gson().toJson(quizStage);
        bundle.putString("object_fragment", json);

        FragmentQuiz fragment = new FragmentQuiz();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View
    onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Gson builds a new QuizStage from the JSON, so wrong answers recorded later go to
            // this object, not to the one passed to newInstance.
            quizStage = new Gson().fromJson(bundle.getString("object_fragment"), QuizStage.class);
            quizzes = quizStage.getQuestions();
            Collections.shuffle(quizzes); // shuffle the order of questions
            questionNum = 0;
            handler = new Handler();
            handler.sendEmptyMessage(GOOD);

            // Initialize animations (alpha stays fully visible, used as a timer)
            animationGood = new AlphaAnimation(1, 1);
            animationGood.setDuration(500); // duration - half a second

            animationBad = new AlphaAnimation(1, 1);
            animationBad.setDuration(500); // duration - half a second

            // Entrance
            fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(800);
            fadeIn.setFillAfter(true);
        }

        return inflater.inflate(R.layout.fragment_quiz, container, false);
    }

    @Override
    public void
    onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no stage, so the inflated layout is left unfilled and no
        // question is shown.
        if (quizStage == null) {
            return;
        }

        textViewQuestion = view.findViewById(R.id.FragmentQuizTextViewQuestion);
        recyclerViewAnswers = view.findViewById(R.id.FragmentQuizRecyclerViewAnswers);
        mainLayout = view.findViewById(R.id.FragmentQuizMainLayout);

        // init typeface
        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        textViewQuestion.setTypeface(tf);

        // init recyclerview
        recyclerViewAnswers.setHasFixedSize(true);
        recyclerViewAnswers.setLayoutManager(new LinearLayoutManager(getContext()));

        // init first question
        initQuestion();
    }

    /**
     * Shows question questionNum, or ends the quiz when none is left; the fade-in plays on every
     * call, including the final one, and answer taps are ignored while it runs.
     */
    private void
    initQuestion() {
        // animation for entrance
        mainLayout.startAnimation(fadeIn);

        // Reached once a correct answer has pushed questionNum to the list size; with three
        // questions, the third correct answer makes questionNum 3 and this branch sends
        // "update_progress9" followed by the score. An empty question list ends the quiz on the
        // first call, from onViewCreated.
        if (questionNum >= quizzes.size()) {
            // update progress bar
            notifyProgressUpdate(TYPE_LAST);
            notifyDone(quizStage.getScore());
            return;
        }

        // init question and answers
        Quiz quiz = quizzes.get(questionNum);
        textViewQuestion.setText(quiz.getQuestion());

        // init recyclerview (answers)
        adapter = new RecyclerViewAdapter(quiz);
        // A new adapter per question replaces the previous question's buttons and click handlers.
        recyclerViewAnswers.setAdapter(adapter);
    }

    /**
     * Shows one question's answers as buttons and judges each tap against that question.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        private ArrayList<String> answers;
        private Quiz quiz;

        RecyclerViewAdapter(Quiz question) {
            answers = question.getAnswers();
            Collections.shuffle(answers); // shuffle the order of answers
            quiz = question;
        }

        @Override @NonNull
        public ViewHolder
        onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_quiz_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void
        onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // The button text is the answer string itself; onClick reads it back to judge the tap.
            holder.button.setText(answers.get(position));
            holder.button.setTypeface(tf);

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void
                onClick(View v) {
                    // prevent spamming
                    if ((animationBad.hasStarted() && !animationBad.hasEnded()) ||
                            (animationGood.hasStarted() && !animationGood.hasEnded()) ||
                                    (fadeIn.hasStarted() && !fadeIn.hasEnded())) {
                        // While any of the three animations is still running, a previous tap or
                        // the entrance is in progress, so this tap is dropped. This keeps one
                        // correct answer from advancing questionNum twice.
                        return;
                    }

                    String answer = ((TextView)v).getText().toString();
                    if (quiz.isGoodAnswer(answer)) {
                        // update progress bar
                        notifyProgressUpdate(TYPE_REG);
                        // Advanced before the delay so that initQuestion, called when the
                        // animation ends, loads the next question.
                        ++questionNum;

                        // do initQuestion after animation ends
                        holder.button.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                        holder.button.setTextColor(Color.WHITE);

                        // The listener is set again on every correct tap because animationGood is
                        // one object shared by all buttons and questions.
                        animationGood.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // new question
                                initQuestion();
                            }
                        });
                        holder.button.startAnimation(animationGood);

                    } else { // wrong answer
                        holder.button.setBackgroundResource(R.drawable.background_rounded_bittersweet);
                        holder.button.setTextColor(Color.WHITE);

                        // inform quizStage that a wrong answer was selected for this question
                        quizStage.setWrongAnswer(quiz);

                        // After the half-second timer the button returns to white with black text,
                        // and the same question stays up for another try; the listener removes
                        // itself once it has run.
                        animationBad.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                animationBad.setAnimationListener(null);
                                holder.button.setBackgroundResource(R.drawable.background_rounded_white);
                                holder.button.setTextColor(Color.BLACK);
                            }
                        });
                        holder.button.startAnimation(animationBad);
                    }
                }
            });
        }

        @Override
        public int
        getItemCount() {
            return answers.size();
        }

        @Override
        public int
        getItemViewType(int position) {
            // Each position gets its own view type, so RecyclerView only reuses a holder for the
            // same row; onCreateViewHolder ignores the type.
            return position;
        }

        /**
         * Holds the single answer button of one row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            Button button;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                button = itemView.findViewById(R.id.FragmentQuizItemButton);
            }
        }
    }

}
