/*
 * Shows an alphabet stage one letter per page: a letter image card, a translation card (hidden for
 * vowel stages) and a pronunciation card, with next and back buttons and a page counter. The stage
 * arrives as Gson JSON in the arguments bundle, and its letters back the page index `currPage`,
 * the `pagesSeen` flags and the `bitmaps` image cache. The first time a page is shown in a stage
 * that is not done, `animateNewLevel` fades the cards in one at a time through `fadeInRecurse`,
 * waiting for each card's sound before moving on, and then reveals the navigation buttons. Card
 * taps and the fade chain share one `MediaPlayer`, and images loaded off the page come back
 * through a `Handler` into the cache. Paging and the test button are reported to the host activity
 * as strings through `OnDataPass`.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.StageActivity;
import com.elredor.shepha.objects.Letter;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.AlphabetStage;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentAlphabet extends Fragment {

    /**
     * `TYPE_REG` is the suffix added to "update_progress" when paging forward and when the test
     * button is pressed.
     */
    private final int TYPE_REG = 0, TYPE_LAST = 9;
    private final String TAG_TRANSLATION = "translation", TAG_SOUND = "sound";
    /**
     * Milliseconds: each card step fades in over `SEC` and holds over `SEC / 2`, both starting
     * together in one set.
     */
    private final int SEC = 1000;

    /**
     * Shared by card taps and the fade chain. Tap handlers refuse to start while it plays, and
     * every completion listener resets it for the next use.
     */
    private MediaPlayer mediaPlayer;
    private ImageView imageViewLetter, imageViewTranSound, imageViewPronSound;
    private CardView cardViewLetter, cardViewTran, cardViewPron;
    private TextView textViewTran, textViewPron, textViewCount, textViewTranDesc, textViewPronDesc;
    private ImageButton buttonNext, buttonBack;
    private Button buttonTest;
    /**
     * `currPage` is 1-based once `onViewCreated` raises it from 0, while `letters`, `pagesSeen`
     * and `bitmaps` are indexed with `currPage - 1`.
     */
    private int currStartIndex, currPage, pagesCount;
    private boolean isDone;
    private AnimationSet animationSet;
    private AlphabetStage alphabetStage;
    private ArrayList<Letter> letters;
    /**
     * A slot set to 1 marks a page already shown. It decides whether the intro animation runs and
     * how the next button is styled.
     */
    private int[] pagesSeen;
    /**
     * Image cache by item index, filled by the handler as images finish loading, so revisiting a
     * page does not reload its image.
     */
    private Bitmap[] bitmaps;
    private Handler handler;
    private OnDataPass dataPasser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement `OnDataPass`; otherwise this cast throws
        // `ClassCastException` when the fragment attaches.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        // The player is released here rather than with the view, so it lives across view
        // recreation until the fragment is destroyed.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void notifyDone() {

        // Tells the host the alphabet stage is finished.
        dataPasser.onDataPass("alphabet");

    }

    private void notifyProgressUpdate(int type) {
        // The type is appended as text, so `TYPE_REG` gives "update_progress0", and going back
        // sends the `StageActivity.CLEAR_PROGRESS` value.
        dataPasser.onDataPass("update_progress"+type);
    }

    public interface OnDataPass {

        public void onDataPass(String data);

    }


    public FragmentAlphabet() {
    }

    /**
     * The stage is stored as a JSON string in the arguments, so the fragment can be rebuilt from
     * its bundle. `onCreateView` decodes a fresh copy, and changes to that copy do not reach the
     * caller's object.
     */
    public static FragmentAlphabet newInstance(AlphabetStage alphabetStage) {

        Bundle args = new Bundle();
        String jObjectFragment = new Gson().toJson(alphabetStage);
        args.putString("object_fragment", jObjectFragment);
        FragmentAlphabet fragmentAlphabet = new FragmentAlphabet();
        fragmentAlphabet.setArguments(args);
        return fragmentAlphabet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            alphabetStage = new Gson().fromJson(bundle.getString("object_fragment"), AlphabetStage.class);
            letters = alphabetStage.getWords();
            currStartIndex = 0;
            currPage = 0;
            // One page per letter, so the counter reads from 1 to the letter count.
            pagesCount = letters.size();
            isDone = alphabetStage.isDone();
            pagesSeen= new int[pagesCount];
            bitmaps = new Bitmap[pagesCount];
            // Drops any player from an earlier view so that only one is held.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        return inflater.inflate(R.layout.fragment_alphabet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments no stage was decoded, so the layout stays unbound and no listeners are
        // set.
        if (alphabetStage == null)
            return;

        // The default constructor binds to the current thread's looper, which here is the main
        // thread, so image messages are handled where views may be touched.
        handler= new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                final int i = msg.arg1;
                switch (msg.what) {
                    case Word.UPDATE_IMAGE:
                        // `arg1` is the item index, so the image is shown only if its page is
                        // current. For example, item 2 arriving while page 3 is shown only fills
                        // the cache.
                        if (currPage == i + 1) {
                            imageViewLetter.setImageBitmap((Bitmap) msg.obj);
                        }
                        break;

                    default:
                        break;
                }
                // Cached for every message, whatever its `what` value, so later visits use
                // `initItems`' cached path.
                bitmaps[i] = (Bitmap) msg.obj;
                super.handleMessage(msg);
            }
        };

        /*find cardViews*/
        cardViewLetter = view.findViewById(R.id.FragmentAlphabetCardViewLetter);
        cardViewPron = view.findViewById(R.id.FragmentAlphabetCardViewPron);
        cardViewTran = view.findViewById(R.id.FragmentAlphabetCardViewTran);

        /*find views*/
        imageViewLetter = view.findViewById(R.id.FragmentAlphabetCardViewLetterImageView);
        imageViewTranSound = view.findViewById(R.id.FragmentAlphabetCardViewTranImageViewSound);
        imageViewPronSound = view.findViewById(R.id.FragmentAlphabetCardViewPronImageViewSound);

        textViewTran = view.findViewById(R.id.FragmentAlphabetCardViewTranTextView);
        textViewPron = view.findViewById(R.id.FragmentAlphabetCardViewPronTextView);
        textViewPronDesc = view.findViewById(R.id.FragmentAlphabetCardViewPronTextViewDesc);
        textViewTranDesc = view.findViewById(R.id.FragmentAlphabetCardViewTranTextViewDesc);
        textViewCount = view.findViewById(R.id.FragmentAlphabetTextViewCount);

        buttonNext = view.findViewById(R.id.FragmentAlphabetButtonNext);
        buttonBack = view.findViewById(R.id.FragmentAlphabetButtonBack);
        buttonTest = view.findViewById(R.id.FragmentAlphabetButtonTest);
        // Disabled until the stage is already done (`initButtons`) or the last page's intro
        // finishes (`fadeInRecurse`).
        buttonTest.setEnabled(false);
        buttonTest.setAlpha(0.54f);

        // Moves from 0 to page 1 before any view is filled, since every method below reads
        // `currPage - 1`.
        ++currPage;

        // Vowel stages hide the translation card, and `animateNewLevel` also leaves it out of the
        // chain.
        if (alphabetStage.isVowels())
            cardViewTran.setVisibility(View.GONE);

        initTypeface();

        initButtons();

        initItems();

        if (!isDone)
            animateNewLevel();

        // The first page is marked after its intro starts, so `initButtons` on later pages can
        // tell seen pages from new ones.
        pagesSeen[currPage - 1] = 1;

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Buttons stay clickable while hidden during the intro, so hidden clicks are
                // ignored here.
                if (v.getVisibility() == View.INVISIBLE) return;
                if (currPage >= pagesCount) return;

                // Buttons and items are refreshed before the page is marked seen. This lets
                // `initButtons` style the next button from the following page's flag.
                ++currPage;
                initButtons();
                initItems();
                notifyProgressUpdate(TYPE_REG);

                /*animate this page, only if first time to be seen, and stage is not done*/
                if (pagesSeen[currPage - 1] != 1) {
                    if (!isDone) {
                        animateNewLevel();
                    }
                }
                pagesSeen[currPage - 1] = 1;

            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getVisibility() == View.INVISIBLE) return;

                /*there is no previous page*/
                if (currPage <= 1) return;

                --currPage;

                // Going back also clears the host's progress, unlike going forward, which reports
                // a regular update.
                currStartIndex -= 4;
                notifyProgressUpdate(StageActivity.CLEAR_PROGRESS);
                initButtons();
                initItems();

            }
        });

        buttonTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress update is sent before the done message, so the host sees both in
                // that order.
                notifyProgressUpdate(TYPE_REG);
                notifyDone();
            }
        });

        cardViewTran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored while any sound plays, including one started by the fade chain.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    return;
                }

                int currItem = currPage - 1;
                Letter letter = letters.get(currItem);

                if (!letter.isSoundExists()) return;

                // Styling changes only when `playSound` reports playback started. The completion
                // listener restores white and black, then resets the player and removes itself.
                if (letter.playSound(getContext(), mediaPlayer)) {

                    imageViewTranSound.setImageResource(R.drawable.ic_sound_on);
                    cardViewTran.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
                    textViewTranDesc.setTextColor(Color.WHITE);
                    textViewTran.setTextColor(Color.WHITE);

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            imageViewTranSound.setImageResource(R.drawable.ic_sound_off);
                            cardViewTran.setCardBackgroundColor(Color.WHITE);
                            textViewTranDesc.setTextColor(Color.BLACK);
                            textViewTran.setTextColor(Color.BLACK);
                            // `reset` puts the shared player back to idle before the next tap or
                            // chain step uses it.
                            mp.reset();
                            mp.setOnCompletionListener(null);
                        }
                    });
                }
            }
        });

        cardViewPron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    return;
                }

                int currItem = currPage - 1;
                Letter letter = letters.get(currItem);

                // Mirrors the translation card but uses the pronunciation sound and the
                // pronunciation views.
                if (!letter.isPronSoundExists()) return;

                if (letter.playPronSound(getContext(), mediaPlayer)) {
                    imageViewPronSound.setImageResource(R.drawable.ic_sound_on);
                    cardViewPron.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
                    textViewPronDesc.setTextColor(Color.WHITE);
                    textViewPron.setTextColor(Color.WHITE);

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            imageViewPronSound.setImageResource(R.drawable.ic_sound_off);
                            cardViewPron.setCardBackgroundColor(Color.WHITE);
                            textViewPronDesc.setTextColor(Color.BLACK);
                            textViewPron.setTextColor(Color.BLACK);
                            mp.reset();
                            mp.setOnCompletionListener(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Back shows from page 2, and next shows before the last page. `pagesSeen[currPage]` is the
     * next page's slot because `currPage` is 1-based: on page 2 of 5 it checks page 3. The
     * `currPage < pagesCount` guard keeps that index in range.
     */
    private void initButtons() {
        if (isDone) {
            buttonTest.setEnabled(true);
            buttonTest.setAlpha(1f);
        }

        buttonBack.setVisibility(View.INVISIBLE);
        buttonNext.setVisibility(View.INVISIBLE);
        if (currPage > 1)
            buttonBack.setVisibility(View.VISIBLE);
        if (currPage < pagesCount) {
            buttonNext.setVisibility(View.VISIBLE);
            /*set the background of the buttonNext according to the page was seen or not*/
            if (pagesSeen[currPage] == 1) {
                buttonNext.setBackground(null);
                buttonNext.setImageResource(R.drawable.ic_arrow_next_black);
            } else {
                buttonNext.setBackground(ContextCompat.getDrawable(textViewCount.getContext(), R.drawable.background_circle_deep_sky_blue));
                buttonNext.setImageResource(R.drawable.ic_arrow_next_white);
            }
        }
        // For example, "3/10".
        String s = currPage + "/" + pagesCount;
        textViewCount.setText(s);
    }

    /**
     * Fills the cards for the current letter. If the letter has an image, it uses the cached
     * bitmap, or else asks `loadImg` to deliver one to the handler tagged with this item index.
     */
    private void initItems() {
        int currItem = currPage - 1;
        Letter letter = letters.get(currItem);
        textViewTran.setText(letter.getEng());
        textViewPron.setText(letter.getPron());

        if (letter.isImageExists()) {
            if (bitmaps[currPage-1]!= null) {
                imageViewLetter.setImageBitmap(bitmaps[currItem]);
            } else {
                letter.loadImg(handler, getContext(), currItem);
            }
        } else {
            imageViewLetter.setImageResource(R.drawable.ic_default_image);
        }

    }

    private void initTypeface() {
        // The font is read from assets on each call, and this method is called once per view.
        Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        textViewPron.setTypeface(type);
        buttonTest.setTypeface(type);
        textViewCount.setTypeface(type);
        textViewTranDesc.setTypeface(type);
        textViewPronDesc.setTypeface(type);
    }

    /**
     * Builds the fade order: letter card, translation card unless vowels, then pronunciation card.
     * It hides them and whichever navigation buttons this page shows. `isLast` tells the chain to
     * enable the test button at the end.
     */
    private void animateNewLevel()
    {
        /*collect the cardViews to fade in one after another*/
        ArrayList<View> animatedViews = new ArrayList<>();

        animatedViews.add(cardViewLetter);
        if (!alphabetStage.isVowels()) {
            animatedViews.add(cardViewTran);
            // These tags are how fadeInRecurse decides which sound to play with each card.
            cardViewTran.setTag(TAG_TRANSLATION);
        }
        animatedViews.add(cardViewPron);
        cardViewPron.setTag(TAG_SOUND);

        // Hidden first so each card appears only when its step begins.
        cardViewPron.setVisibility(View.INVISIBLE);
        cardViewLetter.setVisibility(View.INVISIBLE);
        if (!alphabetStage.isVowels()) {
            cardViewTran.setVisibility(View.INVISIBLE);
        }

        ArrayList<View> lastViews = new ArrayList<>();

        if (currPage < pagesCount) {
            lastViews.add(buttonNext);
            buttonNext.setVisibility(View.INVISIBLE);
        }
        if (currPage > 1) {
            lastViews.add(buttonBack);
            buttonBack.setVisibility(View.INVISIBLE);
        }

        // On the last page, for example 10 of 10, `isLast` is true because finishing the intro is
        // how the test button becomes enabled.
        if (currPage >= pagesCount) {
            this.fadeInRecurse(animatedViews, lastViews, 0, true);
        } else {
            this.fadeInRecurse(animatedViews, lastViews, 0, false);
        }

    }

    /**
     * Runs one step per card at index `pos`. The next step starts only after both this card's
     * animation and its sound have ended, whichever finishes last. With a 3 s sound, the animation
     * ends at 1 s and waits, and the sound's completion advances at 3 s. With a 0.5 s sound, the
     * completion finds the set not ended, and the animation end advances at 1 s.
     */
    private void fadeInRecurse(final ArrayList<View> views, final ArrayList<View> lastViews, final int pos, final boolean isLast) {

        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation hold = new AlphaAnimation(1.0f, 1.0f);
        // Kept in a field so completion listeners can check whether the current step's animation
        // has ended.
        animationSet = new AnimationSet(true);

        fadeIn.setDuration(SEC);
        hold.setDuration(SEC / 2);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(hold);

        // Keeps the navigation buttons hidden through every step, even if a tap listener made them
        // visible.
        for (View v : lastViews) {
            v.setVisibility(View.INVISIBLE);
        }

        // Past the last card: the navigation buttons fade in together, and on the last page the
        // test button is enabled.
        if (pos >= views.size()) {
            if (isLast) {
                /*Enable the test button*/
                buttonTest.setEnabled(true);
                buttonTest.setAlpha(1f);
            }
            for (View v : lastViews) {
                v.startAnimation(animationSet);
                v.setVisibility(View.VISIBLE);
            }
            return;
        }

        final View view = views.get(pos);
        // Sounds are those of the letter on the current page.
        final Letter letter = letters.get(currPage - 1);
        // True while this step's own sound plays. A card's sound the user started is not the
        // chain's, so it must not hold the chain.
        final boolean[] stepSoundPlaying = {false};
        if (view.getTag() != null && view.getTag().toString().equals(TAG_TRANSLATION)) {
            if (letter.isSoundExists()) {
                if (letter.playSound(getContext(), mediaPlayer)) {
                    stepSoundPlaying[0] = true;

                    imageViewTranSound.setImageResource(R.drawable.ic_sound_on);

                    // Replaces any earlier listener on the shared player. The `hasEnded` check
                    // makes the sound's completion advance the chain only if the animation already
                    // finished.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            imageViewTranSound.setImageResource(R.drawable.ic_sound_off);
                            mp.setOnCompletionListener(null);
                            mp.reset();
                            stepSoundPlaying[0] = false;
                            if (animationSet != null && animationSet.hasEnded())
                                fadeInRecurse(views, lastViews, pos + 1, isLast);
                        }
                    });

                }
            }
        } else if (view.getTag() != null && view.getTag().toString().equals(TAG_SOUND)) {
            if (letter.isPronSoundExists() && letter.playPronSound(getContext(), mediaPlayer)) {
                stepSoundPlaying[0] = true;
                imageViewPronSound.setImageResource(R.drawable.ic_sound_on);

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imageViewPronSound.setImageResource(R.drawable.ic_sound_off);
                        mp.setOnCompletionListener(null);
                        mp.reset();
                        stepSoundPlaying[0] = false;
                        if (animationSet != null && animationSet.hasEnded())
                            fadeInRecurse(views, lastViews, pos + 1, isLast);
                    }
                });
            }
        }

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared so this step cannot trigger the next one twice.
                animation.setAnimationListener(null);
                view.setVisibility(View.VISIBLE);

                // If this step's sound is still playing, its completion listener advances the
                // chain. If it is over or failed to start, the chain continues here.
                if (!stepSoundPlaying[0]) {
                    fadeInRecurse(views, lastViews, pos + 1, isLast);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Started only after the listener is attached, so the end callback is never missed.
        view.startAnimation(animationSet);

    }
}
