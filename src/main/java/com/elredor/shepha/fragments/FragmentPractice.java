/*
 * Runs a sentence-building exercise: for each sentence of a PracticeStage the English text is
 * shown and its Hebrew words are offered in shuffled order, to be placed in an answer area and
 * checked. newInstance stores the stage as JSON; onCreateView restores it, shuffles the sentences
 * and resets the counters, and onViewCreated builds two linked DynamicButtonsView instances, the
 * check button and the first sentence. Each check shows its result, then after a delay moves to
 * the next sentence, or on a first miss resets the same one. Progress and the final score go to
 * the host as strings through OnDataPass.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.DynamicButtonsView;
import com.elredor.shepha.R;
import com.elredor.shepha.SoundSystem;
import com.elredor.shepha.Util;
import com.elredor.shepha.objects.Sentence;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.PracticeStage;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentPractice extends Fragment {
    private SoundSystem soundSystem;

    private OnDataPass dataPasser;

    private Button buttonCheck;
    private TextView textView;
    /**
     * Index into the shuffled sentences; reaching sentences.size() ends the practice.
     */
    private int currStage;
    /**
     * Misses on the current sentence; set back to 0 whenever the sentence changes, and the fade-in
     * plays only at 0.
     */
    private int attempts;
    private ArrayList<Sentence> sentences;
    private ArrayList<Word> currWords;

    /**
     * True during the 1000 ms or 800 ms result delay, while the check button ignores taps, so one
     * answer is not judged twice.
     */
    private boolean onDoneTransition;

    private Animation fadeIn;

    private DynamicButtonsView dynamicButtonsView;
    private DynamicButtonsView dynamicButtonsViewAnswer;
    private FrameLayout frameLayoutWords;

    private int width;

    private PracticeStage practiceStage;

    /**
     * Created without a Looper argument, so it posts to the thread that constructs the fragment;
     * the result delays run there.
     */
    private final Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnDataPass, or this cast throws ClassCastException.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        // Frees the sound player and both word views; each may be null if the view was never
        // built. A result delay still pending is dropped, since its screen is gone.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if(soundSystem != null)
            soundSystem.destroy();

        if(dynamicButtonsView != null)
            dynamicButtonsView.destroy();

        if(dynamicButtonsViewAnswer != null)
            dynamicButtonsViewAnswer.destroy();
    }

    /**
     * Appended to "update_progress": "update_progress0" after an ordinary advance and
     * "update_progress9" just before the final score is sent.
     */
    private final int TYPE_REG = 0;
    private final int TYPE_LAST = 9;

    public interface OnDataPass {
        void onDataPass(String data);
    }

    private void notifyDone(float f){
        // A score of 0.75 is sent as "practice-0.75".
        String data = "practice-" + f;
        dataPasser.onDataPass(data);
    }

    private void notifyProgressUpdate(int type){
        String data = "update_progress" + type;
        dataPasser.onDataPass(data);
    }

    public static FragmentPractice newInstance(PracticeStage stage) {
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("object_fragment", gson.toJson(stage));

        FragmentPractice fragment = new FragmentPractice();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        if(args != null) {
            this.practiceStage = new Gson().fromJson(args.getString("object_fragment"), PracticeStage.class);
            this.sentences = this.practiceStage.getSentences();
            // Shuffles the list from the freshly deserialized stage, so sentence order differs
            // each time the view is created; currStage indexes this shuffled order.
            Collections.shuffle(this.sentences);
            this.currStage = 0;
            this.onDoneTransition = false;
            this.attempts = 0;

            // Fades from transparent to opaque over 600 ms; setFillAfter leaves the views fully
            // opaque once it ends.
            this.fadeIn = new AlphaAnimation(0, 1);
            this.fadeIn.setFillAfter(true);
            this.fadeIn.setDuration(600);
        }

        return inflater.inflate(R.layout.fragment_practice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments practiceStage is null and none of the views below are set up.
        if(this.practiceStage == null)
            return;

        this.textView = view.findViewById(R.id.FragmentPracticeTextView);
        this.buttonCheck = view.findViewById(R.id.FragmentPracticeButtonCheck);

        FrameLayout frameLayout = view.findViewById(R.id.FragmentPracticeFrameLayout);
        this.frameLayoutWords = view.findViewById(R.id.FragmentPracticeFrameLayoutWords);

        // onViewCreated can run again when the view is recreated, so any earlier sound player and
        // word views are released before new ones are made.
        if(this.soundSystem != null)
            this.soundSystem.destroy();
        this.soundSystem = new SoundSystem(getContext());

        this.initTypeface();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The answer area gets the screen width minus 64 dp and the word pool 16 dp less. On a
        // 1080 px screen at density 3, 64 dp is 192 px, giving 888 px and 840 px.
        this.width = displayMetrics.widthPixels - (int)Util.convertDpToPixel(64, getContext());

        if(this.dynamicButtonsViewAnswer != null)
            this.dynamicButtonsViewAnswer.destroy();
        this.dynamicButtonsViewAnswer = new DynamicButtonsView(getContext());
        this.dynamicButtonsViewAnswer.setWidth(this.width);
        this.dynamicButtonsViewAnswer.setType(DynamicButtonsView.TYPE_DYNAMIC);
        this.dynamicButtonsViewAnswer.setButtonCheck(buttonCheck);

        if(this.dynamicButtonsView != null)
            this.dynamicButtonsView.destroy();
        this.dynamicButtonsView = new DynamicButtonsView(getContext());
        this.dynamicButtonsView.setWidth(this.width - (int)Util.convertDpToPixel(16, getContext()));
        this.dynamicButtonsView.setType(DynamicButtonsView.TYPE_STATIC);

        // Each view is given the other as its counterpart before both are added to the layout.
        this.dynamicButtonsView.setOther(this.dynamicButtonsViewAnswer);
        this.dynamicButtonsViewAnswer.setOther(this.dynamicButtonsView);

        frameLayout.addView(dynamicButtonsViewAnswer);
        this.frameLayoutWords.addView(dynamicButtonsView);

        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty answer area or a pending result delay makes the tap do nothing.
                if(dynamicButtonsViewAnswer.isEmpty() || onDoneTransition)
                    return;

                Sentence sentence = sentences.get(currStage);
                // The answer counts as correct only if the assembled string equals the sentence's
                // Hebrew text exactly.
                if(dynamicButtonsViewAnswer.getCurrentAnswer().equals(sentence.getHeb())){
                    soundSystem.correctAnswer();
                    onDoneTransition = true;
                    dynamicButtonsViewAnswer.animateGoodAnswer();
                    FragmentPractice.this.buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMountainMeadow));
                    FragmentPractice.this.buttonCheck.setText(R.string.correct);

                    // After one second the attempt count resets and the stage advances; past the
                    // last sentence it sends the TYPE_LAST update and then the score and stops,
                    // otherwise it sends TYPE_REG and loads the next sentence.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDoneTransition = false;
                            attempts = 0;
                            currStage++;
                            if(currStage >= sentences.size()){
                                notifyProgressUpdate(TYPE_LAST);
                                notifyDone(practiceStage.getScore());
                                return;
                            }
                            notifyProgressUpdate(TYPE_REG);
                            initSentence();
                            FragmentPractice.this.initStage();
                        }
                    }, 1000);

                }else{
                    soundSystem.wrongAnswer();
                    // Each miss is recorded on the stage, so it counts in the score read at the
                    // end.
                    practiceStage.addWrongAnswer();
                    onDoneTransition = true;
                    dynamicButtonsViewAnswer.animateBadAnswer();
                    FragmentPractice.this.buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBittersweet));
                    FragmentPractice.this.buttonCheck.setText(R.string.wrong);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDoneTransition = false;
                            attempts++;

                            // A first miss goes from attempts 0 to 1 and only resets the same
                            // sentence with its same shuffled words; a second miss goes to 2 and
                            // moves on as if the answer were right.
                            if(attempts >= 2){
                                attempts = 0;
                                currStage++;

                                if (currStage >= sentences.size()) {
                                    notifyProgressUpdate(TYPE_LAST);
                                    notifyDone(practiceStage.getScore());
                                    return;
                                }

                                notifyProgressUpdate(TYPE_REG);
                                initSentence();
                                FragmentPractice.this.initStage();
                            }
                            FragmentPractice.this.initStage();
                        }
                    }, 800);
                }
            }
        });

        initSentence();
        initStage();
    }

    private void initSentence(){
        // Splits the Hebrew text on spaces into one Word per token and shuffles them; currWords
        // keeps this order for any retry of the same sentence.
        Sentence sentence = sentences.get(currStage);
        textView.setText(sentence.getEng());

        ArrayList<Word> words = new ArrayList<>();
        String[] heb = sentence.getHeb().split(" ");
        for(String s : heb){
            Word word = new Word();
            word.setHeb(s);
            words.add(word);
        }

        Collections.shuffle(words);
        this.currWords = words;
    }

    private void initStage(){
        // The fade plays only for a new sentence, not for a retry after a miss.
        if(this.attempts == 0){
            this.textView.startAnimation(this.fadeIn);
            this.frameLayoutWords.startAnimation(this.fadeIn);
        }

        this.buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGray73));
        this.buttonCheck.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
        this.buttonCheck.setText(R.string.check);

        // Clears the answer area and refills the pool from currWords, so a retry starts from the
        // same word order.
        this.dynamicButtonsViewAnswer.empty();

        this.dynamicButtonsView.addWords(this.currWords);

        // Clears the transition flag in both views so they accept input again.
        this.dynamicButtonsViewAnswer.setOnDoneTransition(false);
        this.dynamicButtonsView.setOnDoneTransition(false);
    }

    private void initTypeface(){
        if(getContext() == null)
            return;

        // Loads the font from assets and applies it to the prompt and the check button.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        this.buttonCheck.setTypeface(tf);
        this.textView.setTypeface(tf);
    }
}
