/*
 * Robolectric tests that walk the app from the launcher into a new account, open lessons from
 * Main's lists, and play vocabulary, practice, study and dialogue stages through their screens.
 * They check the scores saved locally and online, the progress bar, card and lesson unlocking, and
 * that a closed stage released its MediaPlayers. Each play helper reads the stage document from
 * the StageActivity intent with Gson and uses it as the answer key while it taps views. The
 * remaining tests drive StageActivity, Sound, Image, StudyStage and User directly, to pin down the
 * rules that the walkthroughs depend on.
 */
package com.elredor.shepha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.elredor.shepha.fragments.FragmentVocabulary1;
import com.elredor.shepha.fragments.FragmentVocabulary2;
import com.elredor.shepha.fragments.FragmentVocabulary3;
import com.elredor.shepha.fragments.FragmentVocabulary4;
import com.elredor.shepha.objects.Image;
import com.elredor.shepha.objects.Lesson;
import com.elredor.shepha.objects.Question;
import com.elredor.shepha.objects.Sentence;
import com.elredor.shepha.objects.Sound;
import com.elredor.shepha.objects.User;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.DialogueStage;
import com.elredor.shepha.stages.PracticeStage;
import com.elredor.shepha.stages.StudyStage;
import com.elredor.shepha.stages.VocabularyStage;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Jobs 11 and 12 for stage types 1-4: the lesson screen, its stage cards and the stages they open, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest {

    /**
     * Eight characters, so it passes the app's check of at least six.
     */
    private static final String PASSWORD = "secret12";
    /**
     * Counts the registrations made in this JVM. Together with System.nanoTime() in register(), it
     * gives every test a fresh email, so a test never starts with scores left by another test.
     */
    private static int accounts;

    @Before
    public void setUp() {
        // Every test starts with no one signed in, an empty player list and the real storage.
        AppHost.reset();
    }

    // ---- jobs ----

    @Test
    public void vocabularyCardPlaysAllFourScreensAndOpensTheNextCard() throws Exception {
        MainActivity main = register();
        // Package 0, lesson 0 is the lesson stored as "l1", as the score checks below show.
        LessonActivity lesson = openLesson(main, 0, 0);
        assertEquals("Hello", AppHost.text(lesson, R.id.LevelActivityToolbarTitle));
        View practiceCard = AppHost.stageCard(lesson, 1).findViewById(R.id.FragmentLessonPageCardView);
        // A new account has no score on the first card, so the card after it starts locked.
        assertFalse(practiceCard.isEnabled());

        // Players made before the stage opens are left out of the release check.
        int before = AppHost.players.size();
        StageActivity stage = AppHost.openStage(lesson, 0);
        assertFalse(lesson.dialogLoading.isShowing());
        // While loading, the lesson screen cached the stage's document locally; it holds five
        // words.
        assertEquals(5, UserData.getVocabularyStageData(lesson, 1).getWords().size());
        ProgressBar bar = stage.findViewById(R.id.StageActivityProgressBar);

        playVocabulary(stage, false);
        // Counted before finishStage, so only the players the stage made are checked as released.
        int made = AppHost.players.size();
        // The bar runs from 0 to 1000 and is full once every screen is done.
        assertEquals(1000, bar.getProgress());
        AppHost.finishStage(lesson, stage);
        AppHost.assertReleased(stage, before, made);

        // Full marks are 10, kept under stage key "1" of lesson "l1" both on the device and in
        // users/<uid>.
        assertEquals(10f, score(UserData.getUserData(lesson), "l1", "1"), 0f);
        assertEquals(10f, score(AppHost.onlineUser(), "l1", "1"), 0f);
        // Finishing a vocabulary stage adds its five words to the user's own word list.
        assertEquals(5, UserData.getUserData(lesson).getWords().size());
        TextView scoreView = AppHost.stageCard(lesson, 0).findViewById(R.id.FragmentLessonPageTextViewScore);
        assertEquals(View.VISIBLE, scoreView.getVisibility());
        assertEquals("10.0", scoreView.getText().toString());
        // About two seconds after the result, the pager moves on to the next card and enables it.
        AppHost.idleFor(2000);
        assertEquals(1, ((ViewPager) lesson.findViewById(R.id.LevelActivityViewPager)).getCurrentItem());
        assertTrue(AppHost.stageCard(lesson, 1).findViewById(R.id.FragmentLessonPageCardView).isEnabled());
    }

    @Test
    public void practiceIsTheLastCardSoTheLessonClosesAndTheNextLessonFadesIn() throws Exception {
        MainActivity main = register();
        // A score on stage 0 is what opens the practice card at index 1.
        giveScore(main, 0, 0, 0, 8f);
        LessonActivity lesson = openLesson(main, 0, 0);
        StageActivity stage = AppHost.openStage(lesson, 1);
        ProgressBar bar = stage.findViewById(R.id.StageActivityProgressBar);

        playPractice(stage, false);
        assertEquals(1000, bar.getProgress());
        AppHost.finishStage(lesson, stage);
        assertEquals(10f, score(UserData.getUserData(lesson), "l1", "2"), 0f);
        assertEquals(10f, score(AppHost.onlineUser(), "l1", "2"), 0f);

        // The lesson has two cards, so once practice is scored the lesson screen finishes itself.
        AppHost.idleFor(2000);
        assertTrue(lesson.isFinishing());
        // Main is told to unlock the lesson at index 1.
        assertEquals(1, UserData.getLessonIndexToUnlock(main));
        // Main's resume is called by hand, so it reads the pending unlock as it would on returning
        // to the front.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.idleFor(200);
        RecyclerView list = main.findViewById(R.id.RecyclerActivityRecyclerView);
        View l1 = list.getLayoutManager().findViewByPosition(0);
        // 9.0 is the mean of the two stage scores: (8 + 10) / 2.
        assertEquals("9.0", text(l1, R.id.MainActivityItemTextViewScore));
        assertTrue(list.getLayoutManager().findViewByPosition(1).findViewById(R.id.MainActivityItemCardView).getAnimation() instanceof AlphaAnimation);
        // Once Main has used the pending unlock, the pending value is back to -1.
        assertEquals(-1, UserData.getLessonIndexToUnlock(main));
    }

    @Test
    public void studyPagesShowTheirMarkupAndFinishWithoutScore() throws Exception {
        MainActivity main = register();
        // The score on the lesson before l4 lets the list open l4. The stage 0 score on l4 then
        // opens its study card at index 1.
        giveScore(main, 0, 2, 0, 9f);
        giveScore(main, 0, 3, 0, 7f);
        // The lesson list unlocks l4 from the user Main loaded at its start: launch again, signed in.
        main = AppHost.next(AppHost.next(AppHost.launch(WelcomeActivity.class)));
        LessonActivity lesson = openLesson(main, 0, 3);
        int before = AppHost.players.size();
        StageActivity stage = AppHost.openStage(lesson, 1);
        ProgressBar bar = stage.findViewById(R.id.StageActivityProgressBar);
        // Gives the first study page time to build its text, image and sound rows.
        AppHost.idleFor(700);

        ViewGroup page = stage.findViewById(R.id.FragmentStudyLayoutContainer);
        Spanned first = (Spanned) ((TextView) page.getChildAt(0)).getText();
        assertEquals("Hebrew nouns are male or female.\nFather is אבא and mother is אמא.\n", first.toString());
        // The page markup colours the gendered nouns and makes the Hebrew word clickable.
        assertEquals(Color.BLUE, spanAt(first, "male", ForegroundColorSpan.class).getForegroundColor());
        assertEquals(Color.RED, spanAt(first, "female", ForegroundColorSpan.class).getForegroundColor());
        assertNotNull(spanAt(first, "אבא", ClickableSpan.class));
        assertTrue(page.getChildAt(1) instanceof ImageView);

        Button next = stage.findViewById(R.id.FragmentStudyButtonNext);
        // Next stays disabled until the page's long sound has been played.
        assertFalse(next.isEnabled());
        tap(longSoundPlay(page));
        tap(next);
        AppHost.idleFor(700);
        // Half of 1000 after the first page, so this study has two pages.
        assertEquals(500, bar.getProgress());
        tap(longSoundPlay(page));
        assertEquals("Finish", next.getText().toString());
        tap(next);
        int made = AppHost.players.size();
        AppHost.finishStage(lesson, stage);
        AppHost.assertReleased(stage, before, made);

        // A study stage saves -1, not a score, and its card hides the score view.
        assertEquals(-1f, score(UserData.getUserData(lesson), "l4", "3"), 0f);
        assertEquals(-1f, score(AppHost.onlineUser(), "l4", "3"), 0f);
        View studyCard = AppHost.stageCard(lesson, 1);
        assertFalse(studyCard.findViewById(R.id.FragmentLessonPageTextViewScore).isShown());
        AppHost.idleFor(2000);
        // Study is the last card of l4, so the lesson screen closes after it.
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void aVocabularyImageLoadedAfterItsPageWasLeftStaysWithItsWord() throws Exception {
        // As on a device, a file not yet there does not decode: the first word's image is still on its way.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Fetches the l1 vocabulary document straight from Firestore and downloads its files
        // without any activity.
        VocabularyStage vocabulary = FirebaseFirestore.getInstance().collection("vocabularies").document("l1").get().getResult().toObject(VocabularyStage.class);
        vocabulary.downloadData(RuntimeEnvironment.getApplication());
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "imgshalom.png");
        byte[] bytes = Files.readAllBytes(image.toPath());
        // The first word's image is removed after the download, so the stage finds it missing.
        assertTrue(image.delete());
        StageActivity stage = stage(1, vocabulary);
        // Waits out the fade-in of the first page before moving to page 2.
        AppHost.idleFor(6000);
        tap(stage.findViewById(R.id.ActivityStageVocabularyButtonNext));

        // The image comes back while page 2 is shown. The real sleep gives any background load
        // time to pick it up.
        Files.write(image.toPath(), bytes);
        Thread.sleep(600);
        AppHost.idleFor(100);
        ImageView slot1 = stage.findViewById(R.id.ActivityStageVocabularyTableItem1ImageView);
        // Slot 1 of page 2 shows a different word, so the late image must not appear there.
        assertFalse(slot1.getDrawable() instanceof BitmapDrawable);
        AppHost.idleFor(2000);
        tap(stage.findViewById(R.id.ActivityStageVocabularyButtonBack));
        // Back on page 1, the slot shows the image of its own word.
        assertTrue(slot1.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void dialogueAnswersAreCheckedThenFinishSavesTheScore() throws Exception {
        MainActivity main = register();
        // Package 1, lesson 0 is l5, whose first card is a dialogue.
        LessonActivity lesson = openLesson(main, 1, 0);
        int before = AppHost.players.size();
        StageActivity stage = AppHost.openStage(lesson, 0);
        ProgressBar bar = stage.findViewById(R.id.StageActivityProgressBar);

        // No question is answered wrongly.
        playDialogue(stage, 0);
        assertEquals(1000, bar.getProgress());
        int made = AppHost.players.size();
        AppHost.finishStage(lesson, stage);
        AppHost.assertReleased(stage, before, made);

        assertEquals(10f, score(UserData.getUserData(lesson), "l5", "4"), 0f);
        assertEquals(10f, score(AppHost.onlineUser(), "l5", "4"), 0f);
        assertEquals("10.0", text(AppHost.stageCard(lesson, 0), R.id.FragmentLessonPageTextViewScore));
        AppHost.idleFor(2000);
        // As after vocabulary, the next card is enabled once the pager has moved on.
        assertTrue(AppHost.stageCard(lesson, 1).findViewById(R.id.FragmentLessonPageCardView).isEnabled());
    }

    @Test
    public void practiceClosedRightAfterACheck() throws Exception {
        MainActivity main = register();
        giveScore(main, 0, 0, 0, 8f);
        LessonActivity lesson = openLesson(main, 0, 0);
        StageActivity stage = AppHost.openStage(lesson, 1);
        // The sentences in the intent are the answer key. The English text on screen picks the
        // sentence it shows.
        PracticeStage data = new Gson().fromJson(stage.getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), PracticeStage.class);
        AppHost.idleFor(700);
        String eng = AppHost.text(stage, R.id.FragmentPracticeTextView);
        for (Sentence sentence : data.getSentences()) {
            if (sentence.getEng().equals(eng)) {
                // Only the first Hebrew word is placed, so Check finds the answer incomplete and
                // its result delay starts.
                tap(button(stage.findViewById(R.id.FragmentPracticeFrameLayoutWords), sentence.getHeb().split(" ")[0]));
            }
        }
        tap(stage.findViewById(R.id.FragmentPracticeButtonCheck));
        // Back right after Check closes the stage while that delay is still pending.
        stage.onBackPressed();
        assertTrue(stage.isFinishing());
        // The activity is destroyed before the delay ends, so the delayed work runs on a destroyed
        // screen.
        AppHost.destroy(stage);
        // The result delay runs out after the screen is gone.
        AppHost.idleFor(1500);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void wrongAnswersLowerTheScoreOfEachStageType() throws Exception {
        MainActivity main = register();
        LessonActivity lesson = openLesson(main, 0, 0);
        // One wrong pair in Vocabulary2 and one wrong gender in Vocabulary3: 5 words, 3 gendered, 8 answers, 6 right.
        StageActivity lastStage = AppHost.openStage(lesson, 0);
        playVocabulary(lastStage, true);
        AppHost.finishStage(lesson, lastStage);
        // The score is right answers over all answers, times 10: 6 / 8 × 10 = 7.5.
        assertEquals(7.5f, score(UserData.getUserData(lesson), "l1", "1"), 0f);

        // The first sentence wrong twice moves on: 3 sentences, 6 answers, 2 wrong -> 6.666 saved as 6.7.
        AppHost.idleFor(2000);
        playPractice(lastStage = AppHost.openStage(lesson, 1), true);
        AppHost.finishStage(lesson, lastStage);
        assertEquals(6.7f, score(UserData.getUserData(lesson), "l1", "2"), 0f);
        // The card shows the saved value, with one decimal.
        assertEquals("6.7", text(AppHost.stageCard(lesson, 1), R.id.FragmentLessonPageTextViewScore));

        // One of two dialogue questions answered wrong -> 5.0.
        LessonActivity cafe = openLesson(main, 1, 0);
        // playDialogue with 1 flips only the first question it matches.
        playDialogue(lastStage = AppHost.openStage(cafe, 0), 1);
        AppHost.finishStage(cafe, lastStage);
        assertEquals(5f, score(UserData.getUserData(cafe), "l5", "4"), 0f);
    }

    /** Back while a stage card loads (its pictures, then its document): no stage opens after the lesson closed. */
    @Test
    public void backWhileAStageLoadsOpensNoStage() throws Exception {
        MainActivity main = register();
        LessonActivity lesson = openLesson(main, 0, 0);
        // The pictures are still coming: the loader waits for them.
        AppHost.downloadsUnderWay();
        tap(AppHost.stageCard(lesson, 0).findViewById(R.id.FragmentLessonPageCardView));
        AppHost.idleFor(300);
        // The lesson screen's loader thread, still waiting on the empty files.
        Thread loader = lesson.threadLoadStage;
        assertTrue(loader.isAlive());
        // Back closes the lesson. The loader must then end within a second and start no
        // StageActivity.
        lesson.onBackPressed();
        AppHost.idleFor(100);
        loader.join(1000);
        assertFalse(loader.isAlive());
        assertNull(shadowOf(lesson).getNextStartedActivity());
        // Restores the real storage so the second case loads normally.
        System.clearProperty("storage.dir");

        lesson = openLesson(main, 0, 0);
        // Second case: back right after the tap, with no idling, so the loader has barely begun.
        AppHost.stageCard(lesson, 0).findViewById(R.id.FragmentLessonPageCardView).performClick();
        lesson.onBackPressed();
        AppHost.idleFor(500);
        assertNull(shadowOf(lesson).getNextStartedActivity());
    }

    @Test
    public void progressCodesStepBackOrFillTheBar() {
        // Practice l1 has three sentences, so each step is 1000 / 3, kept as 333.
        StageActivity stage = stage(2, practices("l1"));
        ProgressBar bar = stage.findViewById(R.id.StageActivityProgressBar);

        // Code 0 adds one step, 0 to 333. Each code is followed by 400 ms so the bar reaches its
        // new value before it is read.
        stage.onDataPass("update_progress0");
        AppHost.idleFor(400);
        assertEquals(333, bar.getProgress());
        stage.onDataPass("update_progress0");
        AppHost.idleFor(400);
        assertEquals(666, bar.getProgress());
        // CLEAR_PROGRESS takes one step back: 666 to 333.
        stage.onDataPass("update_progress" + StageActivity.CLEAR_PROGRESS);
        AppHost.idleFor(400);
        assertEquals(333, bar.getProgress());
        // Code 9 fills the bar to 1000 but does not finish the stage.
        stage.onDataPass("update_progress9");
        AppHost.idleFor(400);
        assertEquals(1000, bar.getProgress());
        assertFalse(stage.isFinishing());
    }

    @Test
    public void aFailedFetchEndsTheWaitAndIsFetchedAgain() throws Exception {
        Context context = InstrumentationRegistry.getInstrumentation().getTargetContext();
        // As on a device, a picture that is not there does not decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // An empty storage folder, so neither file exists and both downloads fail.
        File storage = Files.createTempDirectory("storage").toFile();
        System.setProperty("storage.dir", storage.getPath());
        Sound sound = new Sound("gs://app-storage.example/sounds/late.wav");
        Image image = new Image("gs://app-storage.example/images/late.png");
        sound.download(context);
        image.download(context);
        AppHost.idle();
        // A failed fetch still counts as ready, so anything waiting on these items stops waiting.
        assertTrue(sound.isReady(context));
        assertTrue(image.isReady(context));

        // The files are there now: the next download fetches them.
        new File(storage, "sounds").mkdir();
        new File(storage, "images").mkdir();
        Files.copy(getClass().getClassLoader().getResourceAsStream("storage/sounds/aba.wav"), new File(storage, "sounds/late.wav").toPath());
        Files.copy(getClass().getClassLoader().getResourceAsStream("storage/images/family.png"), new File(storage, "images/late.png").toPath());
        // After a failure, a new download fetches again rather than keeping the failed result.
        sound.download(context);
        image.download(context);
        AppHost.idle();
        // The sound bytes are stored under the file name taken from the path.
        assertTrue(UserData.getSoundByteArray(context, "late.wav").length > 0);
        assertNotNull(image.getBitmap(context));
    }

    @Test
    public void deletingStudyDataDeletesItsSentenceSounds() {
        Context context = InstrumentationRegistry.getInstrumentation().getTargetContext();
        StudyStage study = new StudyStage();
        Map<String, Object> sentence = new HashMap<>();
        // The sentence is a map with the same keys that the stored document has, heb and
        // sound_path.
        sentence.put("heb", "זה אבא");
        sentence.put("sound_path", "gs://app-storage.example/sounds/aba.wav");
        study.setSentences(new ArrayList<>(Arrays.asList(sentence)));
        study.setWord_sounds(new HashMap<>());
        study.setImages(new ArrayList<>());
        study.downloadData(context);
        AppHost.idle();
        // A study sentence's sound is stored under its Hebrew text.
        assertNotNull(UserData.getSoundByteArray(context, "זה אבא"));

        study.deleteData(context);
        // deleteData removes that stored sound again.
        assertNull(UserData.getSoundByteArray(context, "זה אבא"));
    }

    @Test
    public void aStageOpensOnceTheStageBeforeItIsDone() {
        // The stage ids are listed out of order, as "1", "3", "2", and the scores array follows
        // this list order.
        Lesson lesson = new Lesson("x", "X", new ArrayList<>(Arrays.asList("1", "3", "2")));
        User user = new User();
        // With no scores, -3 marks the one stage open to play and -2 marks a locked stage.
        assertArrayEquals(new float[]{-3, -2, -2}, user.getScoresOfLesson(lesson));

        user.setScore(0, 0, 8f, 3, lesson);
        // A score of 8 on stage 0 opens the next stage.
        assertArrayEquals(new float[]{8, -3, -2}, user.getScoresOfLesson(lesson));

        user.setScore(0, 1, -1f, 3, lesson);
        // A -1 result on stage 1 still counts as done, so stage 2 opens.
        assertArrayEquals(new float[]{8, -1, -3}, user.getScoresOfLesson(lesson));

        // A merged score comes back as text; a later stage scored alone still leaves the first one open.
        Map<String, Object> merged = new HashMap<>();
        merged.put("2", "7.5");
        user.getScores().put("x", merged);
        // A score kept as the text "7.5" is parsed. With a score on the third stage alone, the
        // first stage is still open and the second is still locked.
        assertArrayEquals(new float[]{-3, -2, 7.5f}, user.getScoresOfLesson(lesson));
    }

    @Test
    public void closeOrBackWithProgressAsksBeforeLeaving() {
        StageActivity stage = stage(2, practices("l1"));
        // With no progress, back closes the stage at once.
        stage.onBackPressed();
        assertTrue(stage.isFinishing());

        stage = stage(2, practices("l1"));
        // After one progress step, close asks before it leaves.
        stage.onDataPass("update_progress0");
        AppHost.idleFor(400);
        tap(stage.findViewById(R.id.StageActivityImageButtonClose));
        Dialog dialog = AppHost.dialog();
        assertTrue(dialog instanceof DialogError && dialog.isShowing());
        assertEquals("Exit? Progress won't be saved!", text(dialog.findViewById(R.id.DialogErrorTextView), 0));
        assertEquals("Continue", text(dialog.findViewById(R.id.DialogErrorButton), 0));
        // Continue dismisses the dialog and the stage stays open.
        tap(dialog.findViewById(R.id.DialogErrorButton));
        AppHost.idleFor(100);
        assertFalse(stage.isFinishing());

        stage.onBackPressed();
        dialog = AppHost.dialog();
        // Exit closes the stage, discarding the progress.
        tap(dialog.findViewById(R.id.DialogErrorButtonExit));
        AppHost.idleFor(100);
        assertTrue(stage.isFinishing());
    }

    // ---- steps ----

    private static MainActivity register() {
        // The counter and the clock make a new email on every call.
        MainActivity main = AppHost.register("lessons" + (++accounts) + "." + System.nanoTime() + "@example.com", PASSWORD);
        // Registration must leave the new account signed in.
        assertNotNull(FirebaseAuth.getInstance().getUid());
        return main;
    }

    /** Stores a stage score for the signed-in user as StageActivity does when a stage finishes. */
    private static void giveScore(Activity activity, int pkg, int position, int stageIndex, float score) {
        Lesson lesson = UserData.getPackagesData(activity).get(pkg).getLessons().get(position);
        User user = UserData.getUserData(activity);
        user.setScore(lesson.getLessonCount(), stageIndex, score, lesson.getStages().size(), lesson);
        // Both copies are written, so Main, the lesson screen and onlineUser() all see the score.
        UserData.saveUserDataLocal(activity, user);
        UserData.updateUserDataDB(user);
    }

    /** From Main's package list, taps package {@code pkg} and its lesson at {@code position}: the lesson screen. */
    private static LessonActivity openLesson(MainActivity main, int pkg, int position) {
        AppHost.pauseFrames();
        Fragment lessons = main.getSupportFragmentManager().findFragmentByTag("LESSONS");
        // If an earlier open left a package's lesson list on screen, back returns to the package
        // list, so the first tap picks a package.
        if (lessons != null && lessons.isVisible()) {
            main.onBackPressed();
        }
        AppHost.tapRow(main.findViewById(R.id.RecyclerActivityRecyclerView), pkg);
        // The same RecyclerView id now shows the package's lessons, and this tap opens the lesson
        // screen.
        AppHost.tapRow(main.findViewById(R.id.RecyclerActivityRecyclerView), position);
        LessonActivity lesson = AppHost.next(main);
        AppHost.idleFor(100);
        return lesson;
    }

    private static void playVocabulary(StageActivity stage, boolean wrong) {
        VocabularyStage data = new Gson().fromJson(stage.getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), VocabularyStage.class);
        assertTrue(screen(stage) instanceof FragmentVocabulary1);
        // Words fade in one by one, each with its sound; then the page buttons. A tap on a shown word while a
        // silent one fades in does not stop them.
        View second = stage.findViewById(R.id.ActivityStageVocabularyTableItem2);
        // Waits up to 200 frames, about 3.2 s, for the second word to appear.
        for (int i = 0; i < 200 && second.getVisibility() != View.VISIBLE; i++) {
            AppHost.idleFor(16);
        }
        AppHost.idleFor(850);
        // Taps the shown first word while later words are still fading in.
        tap(stage.findViewById(R.id.ActivityStageVocabularyTableItem1));
        AppHost.idleFor(7000);
        tap(stage.findViewById(R.id.ActivityStageVocabularyButtonNext));
        AppHost.idleFor(4000);
        // Two pages of words.
        assertEquals("2/2", AppHost.text(stage, R.id.ActivityStageVocabularyTextViewCount));
        tap(stage.findViewById(R.id.ActivityStageVocabularyButton));
        AppHost.idleFor(100);

        // While wrongDone is false, one wrong answer is still owed.
        boolean wrongDone = !wrong;
        int[] wordIds = {R.id.FragmentVocabulary2LayoutButton1, R.id.FragmentVocabulary2LayoutButton2,
                R.id.FragmentVocabulary2LayoutButton3, R.id.FragmentVocabulary2LayoutButton4};
        int[] answerIds = {R.id.FragmentVocabulary2LayoutAnswersButton1, R.id.FragmentVocabulary2LayoutAnswersButton2,
                R.id.FragmentVocabulary2LayoutAnswersButton3, R.id.FragmentVocabulary2LayoutAnswersButton4};
        // At most 20 rounds, each of which pairs one word.
        for (int i = 0; i < 20 && screen(stage) instanceof FragmentVocabulary2; i++) {
            Button word = firstReady(stage, wordIds);
            String eng = word(data, word.getText().toString()).getEng();
            for (int id : answerIds) {
                // An answer tapped twice is deselected, so the word tapped next is not paired with it.
                Button answer = stage.findViewById(id);
                // In the first round only, a wrong answer is tapped twice, once to select it and
                // once to deselect it.
                if (i == 0 && answer.isShown() && !answer.getText().toString().equals(eng)) {
                    tap(answer);
                    tap(answer);
                    break;
                }
            }
            tap(word);
            for (int id : answerIds) {
                Button answer = stage.findViewById(id);
                // Picks the right answer once wrongDone is true, and a wrong one while it is
                // false. For example, with wrongDone false the test is equals(eng) != true, so
                // only an answer that does not match is tapped.
                if (answer.isShown() && answer.isEnabled() && answer.getText().toString().equals(eng) != !wrongDone) {
                    tap(answer);
                    break;
                }
            }
            wrongDone = true;
            // Time for the pair's result before the next round.
            AppHost.idleFor(800);
        }

        wrongDone = !wrong;
        for (int i = 0; i < 20 && screen(stage) instanceof FragmentVocabulary3; i++) {
            // Lets the next word show before its text is read.
            AppHost.idleFor(1200);
            if (!(screen(stage) instanceof FragmentVocabulary3)) {
                break;
            }
            int gender = word(data, AppHost.text(stage, R.id.FragmentVocabulary3LayoutHebrewTextView)).getGenderCode();
            if (!wrongDone) {
                // Any code other than MALE becomes MALE, so a word taking either gender is
                // answered wrongly too.
                gender = gender == Word.MALE ? Word.FEMALE : Word.MALE;
                wrongDone = true;
            }
            tap(stage.findViewById(gender == Word.MALE ? R.id.FragmentVocabulary3ButtonMale
                    : gender == Word.FEMALE ? R.id.FragmentVocabulary3ButtonFemale : R.id.FragmentVocabulary3ButtonBoth));
        }
        assertTrue(screen(stage) instanceof FragmentVocabulary4);
        tap(stage.findViewById(R.id.FragmentVocabulary4ButtonFinish));
    }

    private static void playPractice(StageActivity stage, boolean wrongFirst) {
        PracticeStage data = new Gson().fromJson(stage.getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), PracticeStage.class);
        // With wrongFirst, the first two rounds place the words in reverse: two wrong tries on one
        // sentence.
        int tries = wrongFirst ? 2 : 0;
        // At most 10 rounds, stopping once the stage finishes itself.
        for (int i = 0; i < 10 && !stage.isFinishing(); i++) {
            AppHost.idleFor(700);
            String eng = AppHost.text(stage, R.id.FragmentPracticeTextView);
            ArrayList<String> words = null;
            for (Sentence sentence : data.getSentences()) {
                if (sentence.getEng().equals(eng)) {
                    words = new ArrayList<>(Arrays.asList(sentence.getHeb().split(" ")));
                }
            }
            // Post-decrement: tries 2 and 1 reverse the words, and 0 and below do not.
            if (tries-- > 0) {
                java.util.Collections.reverse(words);
            }
            for (String word : words) {
                tap(button(stage.findViewById(R.id.FragmentPracticeFrameLayoutWords), word));
            }
            tap(stage.findViewById(R.id.FragmentPracticeButtonCheck));
            // Waits out the result delay after Check.
            AppHost.idleFor(1500);
        }
    }

    /** Answers the dialogue's questions, {@code wrong} of them wrongly, then Check and Finish. */
    private static void playDialogue(StageActivity stage, int wrong) {
        DialogueStage data = new Gson().fromJson(stage.getIntent().getStringExtra(LessonActivity.INTENT_DATA_OBJECT), DialogueStage.class);
        ViewGroup info = stage.findViewById(R.id.FragmentDialogueInfoLayout);
        for (Question question : data.getQuestions()) {
            for (int i = 0; i < info.getChildCount(); i++) {
                View row = info.getChildAt(i);
                // A question row is a LinearLayout whose first child holds the question. Its
                // children 1 and 2 are the two answers.
                if (row instanceof LinearLayout && ((LinearLayout) row).getChildAt(0) instanceof TextView
                        && question.getQuestion().equals(text(((LinearLayout) row).getChildAt(0), 0))) {
                    // XOR flips the right answer while wrong is above zero. For example, with
                    // wrong 1 the first matched question is flipped, wrong drops to 0 and the
                    // second is answered rightly.
                    boolean answer = question.getAnswer() ^ (wrong-- > 0);
                    tap(((LinearLayout) row).getChildAt(answer ? 1 : 2));
                }
            }
        }
        AppHost.idleFor(400);
        Button check = stage.findViewById(R.id.FragmentDialogueButtonCheck);
        // The first tap checks the answers and turns the button into Finish; the second tap
        // finishes.
        tap(check);
        assertEquals("Finish", check.getText().toString());
        tap(check);
    }

    /** A stage started the way LessonActivity starts it, with the given stage document. */
    private static StageActivity stage(int type, Object data) {
        // The extras mirror what LessonActivity sends: stage index 1 of lesson l1, with the lesson
        // and the stage document as JSON.
        Lesson lesson = new Lesson("l1", "Hello", new ArrayList<>(Arrays.asList("1", "2")));
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), StageActivity.class);
        intent.putExtra(LessonActivity.INTENT_DATA_OBJECT, new Gson().toJson(data));
        intent.putExtra(LessonActivity.INTENT_STAGE_TYPE, type);
        intent.putExtra(LessonActivity.INTENT_STAGE_INDEX, 1);
        intent.putExtra(LessonActivity.INTENT_LESSON_NAME, "l1");
        intent.putExtra(LessonActivity.INTENT_STAGE_NUM, 2);
        intent.putExtra(LessonActivity.INTENT_LESSON_OBJECT, new Gson().toJson(lesson));
        StageActivity stage = Robolectric.buildActivity(StageActivity.class, intent).setup().get();
        // One frame of setup so the first screen is attached before the test reads it.
        AppHost.idleFor(100);
        return stage;
    }

    private static PracticeStage practices(String id) {
        return FirebaseFirestore.getInstance().collection("practices").document(id).get().getResult().toObject(PracticeStage.class);
    }

    private static float score(User user, String lessonId, String stage) {
        // A score may be stored as a number or as text. toString then parseFloat reads either.
        return Float.parseFloat(user.getScores().get(lessonId).get(stage).toString());
    }

    /**
     * Words are matched by their vow text, which is what the buttons show. An unknown text fails
     * the test.
     */
    private static Word word(VocabularyStage data, String vow) {
        for (Word word : data.getWords()) {
            if (word.getVow().equals(vow)) {
                return word;
            }
        }
        throw new AssertionError("no word " + vow);
    }

    private static Fragment screen(StageActivity stage) {
        return stage.getSupportFragmentManager().findFragmentById(R.id.StageActivityFrameLayout);
    }

    /**
     * Returns the first button that is shown and enabled, so words already paired are skipped.
     */
    private static Button firstReady(Activity activity, int[] ids) {
        for (int id : ids) {
            Button button = activity.findViewById(id);
            if (button.isShown() && button.isEnabled()) {
                return button;
            }
        }
        throw new AssertionError("no button to tap");
    }

    /**
     * Depth-first search. Disabled buttons with the same label are passed over, so a word already
     * placed is not tapped again.
     */
    private static Button button(View root, String label) {
        if (root instanceof Button && root.isEnabled() && ((Button) root).getText().toString().equals(label)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // null reaches tap(), whose assertNotNull fails the test.
        return null;
    }

    /** The play icon of the study page's first long-sound row not yet marked done. */
    private static View longSoundPlay(ViewGroup page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View row = page.getChildAt(i);
            // A sound row has its icon at child 0 and a done mark at child 2, which stays hidden
            // until the sound is played.
            if (row instanceof LinearLayout && ((LinearLayout) row).getChildAt(0) instanceof ImageView
                    && ((LinearLayout) row).getChildAt(2).getVisibility() != View.VISIBLE) {
                return ((LinearLayout) row).getChildAt(0);
            }
        }
        throw new AssertionError("no sound row");
    }

    private static <T> T spanAt(Spanned text, String part, Class<T> type) {
        int start = text.toString().indexOf(part);
        // Only a span covering exactly the part counts, not one that merely overlaps it.
        T[] spans = text.getSpans(start, start + part.length(), type);
        for (T span : spans) {
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + part.length()) {
                return span;
            }
        }
        throw new AssertionError("no span on " + part);
    }

    private static String text(View where, int id) {
        // An id of 0 means the given view itself.
        View view = id == 0 ? where : where.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void tap(View view) {
        assertNotNull(view);
        assertTrue("not shown", view.isShown());
        assertTrue("not enabled", view.isEnabled());
        view.performClick();
        // One frame, so work posted by the click runs before the next step.
        AppHost.idleFor(16);
    }

    private static void assertArrayEquals(float[] expected, float[] actual) {
        // Exact comparison, with a delta of 0.
        org.junit.Assert.assertArrayEquals(expected, actual, 0f);
    }
}
