/*
 * Drives each lesson stage screen of the app under Robolectric, from a fresh account through to
 * the stored score. openLesson registers a new user, seeds earlier stage scores into it locally
 * and online, relaunches the app and taps the package and lesson rows. AppHost.openStage then
 * opens one stage card. Each test clicks through that screen with tap and timed idling, and checks
 * three things along the way: the stage progress bar, the score kept locally and under the online
 * user, and the score text on the card after AppHost.finishStage. The helpers find the right
 * answers in the same Firestore documents ("quizes", "alphabets") that the screens show.
 */
package com.elredor.shepha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elredor.shepha.objects.Lesson;
import com.elredor.shepha.objects.Letter;
import com.elredor.shepha.objects.Question;
import com.elredor.shepha.objects.Quiz;
import com.elredor.shepha.objects.User;
import com.elredor.shepha.stages.AlphabetStage;
import com.elredor.shepha.stages.QuizStage;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Jobs 11-12 for stage types 5 text, 6 listen, 7 quiz and 8 alphabet: each driven from its lesson card, and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StageJobsTest {

    /**
     * Counts accounts across tests; joined with System.nanoTime() in openLesson so that every
     * registration gets an email no earlier test used.
     */
    private static int accounts;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from AppHost.reset() rather than from what
        // the previous test left.
        AppHost.reset();
    }

    @Test
    public void textStageFromItsCard() {
        // Opens package row 1, lesson row 0, for a user who is not pro and already holds a 9 for
        // lesson l5's stage of type "4".
        LessonActivity lesson = openLesson(1, 0, false, "l5", "4", 9f);
        // Index 1 is the second stage card of the lesson.
        StageActivity stage = AppHost.openStage(lesson, 1);
        // From here on, only the stage makes players (its answers click).
        int before = AppHost.players.size();

        // Only the rows tagged with a Question, so headings and other children of the info layout
        // are not answered.
        List<LinearLayout> rows = questionRows(stage);
        for (int i = 0; i < rows.size(); i++) {
            answer(rows.get(i), true);
            // Each right answer adds 500: row 0 leaves 500, row 1 leaves 1000.
            assertEquals((i + 1) * 500, progress(stage));
        }
        // The same button first checks the answers and relabels itself Finish; the second tap then
        // ends the stage.
        Button check = stage.findViewById(R.id.FragmentTextButtonCheck);
        tap(check);
        assertEquals("Finish", check.getText().toString());
        tap(check);

        // Taken after the last tap and before finishStage, so [before, made) spans just the
        // players this stage created.
        int made = AppHost.players.size();
        AppHost.finishStage(lesson, stage);
        AppHost.assertReleased(stage, before, made);
        // Every question answered rightly gives the full 10.0 for type "5" under l5.
        assertScore("l5", "5", 10.0);
        assertEquals("10.0", scoreText(lesson, 1));
    }

    @Test
    public void listenStageFromItsCard() {
        // Three earlier scores are seeded, two in l5 and one in l6; the lesson opened is package
        // 1, row 1.
        LessonActivity lesson = openLesson(1, 1, false, "l5", "4", 9f, "l5", "5", 9f, "l6", "1", 9f);
        StageActivity stage = AppHost.openStage(lesson, 1);
        Button finish = stage.findViewById(R.id.FragmentListenButtonFinish);

        tap(listenRow(stage, 0));
        assertEquals(500, progress(stage));
        // Finish stays disabled until every row has been heard: after one of two rows the bar is
        // only 500.
        assertFalse(finish.isEnabled());
        tap(listenRow(stage, 1));
        assertEquals(1000, progress(stage));
        tap(finish);

        AppHost.finishStage(lesson, stage);
        // A listen stage is stored as -1.0, and its card then shows no score, which scoreText
        // reads as "".
        assertScore("l6", "6", -1.0);
        assertEquals("", scoreText(lesson, 1));
        // Heard sentences land in the local user data, and the second one also in the online user.
        assertTrue(UserData.getUserData(lesson).getSentences().keySet().containsAll(Arrays.asList("One two three", "I have four books")));
        assertTrue(AppHost.onlineUser().getSentences().containsKey("I have four books"));
    }

    @Test
    public void quizStageFromItsCard() {
        LessonActivity lesson = openLesson(0, 1, false, "l1", "1", 9f, "l1", "2", 9f, "l2", "8", 9f);
        StageActivity stage = AppHost.openStage(lesson, 1);

        // Each right quiz answer moves the bar 500, so two questions end at 1000.
        answerQuiz(stage);
        assertEquals(500, progress(stage));
        answerQuiz(stage);
        assertEquals(1000, progress(stage));

        AppHost.finishStage(lesson, stage);
        // The quiz is stored as type "7" under l2, the lesson whose "quizes" document quizButton
        // reads.
        assertScore("l2", "7", 10.0);
        assertEquals("10.0", scoreText(lesson, 1));
    }

    /** Quick taps after the right answer in test 1 take nothing; the closed stage released its players. */
    @Test
    public void alphabetConsonantsFromItsCardGoThroughTest1() {
        LessonActivity lesson = openLesson(0, 1, false, "l1", "1", 9f, "l1", "2", 9f);
        // The player count is read after this pause, so players belonging to the lesson's own
        // cards are left out of made - players.
        AppHost.idleFor(500); // the lesson's cards come up, with their own players
        int players = AppHost.players.size();
        StageActivity stage = AppHost.openStage(lesson, 0);
        // The words of "alphabets/l2", used both to tell which letter a picture shows and to pick
        // the buttons.
        List<Letter> letters = letters("l2");

        learnLetters(stage);
        // Four Next pages give 4 * 66 = 264; tapping Test adds one more step, giving 5 * 66 = 330.
        assertEquals(5 * 66, progress(stage));
        for (int i = 0; i < letters.size(); i++) {
            AppHost.idleFor(900);
            // Each question is given 900 ms to come up; answerAndTapOn adds extra taps that must
            // not move the bar.
            answerAndTapOn(stage, TEST1_BUTTONS, shown(stage, R.id.FragmentAlphabetTest1CardViewImageView, letters).getEng());
        }
        // Five right answers add 66 each: 330 + 330 = 660, which shows the repeated taps counted
        // nothing.
        assertEquals(10 * 66, progress(stage));
        matchAll(stage, letters);
        // Matching every pair in test 3 fills the bar to 1000.
        assertEquals(1000, progress(stage));
        tap(stage.findViewById(R.id.FragmentAlphabetReviewButtonFinish));
        int made = AppHost.players.size();

        AppHost.finishStage(lesson, stage);
        assertScore("l2", "8", 10.0);
        assertEquals("10.0", scoreText(lesson, 0));
        assertEquals(4, made - players); // one a screen: the letter pages, two tests, the review
        AppHost.assertReleased(stage, players, made);
    }

    @Test
    public void alphabetVowelsFromItsCardGoThroughTest2() {
        // Lesson row 2 of package 0, with both of l2's stages (types "8" and "7") already scored.
        LessonActivity lesson = openLesson(0, 2, false, "l1", "1", 9f, "l1", "2", 9f, "l2", "8", 9f, "l2", "7", 9f);
        AppHost.idleFor(500); // the lesson's cards come up, with their own players
        int players = AppHost.players.size();
        StageActivity stage = AppHost.openStage(lesson, 0);
        List<Letter> letters = letters("l3");

        learnLetters(stage);
        for (int i = 0; i < letters.size(); i++) {
            AppHost.idleFor(900);
            // Test 2 labels its buttons with the pronunciation (getPron), whereas test 1 uses the
            // English name (getEng).
            answerAndTapOn(stage, TEST2_BUTTONS, shown(stage, R.id.FragmentAlphabetTest2CardViewImageView, letters).getPron());
        }
        assertEquals(10 * 66, progress(stage));
        matchAll(stage, letters);
        tap(stage.findViewById(R.id.FragmentAlphabetReviewButtonFinish));
        int made = AppHost.players.size();

        AppHost.finishStage(lesson, stage);
        assertScore("l3", "8", 10.0);
        assertEquals("10.0", scoreText(lesson, 0));
        assertEquals(4, made - players); // one a screen: the letter pages, two tests, the review
        AppHost.assertReleased(stage, players, made);
    }

    /** Text: each wrong answer takes its share of 10. */
    @Test
    public void textScoreCountsWrongAnswers() {
        LessonActivity lesson = openLesson(1, 0, false, "l5", "4", 9f);
        StageActivity stage = AppHost.openStage(lesson, 1);

        List<LinearLayout> rows = questionRows(stage);
        answer(rows.get(0), true);
        answer(rows.get(1), false);
        Button check = stage.findViewById(R.id.FragmentTextButtonCheck);
        tap(check);
        tap(check);

        AppHost.finishStage(lesson, stage);
        // One wrong answer out of two questions costs half of 10, leaving 5.0.
        assertScore("l5", "5", 5.0);
        assertEquals("5.0", scoreText(lesson, 1));
    }

    /**
     * Alphabet: a letter answered wrongly (however often) in test 1 and a wrong pair in test 3 each cost one of the
     * 2 x 5 answers. Quiz: only the first answer of the stored list is good; a wrong one keeps the question, and the
     * question counts as wrong once however often it is missed.
     */
    @Test
    public void alphabetAndQuizScoresCountEachMissedQuestionOnce() {
        LessonActivity lesson = openLesson(0, 1, false, "l1", "1", 9f, "l1", "2", 9f);
        StageActivity stage = AppHost.openStage(lesson, 0);
        List<Letter> letters = letters("l2");

        learnLetters(stage);
        for (int i = 0; i < letters.size(); i++) {
            AppHost.idleFor(900);
            String eng = shown(stage, R.id.FragmentAlphabetTest1CardViewImageView, letters).getEng();
            if (i == 0) {
                for (int miss = 0; miss < 2; miss++) {
                    // Two wrong taps on the same letter; the score later shows they cost one
                    // answer, not two.
                    tap(otherButton(stage, TEST1_BUTTONS, eng));
                    AppHost.idleFor(600);
                }
                // Wrong answers leave the bar where Test put it, at 330.
                assertEquals(5 * 66, progress(stage));
            }
            tap(button(stage, TEST1_BUTTONS, eng));
            AppHost.idleFor(600);
        }
        LinearLayout sounds = stage.findViewById(R.id.FragmentAlphabetTest3LayoutSounds);
        LinearLayout hebs = stage.findViewById(R.id.FragmentAlphabetTest3LayoutLetters);
        AppHost.idleFor(1100);
        // The first letter's sound paired with the second letter's Hebrew: a wrong pair.
        tap(child(sounds, letters.get(0).getPron()));
        tap(child(hebs, letters.get(1).getHeb()));
        AppHost.idleFor(600);
        matchAll(stage, letters);
        tap(stage.findViewById(R.id.FragmentAlphabetReviewButtonFinish));
        AppHost.finishStage(lesson, stage);
        // Two missed answers of the 10 (5 in test 1, 5 in test 3) give 10 - 2 = 8.0.
        assertScore("l2", "8", 8.0);

        AppHost.idleFor(2000); // the done card plays in, then the lesson moves on to the quiz card
        stage = AppHost.openStage(lesson, 1);
        AppHost.idleFor(900);
        String question = ((TextView) stage.findViewById(R.id.FragmentQuizTextViewQuestion)).getText().toString();
        for (int miss = 0; miss < 2; miss++) {
            tap(quizButton(stage, false));
            AppHost.idleFor(600);
        }
        // After two wrong taps the same question is still shown and the bar is still 0.
        assertEquals(question, ((TextView) stage.findViewById(R.id.FragmentQuizTextViewQuestion)).getText().toString());
        assertEquals(0, progress(stage));
        answerQuiz(stage);
        answerQuiz(stage);
        AppHost.finishStage(lesson, stage);
        // One of two questions was missed (twice), giving 5.0; had each miss counted, the score
        // would be lower.
        assertScore("l2", "7", 5.0);
        assertEquals("5.0", scoreText(lesson, 1));
    }

    /** Listen: a row with a sound counts only when its playback completes, and each row only once. */
    @Test
    public void listenRowWithSoundCountsOnlyOnceHeard() {
        // The only test run as a pro user: package 1, lesson row 3.
        LessonActivity lesson = openLesson(1, 3, true, "l7", "2", 9f, "l7", "7", 9f, "l8", "5", 9f);
        StageActivity stage = AppHost.openStage(lesson, 1);
        Button finish = stage.findViewById(R.id.FragmentListenButtonFinish);

        tap(listenRow(stage, 1));
        // A second tap on a row that has already counted adds nothing: the bar stays at 500.
        tap(listenRow(stage, 1));
        assertEquals(500, progress(stage));
        // performClick without tap's 400 ms idle, so the bar can be read while playback is still
        // running.
        listenRow(stage, 0).performClick();
        AppHost.idleFor(100);
        assertEquals(500, progress(stage));
        assertFalse(finish.isEnabled());
        AppHost.idleFor(500);
        // 100 + 500 ms of idling lets the playback complete, and only then does row 0 add its 500.
        assertEquals(1000, progress(stage));
        tap(finish);

        AppHost.finishStage(lesson, stage);
        // Type "6" under l8 is stored as -1.0, like the other listen stage.
        assertScore("l8", "6", -1.0);
        assertTrue(AppHost.onlineUser().getSentences().containsKey("Good night"));
    }

    // ---- helpers ----

    private static final int[] TEST1_BUTTONS = {R.id.FragmentAlphabetTest1Button1, R.id.FragmentAlphabetTest1Button2,
            R.id.FragmentAlphabetTest1Button3, R.id.FragmentAlphabetTest1Button4};
    /**
     * The four answer buttons of test 2; button and otherButton search them in this order.
     */
    private static final int[] TEST2_BUTTONS = {R.id.FragmentAlphabetTest2Button1, R.id.FragmentAlphabetTest2Button2,
            R.id.FragmentAlphabetTest2Button3, R.id.FragmentAlphabetTest2Button4};

    /** Taps a view the user can see and use. */
    private static void tap(View view) {
        // performClick would fire even on a hidden or disabled view, so this assert makes the tap
        // fail as a user's would.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        // Lets the work posted by the click, and any short delays, run before the next step.
        AppHost.idleFor(400);
    }

    private static List<LinearLayout> questionRows(StageActivity stage) {
        List<LinearLayout> rows = new ArrayList<>();
        LinearLayout info = stage.findViewById(R.id.FragmentTextLayoutInfo);
        for (int i = 0; i < info.getChildCount(); i++) {
            if (info.getChildAt(i).getTag() instanceof Question) {
                rows.add((LinearLayout) info.getChildAt(i));
            }
        }
        return rows;
    }

    /** Taps True or False on a text question, rightly or wrongly. */
    private static void answer(LinearLayout row, boolean right) {
        // Child 1 is the True button and child 2 the False one; for example, a question whose
        // answer is false, tapped with right = true, hits child 2.
        tap(row.getChildAt(((Question) row.getTag()).getAnswer() == right ? 1 : 2));
    }

    /** The n-th sentence row of the listen screen (rows follow their divider lines). */
    private static View listenRow(StageActivity stage, int n) {
        // Children alternate divider and row, so sentence n sits at 2n + 1: n = 0 is child 1, n =
        // 1 is child 3.
        return ((ViewGroup) stage.findViewById(R.id.FragmentListenLayoutContainer)).getChildAt(2 * n + 1);
    }

    /** Taps the good answer of the question shown: the first of the stored answers. */
    private static void answerQuiz(StageActivity stage) {
        // 900 ms for the question to come up before the tap, and 600 ms afterwards for the next
        // one.
        AppHost.idleFor(900);
        tap(quizButton(stage, true));
        AppHost.idleFor(600);
    }

    private static Button quizButton(StageActivity stage, boolean good) {
        String question = ((TextView) stage.findViewById(R.id.FragmentQuizTextViewQuestion)).getText().toString();
        String goodAnswer = null;
        // Finds the stored question matching the text on screen; its answers.get(0) is the good
        // answer.
        for (Quiz quiz : document("quizes", "l2", QuizStage.class).getQuestions()) {
            if (quiz.getQuestion().equals(question)) {
                goodAnswer = quiz.getAnswers().get(0);
            }
        }
        RecyclerView answers = stage.findViewById(R.id.FragmentQuizRecyclerViewAnswers);
        // Only the children the RecyclerView has laid out are searched, and the first whose match
        // against goodAnswer equals good is returned.
        for (int i = 0; i < answers.getChildCount(); i++) {
            Button b = answers.getChildAt(i).findViewById(R.id.FragmentQuizItemButton);
            // If no stored question matched, goodAnswer stays null, no text equals it, and good =
            // true ends in the AssertionError.
            if (b.getText().toString().equals(goodAnswer) == good) {
                return b;
            }
        }
        throw new AssertionError("no answer for " + question);
    }

    /** Goes through the letter pages (each plays in) with Next, then taps Test. */
    private static void learnLetters(StageActivity stage) {
        // Each letter page gets 4000 ms to play in; four Next taps cover pages 2 to 5.
        AppHost.idleFor(4000);
        for (int page = 1; page < 5; page++) {
            tap(stage.findViewById(R.id.FragmentAlphabetButtonNext));
            AppHost.idleFor(4000);
        }
        assertEquals(4 * 66, progress(stage));
        tap(stage.findViewById(R.id.FragmentAlphabetButtonTest));
    }

    /** The letter whose picture the test shows, told from the picture's file (it comes from a loader thread). */
    private static Letter shown(StageActivity stage, int imageId, List<Letter> letters) {
        ImageView image = stage.findViewById(imageId);
        // Polls up to 300 times, about 30 ms each (10 ms sleep plus 20 ms idle), until the loader
        // thread has set a bitmap.
        for (int tries = 0; tries < 300; tries++) {
            if (image.getDrawable() instanceof BitmapDrawable) {
                String file = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
                for (Letter letter : letters) {
                    String path = letter.getImg_path();
                    // Matches when the bitmap's source file ends with "img" plus the last path
                    // segment: an img_path of "a/b/x.png" matches a file ending "imgx.png".
                    if (file.endsWith("img" + path.substring(path.lastIndexOf('/') + 1))) {
                        return letter;
                    }
                }
            }
            pause();
        }
        throw new AssertionError("no letter shown");
    }

    private static Button button(StageActivity stage, int[] ids, String text) {
        // Returns the first button in ids order whose label equals text exactly.
        for (int id : ids) {
            Button b = stage.findViewById(id);
            if (b.getText().toString().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Taps the right answer, then while it shows taps it and another answer again: those taps count for nothing. */
    private static void answerAndTapOn(StageActivity stage, int[] ids, String text) {
        // The wrong button is picked before the right tap, while both labels still belong to this
        // question.
        Button other = otherButton(stage, ids, text);
        tap(button(stage, ids, text));
        // These raw clicks skip tap's shown-and-enabled check, so they land even if the screen has
        // locked its buttons after the right answer.
        button(stage, ids, text).performClick();
        other.performClick();
        AppHost.idleFor(600);
    }

    private static Button otherButton(StageActivity stage, int[] ids, String text) {
        for (int id : ids) {
            Button b = stage.findViewById(id);
            if (!b.getText().toString().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no other button than " + text);
    }

    /** Test 3: taps each sound, then its letter. */
    private static void matchAll(StageActivity stage, List<Letter> letters) {
        // 1100 ms lets the test 3 columns come up, then each pair gets 1000 ms and the screen a
        // final 500 ms.
        LinearLayout sounds = stage.findViewById(R.id.FragmentAlphabetTest3LayoutSounds);
        LinearLayout hebs = stage.findViewById(R.id.FragmentAlphabetTest3LayoutLetters);
        AppHost.idleFor(1100);
        for (Letter letter : letters) {
            tap(child(sounds, letter.getPron()));
            tap(child(hebs, letter.getHeb()));
            AppHost.idleFor(1000);
        }
        AppHost.idleFor(500);
    }

    private static Button child(LinearLayout column, String text) {
        for (int i = 0; i < column.getChildCount(); i++) {
            // Only Button children are compared, and the label must match exactly.
            if (column.getChildAt(i) instanceof Button && ((Button) column.getChildAt(i)).getText().toString().equals(text)) {
                return (Button) column.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static List<Letter> letters(String lessonId) {
        return document("alphabets", lessonId, AlphabetStage.class).getWords();
    }

    private static <T> T document(String collection, String id, Class<T> type) {
        // getResult() is read at once, so the Task must already be complete when get() returns; an
        // incomplete Task throws IllegalStateException.
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult().toObject(type);
    }


    /**
     * From the launcher: a new account whose user holds the given scores (lesson id, stage type, score, ...) as the
     * app stores them, and is pro when asked; the app launched again signed in; then the package card and the
     * lesson card tapped.
     */
    private static LessonActivity openLesson(int pkg, int pos, boolean pro, Object... scores) {
        // The counter plus nanoTime make the address unique within the process.
        MainActivity main = AppHost.register("stages" + (++accounts) + "." + System.nanoTime() + "@example.com", "secret12");
        User user = UserData.getUserData(main);
        // Scores come in triples (lesson id, stage type, score); for "l5", "4", 9f the 9 goes at
        // the index of "4" in l5's stage list.
        for (int i = 0; i < scores.length; i += 3) {
            for (Lesson l : UserData.getLessonsData(main)) {
                if (l.getId().equals(scores[i])) {
                    // The score must be a Float such as 9f; an Integer would fail this cast with
                    // ClassCastException.
                    user.setScore(0, l.getStages().indexOf(scores[i + 1]), (Float) scores[i + 2], l.getStages().size(), l);
                }
            }
        }
        if (pro) {
            user.setUserType(User.TYPE_PRO);
            user.setSubscribeType(User.TYPE_SUBSCRIBE_UNLIMITED);
        }
        // The seeded user is saved both locally and online, so the app finds it either way after
        // the relaunch.
        UserData.saveUserDataLocal(main, user);
        UserData.updateUserDataDB(user);
        main.finish();
        // The first launch is finished and the app started again, so it opens already signed in
        // with the seeded user.
        main = AppHost.relaunch();
        AppHost.pauseFrames();
        // Both taps hit the same RecyclerView: first the package row, then the lesson row of the
        // list it then shows.
        AppHost.tapRow(main.findViewById(R.id.RecyclerActivityRecyclerView), pkg);
        AppHost.tapRow(main.findViewById(R.id.RecyclerActivityRecyclerView), pos);
        return AppHost.next(main);
    }

    private static String scoreText(LessonActivity lesson, int index) {
        TextView score = AppHost.stageCard(lesson, index).findViewById(R.id.FragmentLessonPageTextViewScore);
        // A hidden score view reads as "", which is how the listen tests see that no score is
        // shown.
        return score.getVisibility() == View.VISIBLE ? score.getText().toString() : "";
    }

    /** The score kept locally and in users/<uid>. */
    private static void assertScore(String lessonId, String stageType, double score) {
        Map<String, Map<String, Object>> local = UserData.getUserData(org.robolectric.RuntimeEnvironment.getApplication()).getScores();
        // The stored value may be any Number, so both sides are compared as doubles with a delta
        // of 0.
        assertEquals(score, ((Number) local.get(lessonId).get(stageType)).doubleValue(), 0);
        assertEquals(score, ((Number) AppHost.onlineUser().getScores().get(lessonId).get(stageType)).doubleValue(), 0);
    }

    private static int progress(StageActivity stage) {
        return ((ProgressBar) stage.findViewById(R.id.StageActivityProgressBar)).getProgress();
    }

    /** Gives the app's own threads a moment, and the main looper what they posted. */
    private static void pause() {
        try {
            // The sleep gives the app's own threads time to run, and the 20 ms idle then runs what
            // they posted to the main looper; an interrupt fails the test.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AppHost.idleFor(20);
    }
}
