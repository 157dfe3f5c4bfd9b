/*
 * Runs a sentence-building exercise: for each sentence of a ReviewGrammarStage, received as JSON
 * in the arguments, the English text is shown while the Hebrew words appear shuffled in one
 * DynamicButtonsView, to be arranged in a second, linked answer view. The check button compares
 * the assembled answer with the Hebrew sentence, plays a sound, colours itself and, after a
 * Handler delay, either moves on or lets the user retry. A sentence is marked wrong on the stage
 * after its second failed check, and currStage advances either way. When no sentence is left, the
 * host gets a final progress message and the stage's wrong-words string through OnDataPass.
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
import com.elredor.shepha.stages.ReviewGrammarStage;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentReviewGrammar extends Fragment {

    private OnDataPass dataPasser;
    /**
     * Rebuilt from JSON in onCreateView; it records the sentences failed twice and produces the
     * final result string.
     */
    private ReviewGrammarStage reviewGrammarStage;
    ArrayList<Sentence> sentences;
    /**
     * currStage indexes sentences; attempts counts failed checks on the current sentence and is
     * reset to 0 whenever currStage advances.
     */
    private int currStage, attempts;
    private TextView textView;
    private Button buttonCheck;
    private DynamicButtonsView dynamicButtonsViewAnswer, dynamicButtonsView;
    /**
     * Shuffled words of the current sentence, built by initSentence and laid out by initStage, so
     * initSentence must run before initStage for each new sentence.
     */
    private ArrayList<Word> currWords;
    private SoundSystem soundSystem;
    /**
     * True from a check until its delayed Runnable runs; while it is set, further check taps are
     * ignored.
     */
    private boolean onDoneTransition;
    private final int TYPE_REG = 0;
    private final int TYPE_LAST = 9;
    private int width;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the delayed result steps
     * run there.
     */
    private final Handler handler = new Handler();

    // ================================================= Interface =================================
    public interface OnDataPass {
        void onDataPass(String data);
    }

    @Override
    public void
    onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnDataPass.
        dataPasser = (OnDataPass)context;
    }

    @Override
    public void
    onDestroy() {
        super.onDestroy();
        // a result delay still pending is dropped, since its screen is gone
        handler.removeCallbacksAndMessages(null);
        if (soundSystem != null) { // view may never have been set up
            soundSystem.destroy();
            dynamicButtonsViewAnswer.destroy();
            dynamicButtonsView.destroy();
        }
    }

    private void
    notifyDone(String wrongWordsString) {
        // The message is "review_grammar-" followed by whatever getWrongWordsString returns for
        // the sentences marked wrong.
        dataPasser.onDataPass("review_grammar-" + wrongWordsString);
    }

    private void
    notifyProgressUpdate(int type) {
        // Sends "update_progress0" after a sentence is finished and "update_progress9" after the
        // last one.
        dataPasser.onDataPass("update_progress" + type);
    }

    public static FragmentReviewGrammar
    newInstance(ReviewGrammarStage reviewGrammarStage) {
        Bundle bundle = new Bundle();
        // The stage is stored as a JSON string under "object_fragment" and rebuilt by Gson in
        // onCreateView, so later changes go to that new object.
        String json = new Gson().toJson(reviewGrammarStage);
        bundle.putString("object_fragment", json);

        FragmentReviewGrammar fragment = new FragmentReviewGrammar();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View
    onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            reviewGrammarStage = new Gson().fromJson(bundle.getString("object_fragment"), ReviewGrammarStage.class);
            sentences = reviewGrammarStage.getSentences();
            // Both counters start at the first sentence with no failed checks.
            currStage = attempts = 0;
            onDoneTransition = false;
        }

        return inflater.inflate(R.layout.fragment_practice, container, false);
    }

    @Override
    public void
    onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (reviewGrammarStage == null) {
            return;
        }
        // Created only after the null check; onDestroy releases it, and a view made again
        // releases the one before.
        if (soundSystem != null) {
            soundSystem.destroy();
            dynamicButtonsViewAnswer.destroy();
            dynamicButtonsView.destroy();
        }
        soundSystem = new SoundSystem(getContext());

        textView = view.findViewById(R.id.FragmentPracticeTextView);
        buttonCheck = view.findViewById(R.id.FragmentPracticeButtonCheck);
        FrameLayout frameLayout = view.findViewById(R.id.FragmentPracticeFrameLayout);
        FrameLayout frameLayoutWords = view.findViewById(R.id.FragmentPracticeFrameLayoutWords);
        initTypeface();

        // get the device width (minus margin)
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The answer row's width is the screen width less 64 dp of margin. On a 1080-pixel screen
        // where 64 dp is 192 pixels it is 888, and the words view is 16 dp narrower, 840 at that
        // density.
        width = displayMetrics.widthPixels - (int)Util.convertDpToPixel(64, getContext());
        // create the dynamic answer view
        dynamicButtonsViewAnswer = new DynamicButtonsView(getContext());
        dynamicButtonsViewAnswer.setWidth(width); // width between both margins
        dynamicButtonsViewAnswer.setType(DynamicButtonsView.TYPE_DYNAMIC); // is answer view
        dynamicButtonsViewAnswer.setButtonCheck(buttonCheck); // set button check

        // create the dynamic words view
        dynamicButtonsView = new DynamicButtonsView(getContext());
        dynamicButtonsView.setWidth(width - (int)Util.convertDpToPixel(16, getContext())); // for padding between answer and words view
        dynamicButtonsView.setType(DynamicButtonsView.TYPE_STATIC); // is words view
        // The two views reference each other in both directions; only the answer view is given the
        // check button.
        dynamicButtonsView.setOther(dynamicButtonsViewAnswer); // set answer view

        // set DynamicButtonsViewAnswer pointer
        dynamicButtonsViewAnswer.setOther(dynamicButtonsView);

        // set views
        frameLayout.addView(dynamicButtonsViewAnswer);
        frameLayoutWords.addView(dynamicButtonsView);

        // handle check button
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void
            onClick(View v) {

                if (dynamicButtonsViewAnswer.isEmpty() || // answer is empty OR
                        onDoneTransition) { // on transition no new answer can be accepted
                    return;
                }

                // Captured here so that the delayed wrong-answer Runnable marks exactly this
                // sentence.
                Sentence sentence = sentences.get(currStage);

                // The answer must equal the whole Hebrew sentence string, so word order and
                // spacing both count.
                if (dynamicButtonsViewAnswer.getCurrentAnswer().equals(sentence.getHeb())) {
                    // correct answer
                    soundSystem.correctAnswer();
                    // Set before the delay so that check taps during the one-second pause are
                    // ignored.
                    onDoneTransition = true;
                    dynamicButtonsViewAnswer.animateGoodAnswer();
                    buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMountainMeadow));
                    buttonCheck.setText(R.string.correct);

                    // After one second the Runnable clears the lock, resets attempts and advances.
                    // With three sentences, a correct third check makes currStage 3 and ends the
                    // stage instead of loading another sentence.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void
                        run() {
                            onDoneTransition = false;
                            attempts = 0;
                            ++currStage;

                            if (currStage >= sentences.size()) { // done!
                                notifyProgressUpdate(TYPE_LAST);
                                notifyDone(reviewGrammarStage.getWrongWordsString());
                                return;
                            }
                            notifyProgressUpdate(TYPE_REG);
                            initSentence();
                            initStage();
                        }
                    }, 1000);

                } else { // wrong
                    soundSystem.wrongAnswer();
                    onDoneTransition = true;
                    dynamicButtonsViewAnswer.animateBadAnswer();
                    buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBittersweet));
                    buttonCheck.setText(R.string.wrong);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void
                        run() {
                            onDoneTransition = false;
                            ++attempts;

                            // The first wrong check makes attempts 1 and the sentence is shown
                            // again. The second makes it 2, marks the sentence wrong and moves on
                            // with attempts back at 0.
                            if (attempts >= 2) { // reached attempts limit
                                // mark this sentence as wrong
                                reviewGrammarStage.setWrong(sentence);
                                attempts = 0;
                                ++currStage;

                                if (currStage >= sentences.size()) { // done!
                                    notifyProgressUpdate(TYPE_LAST);
                                    notifyDone(reviewGrammarStage.getWrongWordsString());
                                    return;
                                }
                                notifyProgressUpdate(TYPE_REG);
                                initSentence();
                                initStage();
                            }

                            // Lays out the current sentence's words again, with an empty answer
                            // row and a reset check button.
                            initStage();
                        }
                    }, 800);
                }
            }
        });

        // init first sentence
        initSentence();
        initStage();
    }

    private void
    initSentence() {
        // Reads the sentence at currStage, so callers must have checked that currStage is below
        // sentences.size(); the first call, from onViewCreated, assumes at least one sentence.
        Sentence sentence = sentences.get(currStage);
        // set text view
        textView.setText(sentence.getEng());

        // prepare array for buttons view
        ArrayList<Word> words = new ArrayList<>();

        // The words are the Hebrew sentence split on single spaces, so "a b c" yields three
        // buttons; each Word gets only its Hebrew text.
        for (String hebWord : sentence.getHeb().split(" ")) {
            Word word = new Word();
            word.setHeb(hebWord);
            words.add(word);
        }
        // shuffle words
        Collections.shuffle(words);
        currWords = words;
    }

    /**
     * Resets the check button to its neutral look, empties the answer row and refills the words
     * view from currWords. The stage is rebuilt the same way for a new sentence and for a retry.
     */
    private void
    initStage() {
        // reset check button
        buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGray73));
        buttonCheck.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
        buttonCheck.setText(R.string.check);

        // clear old words from dynamic buttons view answer
        dynamicButtonsViewAnswer.empty();

        // init dynamic buttons view
        dynamicButtonsView.addWords(currWords);

        // Both views have their transition flag cleared for the new stage.
        dynamicButtonsViewAnswer.setOnDoneTransition(false);
        dynamicButtonsView.setOnDoneTransition(false);
    }

    /**
     * Called from onViewCreated only after textView and buttonCheck are found, since it sets the
     * font on both.
     */
    private void
    initTypeface() {
        if (getContext() == null) { // is detached
            return;
        }
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        buttonCheck.setTypeface(tf);
        textView.setTypeface(tf);
    }
}
