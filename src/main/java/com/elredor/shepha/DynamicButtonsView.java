/*
 * Lays out a list of Word objects as rows of rounded buttons and moves words between two paired
 * instances: a static bank and a dynamic answer line. Every addWord, addWords or answer-side click
 * rebuilds all rows through createView, which estimates each button's width against the width
 * given by setWidth and wraps to a new row on overflow. A click in the static view disables its
 * button and hands a Word with the same text to the paired view. A click in the dynamic view drops
 * one matching word and asks the paired view to re-enable one matching button.
 */
package com.elredor.shepha;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.elredor.shepha.objects.Word;

import java.util.ArrayList;
import java.util.Collections;

/**
 * setWidth, setType, setOther and setButtonCheck are meant to be called before words arrive, since
 * createView reads the width and check button on each rebuild and clicks read the type and paired
 * view.
 */
public class DynamicButtonsView extends LinearLayout {

    /**
     * TYPE_DYNAMIC views remove a word when it is clicked; any other type keeps the button,
     * disables it and passes the word on.
     */
    public static final int TYPE_DYNAMIC = 0;
    public static final int TYPE_STATIC = 1;

    private Context context;
    /**
     * Words in display order; createView builds the buttons from this list and getCurrentAnswer
     * reads it.
     */
    private ArrayList<Word> words;
    /**
     * Holds the buttons of the latest build only, because createView clears it first, so
     * showButton and the answer animations reach only the buttons on screen.
     */
    private ArrayList<Button> buttons;
    /**
     * Total pixel width for row wrapping; left at 0, the available width is negative and every
     * word is placed alone on its own row.
     */
    private int width;
    private int type;
    private Button buttonCheck;
    /**
     * Paired view that clicks send words to (static) or return them to (dynamic); while it is
     * null, clicks do nothing.
     */
    private DynamicButtonsView other;
    private Typeface typeface;
    /**
     * Becomes true once an answer animation starts and blocks every click until
     * setOnDoneTransition(false).
     */
    private boolean onDoneTransition;
    /**
     * Text of the word most recently added through addWord; each rebuild pulses buttons with this
     * text, and a click in a dynamic view resets it to null so the rebuild after a removal pulses
     * nothing.
     */
    private String lastAddedWord;

    private SoundSystem soundSystem;

    public DynamicButtonsView(Context context) {
        super(context);
        this.context = context;
        width = 0;
        words = new ArrayList<>();
        buttons = new ArrayList<>();
        type = TYPE_DYNAMIC;
        onDoneTransition = false;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Alef-Bold.ttf");
        soundSystem = new SoundSystem(context);

        setOrientation(VERTICAL);
        // 8 dp of padding on all sides; gravity END pushes the row layouts toward the end edge.
        int padding = (int) (Util.convertDpToPixel(8, context));
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.END);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setButtonCheck(Button buttonCheck) {
        this.buttonCheck = buttonCheck;
    }

    public void setOther(DynamicButtonsView other) {
        this.other = other;
    }

    /**
     * Called by the paired static view; it appends one word and remembers its text so the rebuilt
     * view pulses the new button.
     */
    void addWord(Word word) {
        words.add(word);
        lastAddedWord = word.getHeb();
        createView();
    }

    /**
     * Stores the caller's list itself rather than a copy, so words later removed by clicks in a
     * dynamic view are removed from that list too; lastAddedWord is left as it was.
     */
    public void addWords(ArrayList<Word> words) {
        this.words = words;
        createView();
    }

    public boolean isEmpty() {
        return words == null || words.size() == 0;
    }

    /**
     * Clears the words and child views without calling createView, so buttonCheck is not updated
     * here.
     */
    public void empty() {
        words = new ArrayList<>();
        removeAllViews();
    }

