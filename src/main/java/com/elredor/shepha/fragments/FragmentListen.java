/*
 * Shows a listening stage as rows of sentences, each with a play icon, Hebrew text and an English
 * line faded almost out. Tapping a row reveals its English at once when the sentence has no sound.
 * Otherwise the tap plays the sound through one shared MediaPlayer, and the English is revealed
 * when playback completes. Each row counts toward sentencesListenedCount once, marked by a done
 * tag, and reports progress to the host through OnDataPass. When the count reaches the number of
 * sentences, the finish button is enabled and a final progress message is sent; the finish button
 * sends listen to the host.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.Util;
import com.elredor.shepha.objects.Sentence;
import com.elredor.shepha.objects.Sound;
import com.elredor.shepha.stages.ListenStage;

public class FragmentListen extends Fragment {

    /**
     * Suffixes for progress messages: update_progress0 for each newly heard row, and
     * update_progress9 when all rows are heard.
     */
    private final int TYPE_REG = 0;
    private final int TYPE_LAST = 9;

    private ListenStage listenStage;

    private LinearLayout layout;
    private MediaPlayer mediaPlayer;

    private Typeface tf, tfHeb;

    /**
     * Rows heard so far, compared with the sentence count to unlock the finish button.
     */
    private int sentencesListenedCount;

    private TextView textViewDesc;
    private Button buttonFinish;

    private OnDataPass dataPasser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnDataPass, or this cast throws ClassCastException on attach.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the shared player and releases its resources when the fragment is destroyed.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    private void notifyDone() {
        dataPasser.onDataPass("listen");
    }

    private void notifyProgressUpdate(int type) {
        dataPasser.onDataPass("update_progress" + type);
    }

    public static FragmentListen newInstance(ListenStage stage) {

        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("object_fragment", gson.toJson(stage));

        FragmentListen fragmentListen = new FragmentListen();
        fragmentListen.setArguments(bundle);

        return fragmentListen;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if(bundle != null) {
            this.listenStage = new Gson().fromJson(bundle.getString("object_fragment"), ListenStage.class);

            // A recreated view gets a fresh player, and any earlier player is released first; the
            // heard count also starts at zero again.
            if(mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            sentencesListenedCount = 0;
        }

        return inflater.inflate(R.layout.fragment_listen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without stage arguments, no views are set up.
        if(listenStage == null) {
            return;
        }

        buttonFinish = view.findViewById(R.id.FragmentListenButtonFinish);
        layout = view.findViewById(R.id.FragmentListenLayoutContainer);

        textViewDesc = view.findViewById(R.id.FragmentListenTextViewDesc);
        TextView textViewLabel = view.findViewById(R.id.FragmentListenTextViewLabel);

        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        tfHeb = Typeface.createFromAsset(getContext().getAssets(), "fonts/Alef-Bold.ttf");

        textViewDesc.setTypeface(tf);
        textViewLabel.setTypeface(tf);
        buttonFinish.setTypeface(tf);

        textViewDesc.setText("There is no need to understand the phrases");

        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDone();
            }
        });

        // A stage already marked done enables finishing before any row is heard.
        if(listenStage.isDone()) {
            buttonFinish.setEnabled(true);
            buttonFinish.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
            buttonFinish.setTextColor(Color.WHITE);
        }

        initStage();

    }

    private void initStage() {

        // Clears old rows so that calling this again does not duplicate them.
        layout.removeAllViews();

        for(Sentence sentence: listenStage.getSentences()) {
           createSound(sentence);
        }

        // The description switches to the interpretation hint when the first sentence has English
        // text.
        if(listenStage.getSentences() != null && listenStage.getSentences().get(0).getEng() != null &&
                !listenStage.getSentences().get(0).getEng().equals("")) {
            textViewDesc.setText("Listen and remember interpretation.");
        }
    }

    private void createSound(final Sentence sentence) {

        LinearLayout mainLayout = new LinearLayout(getContext());
        // The 32dp padding converted to pixels; the vertical padding is a quarter of it (8dp) and
        // the text margins half (16dp).
        final int padding = (int)Util.convertDpToPixel(32f, getContext());
        mainLayout.setPadding(padding, padding/4, padding, padding/4);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
        mainLayout.setMinimumHeight((int) Util.convertDpToPixel(80.f, getContext()));

        final ImageView imageViewPlayPause = new ImageView(getContext());
        imageViewPlayPause.setImageResource(R.drawable.ic_play);
        mainLayout.addView(imageViewPlayPause);

        LinearLayout linearLayoutText = new LinearLayout(getContext());
        linearLayoutText.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 lets the text column take the width left beside the icon.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1
        );

        layoutParams.setMargins(padding / 2, 0, padding /2, 0);
        linearLayoutText.setLayoutParams(layoutParams);

        TextView textViewHeb = new TextView(getContext());
        textViewHeb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.f);
        textViewHeb.setTextColor(Color.BLACK);
        textViewHeb.setText(sentence.getHeb());
        textViewHeb.setTypeface(tfHeb);
        linearLayoutText.addView(textViewHeb);

        final TextView textViewEng = new TextView(getContext());
        textViewEng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.f);
        textViewEng.setTextColor(Color.BLACK);
        textViewEng.setText(sentence.getEng());
        textViewEng.setTypeface(tf);
        // The English line starts nearly invisible and is made fully opaque once the row is heard.
        textViewEng.setAlpha(0.1f);

        if(sentence.getEng() == null || sentence.getEng().equals("")) {
            textViewEng.setVisibility(View.GONE);
        }

        linearLayoutText.addView(textViewEng);

        mainLayout.addView(linearLayoutText);

        // A 1dp divider is added above each row.
        View lineView = new View(getContext());
        lineView.setAlpha(0.3f);
        lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Util.convertDpToPixel(1f, getContext())));
        lineView.setBackgroundColor(Color.BLACK);

        layout.addView(lineView);
        layout.addView(mainLayout);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mediaPlayer == null) return;

                // A sentence without sound counts as heard on the first tap. The finish check runs
                // on every tap, so once all rows are heard, each further tap sends
                // update_progress9 again.
                if(!sentence.isSoundExists()) {
                    textViewEng.setAlpha(1.f);

                    if(mainLayout.getTag() == null) {
                        notifyProgressUpdate(TYPE_REG);
                        mainLayout.setTag("done");
                        sentencesListenedCount++;
                    }

                    mainLayout.setBackgroundColor(Color.WHITE);

                    if(sentencesListenedCount >= listenStage.getSentences().size()) {
                        buttonFinish.setEnabled(true);
                        buttonFinish.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
                        buttonFinish.setTextColor(Color.WHITE);
                        notifyProgressUpdate(TYPE_LAST);
                    }
                }

                else {
                    final Sound sound = sentence.getSound();

                    // A sound marked as playing is paused if the player is busy: its state and
                    // position are saved, the player stops and the icon returns to play. If the
                    // player is idle, the mark is stale, so it is cleared and the sound plays
                    // again.
                    if (sound.isPlaying()) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            sound.setState(Sound.STATE_PAUSED);
                            sound.setPausedMoment(mediaPlayer.getCurrentPosition());
                            mediaPlayer.stop();
                            imageViewPlayPause.setImageResource(R.drawable.ic_play);
                            return;
                        } else {
                            sound.setState(Sound.STATE_NOT_PLAYING);
                        }
                    } else {
                        // Another row's sound is playing, so this tap is ignored; only one sound
                        // plays at a time.
                        if (mediaPlayer.isPlaying()) {
                            return;
                        }
                    }

                    // Sound.play receives the shared player; the completion listener set below
                    // belongs to this row until its playback ends.
                    sound.play(mediaPlayer, getContext());

                    imageViewPlayPause.setImageResource(R.drawable.ic_pause);

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {

                            textViewEng.setAlpha(1.f);

                            // The done tag stops a replay from counting twice.
                            if (mainLayout.getTag() == null) {
                                mainLayout.setTag("done");
                                sentencesListenedCount++;
                                notifyProgressUpdate(TYPE_REG);
                            }

                            mainLayout.setBackgroundColor(Color.WHITE);

                            mediaPlayer.setOnCompletionListener(null);

                            imageViewPlayPause.setImageResource(R.drawable.ic_play);
                            sound.setState(Sound.STATE_NOT_PLAYING);
                            mediaPlayer.setOnCompletionListener(null);
                            // Returns the player to its idle state so the next play call can load
                            // a new source.
                            mediaPlayer.reset();

                            // The same finish check as in the no-sound path.
                            if (sentencesListenedCount >= listenStage.getSentences().size()) {
                                buttonFinish.setEnabled(true);
                                buttonFinish.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
                                buttonFinish.setTextColor(Color.WHITE);
                                notifyProgressUpdate(TYPE_LAST);
                            }
                        }
                    });
                }
            }
        });
    }


    private void fadeIn(final View v) {

        // Views that are already opaque are not animated.
        if (v.getAlpha() == 1.f) {
            return;
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // AlphaAnimation only changes how the view is drawn, so the view's alpha is set to
                // 1 at the end to keep it opaque.
                v.setAlpha(1.f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(alphaAnimation);
    }

    /**
     * Callback the host activity implements to receive the listen and update_progress messages.
     */
    public interface OnDataPass {
        void onDataPass(String data);

    }

}
