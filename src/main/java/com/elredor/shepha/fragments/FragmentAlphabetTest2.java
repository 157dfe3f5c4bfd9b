package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * Multiple-choice test. Each stage shows a letter's image and four buttons with pronunciations,
 * one of them right. Stages follow the shuffled letters in order, and a stage ends only on the
 * right answer.
 */
public class FragmentAlphabetTest2 extends Fragment {

    /**
     * ImageView for the letter
     */
    private ImageView imageViewLetter;

    /**
     * The main layout
     */
    private ConstraintLayout layout;

    /**
     * The layout of the buttons
     */
    private LinearLayout layoutButtons;

    /**
     * The card view which surrounds the image view
     */
    private CardView cardView;

    /**
     * The alphabetStage object
     */
    private AlphabetStage alphabetStage;

    /**
     * The letters list
     */
    private ArrayList<Letter> letters;

    /**
     * Current stage number
     */
    private int currStage;

    /**
     * Flag which indicates if the current stage is done
     */
    private boolean stageDone;

    /**
     * Flag which indicates if the user made a mistake
     */
    private boolean doneMistake;

    /**
     * Random object
     */
    private Random random;

    /**
     * The data interface
     */
    private OnDataPass dataPasser;

    /**
     * MediaPlayer object
     */
    private MediaPlayer mediaPlayer;

    /**
     * Handler for images
     */
    private Handler handler;

    /**
     * ArrayList of all buttons
     */
    private ArrayList<Button> buttons;

    /**
     * Listener for when a button is clicked
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After the right answer, clicks are ignored until the next stage, so it advances once
            if (stageDone) {
                return;
            }

            // Get the button
            Button btn = (Button) v;

            // Get the letter of the current stage
            Letter let = letters.get(currStage);

            // Get current clicked letter
            Letter clickedLetter = (Letter) btn.getTag();

            // Play pron sound
            if (clickedLetter.isPronSoundExists()) {
                // The clicked button's own letter is played, not the stage letter, so a wrong
                // choice sounds its own pronunciation.
                clickedLetter.playPronSound(getContext(), mediaPlayer);
            }

            // Check if this is the right answer
            if (btn.getText() != null && btn.getText().toString().equals(let.getPron())) {
                stageDone = true;
                notifyProgressUpdate();
                btn.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_on, 0, 0, 0);
                btn.setTextColor(Color.WHITE);
            } else {
                // If false, user did mistake
                doneMistake = true;
                // doneMistake is only charged in initStage, so several wrong clicks in one stage
                // still add a single wrong answer.
                btn.setBackgroundResource(R.drawable.background_rounded_bittersweet);
                btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_on, 0, 0, 0);
                btn.setTextColor(Color.WHITE);
            }

            // Both outcomes wait for this delay; the button is reset and the stage advanced only
            // when it ends.
            animateDelay(btn);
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
        // For three wrong answers this sends "alphabet_test2-3"; the number after the dash is the
        // count.
        dataPasser.onDataPass("alphabet_test" + 2 + "-" + wrongAns);
    }

    /**
     * Method for notifying outside the activity that progress should update
     */
    private void notifyProgressUpdate() {
        // Sent once per right answer, as the string "update_progress1".
        dataPasser.onDataPass("update_progress" + 1);
    }