    /**
     * Joins the words' texts with single spaces; trim drops the trailing space, so the words "a"
     * and "b" give "a b".
     */
    public String getCurrentAnswer() {
        StringBuilder sb = new StringBuilder();
        for(Word word : words) {
            sb.append(word.getHeb());
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    public void setOnDoneTransition(boolean b) {
        onDoneTransition = b;
    }

    /**
     * onDoneTransition is set before the loop so no click can rebuild the rows while the buttons
     * pulse.
     */
    public void animateGoodAnswer() {
        onDoneTransition = true;

        for(Button button : buttons) {
            button.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
            animate(button);
        }
    }

    /**
     * Same as animateGoodAnswer with the bittersweet background and a sideways shake instead of a
     * pulse.
     */
    public void animateBadAnswer() {
        onDoneTransition = true;

        for(Button button : buttons) {
            button.setBackgroundResource(R.drawable.background_rounded_bittersweet);
            animateBad(button);
        }
    }

    private void createView() {
        // Views and the button list are both cleared first so old buttons are neither shown nor
        // found by showButton.
        removeAllViews();
        buttons.clear();

        // The check button is greyed and disabled while there are no words, and enabled in the
        // dodger blue colour otherwise.
        if(words.size() == 0) {

            if(buttonCheck != null) {
                buttonCheck.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
                buttonCheck.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGray73));
                buttonCheck.setEnabled(false);
            }

        } else {

            if(buttonCheck != null) {
                buttonCheck.setTextColor(Color.WHITE);
                buttonCheck.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDodgerBlue));
                buttonCheck.setEnabled(true);
            }

            // Widths are estimated with a default-typeface paint at size 18; the measured width
            // goes through Util.convertDpToPixel and OFFSET, twice MARGIN, is added per button.
            Paint textPaint = new Paint();
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(18);

            final float MARGIN = Util.convertDpToPixel(12, context);
            final float OFFSET = MARGIN * 2;

            float fullWidth = width - MARGIN * 2;
            float remainingWidth = fullWidth;
            ArrayList<ArrayList<Word>> arrayOfRows = new ArrayList<>();
            ArrayList<Word> row = new ArrayList<>();

            Word word;
            float textWidth;
            float fullButtonWidth;

            // Split the words into rows that fit the available width
            for(int i = 0; i < words.size(); i++) {
                word = words.get(i);

                textWidth = textPaint.measureText(word.getHeb());
                fullButtonWidth = Util.convertDpToPixel(textWidth, context) + OFFSET;
                remainingWidth -= fullButtonWidth;

                // A word that overflows closes the current row and opens a new one charged with
                // its own width. With fullWidth 600 and buttons of 250, 250 and 200, remaining
                // goes to 350, then 100, then -100, so the third word opens row two with 400 left.
                if(remainingWidth < 0) {
                    remainingWidth = fullWidth;
                    remainingWidth -= fullButtonWidth;
                    arrayOfRows.add(row);
                    row = new ArrayList<>();
                    row.add(word);
                } else {
                    row.add(word);
                }
            }

            // Adds the last, still open row, which the loop never closes itself.
            if(row.size() > 0) {
                arrayOfRows.add(row);
            }

