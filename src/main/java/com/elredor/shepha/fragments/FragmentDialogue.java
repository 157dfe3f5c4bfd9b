/*
 * Shows a dialogue stage. It rebuilds the stage from JSON arguments, lays out one row per chat
 * message and one true/false row per question, plays message audio through one shared MediaPlayer,
 * grades the answers and reports progress and score to the host through OnDataPass. The host must
 * implement OnDataPass before attach. onCreateView must set dialogueStage and the lists before
 * onViewCreated builds the views. currMessagePlay is shared by the play, next, previous and replay
 * buttons, the row clicks and the completion chain. It indexes both messagesLayouts and the
 * stage's chat list, which line up because rows are built in chat order.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elredor.shepha.SoundSystem;
import com.elredor.shepha.Util;
import com.elredor.shepha.objects.Question;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.DialogueStage;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentDialogue extends Fragment {

    /**
     * Every result goes to the host as one string. A score goes out as "dialogue-" plus the
     * number, and progress as "update_progress" plus a code.
     */
    public interface OnDataPass {
        void onDataPass(String data);
    }

    private OnDataPass dataPasser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the hosting context does not implement
        // OnDataPass, so only such a host can attach this fragment.
        dataPasser = (OnDataPass) context;
    }

    private void notifyDone(float score){
        // Float concatenation formats the score, so a score of 2 arrives as "dialogue-2.0" and the
        // receiver must strip the prefix.
        dataPasser.onDataPass("dialogue-" + score);
    }

    private void notifyProgressUpdate(int progress){
        // There is no separator between the prefix and the number, so progress 9 gives
        // "update_progress9" and progress 0 gives "update_progress0".
        dataPasser.onDataPass("update_progress" + progress);
    }

    @Override
    public void onDestroy() {
        // The player is reset and then released to free its native resources. The sound system is
        // torn down the same way.
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        if(soundSystem != null){
            soundSystem.destroy();
        }
        super.onDestroy();
    }

    private DialogueStage dialogueStage;

    /**
     * Index i of messagesLayouts and of imageViews belongs to chat message i, because
     * createMessageView appends to both in chat order. questionLayouts follows the shuffled
     * question order, and each row is tagged with its Question.
     */
    private ArrayList<LinearLayout> questionLayouts, messagesLayouts;

    private ImageView buttonPlay, buttonReplay, buttonNext, buttonPrevious;
    private Button buttonCheck;

    /**
     * Index of the message to play next. After the last message finishes it can equal
     * messagesLayouts.size(), and the play button wraps it back to 0.
     */
    private int currMessagePlay = 0;

    private LinearLayout layout;

    private SoundSystem soundSystem;

    private Typeface tf;

    private ArrayList<ImageView> imageViews;
    private ArrayList<String> names;

    private Handler handler;

    private MediaPlayer mediaPlayer;

    /**
     * The stage goes into the arguments as JSON under "object_fragment", the same key onCreateView
     * reads back.
     */
    public static FragmentDialogue newInstance(DialogueStage dialogueStage) {
        Bundle args = new Bundle();
        args.putString("object_fragment", new Gson().toJson(dialogueStage));
        FragmentDialogue fragment = new FragmentDialogue();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Gson builds a new DialogueStage object on every view creation, so answers set on an
            // earlier copy are not carried over.
            dialogueStage = new Gson().fromJson(bundle.getString("object_fragment"), DialogueStage.class);
            imageViews = new ArrayList<>();
            messagesLayouts = new ArrayList<>();
            questionLayouts = new ArrayList<>();
            currMessagePlay = 0;
            // The player exists only when arguments were given. Without them dialogueStage stays
            // null and onViewCreated wires nothing up. A view made again releases the one before.
            if(mediaPlayer != null){
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
        }
        return inflater.inflate(R.layout.fragment_dialogue, container, false);    }

    private Typeface tfHebBold, tfHeb;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the inflated layout stays empty, and no listeners or player state are
        // set up.
        if (dialogueStage == null) return;

        // A view made again replaces the earlier sound system so its resources are freed.
        if(soundSystem != null){
            soundSystem.destroy();
        }
        soundSystem = new SoundSystem(getContext());

        // The no-argument Handler binds to the looper of the thread running onViewCreated.
        // createMessageView passes it to each image load along with the row's index, and the
        // bitmap is then set here.
        handler = new Handler(){
            @Override
            public void handleMessage(Message message) {

                // a speaker image finished loading; arg1 is its index in imageViews
                if(message.what == Word.UPDATE_IMAGE){
                    Bitmap bm = (Bitmap) message.obj;
                    imageViews.get(message.arg1).setImageBitmap(bm);
                }

                super.handleMessage(message);
            }
        };

        // tf styles the check button, the question text and the answer buttons. Alef Bold is used
        // for speaker names and Alef Regular for message text.
        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        tfHebBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Alef-Bold.ttf");
        tfHeb = Typeface.createFromAsset(getContext().getAssets(), "fonts/Alef-Regular.ttf");

        layout = view.findViewById(R.id.FragmentDialogueInfoLayout);
        buttonCheck = view.findViewById(R.id.FragmentDialogueButtonCheck);
        buttonPlay = view.findViewById(R.id.FragmentDialogueImageViewPlay);
        buttonNext = view.findViewById(R.id.FragmentDialogueImageViewNext);
        buttonPrevious = view.findViewById(R.id.FragmentDialogueImageViewPrev);
        buttonReplay = view.findViewById(R.id.FragmentDialogueImageViewReplay);

        buttonCheck.setTypeface(tf);

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mediaPlayer == null) return;

                // Once playback has run past the last message, pressing play starts the dialogue
                // again from the first message.
                if(currMessagePlay >= messagesLayouts.size()) {currMessagePlay = 0;}

                // The TYPE_PAUSE tag means a message is playing. Detaching the completion listener
                // stops the chain from advancing. The index and the row highlight stay, so the
                // next press replays that same message.
                if(view.getTag() != null && view.getTag().toString().equals(TYPE_PAUSE)){
                    mediaPlayer.setOnCompletionListener(null);
                    mediaPlayer.stop();
                    buttonPlay.setImageResource(R.drawable.ic_play);
                    buttonPlay.setTag(TYPE_PLAY);
                }else if(!mediaPlayer.isPlaying()){
                    playCurrMessage();
                }
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last message nothing happens: with 3 messages and index 2, 2 + 1 >= 3
                // returns.
                if(currMessagePlay + 1 >= messagesLayouts.size()) return;

                currMessagePlay++;

                mediaPlayer.setOnCompletionListener(null);

                mediaPlayer.stop();

                // Every highlight is cleared here, and playCurrMessage highlights only the new
                // current row, and only if it has sound.
                for(LinearLayout layout : messagesLayouts){
                    layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMainBackground));
                }

                playCurrMessage();
            }
        });

        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first message the button does nothing.
                if(currMessagePlay - 1 < 0) return;

                currMessagePlay--;

                mediaPlayer.setOnCompletionListener(null);

                mediaPlayer.stop();

                for(LinearLayout layout : messagesLayouts){
                    layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMainBackground));
                }

                playCurrMessage();
            }
        });

        buttonReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mediaPlayer == null) return;

                // The index always rewinds to 0. Audio restarts only if something was playing;
                // otherwise the next play press starts from the first message.
                currMessagePlay = 0;

                for(LinearLayout layout : messagesLayouts){
                    layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMainBackground));
                }

                if(buttonPlay.getTag() != null && buttonPlay.getTag().toString().equals(TYPE_PAUSE)){
                    mediaPlayer.setOnCompletionListener(null);
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    playCurrMessage();
                }

            }
        });

        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                soundSystem.click();

                // The label doubles as state. The first press grades and relabels the button, and
                // a press once it reads finish sends the score without grading again.
                if(buttonCheck.getText().equals(getString(R.string.finish))){
                    // The score comes from the stage, which counted the wrong answers during the
                    // earlier grading press.
                    notifyDone(dialogueStage.getScore());
                    return;
                }

                // Child 1 is the true button and child 2 the false button. For example, if
                // getAnswer() is true and the answer is wrong, the false button turns red. If
                // getAnswer() is true and the answer is right, the true button turns green.
                for (LinearLayout questionLayout : questionLayouts) {
                    Question question = (Question) questionLayout.getTag();
                    if(!question.isCorrectAnswer()){
                        if(question.getAnswer()){
                            questionLayout.getChildAt(2).setBackgroundResource(R.drawable.background_rounded_bittersweet);
                        }else{
                            questionLayout.getChildAt(1).setBackgroundResource(R.drawable.background_rounded_bittersweet);
                        }
                        // Each wrong row is added once to the stage's wrong-answer count.
                        dialogueStage.addWrongAnswer();
                    }else{
                        if(question.getAnswer()){
                            questionLayout.getChildAt(1).setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                        }else {
                            questionLayout.getChildAt(2).setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                        }
                    }

                    // Both answer buttons are disabled on every row, so no answer can change after
                    // grading.
                    disableAll();
                }

                buttonCheck.setText(R.string.finish);

            }
        });

        initChat();
    }

    private void initChat(){
        // Check starts grey and disabled. An answer click enables it only once the stage reports
        // every question checked.
        buttonCheck.setEnabled(false);
        buttonCheck.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
        buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGray73));

        for(com.elredor.shepha.objects.Message m : dialogueStage.getChat()){
            messagesLayouts.add(createMessageView(m));
        }

        // A 32dp blank view separates the chat rows above from the question rows added next.
        View v = new View(getContext());
        v.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) Util.convertDpToPixel(32, getContext())
        ));
        layout.addView(v);

        ArrayList<Question> questions = dialogueStage.getQuestions();
        // The list that getQuestions returns is shuffled, so question order can differ each time
        // the view is built.
        Collections.shuffle(questions);
        for(Question q : questions){
            createQuestionView(q);
        }
    }

    /**
     * Progress codes sent to the host. TYPE_REG goes out on the first answer to each question.
     * TYPE_LAST goes out once all are answered and again on every answer click after that.
     */
    private final int TYPE_REG = 0, TYPE_LAST = 9;
    /**
     * Tag values for buttonPlay. TYPE_PAUSE means a message is playing and the pause icon shows.
     * TYPE_PLAY is set when playback ends or is stopped.
     */
    private final String TYPE_PLAY = "play", TYPE_PAUSE = "pause";

    private LinearLayout createMessageView(final com.elredor.shepha.objects.Message message){
         // 8dp in pixels is the base unit. On a 2x screen that is 16px, giving 32px side padding,
         // a 96px square avatar and a 2px divider.
         int padding = (int) Util.convertDpToPixel(8, getContext());

        final LinearLayout mainLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mainLayout.setPadding(padding * 2, padding, padding * 2, padding);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With END gravity, and the text column added before the image, the avatar sits at the end
        // side of the row and the text fills the rest.
        mainLayout.setGravity(Gravity.END);
        mainLayout.setVerticalGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                padding * 6,
                padding * 6
        );
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setImageResource(R.drawable.ic_default_dialogue);
        imageViews.add(imageView);

        LinearLayout textLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1
        );
        textLayoutParams.setMargins(padding, 0, padding * 2, 0);
        textLayout.setLayoutParams(textLayoutParams);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.END);

        TextView name = new TextView(getContext());
        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        name.setLayoutParams(nameLayoutParams);
        name.setTextColor(Color.BLACK);
        // This style is overridden by the next typeface call. The StyleSpan below is what makes
        // the whole name bold.
        name.setTypeface(null, Typeface.BOLD);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        name.setTypeface(tfHebBold);
        SpannableString spannableString = new SpannableString(message.getName());
        spannableString.setSpan (new StyleSpan(Typeface.BOLD), 0, message.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setText(spannableString);

        TextView text = new TextView(getContext());
        LinearLayout.LayoutParams textLayoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        text.setLayoutParams(textLayoutParams2);
        text.setPadding(padding, 0, padding, 0);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        text.setText(message.getText());
        text.setTypeface(tfHeb);

        textLayout.addView(name);
        textLayout.addView(text);

        mainLayout.addView(textLayout);
        mainLayout.addView(imageView);

        layout.addView(mainLayout);

        View line = new View(getContext());
        line.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                padding / 8
        ));
        line.setBackgroundColor(Color.BLACK);
        line.setAlpha(.2f);
        layout.addView(line);

        // imageViews.size() - 1 is the slot just added for this row. The handler receives it as
        // arg1 and swaps the default icon for the loaded bitmap. The image is looked up by the
        // speaker's name.
        dialogueStage.getImageByName(message.getName()).load(getContext(), handler, imageViews.size() - 1);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mediaPlayer == null) return;

                // The scan finds the clicked row's index, highlights that row and clears all the
                // others. The player is then stopped and reset before playback restarts from that
                // message.
                int pos = 0;
                for(LinearLayout lay : messagesLayouts){
                    if(lay.equals(view)){
                        mainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMainBackgroundClicked));
                        currMessagePlay = pos;
                    }else{
                        lay.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMainBackground));
                    }
                    pos++;
                }

                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.stop();
                mediaPlayer.reset();
                playCurrMessage();
            }
        });

        return mainLayout;
    }

    /**
     * Adding the text, then the true button, then the false button fixes child indexes 0, 1 and 2,
     * which grading and disableAll rely on. The row's tag is the Question that grading reads back.
     */
    private void createQuestionView(final Question question){
        final int padding = (int) Util.convertDpToPixel(8, getContext());

        LinearLayout layoutQuestion = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutQuestionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutQuestionParams.setMargins(padding * 2, padding / 2, padding * 2, padding / 2);
        layoutQuestion.setLayoutParams(layoutQuestionParams);
        layoutQuestion.setOrientation(LinearLayout.HORIZONTAL);
        layoutQuestion.setVerticalGravity(Gravity.CENTER);

        TextView textViewQuestion = new TextView(getContext());

        LinearLayout.LayoutParams layoutTextViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f
        );

        textViewQuestion.setLayoutParams(layoutTextViewParams);
        textViewQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textViewQuestion.setTextColor(Color.BLACK);
        textViewQuestion.setText(question.getQuestion());
        textViewQuestion.setTypeface(tf);

        layoutQuestion.addView(textViewQuestion);

        final Button buttonTrue = new Button(getContext());
        buttonTrue.setText(R.string.true_str);
        buttonTrue.setBackgroundResource(R.drawable.background_rounded_white);
        buttonTrue.setAllCaps(false);

        buttonTrue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        buttonTrue.setTypeface(tf);
        // Both the TextView and View minimums are zeroed, so the button shrinks to its text plus
        // padding.
        buttonTrue.setMinWidth(0);
        buttonTrue.setMinimumWidth(0);
        buttonTrue.setMinHeight(0);
        buttonTrue.setMinimumHeight(0);
        buttonTrue.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout.LayoutParams buttonTrueParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonTrueParams.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        buttonTrue.setLayoutParams(buttonTrueParams);

        final Button buttonFalse = new Button(getContext());
        buttonFalse.setText(R.string.false_str);
        buttonFalse.setBackgroundResource(R.drawable.background_rounded_white);
        buttonFalse.setAllCaps(false);
        buttonFalse.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        buttonFalse.setTypeface(tf);

        buttonFalse.setMinWidth(0);
        buttonFalse.setMinimumWidth(0);
        buttonFalse.setMinHeight(0);
        buttonFalse.setMinimumHeight(0);
        buttonFalse.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout.LayoutParams buttonFalseParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonFalseParams.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        buttonFalse.setLayoutParams(buttonFalseParams);

        layoutQuestion.addView(buttonTrue);
        layoutQuestion.addView(buttonFalse);
        layoutQuestion.setTag(question);

        layout.addView(layoutQuestion);
        questionLayouts.add(layoutQuestion);

        buttonTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                soundSystem.click();

                // Progress counts only a question's first answer. Switching between true and false
                // later sends nothing.
                if(!question.isChecked()) notifyProgressUpdate(TYPE_REG);

                question.setChecked();
                question.setUserAnswer(true);

                buttonTrue.setBackgroundResource(R.drawable.background_rounded_dodger_blue);
                buttonTrue.setTextColor(Color.WHITE);

                buttonFalse.setBackgroundResource(R.drawable.background_rounded_white);
                buttonFalse.setTextColor(Color.BLACK);

                // Every answer click after all questions are checked sends TYPE_LAST again and
                // re-enables check.
                if(dialogueStage.isAllQuestionsChecked()){
                    notifyProgressUpdate(TYPE_LAST);

                    buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
                    buttonCheck.setTextColor(Color.WHITE);
                    buttonCheck.setEnabled(true);

                }

            }
        });

        buttonFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                soundSystem.click();

                // Mirrors the true button: the chosen button turns blue and the other goes back to
                // white.
                if(!question.isChecked()) notifyProgressUpdate(TYPE_REG);

                question.setChecked();
                question.setUserAnswer(false);

                buttonFalse.setBackgroundResource(R.drawable.background_rounded_dodger_blue);
                buttonFalse.setTextColor(Color.WHITE);

                buttonTrue.setBackgroundResource(R.drawable.background_rounded_white);
                buttonTrue.setTextColor(Color.BLACK);

                if(dialogueStage.isAllQuestionsChecked()){

                    notifyProgressUpdate(TYPE_LAST);

                    buttonCheck.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
                    buttonCheck.setTextColor(Color.WHITE);
                    buttonCheck.setEnabled(true);

                }
            }
        });

    }

    /**
     * Plays the current message. On completion the handler clears the highlight, restores the play
     * icon, advances the index and calls this method again, so the chat plays on by itself. For
     * example, with 3 messages where message 1 has no sound, message 0 plays and then the chain
     * stops at index 1.
     */
    private void playCurrMessage(){
        // Past the last message nothing plays. The index stays at size until the play button wraps
        // it.
        if(currMessagePlay >= messagesLayouts.size()) {

            return;
        }

        final com.elredor.shepha.objects.Message message = dialogueStage.getChat().get(currMessagePlay);

        // A message without sound ends the chain here. It is not highlighted, and the tag and icon
        // are left unchanged.
        if(!message.hasSound()) {
            return;
        }

        messagesLayouts.get(currMessagePlay).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMainBackgroundClicked));
        buttonPlay.setImageResource(R.drawable.ic_pause);
        buttonPlay.setTag(TYPE_PAUSE);
        message.getSound().play(mediaPlayer, getContext());

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnCompletionListener(null);
                // Next, previous, pause, replay and row clicks detach this listener in the same
                // UI-thread call, before or as they change the index, so here the index still
                // points at the message that just ended.
                messagesLayouts.get(currMessagePlay).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorMainBackground));
                buttonPlay.setImageResource(R.drawable.ic_play);
                buttonPlay.setTag(TYPE_PLAY);

                currMessagePlay++;
                playCurrMessage();
            }
        });

    }

    /**
     * Only children 1 and 2, the true and false buttons, are disabled. The question text at child
     * 0 is left as is.
     */
    private void disableAll(){
        for(LinearLayout  ll : questionLayouts){
            ll.getChildAt(1).setEnabled(false);
            ll.getChildAt(2).setEnabled(false);
        }
    }

}
