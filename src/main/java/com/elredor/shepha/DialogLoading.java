/*
 * Centred loading dialog that shows a random phrase with cycling trailing dots over a card whose
 * colour sweeps through all hues. The constructor picks a phrase and starts two animations: a 300
 * ms AlphaAnimation used as a repeating timer for the dots, and an 8 s repeating ValueAnimator for
 * the hue. show() picks a fresh phrase and restarts the hue animator, and onStop cancels both.
 */
package com.elredor.shepha;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.Collections;

class DialogLoading extends Dialog {

    private TextView textView;
    private CardView cardView;

    private Animation delay;

    /**
     * Number of dots appended on the next tick, cycling 0 to 3.
     */
    private int dotNum;
    private ArrayList<String> sentences;

    /**
     * Phrase the dot timer builds on; each show() replaces it.
     */
    private String loadSentence;

    DialogLoading(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if(window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_loading);
        textView = findViewById(R.id.DialogLoadingTextView);
        cardView = findViewById(R.id.DialogLoadingCardView);

        sentences = new ArrayList<String>() {{
            add("Assembling the ship");
            add("Spinning up the hamster");
            add("Shovelling coal into the server");
        }};
        Collections.shuffle(sentences);
        // Shuffling and taking element 0 picks one of the three phrases at random.
        loadSentence = sentences.get(0);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");
        textView.setTypeface(typeface);
        animateText();
        animateImage();
    }
    @Override
    public void show() {
        Collections.shuffle(sentences);
        loadSentence = sentences.get(0);
        // Set at once so the new phrase appears before the next dot tick rewrites the text.
        textView.setText(loadSentence);
        // The hue animator is cancelled in onStop, so a later show starts it again.
        if(anim != null && !anim.isRunning()) {
            anim.start();
        }
        super.show();
    }
    @Override
    protected void onStop() {
        // Cancels the dot timer and the hue animator when the dialog stops. Both are started in the
        // constructor, and show() starts the hue animator again.
        super.onStop();
        if(delay != null && delay.hasStarted()) {
            delay.cancel();
        }
        if(anim != null && anim.isRunning()) {
            anim.cancel();
        }
    }

    private ValueAnimator anim;
    private void animateImage() {
        anim = ValueAnimator.ofFloat(0f, 1.0f);
        anim.setDuration(8000);

        // Saturation and value stay at 1, so only the hue changes; the final arrays let the
        // anonymous listener reuse them across updates.
        final float[] hsv = new float[3];
        hsv[1] = 1;
        hsv[2] = 1;
        final int[] runColor = new int[1];

        // Cycle the card background through the full hue range
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // An animated fraction of 0.25 gives hue 90; the fraction restarts at 0 on each
                // repeat, so the colour wraps from red back to red.
                hsv[0] = 360 * animation.getAnimatedFraction();
                runColor[0] = Color.HSVToColor(hsv);

                cardView.setCardBackgroundColor(runColor[0]);

            }
        });
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();
    }

    private void animateText() {
        dotNum = 0;

        // No-op alpha animation used as a 300 ms timer for the trailing dots
        delay = new AlphaAnimation(1, 1);
        delay.setDuration(300);
        delay.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String s = loadSentence;

                // Dots are added before dotNum advances, so successive ticks show 0, 1, 2 and 3
                // dots, then wrap back to none.
                for (int i = 0; i < dotNum; i++) {
                    s = s.concat(".");
                }
                dotNum++;
                if (dotNum >= 4) {
                    dotNum = 0;
                }
                textView.setText(s);

                // Restarting the same animation from its own end listener turns it into a
                // repeating 300 ms timer that runs until cancelled.
                textView.startAnimation(delay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        textView.startAnimation(delay);
    }
}
