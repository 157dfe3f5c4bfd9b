/*
 * Shows one stage of a lesson as a card whose title, icon, colours and state come from the stage's
 * code and score. newInstance packs the lesson as Gson JSON together with the index, score and
 * flags; onCreateView reads them back and picks the title and icon, and onViewCreated styles the
 * card and wires its click. A tap shows the host's loading dialog and asks UserData to load that
 * stage. For a just-finished stage the card fades out, takes the done look, fades back in, then
 * the host moves to the next page or, after the last stage, saves the lesson to unlock and
 * finishes.
 */
package com.elredor.shepha;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.objects.Lesson;
import com.elredor.shepha.objects.User;

public class FragmentLessonPage extends Fragment {

    private Lesson lesson;
    private int index;
    /**
     * Stage score; values from User.STAGE_NO_SCORE upward mean the stage is done, and STAGE_CLOSED
     * and STAGE_OPEN are only checked below that.
     */
    private float score;
    /**
     * Lets a closed stage skip the dimmed, disabled look.
     */
    private boolean isGod;
    private CardView cardView;
    private ImageView cardViewImageView;
    private TextView textViewTitle;
    private String title;
    private int imgResId;
    /**
     * Set in onViewCreated for done stages and stored on the lesson before a stage is loaded.
     */
    private boolean isDone;
    /**
     * True when this page should play the stage-done reveal.
     */
    private boolean isDoneStage;
    private SoundSystem soundSystem;

    /**
     * The lesson is round-tripped through Gson JSON, so the fragment works on its own copy and
     * later changes to the caller's Lesson are not seen.
     */
    public static FragmentLessonPage newInstance(Lesson lesson, int index, float score, boolean isGod,
                                                 boolean isDoneStage) {
        Bundle args = new Bundle();
        args.putString("lesson", new Gson().toJson(lesson));
        args.putInt("index", index);
        args.putFloat("score", score);
        args.putBoolean("is_god", isGod);
        args.putBoolean("is_done_stage", isDoneStage);
        FragmentLessonPage fragment = new FragmentLessonPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Without arguments every field keeps its default and lesson stays null, so onViewCreated
        // returns before touching the views.
        if(getArguments() != null) {
            String jsonLesson = getArguments().getString("lesson");
            lesson = new Gson().fromJson(jsonLesson, Lesson.class);
            index = getArguments().getInt("index");
            score = getArguments().getFloat("score");
            isGod = getArguments().getBoolean("is_god");
            isDoneStage = getArguments().getBoolean("is_done_stage");
            // The reveal plays once: a later view of this page shows the done look at once.
            getArguments().putBoolean("is_done_stage", false);

            // Defaults for a stage code that no case matches: an empty title and the ic_level
            // icon.
            isDone = false;
            title = "";
            imgResId = R.drawable.ic_level;

            // Get ints of the lessons and set data on the page
            int stageInt = lesson.getStagesInts().get(index);
            switch (stageInt) {
                case UserData.VOCABULARY_CODE:
                    title = "Vocabulary";
                    imgResId = R.drawable.ic_vocabulary_white;
                    break;
                case UserData.PRACTICE_CODE:
                    title = "Practice";
                    imgResId = R.drawable.ic_practice_white;
                    break;
                case UserData.STUDY_CODE:
                    title = "Study";
                    imgResId = R.drawable.ic_study_white;
                    break;
                case UserData.DIALOGUE_CODE:
                    title = "Dialogue";
                    imgResId = R.drawable.ic_dialogue_white;
                    break;
                case UserData.TEXT_CODE:
                    title = "Text";
                    imgResId = R.drawable.ic_text_white;
                    break;
                case UserData.LISTEN_CODE:
                    title = "Listen";
                    imgResId = R.drawable.ic_listen_white;
                    break;
                case UserData.QUIZ_CODE:
                    title = "Quiz";
                    imgResId = R.drawable.ic_quiz_white;
                    break;
                case UserData.ALPHABET_CODE:
                    title = "Alphabet";
                    imgResId = R.drawable.ic_alphabet_white;
                    break;
                default:
                    break;
            }
        }

        return inflater.inflate(R.layout.fragment_lesson_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(lesson == null) {
            return;
        }

        soundSystem = new SoundSystem(getContext());

        cardView = view.findViewById(R.id.FragmentLessonPageCardView);
        cardViewImageView = view.findViewById(R.id.FragmentLessonPageCardViewImageView);
        textViewTitle = view.findViewById(R.id.FragmentLessonPageTextViewTitle);
        TextView textViewScore = view.findViewById(R.id.FragmentLessonPageTextViewScore);

        // The font is only applied when the fragment has a context; without one the layout's font
        // stays.
        if(getContext() != null) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/fonteditor.ttf");
            textViewTitle.setTypeface(typeface);
            textViewScore.setTypeface(typeface);
        }

        cardViewImageView.setImageResource(imgResId);
        textViewTitle.setText(title);

        // For a done stage the gold look is set now, unless the reveal will apply it at the end of
        // its fade-out.
        if(score >= User.STAGE_NO_SCORE) {
            isDone = true;

            if(!isDoneStage) {
                cardView.setCardBackgroundColor(Color.parseColor("#FEE79B"));
                cardViewImageView.setColorFilter(Color.BLACK);
                textViewTitle.setAlpha(1);
            }

            // Colour bands: 9 takes colorMountainMeadow, 7.5 colorDodgerBlue and 5
            // colorBittersweet; a score of exactly 8.5 or 6 takes the higher band.
            if(score >= 8.5) {
                textViewScore.setTextColor(ContextCompat.getColor(getContext(), R.color.colorMountainMeadow));
            } else if(score >= 6) {
                textViewScore.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
            } else {
                textViewScore.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBittersweet));
            }