    /**
     * Function which creates and initializes an instance when starting the class.
     *
     * @param stage the current AlphabetStage
     * @return The new instance
     */
    public static FragmentAlphabetTest2 newInstance(AlphabetStage stage) {
        // Create bundle object
        Bundle bundle = new Bundle();

        // Convert alphabet stage to json string
        Gson gson = new Gson();
        // The stage travels as JSON because a Bundle holds strings, not arbitrary objects.
        // onCreateView parses it into a new AlphabetStage, and wrong answers are counted on that
        // object.
        String txtStage = gson.toJson(stage);

        // Put in bundle
        bundle.putString("object_fragment", txtStage);

        // Create fragment
        FragmentAlphabetTest2 fragmentAlphabetTest2 = new FragmentAlphabetTest2();

        // Set arguments
        fragmentAlphabetTest2.setArguments(bundle);
        return fragmentAlphabetTest2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Get the alphabet stage
        Bundle arguments = getArguments();
        // Without arguments nothing is initialised, and onViewCreated then returns early, leaving
        // the layout without a test.
        if (arguments != null) {
            // Convert from string
            String alphabetStageStr = arguments.getString("object_fragment");
            // The shuffle below sets the stage order, so each creation asks the letters in a new
            // order.
            alphabetStage = new Gson().fromJson(alphabetStageStr, AlphabetStage.class);

            // Get letters
            letters = alphabetStage.getWords();

            // Shuffle the words
            Collections.shuffle(letters);

            // Init the stage
            currStage = 0;

            // Set the stage not done flag
            stageDone = false;

            // User did no mistake yet
            doneMistake = false;

            // New random generator
            random = new Random();

            // Release the player of an earlier view, and create new MediaPlayer instance
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
        }

        // Inflate
        return inflater.inflate(R.layout.fragment_alphabet_test2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // alphabetStage is null when no arguments were passed; the handler, views and buttons are
        // then never set up.
        if (alphabetStage == null) {
            return;
        }

        // Create the handler for the images
        handler = new Handler() {
            // Images arrive later, and arg1 carries the stage they were requested for. A result
            // for a stage that is no longer current is dropped, so it can't overwrite the newer
            // image.
            @Override
            public void handleMessage(Message msg) {
                // Get the index of the current handler
                int index = msg.arg1;

                // Check that it's a loaded image for the current stage, then we update
                if (msg.what == Word.UPDATE_IMAGE && currStage == index) {
                    imageViewLetter.setImageBitmap((Bitmap) msg.obj);
                }
                super.handleMessage(msg);
            }
        };

        // Get all element
        imageViewLetter = view.findViewById(R.id.FragmentAlphabetTest2CardViewImageView);
        layout = view.findViewById(R.id.FragmentAlphabetTest2MainLayout);
        layoutButtons = view.findViewById(R.id.FragmentAlphabetTest2LayoutButtons);
        cardView = view.findViewById(R.id.FragmentAlphabetTest2CardView);

        // Create buttons array list
        buttons = new ArrayList<Button>() {{
            // Four buttons, matching the limit of 4 in initStage's distractor loop.
            add(view.findViewById(R.id.FragmentAlphabetTest2Button1));
            add(view.findViewById(R.id.FragmentAlphabetTest2Button2));
            add(view.findViewById(R.id.FragmentAlphabetTest2Button3));
            add(view.findViewById(R.id.FragmentAlphabetTest2Button4));
        }};

        // Get the typeface object
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");

        // Iterate over the buttons and set the types
        for (Button btn : buttons) {
            btn.setTypeface(tf);
            // One shared listener; each button's Letter is read from its tag at click time.
            btn.setOnClickListener(buttonClickListener);
        }

        TextView textViewDesc = view.findViewById(R.id.FragmentAlphabetTest2TextViewDesc);
        textViewDesc.setTypeface(tf);
        initStage();
    }

    /**
     * Start and initialize the stage
     */
    private void initStage() {
        // This runs before the end check, so the last stage's mistake is counted before the total
        // is reported.
        if (doneMistake) {
            alphabetStage.addWrongAnswer();
            doneMistake = false;
        }
        // Check if we are finished
        if (currStage >= letters.size()) {
            // notify done
            notifyDone(alphabetStage.getCountWrongAnswers());
            return;
        }

        // Set flag
        stageDone = false;

        // Get letter
        Letter currLetter = letters.get(currStage);

        // Fade in
        if (currStage == 0) {
            // The first stage fades in the whole layout; later stages only refresh the card and
            // the buttons.
            fadeIn(layout);
        } else {
            fadeIn(cardView);

            // Add the buttons
            fadeIn(layoutButtons);
        }

        // Set the image
        if (currLetter.isImageExists()) {
            imageViewLetter.setImageResource(R.drawable.ic_image_loading);
            currLetter.loadImg(handler, getContext(), currStage);
        } else {
            imageViewLetter.setImageResource(R.drawable.ic_default_image);
        }

        // Shuffle the buttons
        Collections.shuffle(buttons);

        // Set right answer to be the first button
        buttons.get(0).setText(currLetter.getPron());
        // After the shuffle, index 0 is a random position on screen, so the right answer can land
        // on any button.
        buttons.get(0).setTag(currLetter);

        // Create prons list
        ArrayList<String> prons = new ArrayList<>();
        // The list starts with the right answer, so no distractor can repeat it.
        prons.add(currLetter.getPron());

        // ArrayList index for buttons e.g. 1 because 0 is the right answer
        int index = 1;

        // Set other answers
        while (index < 4) {
            // Random word
            int randWordIndex = random.nextInt(letters.size());

            // Get random word
            Letter letter = letters.get(randWordIndex);

            // Make sure that there are no 2 answers with the same pron
            boolean canAdd = true;
            // This needs at least four letters with distinct prons; with fewer, the loop keeps
            // drawing and never exits.
            for (String pron : prons) {
                if (pron.equals(letter.getPron())) {
                    canAdd = false;
                    break;
                }
            }

            // Continue so we can reselect a new word
            if (!canAdd) {
                continue;
            }

            // Add button tag object
            buttons.get(index).setTag(letter);

            // Add button text
            buttons.get(index).setText(letter.getPron());

            // Add pron to list
            prons.add(letter.getPron());

            // Increase index
            index++;
        }
    }

    /**
     * Method for animating some delay before changing the stage
     */
    private void animateDelay(final View viewToChange) {
        // The delay animation
        AlphaAnimation anim = new AlphaAnimation(1f, 1f);
        // An alpha from 1 to 1 over 500 ms changes nothing visible; it only delays the reset by
        // half a second.
        anim.setDuration(500);

        // Set listener
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                anim.setAnimationListener(null);

                // Change to default design
                viewToChange.setBackgroundResource(R.drawable.background_rounded_white);
                ((TextView) viewToChange).setTextColor(Color.BLACK);

                ((Button) viewToChange).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound_off, 0, 0, 0);

                // Check if we need to switch to the next stage
                if (stageDone) {
                    currStage++;
                    // The next stage is filled only after the pressed button has been reset to its
                    // default look.
                    initStage();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewToChange.startAnimation(anim);
    }

    /**
     * Set fade in animation for a card
     *
     * @param v the view
     */
    private void fadeIn(View v) {
        // Create fade in animation
        Animation fadeInAnim = new AlphaAnimation(0f, 1f);
        fadeInAnim.setDuration(800);
        // setFillAfter keeps the view at full alpha after the 800 ms fade.
        fadeInAnim.setFillAfter(true);

        v.startAnimation(fadeInAnim);
    }
}
