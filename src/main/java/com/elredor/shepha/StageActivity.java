/*
 * Runs one lesson stage on screen. onCreate reads the stage type and lesson details from the
 * launching Intent, rebuilds the matching stage object from its JSON extra with Gson, works out
 * how far the progress bar moves per step, and shows the first fragment. Fragments then report
 * back as strings through onDataPass, which animates the progress bar and then either opens the
 * next fragment or ends the stage. onDone records the score on the user, saves it locally and to
 * the database, sets the activity result and closes. The typed stage fields and progresses are
 * shared state: onCreate sets them and the later callbacks read them.
 */
package com.elredor.shepha;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.elredor.shepha.fragments.FragmentAlphabet;
import com.elredor.shepha.fragments.FragmentAlphabetReview;
import com.elredor.shepha.fragments.FragmentAlphabetTest1;
import com.elredor.shepha.fragments.FragmentAlphabetTest2;
import com.elredor.shepha.fragments.FragmentAlphabetTest3;
import com.elredor.shepha.fragments.FragmentDialogue;
import com.elredor.shepha.fragments.FragmentListen;
import com.elredor.shepha.fragments.FragmentPractice;
import com.elredor.shepha.fragments.FragmentQuiz;
import com.elredor.shepha.fragments.FragmentReviewGrammar;
import com.elredor.shepha.fragments.FragmentReviewGrammarFinish;
import com.elredor.shepha.fragments.FragmentReviewWords;
import com.elredor.shepha.fragments.FragmentReviewWordsFinish;
import com.elredor.shepha.fragments.FragmentStudy;
import com.elredor.shepha.fragments.FragmentText;
import com.elredor.shepha.fragments.FragmentVocabulary1;
import com.elredor.shepha.fragments.FragmentVocabulary2;
import com.elredor.shepha.fragments.FragmentVocabulary3;
import com.elredor.shepha.fragments.FragmentVocabulary4;
import com.elredor.shepha.objects.Lesson;
import com.elredor.shepha.objects.Sentence;
import com.elredor.shepha.objects.User;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.AlphabetStage;
import com.elredor.shepha.stages.DialogueStage;
import com.elredor.shepha.stages.ListenStage;
import com.elredor.shepha.stages.PracticeStage;
import com.elredor.shepha.stages.QuizStage;
import com.elredor.shepha.stages.ReviewGrammarStage;
import com.elredor.shepha.stages.ReviewWordsStage;
import com.elredor.shepha.stages.Stage;
import com.elredor.shepha.stages.StudyStage;
import com.elredor.shepha.stages.TextStage;
import com.elredor.shepha.stages.VocabularyStage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implemented for every fragment type the activity hosts; all their messages land in the single
 * onDataPass(String) method below.
 */
