/*
 * A multiple-choice vocabulary quiz that walks the stage's words in order. Each word shows its
 * getVow text on a card that can flip between a sound side and an image side, and four buttons
 * offer its English text plus three others drawn at random from the same stage. A correct tap
 * advances currStage, holds for 500 ms, then rebuilds the screen for the next word; a wrong tap
 * marks the word wrong in the stage and disables that button for 500 ms. The three animation
 * fields act as a lock: every tap handler returns while any of them is still running. Progress
 * and, at the end, the stage's wrong-words string reach the host through OnDataPass.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.SoundSystem;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.ReviewWordsStage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class FragmentReviewWords extends Fragment {
    /**
     * The four answer buttons. The list is shuffled on every stage, so index 0 holds the correct
     * answer, in whichever on-screen button lands there.
     */
    private ArrayList<Button> buttons;
    private Button buttonWord1, buttonWord2, buttonWord3, buttonWord4;

    private ImageButton buttonFlip;
    private ConstraintLayout layoutHebrew, layoutTranslation, mainLayout;
    private TextView textViewHebrew, textViewTranslation;
    private ImageView imageViewSound, imageViewWord;

    /**
     * Besides animating, these fields gate input: tap handlers check hasEnded on each one, and
     * every new animation replaces the field it lives in.
     */
    private Animation animationFadeIn, animationFadeOut, animationDelay;
    private final int MAX_WORDS = 20;
    private ReviewWordsStage reviewWordsStage;
    private ArrayList<Word> words;
    /**
     * Index into words of the word being asked. It reaches words.size() after the last correct
     * answer, and handlers check for that.
     */
    private int currStage;

    private OnDataPass dataPasser;
    private MediaPlayer mediaPlayer;
    private SoundSystem soundSystem;
    private Handler handler;

    public interface OnDataPass {
        void onDataPass(String data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnDataPass, or this cast throws ClassCastException at attach
        // time.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        soundSystem.destroy();

        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * The host receives "review_words-" followed by the stage's wrong-words string.
     */
    private void notifyDone(String wrongWords) {
        dataPasser.onDataPass("review_words-" + wrongWords);
    }

    /**
     * Sent after every correct answer except the last, which sends notifyProgressDone instead.
     */
    private void notifyProgressUpdate() {
        dataPasser.onDataPass("update_progress0");
    }

    private void notifyProgressDone() {
        dataPasser.onDataPass("update_progress9");
    }

    public static FragmentReviewWords newInstance(ReviewWordsStage stage) {
        Bundle args = new Bundle();
        args.putString("object_fragment", new Gson().toJson(stage));
        FragmentReviewWords fragment = new FragmentReviewWords();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle b = getArguments();
        if (b != null) {
            // The stage comes back from the JSON written by newInstance under the same key.
            reviewWordsStage = new Gson().fromJson(b.getString("object_fragment"), ReviewWordsStage.class);
            words = reviewWordsStage.getWords();
            currStage = 0;

            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            // The list is created here but filled in onViewCreated, so both steps depend on
            // arguments being present.
            buttons = new ArrayList<>();
        }
        return inflater.inflate(R.layout.fragment_review_words, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (reviewWordsStage == null) return;

        // A re-created view replaces the sound system, destroying the old one first.
        if (soundSystem != null) {
            soundSystem.destroy();
        }
        soundSystem = new SoundSystem(getContext());

        // Word.loadImg, called from initStage, posts UPDATE_IMAGE messages with a Bitmap in obj. A
        // Handler built without a looper uses the creating thread's looper, which is the main
        // thread here, so the ImageView is updated on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == Word.UPDATE_IMAGE) {
                    imageViewWord.setImageBitmap((Bitmap)msg.obj);
                }
                super.handleMessage(msg);
            }
        };

        buttonWord1 = view.findViewById(R.id.FragmentReviewWordsButtonWord1);
        buttonWord2 = view.findViewById(R.id.FragmentReviewWordsButtonWord2);
        buttonWord3 = view.findViewById(R.id.FragmentReviewWordsButtonWord3);
        buttonWord4 = view.findViewById(R.id.FragmentReviewWordsButtonWord4);

        buttonFlip = view.findViewById(R.id.FragmentReviewWordsImageButtonFlip);
        textViewHebrew = view.findViewById(R.id.FragmentReviewWordsLayoutHebrewTextView);
        textViewTranslation = view.findViewById(R.id.FragmentReviewWordsLayoutTranslationTextView);
        imageViewSound = view.findViewById(R.id.FragmentReviewWordsLayoutHebrewImageViewSound);
        imageViewWord = view.findViewById(R.id.FragmentReviewWordsLayoutTranslationImageView);


        layoutHebrew = view.findViewById(R.id.FragmentReviewWordsLayoutHebrew);
        layoutTranslation = view.findViewById(R.id.FragmentReviewWordsLayoutTranslation);
        mainLayout = view.findViewById(R.id.FragmentReviewWordsMainLayout);

        // The order of adding does not matter, because initStage shuffles the list before use.
        buttons.add(buttonWord1);
        buttons.add(buttonWord2);
        buttons.add(buttonWord3);
        buttons.add(buttonWord4);

        buttonWord1.setOnClickListener(onButtonWordClickListener);
        buttonWord2.setOnClickListener(onButtonWordClickListener);
        buttonWord3.setOnClickListener(onButtonWordClickListener);
        buttonWord4.setOnClickListener(onButtonWordClickListener);


        // Must come after the buttons are added, since it sets the typeface through the list.
        initTypeface();

        // Sets animationFadeIn, so taps are ignored during the first 1000 ms.
        fadeIn(mainLayout, 1000);

        initStage();

        buttonFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(animationFadeIn != null && (!animationFadeIn.hasEnded()))
                    return;
                if(animationFadeOut != null && (!animationFadeOut.hasEnded()))
                    return;
                if(animationDelay != null && (!animationDelay.hasEnded()))
                    return;

                View fromView = layoutHebrew;
                View toView = layoutTranslation;

                // Any state other than VISIBLE for the Hebrew side, including the INVISIBLE left
                // by an earlier flip, sends the flip back toward it.
                if(layoutHebrew.getVisibility() != View.VISIBLE) {
                    fromView = layoutTranslation;
                    toView = layoutHebrew;
                }

                swapViewsWithAnimation(fromView, toView);
            }
        });

        layoutHebrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(animationFadeIn != null && (!animationFadeIn.hasEnded()))
                    return;
                if(animationFadeOut != null && (!animationFadeOut.hasEnded()))
                        return;
                if(animationDelay != null && (!animationDelay.hasEnded()))
                    return;
                // After the last word the finish screen is on its way and there is no word to play.
                if(currStage >= words.size())
                    return;

                // Plays through the shared player only when the word has sound; otherwise the tap
                // does nothing.
                final Word word = words.get(currStage);
                if(word.isSoundExists())
                    word.playSound(getContext(), mediaPlayer);
            }
        });
    }

    /**
     * Resets the card to the Hebrew side and every button to its untapped look, then fills in the
     * word at currStage. Requires currStage < words.size().
     */
    private void initStage() {
        layoutTranslation.setVisibility(View.GONE);
        layoutHebrew.setVisibility(View.VISIBLE);

        for(Button button : buttons) {
            button.setAlpha(1f);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setTextColor(Color.BLACK);
            button.setBackgroundResource(R.drawable.background_rounded_white);
        }

        Word word = words.get(currStage);

        Random rand = new Random();

        int wrongIndex1, wrongIndex2, wrongIndex3;

        // Draws and redraws until each wrong index differs from currStage and from the earlier
        // picks. With 5 words and currStage 2, a draw of 2 is redrawn, giving for example 4, then
        // 0, then 1. The loops need at least four words to end.
        wrongIndex1 = rand.nextInt(words.size());

        while (wrongIndex1 == currStage)
            wrongIndex1 = rand.nextInt(words.size());

        wrongIndex2 = rand.nextInt(words.size());

        while (wrongIndex2 == currStage || wrongIndex2 == wrongIndex1)
            wrongIndex2 = rand.nextInt(words.size());

        wrongIndex3 = rand.nextInt(words.size());

        while (wrongIndex3 == currStage || wrongIndex3 == wrongIndex1 || wrongIndex3 == wrongIndex2)
            wrongIndex3 = rand.nextInt(words.size());

        // Shuffling after the indices are picked places the correct text, always written to list
        // index 0, on a random on-screen button.
        Collections.shuffle(buttons);

        // Answers are compared later by this text, so a distractor with the same English text as
        // the current word also counts as correct.
        buttons.get(0).setText(word.getEng());
        buttons.get(1).setText(words.get(wrongIndex1).getEng());
        buttons.get(2).setText(words.get(wrongIndex2).getEng());
        buttons.get(3).setText(words.get(wrongIndex3).getEng());

        // Text longer than 10 characters drops to 16sp, otherwise 20sp; an 11-character answer
        // gets 16sp.
        if(word.getEng().length() > 10)
            buttons.get(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        else
            buttons.get(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        if(words.get(wrongIndex1).getEng().length() > 10)
            buttons.get(1).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        else
            buttons.get(1).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        if(words.get(wrongIndex2).getEng().length() > 10)
            buttons.get(2).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        else
            buttons.get(2).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        if(words.get(wrongIndex3).getEng().length() > 10)
            buttons.get(3).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        else
            buttons.get(3).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // Both card sides show the same getVow text; the translation side differs by its image.
        textViewHebrew.setText(word.getVow());
        textViewTranslation.setText(word.getVow());

        if(word.getVow().length() > 10)
            textViewHebrew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        else
            textViewHebrew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);

        // The image loads asynchronously and arrives through handler; the loading drawable shows
        // until then.
        if(word.isImageExists()) {
            imageViewWord.setImageResource(R.drawable.ic_image_loading);
            word.loadImg(handler, getContext(),-1);
        } else {
            imageViewWord.setImageResource(R.drawable.ic_default_image);
        }
    }

    /**
     * Fades the visible side out over 300 ms, swaps visibility, then fades the other side in over
     * 300 ms. Both fields are set, so taps are ignored for the whole 600 ms.
     */
    private void swapViewsWithAnimation(final View fromView, final View toView) {
        animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
        animationFadeOut.setDuration(300);

        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detached so this end callback cannot run a second time on the same animation.
                animation.setAnimationListener(null);

                animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
                animationFadeIn.setDuration(300);


                // INVISIBLE rather than GONE keeps the card's space in the layout during the swap.
                fromView.setVisibility(View.INVISIBLE);
                toView.setVisibility(View.VISIBLE);

                toView.startAnimation(animationFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fromView.startAnimation(animationFadeOut);
    }

    /**
     * A 500 ms alpha-constant animation on the tapped button keeps its green look on screen before
     * initStage rebuilds everything and fades the screen in over 1000 ms.
     */
    private void fadeInNewStage(final View v) {
        animationDelay = new AlphaAnimation(1f, 1f);
        animationDelay.setDuration(500);
        animationDelay.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);

                initStage();
                fadeIn(mainLayout, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(animationDelay);
    }

    private void fadeIn(View v, int duration) {
        animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
        animationFadeIn.setDuration(duration);
        // Fill-after keeps the view at full alpha once the animation ends.
        animationFadeIn.setFillAfter(true);

        v.startAnimation(animationFadeIn);
    }

    private void fadeOut(final View v) {
        v.setEnabled(false);

        animationFadeOut = new AlphaAnimation(1f, 0f);
        animationFadeOut.setStartOffset(500);
        animationFadeOut.setDuration(200);
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(animationFadeOut);
    }

    /**
     * Disables the wrongly tapped button for 500 ms, then re-enables it and restores the white
     * look. v must be a Button for the cast in the end callback.
     */
    private void animateDelay(final View v) {
        v.setEnabled(false);

        animationDelay = new AlphaAnimation(1f, 1f);
        animationDelay.setDuration(500);
        animationDelay.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                v.setEnabled(true);
                v.setBackgroundResource(R.drawable.background_rounded_white);
                ((Button)v).setTextColor(Color.BLACK);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(animationDelay);
    }

    private View.OnClickListener onButtonWordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignores taps while any fade, swap or delay is still running, so a stage cannot be
            // answered twice or rebuilt mid-animation.
            if(animationFadeIn != null && (!animationFadeIn.hasEnded()))
                return;
            if(animationFadeOut != null && (!animationFadeOut.hasEnded()))
                return;
            if(animationDelay != null && (!animationDelay.hasEnded()))
                return;
            // After the last word the finish screen is on its way; later taps have no word to test.
            if(currStage >= words.size())
                return;

            soundSystem.click();
            Button button = (Button) view;

            final Word word = words.get(currStage);

            if(word.getEng().equals(button.getText().toString())) { // True answer
                button.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                button.setTextColor(Color.WHITE);
                // Advanced before the end check: on the last word currStage equals words.size()
                // and the quiz finishes instead of building a new stage.
                currStage++;

                if(currStage >= words.size()) {
                    notifyProgressDone();
                    notifyDone(reviewWordsStage.getWrongWordsString());
                } else {
                    notifyProgressUpdate();
                    fadeInNewStage(button);
                }
            } else { // Wrong answer
                // The word is recorded as wrong by its getVow text, and the user may keep trying
                // the same word after the delay.
                reviewWordsStage.setWordReviewedWrong(word.getVow());
                button.setBackgroundResource(R.drawable.background_rounded_bittersweet);
                button.setTextColor(Color.WHITE);
                animateDelay(button);
            }
        }
    };

    /**
     * Returns without styling if the fragment is no longer attached to a context.
     */
    private void initTypeface() {
        if(getContext() == null)
            return;

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/fonteditor.ttf");

        Typeface tfHeb = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Alef-Bold.ttf");

        for(Button button : buttons)
            button.setTypeface(tf);

        textViewHebrew.setTypeface(tfHeb);
        textViewTranslation.setTypeface(tf);
    }
}
