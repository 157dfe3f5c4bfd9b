package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.Util;
import com.elredor.shepha.objects.Letter;
import com.elredor.shepha.stages.AlphabetStage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Matching test. One column holds pronunciation buttons with sound, the other Hebrew letters, and
 * each letter appears once per column in an independent order. The user picks one button, then one
 * in the other column. Matched pairs stay disabled and dimmed, and the test ends when every letter
 * is matched.
 */
public class FragmentAlphabetTest3 extends Fragment {
    /**
     * Main layouts
     */
    private LinearLayout layoutLetters;
    private LinearLayout layoutSounds;

    /**
     * AlphabetStage
     */
    private AlphabetStage alphabetStage;

    /**
     * Number of correctly matched pairs
     */
    private int countDone;

    /**
     * Letters
     */
    private ArrayList<Letter> letters;

    /**
     * Media player
     */
    private MediaPlayer mediaPlayer;

    /**
     * Currently selected button
     */
    private Button selectedButton;

    /**
     * Typeface
     */
    private Typeface tf;

    /**
     * Hebrew typeface
     */
    private Typeface tfHeb;

    /**
     * The data interface
     */
    private OnDataPass dataPasser;

    /**
     * Tag for buttons with sound
     */
    private final String TAG_WITH_SOUND = "with_sound";

    /**
     * Tag for buttons without sound
     */
    private final String TAG_WITHOUT_SOUND = "without_sound";

