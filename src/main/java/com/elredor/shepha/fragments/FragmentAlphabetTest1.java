/*
 * Runs a multiple-choice quiz over the stage's letters in shuffled order: each question shows a
 * letter's image and four buttons, one holding the letter's getEng text and three holding other,
 * distinct texts drawn at random. A tap plays the tapped letter's sound and marks the button right
 * or wrong; a 500 ms hold then restores the button, and only after a right answer does currStage
 * advance and initStage build the next question. A question with any wrong tap adds one wrong
 * answer to the stage. Each right answer sends a progress update to the host, and after the last
 * question the host gets the wrong-answer count.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.objects.Letter;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.AlphabetStage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class FragmentAlphabetTest1 extends Fragment {
    // region Fields
    private ArrayList<Letter> letters;
    /**
     * Index of the current question in the shuffled letters; reaching letters.size() ends the
     * quiz.
     */
    private int currStage;
    /**
     * Set by a right answer; the animation end reads it to decide whether to advance.
     */
    private boolean stageDone;
    /**
     * Set by any wrong tap on the current question and cleared when initStage counts it.
     */
    private boolean doneMistake;
    private AlphabetStage alphabetStage;
    private Handler handler;
    private OnDataPass dataPasser;
    /**
     * Shuffled for every question, so the right answer, placed at index 0 after the shuffle, lands
     * on a random button.
     */
    private ArrayList<Button> buttons;
    private ConstraintLayout layout;
    private ImageView imageViewLetter;
    private LinearLayout layoutButtons;
    private CardView cardView;
    private Random random;
    private MediaPlayer mediaPlayer;
    // endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnDataPass, or this cast throws ClassCastException.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Reset and release run whether or not a sound was playing.
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    public interface OnDataPass {
        void onDataPass(String data);
    }

    private void notifyDone(int attempts) {
        // Two questions with mistakes are sent as "alphabet_test1-2".
        dataPasser.onDataPass("alphabet_test1" + "-" + attempts);
    }

    private void notifyProgressUpdate() {
        dataPasser.onDataPass("update_progress1");
    }

    public static FragmentAlphabetTest1 newInstance(AlphabetStage alphabetStage) {
        Bundle bundle = new Bundle();
        bundle.putString("object_fragment", new Gson().toJson(alphabetStage));
        FragmentAlphabetTest1 fragment = new FragmentAlphabetTest1();
        fragment.setArguments(bundle);
        return fragment;
    }

    // region Fragment life cycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String objectFragment = bundle.getString("object_fragment");
            alphabetStage = new Gson().fromJson(objectFragment, AlphabetStage.class);
            letters = alphabetStage.getWords();
            // Sets the question order; the list comes from a fresh decode, so the arguments keep
            // their order.
            Collections.shuffle(letters);
            currStage = 0;
            stageDone = false;
            doneMistake = false;
            random = new Random();
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        return inflater.inflate(R.layout.fragment_alphabet_test1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (alphabetStage == null) return;

        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                int index = msg.arg1;
                // 666: an image finished loading
                if (msg.what == Word.UPDATE_IMAGE && currStage == index) {
                    imageViewLetter.setImageBitmap((Bitmap) msg.obj);
                }
                super.handleMessage(msg);
            }
        };

        imageViewLetter = view.findViewById(R.id.FragmentAlphabetTest1CardViewImageView);
        layout = view.findViewById(R.id.FragmentAlphabetTest1MainLayout);
        layoutButtons = view.findViewById(R.id.FragmentAlphabetTest1LayoutButtons);
        cardView = view.findViewById(R.id.FragmentAlphabetTest1CardView);

        buttons = new ArrayList<Button>() {{
            add(view.findViewById(R.id.FragmentAlphabetTest1Button1));
            add(view.findViewById(R.id.FragmentAlphabetTest1Button2));
            add(view.findViewById(R.id.FragmentAlphabetTest1Button3));
            add(view.findViewById(R.id.FragmentAlphabetTest1Button4));
        }};

        Typeface fontMain = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");

        for (Button b : buttons) {
            b.setTypeface(fontMain);
            b.setOnClickListener(buttonClickListener);
        }

        TextView tvDesc = view.findViewById(R.id.FragmentAlphabetTest1TextView);
        tvDesc.setTypeface(fontMain);

        // Builds the first question once all views and listeners are in place.
        initStage();
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Once the right answer is chosen, taps are ignored until the next question, so it
            // advances once.
            if (stageDone) return;
            Button b = (Button) view;
            Letter letter = letters.get(currStage);
            Letter clickedLetter = (Letter) b.getTag();

            // The tapped letter's sound plays whether the answer is right or wrong.
            if (clickedLetter.isSoundExists()) clickedLetter.playSound(getContext(), mediaPlayer);

            // Right or wrong is judged by the button text, so any letter with the same getEng text
            // as the current one also counts as right.
            if (b.getText() != null && b.getText().toString().equals(letter.getEng())) {
                stageDone = true;
                notifyProgressUpdate();
                b.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                b.setTextColor(Color.WHITE);
            } else {
                // A wrong tap leaves the question open, so the user can try the other buttons.
                doneMistake = true;
                b.setBackgroundResource(R.drawable.background_rounded_bittersweet);
                b.setTextColor(Color.WHITE);
            }

            // Every tap, right or wrong, is held for 500 ms before the button is restored.
            animateDelay(b);
        }
    };

    // endregion

    private void initStage() {
        // However many wrong taps a question got, it adds one wrong answer; three wrong taps then
        // a right one count as one.
        if (doneMistake) {
            alphabetStage.addWrongAnswer();
            doneMistake = false;
        }
        // Reached from the animation end after the last right answer, when currStage equals the
        // list size.
        if (currStage >= letters.size()) {
            notifyDone(alphabetStage.getCountWrongAnswers());
            return;
        }

        stageDone = false;

        Letter letter = letters.get(currStage);

        if (currStage == 0) {
            // The first question fades in the whole layout; later ones fade only the card and the
            // buttons.
            fadeIn(layout);
        } else {
            fadeIn(cardView);
            fadeIn(layoutButtons);
        }

        if (letter.isImageExists()) {
            imageViewLetter.setImageResource(R.drawable.ic_image_loading);
            letter.loadImg(handler, getContext(), currStage);
        } else {
            imageViewLetter.setImageResource(R.drawable.ic_default_image);
        }

        // The right answer goes on whichever button the shuffle puts first; the loop below fills
        // the other three.
        Collections.shuffle(buttons);
        buttons.get(0).setText(letter.getEng());
        buttons.get(0).setTag(letter);
        // A short answer gets the button's default 14sp back.
        if (letter.getEng().length() > 10) {
            // Long answers get 18sp; short ones are set back to 14sp because buttons keep their
            // size across questions.
            buttons.get(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            buttons.get(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        ArrayList<String> answers = new ArrayList<>();
        answers.add(letter.getEng());

        // fill the remaining buttons with distinct random answers
        for (int i = 1; i < 4; i++) {
            int currIdx = random.nextInt(letters.size());
            Letter currLetter = letters.get(currIdx);
            boolean canAdd = true;

            for (String s : answers) {
                if (s.equals(currLetter.getEng())) {
                    canAdd = false;
                    break;
                }
            }

            if (canAdd) {
                buttons.get(i).setText(currLetter.getEng());
                buttons.get(i).setTag(currLetter);
                if (currLetter.getEng().length() > 10) {
                    buttons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    buttons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                answers.add(currLetter.getEng());
            } else {
                i--;
            }
        }
    }

    private void animateDelay(final View view) {
        // From full opacity to full opacity, so nothing visibly changes; it works as a 500 ms
        // timer whose end callback resets the button.
        AlphaAnimation buttonClick = new AlphaAnimation(1.0f, 1.0f);

        buttonClick.setDuration(500);
        buttonClick.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is removed so the callback runs once for this tap.
                animation.setAnimationListener(null);
                view.setBackgroundResource(R.drawable.background_rounded_white);
                ((TextView) view).setTextColor(Color.BLACK);
                // After a wrong answer the button is only restored; after a right one the next
                // question is built.
                if (stageDone) {
                    currStage++;
                    initStage();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(buttonClick);
    }

    private void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
        animation.setDuration(800);
        // Fill-after keeps the view at full opacity once the 800 ms fade ends.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
