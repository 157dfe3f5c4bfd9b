/*
 * Runs a matching exercise that pairs each word's vowelled form with its English meaning,
 * reporting results to the host activity through OnDataPass. The VocabularyStage arrives as JSON
 * in the arguments; its words are copied, shuffled and split into groups of at most four, and each
 * group is laid out on two sets of four buttons. A word button and its answer button share the
 * word's index within the group, so a pair matches when those indices agree. Once every pair in a
 * group is matched, the next group is laid out. After the last group, the stage's wrong-answer
 * count is sent back.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.VocabularyStage;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentVocabulary2 extends Fragment {
    /**
     * Stored under tag_help_id to tell the two button sets apart. Word buttons show a sound icon
     * and play audio; answer buttons do neither.
     */
    private final int TYPE_WITH_SOUND = 1;
    private final int TYPE_WITHOUT_SOUND = 2;

    /**
     * Kept in a button's default tag to show that a wrong answer has already been counted for it
     * in the current layout.
     */
    private final int TAG_DONE_WRONG = 3;

    /**
     * Milliseconds, used both as the delay before match and mismatch animations and as their
     * length.
     */
    private final int DURATION = 250;

    private VocabularyStage vocabularyStage;
    /**
     * Groups of words in shuffled order; currStage indexes the group currently on screen.
     */
    private ArrayList<ArrayList<Word>> wordsGroups;
    private OnDataPass dataPasser;

    private ArrayList<Word> words;
    private int currStage;
    /**
     * Pairs matched so far in the current group; reset to zero by onStageDone.
     */
    private int doneCount;

    private ConstraintLayout mainLayout;
    private Button[] buttons;
    private Button[] buttonsAnswer;
    /**
     * The first button of a pending pair, or null when nothing is selected.
     */
    private Button selectedButton;
    /**
     * Set when the current group's last pair matches; the first animation end that sees it
     * advances to the next group and clears it, so the advance happens once.
     */
    private boolean doneStage;
    private MediaPlayer mediaPlayer;

    /**
     * Must be implemented by the hosting activity, which receives string messages from this
     * fragment.
     */
    public interface OnDataPass {
        void onDataPass(String data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnDataPass.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; stop is only valid while it is playing.
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    private void notifyDone(int countWrongAnswers){
        // Sends the final result, for example "voc_2-3" after three wrong answers.
        dataPasser.onDataPass("voc_2-"+countWrongAnswers);
    }
    private void notifyProgressUpdate(){
        // Sent once for each finished group, before the next group is laid out.
        dataPasser.onDataPass("update_progress1");
    }

    public static FragmentVocabulary2 newInstance(VocabularyStage vocabularyStage){
        Bundle args = new Bundle();
        // The stage travels as a JSON string under "object_fragment", and onCreateView parses it
        // back.
        args.putString("object_fragment",new Gson().toJson(vocabularyStage));
        FragmentVocabulary2 fragment = new FragmentVocabulary2();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args != null){
            vocabularyStage = new Gson().fromJson(args.getString("object_fragment"),VocabularyStage.class);
            ArrayList<Word> newWords = vocabularyStage.getWords();
            // A new list of Word objects built from the stage's words, so shuffling and grouping
            // leave the stage's own list in its order.
            words = new ArrayList<>();
            for(Word word : newWords){
                words.add(new Word(word));
            }
            Collections.shuffle(words);
            wordsGroups = new ArrayList<>();
            currStage = 0;
            doneCount = 0;
            selectedButton = null;
            doneStage = false;
            if(mediaPlayer != null){
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            // Cuts the list into groups of four, but when exactly five words remain it takes
            // three, giving 3+2 instead of 4+1. For example, 9 words give 4, then 3 (5 remained),
            // then 2; 10 words give 4, 4, 2.
            int start = 0;
            int end;
            while(start < words.size()){
                int size;
                if(words.size()-start != 5){
                    size = 4;
                }
                else {
                    size = 3;
                }
                // Fewer than four left means the rest form the final group.
                if(words.size()-start < 4){
                    size = words.size()-start;
                }
                end = start+size;
                ArrayList<Word> group = new ArrayList<>(words.subList(start,end));
                wordsGroups.add(group);
                start = end;
            }
        }
        return inflater.inflate(R.layout.fragment_vocabulary_2,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments nothing was parsed, so the view is left without listeners or content.
        if(vocabularyStage == null){
            return;
        }

        Button button1 = view.findViewById(R.id.FragmentVocabulary2LayoutButton1);
        Button button2 = view.findViewById(R.id.FragmentVocabulary2LayoutButton2);
        Button button3 = view.findViewById(R.id.FragmentVocabulary2LayoutButton3);
        Button button4 = view.findViewById(R.id.FragmentVocabulary2LayoutButton4);

        Button button1Answer = view.findViewById(R.id.FragmentVocabulary2LayoutAnswersButton1);
        Button button2Answer = view.findViewById(R.id.FragmentVocabulary2LayoutAnswersButton2);
        Button button3Answer = view.findViewById(R.id.FragmentVocabulary2LayoutAnswersButton3);
        Button button4Answer = view.findViewById(R.id.FragmentVocabulary2LayoutAnswersButton4);

        mainLayout = view.findViewById(R.id.FragmentVocabulary2MainLayout);

        buttons = new Button[]{button1,button2,button3,button4};
        buttonsAnswer = new Button[]{button1Answer,button2Answer,button3Answer,button4Answer};

        // One shared listener handles both sets; the tags decide which behaviour applies.
        for(Button button : buttons){
            button.setOnClickListener(buttonClickListener);
        }

        for(Button button : buttonsAnswer){
            button.setOnClickListener(buttonClickListener);
        }

        initTypeface();

        initButtons();
    }

    /**
     * Resets a button to its neutral, hidden state before a group is laid out. Clearing the
     * default tag removes the TAG_DONE_WRONG marker, so wrong answers are counted afresh for each
     * layout.
     */
    private void setButtonOnStartProperties(Button button, int type){
        button.setVisibility(View.GONE);
        button.setEnabled(true);
        button.setAlpha(1);
        button.setBackgroundResource(R.drawable.background_rounded_white);
        button.setTextColor(Color.BLACK);
        button.setTag(null);
        button.setTag(R.string.tag_help_id,type);
        if(type == TYPE_WITH_SOUND){
            setButtonDrawable(button,R.drawable.ic_sound_off);
        }
    }

    /**
     * Places the drawable at the start side of the button text at its intrinsic size.
     */
    private void setButtonDrawable(Button button, int drawable){
        button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawable),null,null,null);
    }

    private void initButtons(){
        // Past the last group, the result is reported and the layout is left as it is.
        if(currStage >= wordsGroups.size()){
            notifyDone(vocabularyStage.getCountWrongAnswers());
            return;
        }
        // Every button first becomes hidden and neutral; only the first words.size() of each set
        // are shown again below.
        fadeIn(mainLayout);
        for(Button button : buttons){
            setButtonOnStartProperties(button,TYPE_WITH_SOUND);
        }
        for(Button button : buttonsAnswer){
            setButtonOnStartProperties(button,TYPE_WITHOUT_SOUND);
        }

        ArrayList<Button> buttonsToInit = new ArrayList<>();
        ArrayList<Button> buttonsToInitAnswer = new ArrayList<>();

        ArrayList<Word> words = wordsGroups.get(currStage);
        // For a group of three, buttons 0 to 2 of each set are shown and the fourth stays GONE.
        for(int i = 0; i < words.size(); ++i){
            buttonsToInit.add(buttons[i]);
            buttonsToInitAnswer.add(buttonsAnswer[i]);
            buttons[i].setVisibility(View.VISIBLE);
            buttonsAnswer[i].setVisibility(View.VISIBLE);
        }

        // The two visible lists are shuffled separately, so word i and its meaning land in
        // unrelated positions.
        Collections.shuffle(buttonsToInit);
        Collections.shuffle(buttonsToInitAnswer);

        // Word i's button and its answer button both get tag_main_id i, which is what the click
        // handler compares.
        for(int i = 0; i < words.size(); i++){
            Word word = words.get(i);
            buttonsToInit.get(i).setText(word.getVow());
            buttonsToInit.get(i).setTag(R.string.tag_main_id,i);
            buttonsToInit.get(i).setTag(R.string.tag_help_id,TYPE_WITH_SOUND);
            buttonsToInitAnswer.get(i).setText(word.getEng());
            buttonsToInitAnswer.get(i).setTag(R.string.tag_main_id,i);
            buttonsToInitAnswer.get(i).setTag(R.string.tag_help_id,TYPE_WITHOUT_SOUND);
        }
    }

    /**
     * After DURATION, swaps each red background for a red-to-white transition and runs it for
     * DURATION. It also resets the text colour and the sound icon, so a wrong pair returns to
     * neutral.
     */
    private void animateBg(final View v1, final View v2){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v1.setBackgroundResource(R.drawable.transition_button_red_to_white);
                v2.setBackgroundResource(R.drawable.transition_button_red_to_white);

                TransitionDrawable transition1 = (TransitionDrawable) v1.getBackground();
                TransitionDrawable transition2 = (TransitionDrawable) v2.getBackground();

                transition1.startTransition(DURATION);
                transition2.startTransition(DURATION);

                ((Button)v1).setTextColor(Color.BLACK);
                ((Button)v2).setTextColor(Color.BLACK);

                // Only word buttons carry a sound icon to turn off.
                if(v1.getTag(R.string.tag_help_id).equals(TYPE_WITH_SOUND)){
                    setButtonDrawable((Button)v1,R.drawable.ic_sound_off);
                }
                if(v2.getTag(R.string.tag_help_id).equals(TYPE_WITH_SOUND)){
                    setButtonDrawable((Button)v2,R.drawable.ic_sound_off);
                }
            }
        },DURATION);
    }
    /**
     * Handles the selection flow. The first click selects a button. A click on another button of
     * the same set moves the selection. A click on the other set checks the pair: a match locks
     * and fades both buttons, and a mismatch flashes both red and counts a wrong answer.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button myButton = (Button)v;

            // Clicking the selected answer button again deselects it. Clicking the selected word
            // button again drops the selection and falls through. It is highlighted, plays its
            // sound and becomes selected again.
            if(myButton.equals(selectedButton)){
                if(myButton.getTag(R.string.tag_help_id).equals(TYPE_WITHOUT_SOUND)){
                    selectedButton.setTextColor(Color.BLACK);
                    selectedButton.setBackgroundResource(R.drawable.background_rounded_white);
                    selectedButton = null;
                    return;
                }
                selectedButton = null;
            }

            myButton.setTextColor(Color.WHITE);
            myButton.setBackgroundResource(R.drawable.background_rounded_brilliant_azure);

            if(myButton.getTag(R.string.tag_help_id).equals(TYPE_WITH_SOUND)){
                setButtonDrawable(myButton,R.drawable.ic_sound_on);
                // The index tag picks the clicked word from the current group, so its sound can be
                // played.
                Word clickedWord = wordsGroups.get(currStage).get(Integer.parseInt(myButton.getTag(R.string.tag_main_id).toString()));
                if(clickedWord.isSoundExists())
                    clickedWord.playSound(getContext(), mediaPlayer);
            }

            if(selectedButton != null){
                // Same type means no pair is formed: the old selection is reverted to neutral and
                // the new button, already highlighted above, becomes the selection.
                if(selectedButton.getTag(R.string.tag_help_id).equals(myButton.getTag(R.string.tag_help_id))){
                    selectedButton.setBackgroundResource(R.drawable.background_rounded_white);
                    selectedButton.setTextColor(Color.BLACK);
                    if(selectedButton.getTag(R.string.tag_help_id).equals(TYPE_WITH_SOUND)){
                        setButtonDrawable(selectedButton,R.drawable.ic_sound_off);
                    }
                    selectedButton = myButton;
                    return;
                }
                // Tags are compared as strings of the Integer index, for example "2" against "2".
                String tag1 = myButton.getTag(R.string.tag_main_id).toString();
                String tag2 = selectedButton.getTag(R.string.tag_main_id).toString();

                if(tag1.equals(tag2)){
                    ++doneCount;
                    if(doneCount >= wordsGroups.get(currStage).size())
                        doneStage = true;

                    myButton.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                    selectedButton.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                    myButton.setEnabled(false);
                    selectedButton.setEnabled(false);
                    // On the last pair, currStage is advanced now and both buttons get
                    // fadeOutLast, which keeps them visible. Earlier pairs fade out and are then
                    // hidden.
                    if(doneCount >= wordsGroups.get(currStage).size()){
                        ++currStage;
                        doneStage = true;
                        fadeOutLast(myButton,DURATION);
                        fadeOutLast(selectedButton,DURATION);
                    }
                    else {
                        fadeOut(myButton,DURATION);
                        fadeOut(selectedButton,DURATION);
                    }
                    selectedButton = null;
                }
                else {
                    // The wrong answer is recorded on whichever of the two buttons is the word
                    // button, so repeated wrong guesses involving the same word count once per
                    // layout.
                    View viewToSetTag;
                    if(myButton.getTag(R.string.tag_help_id).equals(TYPE_WITH_SOUND))
                        viewToSetTag = myButton;
                    else
                        viewToSetTag = selectedButton;

                    if(viewToSetTag.getTag() == null || !viewToSetTag.getTag().equals(TAG_DONE_WRONG)){
                        vocabularyStage.addWrongAnswer();
                        viewToSetTag.setTag(TAG_DONE_WRONG);
                    }
                    myButton.setBackgroundResource(R.drawable.background_rounded_bittersweet);
                    selectedButton.setBackgroundResource(R.drawable.background_rounded_bittersweet);
                    // The red background set above stays until animateBg fades it back to white.
                    animateBg(myButton,selectedButton);
                    selectedButton = null;
                }
            }
            else {
                selectedButton = myButton;
            }
        }
    };

    /**
     * Waits startOffset, then fades the view to transparent over DURATION. If the group finished
     * meanwhile, the word button of the pair advances the stage instead of hiding, so only one of
     * the two calls onStageDone.
     */
    private void fadeOut(final View view, int startOffset){
        view.setEnabled(false);
        final AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(DURATION);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(doneStage) {
                    if(view.getTag(R.string.tag_help_id).equals(TYPE_WITH_SOUND))
                        onStageDone();
                }
                else
                    view.setVisibility(View.INVISIBLE);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }
    /**
     * Like fadeOut but keeps alpha at 1, so the last pair stays visible briefly. Whichever of the
     * two views ends first with doneStage set clears it and advances; the other then does nothing.
     */
    private void fadeOutLast(final View view, int startOffset){
        view.setEnabled(false);
        final AlphaAnimation animation = new AlphaAnimation(1, 1);
        animation.setDuration(100);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(doneStage) {
                    doneStage = false;
                    onStageDone();
                }
                view.clearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }
    /**
     * Fades the whole layout in over one second; setFillAfter keeps it fully opaque after the
     * animation ends.
     */
    private void fadeIn(View view){
        AlphaAnimation animation = new AlphaAnimation(0, 1);

        animation.setDuration(1000);

        animation.setFillAfter(true);

        view.startAnimation(animation);
    }
    /**
     * Expects currStage to have been advanced already. initButtons then either lays out the next
     * group or reports the result.
     */
    private void onStageDone(){
        notifyProgressUpdate();
        doneStage = false;
        doneCount = 0;
        initButtons();
    }
    /**
     * Loads two typefaces from assets: the answer buttons get the first and the word buttons the
     * second. It is skipped when the fragment has no context.
     */
    private void initTypeface() {
        if(getContext() == null)
            return;

        Typeface fontEng = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        Typeface fontVow = Typeface.createFromAsset(getContext().getAssets(), "fonts/Alef-Bold.ttf");

        for(Button button : buttons){
            button.setTypeface(fontVow);
        }
        for(Button button : buttonsAnswer){
            button.setTypeface(fontEng);
        }
    }
}