            // STAGE_NO_SCORE marks a stage done without a number, so only a real score is written
            // and made visible.
            if(score != User.STAGE_NO_SCORE) {
                textViewScore.setText(String.valueOf(score));
                textViewScore.setVisibility(View.VISIBLE);
            }

        } else if(score == User.STAGE_CLOSED && !isGod) {
            // Closed stages are dimmed to half opacity and disabled; with isGod none of these
            // branches apply and the card keeps the layout's look.
            cardView.setAlpha(0.5f);
            cardView.setEnabled(false);
            textViewTitle.setAlpha(0.5f);
        } else if(score == User.STAGE_OPEN) {
            cardView.setEnabled(true);
            cardView.setAlpha(1);
            textViewTitle.setAlpha(1);

            // Only the first stage of a lesson whose getLessonCount is 1 pulses, and the pulse
            // repeats until another animation replaces it.
            if(index == 0 && lesson.getLessonCount() == 1) {
                animateBlinks(cardView);
            }
        }

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing once the fragment is detached; the host is cast to LessonActivity,
                // so it must be one.
                if(getActivity() == null) {
                    return;
                }

                DialogLoading dialogLoading = ((LessonActivity) getActivity()).dialogLoading;

                // The dialog is shown only if it is not already showing, so repeated taps do not
                // show it again.
                if(dialogLoading != null && !dialogLoading.isShowing()) {
                    dialogLoading.show();
                }

                int stageInt = lesson.getStagesInts().get(index);
                // The done flag goes onto this fragment's lesson copy before that copy is handed
                // to the UserData loader with the stage index.
                lesson.setCurrStageDone(isDone);

                // Each stage code goes to its own UserData loader with the lesson and index; an
                // unknown code starts no load.
                switch (stageInt) {
                    case UserData.VOCABULARY_CODE:
                        UserData.getVocabularyStageOfLessonFromDB(getContext(), lesson, index);
                        break;
                    case UserData.PRACTICE_CODE:
                        UserData.getPracticeStageOfLessonFromDB(getContext(), lesson, index);
                        break;
                    case UserData.STUDY_CODE:
                        UserData.getStudyStageOfLessonFromDB(getContext(), lesson, index);
                        break;
                    case UserData.DIALOGUE_CODE:
                        UserData.getDialogueStageOfLessonFromDB(getContext(), lesson, index);
                        break;
                    case UserData.TEXT_CODE:
                        UserData.getTextStageOfLessonFromDB(getContext(), lesson, index);
                        break;
                    case UserData.LISTEN_CODE:
                        UserData.getListenStageOfLessonFromDB(getContext(), lesson, index);
                        break;
                    case UserData.QUIZ_CODE:
                        UserData.getQuizStageOfLessonFromDB(getContext(), lesson, index);
                        break;
                    case UserData.ALPHABET_CODE:
                        UserData.getAlphabetStageOfLessonFromDB(getContext(), lesson, index);
                        break;
                    default:
                        break;
                }

            }
        });

        // Reveal sequence: the unlockStage sound, the card fading out after 100 ms over 500 ms,
        // the done look applied, then a 1 s fade back in.
        if(isDoneStage) {

            soundSystem.unlockStage();

            // No fillAfter here: the card is hidden only during the fade, and its end listener
            // starts the fade-in from 0 right away.
            AlphaAnimation alphaAnimationCard = new AlphaAnimation(1, 0);
            alphaAnimationCard.setStartOffset(100);
            alphaAnimationCard.setDuration(500);

            final AlphaAnimation alphaAnimationCard2 = new AlphaAnimation(0, 1);
            alphaAnimationCard2.setDuration(1000);
            alphaAnimationCard2.setFillAfter(true);

            // The score fades in over 1 s from the same 100 ms start, and only when there is a
            // number to show.
            if(score != User.STAGE_NO_SCORE) {
                AlphaAnimation alphaAnimationTextView = new AlphaAnimation(0, 1);
                alphaAnimationTextView.setStartOffset(100);
                alphaAnimationTextView.setDuration(1000);
                alphaAnimationTextView.setFillAfter(true);
                textViewScore.startAnimation(alphaAnimationTextView);
            }

            alphaAnimationCard.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener is removed before acting so this step runs only once.
                    animation.setAnimationListener(null);

                    // Applies the same done look as the non-reveal path while the card is
                    // invisible.
                    cardView.setCardBackgroundColor(Color.parseColor("#FEE79B"));
                    cardViewImageView.setColorFilter(Color.BLACK);
                    textViewTitle.setAlpha(1f);
                    cardView.startAnimation(alphaAnimationCard2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            alphaAnimationCard2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);

                    // A later stage exists when the stage count exceeds index + 1: with 4 stages,
                    // index 2 goes to nextPage, while index 3 saves the lesson count to unlock and
                    // finishes the activity.
                    if(lesson.getStages().size() > index + 1) {
                        if(getActivity() != null) {
                            ((LessonActivity) getActivity()).nextPage();
                        }
                    } else {
                        UserData.saveLessonIndexToUnlock(getContext(), lesson.getLessonCount());
                        if(getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            cardView.startAnimation(alphaAnimationCard);
        }

    }

    /**
     * Grows a view to 105% around its centre over 1 s, reversing each time and repeating without
     * end.
     */
    private static void animateBlinks(final View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF,
                .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(scaleAnimation);
    }

}