public class StageActivity extends AppCompatActivity implements
        FragmentVocabulary1.OnDataPass,
        FragmentVocabulary2.OnDataPass,
        FragmentVocabulary3.OnDataPass,
        FragmentVocabulary4.OnDataPass,
        FragmentPractice.OnDataPass,
        FragmentStudy.OnDataPass,
        FragmentDialogue.OnDataPass,
        FragmentText.OnDataPass,
        FragmentReviewWords.OnDataPass,
        FragmentReviewWordsFinish.OnDataPass,
        FragmentListen.OnDataPass,
        FragmentReviewGrammar.OnDataPass,
        FragmentReviewGrammarFinish.OnDataPass,
        FragmentQuiz.OnDataPass,
        FragmentAlphabet.OnDataPass,
        FragmentAlphabetTest1.OnDataPass,
        FragmentAlphabetTest2.OnDataPass,
        FragmentAlphabetReview.OnDataPass,
        FragmentAlphabetTest3.OnDataPass {
    /**
     * stageType only picks the branch in onCreate; stageIndex, stageNum, lessonIndex and lesson
     * are only handed to User.setScore when the stage ends.
     */
    private int stageType, stageNum, lessonIndex, stageIndex;
    private Lesson lesson;
    private String lessonName;

    /**
     * Scale of the progress bar; a whole stage fills 1000 units.
     */
    private final int MAX_PROGRESS = 1000;
    /**
     * Progress code meaning "step back by progresses[0]"; it lies past every index of progresses,
     * so onDataPass reaches it only through the out-of-range branch.
     */
    public static final int CLEAR_PROGRESS = 66;
    /**
     * Units added per step, indexed by the progress code a fragment sends; one entry for
     * single-part stages, three for vocabulary and alphabet.
     */
    private int[] progresses;

    /**
     * These strings are matched against the text before the first "-" in a fragment's message; the
     * part after it carries a score, a wrong-answer count or a list of wrong items.
     */
    public static final String ACTIVITY_ALPHABET = "alphabet";
    public static final String ACTIVITY_ALPHABET_TEST1 = "alphabet_test1";
    public static final String ACTIVITY_ALPHABET_TEST2 = "alphabet_test2";
    public static final String ACTIVITY_ALPHABET_TEST3 = "alphabet_test3";
    public static final String ACTIVITY_ALPHABET_REVIEW = "alphabet_review";
    public static final String ACTIVITY_DIALOGUE = "dialogue";
    public static final String ACTIVITY_LISTEN = "listen";
    public static final String ACTIVITY_PRACTICE = "practice";
    public static final String ACTIVITY_QUIZ = "quiz";
    public static final String ACTIVITY_REVIEW_GRAMMAR = "review_grammar";
    public static final String ACTIVITY_REVIEW_GRAMMAR_CONTINUE = "review_grammar_continue";
    public static final String ACTIVITY_REVIEW_GRAMMAR_FINISH = "review_grammar_finish";
    public static final String ACTIVITY_REVIEW_WORDS = "review_words";
    public static final String ACTIVITY_REVIEW_WORDS_CONTINUE = "review_words_continue";
    public static final String ACTIVITY_REVIEW_WORDS_FINISH = "review_words_finish";
    public static final String ACTIVITY_STUDY = "study";
    public static final String ACTIVITY_TEXT = "text";
    public static final String ACTIVITY_VOCABULARY_1 = "voc_1";
    public static final String ACTIVITY_VOCABULARY_2 = "voc_2";
    public static final String ACTIVITY_VOCABULARY_3 = "voc_3";
    public static final String ACTIVITY_VOCABULARY_4 = "voc_4";

    public static final String OBJECT_FRAGMENT = "object_fragment";
    /**
     * Prefix of progress messages; it is 15 characters long, so onDataPass reads the code from
     * index 15 on, e.g. "update_progress1" gives code 1.
     */
    public static final String UPDATE_PROGRESS = "update_progress";

    FrameLayout frameLayout;
    ProgressBar progressBar;

    /**
     * Points at whichever typed stage below is active, so onBackPressed and onDone can call isDone
     * and deleteData without knowing the type; only the typed field for the current stage type is
     * set.
     */
    private Stage stage;
    private VocabularyStage vocabularyStage;
    private PracticeStage practiceStage;
    private StudyStage studyStage;
    private DialogueStage dialogueStage;
    private TextStage textStage;
    private ReviewWordsStage reviewWordsStage;
    private ListenStage listenStage;
    private ReviewGrammarStage reviewGrammarStage;
    private QuizStage quizStage;
    private AlphabetStage alphabetStage;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stage);
        // Loaded before the switch because the review stages are built from the user, and onDone
        // later stores the score on it.
        user = UserData.getUserData(this);
        Gson gson = new Gson();

        // initialize extra of stage type and index of stage in lesson
        stageType = getIntent().getIntExtra(LessonActivity.INTENT_STAGE_TYPE, 0);
        // A missing type extra defaults to 0; finish() only marks the activity to close, so the
        // rest of onCreate still runs.
        if (stageType == 0) finish();
        stageIndex = getIntent().getIntExtra(LessonActivity.INTENT_STAGE_INDEX, -1);
        stageNum = getIntent().getIntExtra(LessonActivity.INTENT_STAGE_NUM, 0);
        lessonIndex = getIntent().getIntExtra(LessonActivity.INTENT_LESSON_INDEX, -1);
        lessonName = getIntent().getStringExtra(LessonActivity.INTENT_LESSON_NAME);
        lesson = gson.fromJson(getIntent().getStringExtra(LessonActivity.INTENT_LESSON_OBJECT), Lesson.class);

        frameLayout = findViewById(R.id.StageActivityFrameLayout);
        ImageButton imageButton = findViewById(R.id.StageActivityImageButtonClose);
        progressBar = findViewById(R.id.StageActivityProgressBar);
        progressBar.setMax(MAX_PROGRESS);

        switch (stageType) {
            case UserData.VOCABULARY_CODE:
                vocabularyStage = gson.fromJson(getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), VocabularyStage.class);
                stage = vocabularyStage;
                int wordsSize = vocabularyStage.getWords().size();
                progresses = new int[3];
                // The vocabulary bar is split into three parts: the first two are sized per group
                // of four words, the third per word that has a gender.
                int limit = 333;
                if (wordsSize - vocabularyStage.getCountOfWordsWithoutGender() > 0) {
                    // Example: 10 words with 2 lacking gender leave 8, so each gender step adds
                    // 333 / 8 = 41.
                    progresses[2] = limit / (wordsSize - vocabularyStage.getCountOfWordsWithoutGender());
                }
                else {
                    // With no gendered words the third part adds nothing, so the other two parts
                    // share the bar at 500 units each.
                    progresses[2] = 0;
                    limit = 500;
                }
                // Rounds the group count up: 10 words make 3 groups, so each step adds 333 / 3 =
                // 111, or 500 / 3 = 166 when limit is 500.
                progresses[0] = limit / ((wordsSize % 4 == 0) ? wordsSize / 4 : wordsSize / 4 + 1);
                progresses[1] = progresses[0];
                openFragment(FragmentVocabulary1.newInstance(vocabularyStage));
                break;
            case UserData.PRACTICE_CODE:
                practiceStage = gson.fromJson(getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), PracticeStage.class);
                stage = practiceStage;
                int sentencesSize = practiceStage.getSentences().size();
                progresses = new int[1];
                // Integer division drops the remainder: 7 sentences give 142 each, so seven steps
                // reach 994 of 1000.
                progresses[0] = MAX_PROGRESS / sentencesSize;
                openFragment(FragmentPractice.newInstance(practiceStage));
                break;
            case UserData.STUDY_CODE:
                studyStage = gson.fromJson(getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), StudyStage.class);
                stage = studyStage;
                int textSize = studyStage.getText().size();
                progresses = new int[1];
                progresses[0] = MAX_PROGRESS / textSize;
                openFragment(FragmentStudy.newInstance(studyStage));
                break;
            case UserData.DIALOGUE_CODE:
                dialogueStage = gson.fromJson(getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), DialogueStage.class);
                stage = dialogueStage;
                progresses = new int[1];
                progresses[0] = MAX_PROGRESS / dialogueStage.getQuestions().size();
                openFragment(FragmentDialogue.newInstance(dialogueStage));
                break;
            case UserData.TEXT_CODE:
                textStage = gson.fromJson(getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), TextStage.class);
                stage = textStage;
                progresses = new int[1];
                progresses[0] = MAX_PROGRESS / textStage.getQuestions().size();
                openFragment(FragmentText.newInstance(textStage));
                break;
            case UserData.LISTEN_CODE:
                listenStage = gson.fromJson(getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), ListenStage.class);
                stage = listenStage;
                progresses = new int[1];
                progresses[0] = MAX_PROGRESS / listenStage.getSentences().size();
                openFragment(FragmentListen.newInstance(listenStage));
                break;
            case UserData.QUIZ_CODE:
                quizStage = gson.fromJson(getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), QuizStage.class);
                stage = quizStage;
                progresses = new int[1];
                progresses[0] = MAX_PROGRESS / quizStage.getQuestions().size();
                openFragment(FragmentQuiz.newInstance(quizStage));
                break;
            case UserData.ALPHABET_CODE:
                alphabetStage = gson.fromJson(getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), AlphabetStage.class);
                stage = alphabetStage;
                progresses = new int[3];
                // Three parts of 333 units, each sized per word: 9 words give 37 per step.
                progresses[0] = 333 / alphabetStage.getWords().size();
                progresses[1] = progresses[0];
                progresses[2] = progresses[0];
                openFragment(FragmentAlphabet.newInstance(alphabetStage));
                break;
            case UserData.REVIEW_WORDS_CODE:
                // Review stages are not passed in the Intent; they are built from the user and
                // filled by downloadData, and their size is read right after it returns.
                reviewWordsStage = new ReviewWordsStage(user);
                reviewWordsStage.downloadData(this);
                int wordsSizeReview = reviewWordsStage.getWords().size();
                stage = reviewWordsStage;
                progresses = new int[1];
                progresses[0] = MAX_PROGRESS / wordsSizeReview;
                openFragment(FragmentReviewWords.newInstance(reviewWordsStage));
                break;
            case UserData.REVIEW_GRAMMAR_CODE:
                reviewGrammarStage = new ReviewGrammarStage(user);
                reviewGrammarStage.downloadData(this);
                int sentencesSizeReview = reviewGrammarStage.getSentences().size();
                stage = reviewGrammarStage;
                progresses = new int[1];
                progresses[0] = MAX_PROGRESS / sentencesSizeReview;
                openFragment(FragmentReviewGrammar.newInstance(reviewGrammarStage));
                break;
        }

        // The close button takes the same exit path as the system back button.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // At zero the bar shows no progress to lose, so the activity closes without the
        // confirmation dialog.
        if (progressBar.getProgress() == 0) {
            // A stage that is already done has its data deleted on exit; the dialog branch repeats
            // the same check.
            if (stage.isDone()) {
                stage.deleteData(getApplicationContext());
            }
            finish();
            return;
        }

        DialogError dialogError = new DialogError(this);
        dialogError.setText("Exit? Progress won't be saved!");
        dialogError.showExitButton();
        dialogError.show();
        dialogError.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener fires on any dismissal; the activity exits only when the dialog
                // reports isClose().
                if (dialogError.isClose()) {
                    if (stage.isDone()) {
                        stage.deleteData(getApplicationContext());
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void onDataPass(String data) {
        // Progress messages need at least one digit after the 15-character prefix.
        if (data.length() >= 16 && data.substring(0, 15).equals(UPDATE_PROGRESS)) {
            // progresses stays null when the stage type matched no case in onCreate.
            if (progresses == null) return;
            int progressCode = Integer.parseInt(data.substring(15));
            int progress = -1;
            // Codes inside the array add that step's units; any other code leaves -1 and is
            // handled in the else branch.
            if (progressCode < progresses.length)
                progress = progresses[progressCode];
            int currentProgress = progressBar.getProgress();
            if (progress != -1) {
                // Animates the bar's "progress" property over 300 ms; ProgressBar clamps the value
                // to its max of 1000.
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, currentProgress + progress);
                animation.setDuration(300);
                animation.start();
            }
            else {
                if (progressCode == CLEAR_PROGRESS) {
                    // Code 66 takes back one step of progresses[0].
                    ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, currentProgress - progresses[0]);
                    animation.setDuration(300);
                    animation.start();
                }
                else {
                    // Any other out-of-range code moves the bar straight to full.
                    ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, MAX_PROGRESS);
                    animation.setDuration(300);
                    animation.start();
                }
            }
        }

        // Routing runs even after a progress update; a plain "update_progress1" matches no case
        // below. Limit -1 keeps trailing empty parts, so "review_words-" still has an empty second
        // part.
        String[] dataArray = data.split("-", -1);
        Log.d("debug", data);
        switch (dataArray[0]) {
            // Vocabulary runs through four fragments in order; parts 2 and 3 report a wrong-answer
            // count after the "-".
            case ACTIVITY_VOCABULARY_1:
                openFragment(FragmentVocabulary2.newInstance(vocabularyStage));
                break;
            case ACTIVITY_VOCABULARY_2:
                vocabularyStage.setWrongAnswers(Integer.parseInt(dataArray[1]));
                openFragment(FragmentVocabulary3.newInstance(vocabularyStage));
                break;
            case ACTIVITY_VOCABULARY_3:
                vocabularyStage.setWrongAnswers(Integer.parseInt(dataArray[1]));
                openFragment(FragmentVocabulary4.newInstance(vocabularyStage));
                break;
            case ACTIVITY_VOCABULARY_4:
                // The finished stage's words are queued on the user for later review before the
                // score is saved.
                user.addWordsToReview(vocabularyStage.getWords());
                onDone(Float.parseFloat(dataArray[1]));
                break;
            case ACTIVITY_PRACTICE:
                onDone(Float.parseFloat(dataArray[1]));
                break;
            case ACTIVITY_STUDY:
                onDone(User.STAGE_NO_SCORE);
                break;
            case ACTIVITY_DIALOGUE:
                onDone(Float.parseFloat(dataArray[1]));
                break;
            case ACTIVITY_TEXT:
                onDone(Float.parseFloat(dataArray[1]));
                break;
            case ACTIVITY_REVIEW_WORDS:
                // Wrong items arrive joined by "_": "review_words-a_b" yields ["a", "b"], and an
                // empty part yields a list holding one empty string.
                String[] arrayString = dataArray[1].split("_");
                ArrayList<String> wrongWords = new ArrayList<>(Arrays.asList(arrayString));
                reviewWordsStage.setWrongWords(wrongWords);
                openFragment(FragmentReviewWordsFinish.newInstance(reviewWordsStage));
                break;
            case ACTIVITY_REVIEW_WORDS_FINISH:
                // Review stages close here without onDone, so no score or result is set.
                finish();
                break;
            // Starts another review round: reloads the user from UserData, rebuilds and refills
            // the stage, resets the bar to 0 and recomputes the per-word step before showing the
            // first fragment again.
            case ACTIVITY_REVIEW_WORDS_CONTINUE:
                user = UserData.getUserData(this);
                reviewWordsStage = new ReviewWordsStage(user);
                reviewWordsStage.downloadData(this);
                ArrayList<Word> words = reviewWordsStage.getWords();
                progressBar.setProgress(0);
                int wordsSize = words.size();
                progresses = new int[1];
                progresses[0] = MAX_PROGRESS / wordsSize;
                openFragment(FragmentReviewWords.newInstance(reviewWordsStage));
                break;
            case ACTIVITY_LISTEN:
                // Like vocabulary, listening queues its sentences on the user for review, but it
                // ends without a score.
                user.addSentencesToReview(listenStage.getSentences());
                onDone(User.STAGE_NO_SCORE);
                break;
            case ACTIVITY_REVIEW_GRAMMAR:
                String[] arrayStringReviewGrammar = dataArray[1].split("_");
                ArrayList<String> wrongSentences = new ArrayList<>(Arrays.asList(arrayStringReviewGrammar));
                reviewGrammarStage.setWrongWords(wrongSentences);
                openFragment(FragmentReviewGrammarFinish.newInstance(reviewGrammarStage));
                break;
            case ACTIVITY_REVIEW_GRAMMAR_FINISH:
                finish();
                break;
            // Same fresh round as the words review, applied to sentences.
            case ACTIVITY_REVIEW_GRAMMAR_CONTINUE:
                user = UserData.getUserData(this);
                reviewGrammarStage = new ReviewGrammarStage(user);
                reviewGrammarStage.downloadData(this);
                ArrayList<Sentence> sentences = reviewGrammarStage.getSentences();
                progressBar.setProgress(0);
                int sentencesSize = sentences.size();
                progresses = new int[1];
                progresses[0] = MAX_PROGRESS / sentencesSize;
                openFragment(FragmentReviewGrammar.newInstance(reviewGrammarStage));
                break;
            case ACTIVITY_QUIZ:
                onDone(Float.parseFloat(dataArray[1]));
                break;
            case ACTIVITY_ALPHABET:
                // Vowel stages go to Test2, others to Test1; both lead to Test3, then to the
                // review, which reports the final score.
                if (alphabetStage.isVowels()) {
                    openFragment(FragmentAlphabetTest2.newInstance(alphabetStage));
                }
                else {
                    openFragment(FragmentAlphabetTest1.newInstance(alphabetStage));
                }
                break;
            case ACTIVITY_ALPHABET_TEST1:
                // Each test hands its wrong-answer count to the stage before the next fragment
                // opens.
                alphabetStage.setWrongAnswers(Integer.parseInt(dataArray[1]));
                openFragment(FragmentAlphabetTest3.newInstance(alphabetStage));
                break;
            case ACTIVITY_ALPHABET_TEST2:
                alphabetStage.setWrongAnswers(Integer.parseInt(dataArray[1]));
                openFragment(FragmentAlphabetTest3.newInstance(alphabetStage));
                break;
            case ACTIVITY_ALPHABET_TEST3:
                alphabetStage.setWrongAnswers(Integer.parseInt(dataArray[1]));
                openFragment(FragmentAlphabetReview.newInstance(alphabetStage));
                break;
            case ACTIVITY_ALPHABET_REVIEW:
                onDone(Float.parseFloat(dataArray[1]));
                break;
        }
    }

    /**
     * Ends a scored stage; the user must hold the new score before it is saved locally and pushed
     * to the database, so these steps run in this order.
     */
    private void onDone(float score) {
        stage.deleteData(getApplicationContext());
        user.setScore(lessonIndex, stageIndex, score, stageNum, lesson);
        UserData.saveUserDataLocal(getApplicationContext(), user);
        UserData.updateUserDataDB(user);

        Intent intent = new Intent();
        // The result carries isNewDone only when stage.isDone() is false at this point.
        if (!stage.isDone()) {
            intent.putExtra("isNewDone", true);
        }
        setResult(RESULT_OK, intent);

        // The 400 ms wait outlasts the 300 ms progress animation, so a final progress step
        // finishes drawing before the activity closes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 400);
    }

    /**
     * Replaces whatever fragment fills the frame; each step also goes on the back stack, but
     * onBackPressed here never calls super, so the back button does not pop it.
     */
    private void openFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.StageActivityFrameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