    /**
     * Click listener for the letter buttons
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Button clicked = (Button) v;

            // Get the current clicked letter
            final Letter letter = (Letter) clicked.getTag(R.string.tag_main_id);

            boolean correct = true;

            // The plain tag names the button's column. The Letter is stored under tag_main_id and
            // a counted mistake under tag_help_id, so these keys must not be mixed.
            boolean isSound = clicked.getTag() != null && clicked.getTag().equals(TAG_WITH_SOUND);

            // There are three cases: a first pick, a second pick in the same column, and a second
            // pick in the other column.
            if (selectedButton == null) { // Nothing is selected
                selectedButton = clicked;

                // Animate click
                clicked.setBackgroundResource(R.drawable.background_rounded_brilliant_azure);
                clicked.setTextColor(Color.WHITE);

                if (isSound) {
                    clicked.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_on, 0, 0, 0);
                }
            } else if (clicked.getTag() != null && clicked.getTag().equals(selectedButton.getTag())) {
                // Both buttons are from the same column
                boolean sameLetter = ((Letter) selectedButton.getTag(R.string.tag_main_id)).getHeb().equals(letter.getHeb());

                // Unselect the old selected
                selectedButton.setBackgroundResource(R.drawable.background_rounded_white);
                selectedButton.setTextColor(Color.BLACK);

                if (selectedButton.getTag() != null && selectedButton.getTag().equals(TAG_WITH_SOUND)) {
                    selectedButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_off, 0, 0, 0);
                }

                // Reselected the same button
                if (sameLetter) {
                    // The same Hebrew letter in the same column is treated as pressing the
                    // selected button again, which clears the selection.
                    selectedButton = null;
                } else {
                    // Select the clicked button instead
                    selectedButton = clicked;

                    clicked.setBackgroundResource(R.drawable.background_rounded_brilliant_azure);
                    clicked.setTextColor(Color.WHITE);

                    if (isSound) {
                        clicked.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_on, 0, 0, 0);
                    }
                }
            } else {
                // One has sound and one has not, get the letter
                final Letter selected = (Letter) selectedButton.getTag(R.string.tag_main_id);

                // Check for the letter
                if (letter.getHeb().equals(selected.getHeb())) {
                    // Inc
                    notifyProgressUpdate();
                    // countDone counts matched pairs. Each letter can be matched only once,
                    // because animateButtons leaves a correct pair disabled.
                    countDone++;

                    // Animate click
                    clicked.setTextColor(Color.WHITE);
                    clicked.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);

                    if (isSound) {
                        clicked.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_on, 0, 0, 0);
                    }

                    // Animate old selected
                    selectedButton.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);

                } else {
                    // Animate click
                    clicked.setTextColor(Color.WHITE);
                    clicked.setBackgroundResource(R.drawable.background_rounded_bittersweet);

                    // Count the mistake once per sound button
                    if (isSound) {
                        clicked.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_on, 0, 0, 0);
                        // The mistake is always charged to the pair's sound button, whether it was
                        // clicked or selected, and tag_help_id marks it. Repeated wrong guesses
                        // with the same sound button therefore add one wrong answer in total.
                        if (clicked.getTag(R.string.tag_help_id) == null) {
                            alphabetStage.addWrongAnswer();
                            clicked.setTag(R.string.tag_help_id, "doneWrong");
                        }
                    } else {
                        if (selectedButton.getTag(R.string.tag_help_id) == null) {
                            alphabetStage.addWrongAnswer();
                            selectedButton.setTag(R.string.tag_help_id, "doneWrong");
                        }
                    }

                    // Animate old selected
                    selectedButton.setBackgroundResource(R.drawable.background_rounded_bittersweet);

                    // Wrong
                    correct = false;
                }

                animateButtons(selectedButton, clicked, correct);
                // The selection clears at once; the pair stays disabled until a wrong-answer
                // animation re-enables it.
                selectedButton = null;
            }

            // Play sound
            if (isSound) {
                // Every click plays a sound, deselects included: the pronunciation for the sound
                // column, the letter sound for the Hebrew column.
                if (letter.isPronSoundExists()) {
                    letter.playPronSound(getContext(), mediaPlayer);
                }
            } else {
                if (letter.isSoundExists()) {
                    letter.playSound(getContext(), mediaPlayer);
                }
            }
        }
    };

    /**
     * Interface for passing data to the main activity. Init in onAttach method
     */
    public interface OnDataPass {
        /**
         * Method for passing data
         *
         * @param data data
         */
        void onDataPass(String data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnDataPass, or this cast throws ClassCastException on
        // attach.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop the player if it is still playing, and release it
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * Method for notifying outside the activity that the test is done
     */
    private void notifyDone(int wrongAns) {
        // With two wrong answers this sends "alphabet_test3-2".
        dataPasser.onDataPass("alphabet_test" + 3 + "-" + wrongAns);
    }

    /**
     * Method for notifying outside the activity that progress should update
     */
    private void notifyProgressUpdate() {
        // Sent once per correct pair as "update_progress2"; notifyProgressDone sends
        // "update_progress9" once, at the end.
        dataPasser.onDataPass("update_progress" + 2);
    }

    /**
     * Method for notifying outside the activity that progress is done
     */
    private void notifyProgressDone() {
        dataPasser.onDataPass("update_progress" + 9);
    }

    /**
     * Function which creates and initializes an instance when starting the class.
     *
     * @param stage the current AlphabetStage
     * @return The new instance
     */
    public static FragmentAlphabetTest3 newInstance(AlphabetStage stage) {
        // Create bundle object
        Bundle bundle = new Bundle();

        // Convert alphabet stage to json string
        Gson gson = new Gson();
        // JSON because a Bundle holds strings; onCreateView parses it into a new AlphabetStage
        // that collects the wrong answers.
        String txtStage = gson.toJson(stage);

        // Put in bundle
        bundle.putString("object_fragment", txtStage);

        // Create fragment
        FragmentAlphabetTest3 fragmentAlphabetTest3 = new FragmentAlphabetTest3();

        // Set arguments
        fragmentAlphabetTest3.setArguments(bundle);
        return fragmentAlphabetTest3;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Get the alphabet stage
        Bundle arguments = getArguments();
        // Without arguments nothing is initialised, and onViewCreated returns early.
        if (arguments != null) {
            // Convert from string
            String alphabetStageStr = arguments.getString("object_fragment");
            alphabetStage = new Gson().fromJson(alphabetStageStr, AlphabetStage.class);

            // Get letters
            letters = alphabetStage.getWords();

            // Release the player of an earlier view, and create new MediaPlayer instance
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            // Init counter to 0
            countDone = 0;
        }

        // Inflate
        return inflater.inflate(R.layout.fragment_alphabet_test3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // alphabetStage is null when no arguments were passed; no columns are then built.
        if (alphabetStage == null) {
            return;
        }

        // Get views
        layoutLetters = view.findViewById(R.id.FragmentAlphabetTest3LayoutLetters);
        layoutSounds = view.findViewById(R.id.FragmentAlphabetTest3LayoutSounds);
        ConstraintLayout layoutMain = view.findViewById(R.id.FragmentAlphabetTest3MainLayout);

        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        // A separate font for the Hebrew letter buttons; tf covers the labels and the
        // pronunciation buttons.
        tfHeb = Typeface.createFromAsset(getContext().getAssets(), "fonts/Alef-Bold.ttf");

        // Fonts
        TextView textViewLetter = view.findViewById(R.id.FragmentAlphabetTest3LayoutLettersTextViewLabel);
        textViewLetter.setTypeface(tf);

        TextView textViewSound = view.findViewById(R.id.FragmentAlphabetTest3LayoutSoundsTextViewLabel);
        textViewSound.setTypeface(tf);

        TextView textViewDesc = view.findViewById(R.id.FragmentAlphabetTest3TextViewDesc);
        textViewDesc.setTypeface(tf);

        Util.fadeIn(layoutMain, 1000);
        // initStage only appends buttons, so calling it again on the same layouts would duplicate
        // both columns.
        initStage();
    }

    /**
     * Start and initialize the stage
     */
    private void initStage() {
        // Shuffle the letters
        Collections.shuffle(letters);

        // Create the sounds layout
        for (Letter letter : letters) {
            // The list is shuffled before each column, so the two columns come out in independent
            // orders. letters ends up in the Hebrew column's order.
            Button btn = createButton(true, letter);
            layoutSounds.addView(btn);
        }

        // Shuffle again the letters
        Collections.shuffle(letters);

        // Create the letters layout
        for (Letter letter : letters) {
            Button btn = createButton(false, letter);
            layoutLetters.addView(btn);
        }
    }

    /**
     * Dynamic button create
     *
     * @param withSound should the letter play sound
     * @param letter the current letter
     */
    private Button createButton(boolean withSound, Letter letter) {
        // Create button
        Button btn = new Button(getContext());

        // Set background
        btn.setBackgroundResource(R.drawable.background_rounded_white);

        // Set text color to black
        btn.setTextColor(Color.BLACK);

        // Save the letter
        btn.setTag(R.string.tag_main_id, letter);

        // Don't make the text all caps
        btn.setAllCaps(false);

        // Center the text
        btn.setGravity(Gravity.CENTER);

        // Set params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int)Util.convertDpToPixel(40, getContext()));
        // 8 dp serves as both the vertical margin and the horizontal padding.
        int margin = (int)Util.convertDpToPixel(8, getContext());
        params.setMargins(0, margin, 0, margin);

        btn.setPadding(margin, 0, margin, 0);
        btn.setLayoutParams(params);

        // Remove min width and min heights
        btn.setMinimumHeight(0);
        btn.setMinimumWidth(0);
        // Both the View and the TextView minimums are zeroed, so a Button's default minimum size
        // can't enlarge it past the 40 dp height.
        btn.setMinHeight(0);
        btn.setMinWidth(0);
        // Setup based on the text
        if (withSound) {
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_off, 0, 0, 0);
            btn.setText(letter.getPron());
            btn.setTypeface(tf);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            // onClick compares this plain tag to tell the columns apart.
            btn.setTag(TAG_WITH_SOUND);
        } else {
            btn.setText(letter.getHeb());
            btn.setTypeface(tfHeb);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

            btn.setTag(TAG_WITHOUT_SOUND);
        }

        // Set click listener
        btn.setOnClickListener(onButtonClickListener);

        return btn;
    }

    /**
     * Method for selected and clicked buttons animation
     */
    private void animateButtons(final Button selectedBtn, final Button clickedBtn, final boolean correct) {
        // Default animation
        AlphaAnimation anim;

        // Disable the buttons
        selectedBtn.setEnabled(false);
        // Both are disabled at once, so neither takes clicks while the animation runs.
        clickedBtn.setEnabled(false);
        // Get animation based on if this is right answer
        if (correct) {
            anim = new AlphaAnimation(1f, 0.25f);

            // A correct pair waits 500 ms, then dims to 25% over 500 ms. fillAfter keeps it
            // dimmed, and it is never re-enabled.
            anim.setStartOffset(500);
        } else {
            // A wrong pair gets a 500 ms delay with no visible change before it is reset.
            anim = new AlphaAnimation(1f, 1f);
        }
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!correct) {
                    // Change to default design
                    selectedBtn.setBackgroundResource(R.drawable.background_rounded_white);
                    clickedBtn.setBackgroundResource(R.drawable.background_rounded_white);

                    selectedBtn.setTextColor(Color.BLACK);
                    clickedBtn.setTextColor(Color.BLACK);

                    // Only the sound-column button shows a sound icon, and it is either the
                    // selected button or the clicked one.
                    if (selectedBtn.getTag() != null && selectedBtn.getTag().toString().equals(TAG_WITH_SOUND)) {
                        selectedBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_off, 0, 0, 0);
                    } else {
                        clickedBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_off, 0, 0, 0);
                    }

                    // Enable the buttons
                    selectedBtn.setEnabled(true);
                    clickedBtn.setEnabled(true);
                } else if (countDone >= letters.size()) {
                    notifyProgressDone();

                    notifyDone(alphabetStage.getCountWrongAnswers());
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        selectedBtn.startAnimation(anim);
        clickedBtn.startAnimation(anim);
    }
}