            for (ArrayList<Word> rowWords: arrayOfRows) {

                LinearLayout layout = createNewLayout();
                addView(layout);

                // Copying before reversing leaves arrayOfRows unchanged; adding the row in reverse
                // places its first word last, beside the END edge the row is pushed toward.
                ArrayList<Word> rowWordsReversed = new ArrayList<>(rowWords);
                Collections.reverse(rowWordsReversed);

                for(Word w: rowWordsReversed) {
                    Button b = createButtonFromWord(w);
                    layout.addView(b);

                    // Every button whose text equals lastAddedWord pulses, so duplicates of that
                    // word all pulse on each rebuild.
                    if(lastAddedWord != null && lastAddedWord.equals(w.getHeb())) {
                        animate(b);
                    }
                }

            }
        }
    }

    private LinearLayout createNewLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.END);
        return layout;
    }

    /**
     * Marks a used bank button by recolouring its text and background to the denim resources; the
     * caller disables it.
     */
    private void hideButton(View view) {
        Button b = (Button) view;
        b.setTextColor(ContextCompat.getColor(context, R.color.colorDenim));
        b.setBackgroundResource(R.drawable.background_rounded_denim);
    }

    private void showButton(String text) {
        // One copy of the word left the answer, so only one disabled button with its text comes back.
        for(Button b : buttons) {
            if(b.getText().equals(text) && !b.isEnabled()) {
                b.setTextColor(Color.WHITE);
                b.setBackgroundResource(R.drawable.background_rounded_brilliant_azure);
                b.setEnabled(true);
                break;
            }
        }
    }

    /**
     * Builds one button for the word with minimum sizes cleared so it wraps its text, 8 dp side
     * and 4 dp vertical padding and 4 dp margins, and registers it in buttons.
     */
    private Button createButtonFromWord(Word word) {
        Button button = new Button(context);
        button.setText(word.getHeb());
        button.setTypeface(typeface);
        button.setBackgroundResource(R.drawable.background_rounded_brilliant_azure);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        int padding = (int) (Util.convertDpToPixel(8, context));
        button.setPadding(padding, padding / 2, padding, padding / 2);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding / 2, padding / 2, padding /2, padding / 2);
        button.setLayoutParams(params);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Clicks need a paired view and are ignored once an answer animation has started.
                if(other == null || onDoneTransition) {
                    return;
                }

                soundSystem.click();
                String text = ((Button) view).getText().toString();

                // The paired view gets a new Word holding only the clicked text, not the original
                // Word object.
                Word word = new Word();
                word.setHeb(text);

                if(type == TYPE_DYNAMIC) {
                    lastAddedWord = null;
                    // Only the first word with this text is removed; breaking right after remove
                    // stops the for-each over the changed list, which would otherwise throw
                    // ConcurrentModificationException.
                    for(Word w : words) {
                        if(w.getHeb().equals(text)) {
                            words.remove(w);
                            break;
                        }
                    }
                    other.showButton(text);
                    createView();
                } else {
                    // The button stays in place but disabled, so a later showButton call from the
                    // paired view can find and restore it.
                    view.setEnabled(false);
                    hideButton(view);
                    other.addWord(word);
                }

            }
        });

        buttons.add(button);

        return button;
    }

    /**
     * Grows a view to 107% around its centre over 300 ms, then the end listener starts a 300 ms
     * shrink back; fillAfter holds each end state so the view does not snap between the steps.
     */
    private void animate(final View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.07f, 1f, 1.07f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                ScaleAnimation scaleAnimationSmall = new ScaleAnimation(1.07f, 1f, 1.07f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scaleAnimationSmall.setFillAfter(true);
                scaleAnimationSmall.setDuration(300);
                view.startAnimation(scaleAnimationSmall);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(scaleAnimation);
    }

    /**
     * Shakes a view sideways over 480 ms in six moves, each starting where the last ends: out to
     * offset, across to -offset, back to 0, then the same at half size and twice the speed. With
     * time 80 they start at 0, 80, 240, 320, 360 and 440 ms.
     */
    private void animateBad(final View view) {
        int offset = (int) Util.convertDpToPixel(4, context);
        int time = 80;

        TranslateAnimation animation1 = new TranslateAnimation(0, offset, 0, 0);
        animation1.setDuration(time);

        TranslateAnimation animation2 = new TranslateAnimation(offset, -offset, 0, 0);
        animation2.setDuration(time * 2);
        animation2.setStartOffset(time);

        TranslateAnimation animation3 = new TranslateAnimation(-offset, 0, 0, 0);
        animation3.setDuration(time);
        animation3.setStartOffset(time * 3);

        TranslateAnimation animation4 = new TranslateAnimation(0, offset / 2f, 0, 0);
        animation4.setDuration(time / 2);
        animation4.setStartOffset(time * 4);

        TranslateAnimation animation5 = new TranslateAnimation(offset / 2f, -offset / 2f, 0, 0);
        animation5.setDuration(time);
        animation5.setStartOffset(time * 4 + time / 2);

        TranslateAnimation animation6 = new TranslateAnimation(-offset / 2f, 0, 0, 0);
        animation6.setDuration(time / 2);
        animation6.setStartOffset(time * 5 + time / 2);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.addAnimation(animation4);
        animationSet.addAnimation(animation5);
        animationSet.addAnimation(animation6);

        view.startAnimation(animationSet);
    }

    /**
     * Passes destroy on to the view's SoundSystem; call it when the view is no longer used.
     */
    public void destroy() {
        soundSystem.destroy();
    }

}
