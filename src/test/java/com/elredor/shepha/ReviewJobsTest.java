/*
 * Runs the word and grammar reviews end to end through AppHost and StageActivity, then checks the
 * spacing rules on User, Word and Sentence directly. The job tests seed due items on a user,
 * relaunch Main so its drawer and alerts count them, answer through answerWords or
 * answerSentences, and check the finish screens and the stored intervals. Words step through a
 * Fibonacci pair whose second value is the number of days until the next review. Sentences carry a
 * dayMultiply that grows by two with each review. word() and sentence() build items due dueDays
 * from now, and assertDueIn allows two hours either side of whole days.
 */
package com.elredor.shepha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elredor.shepha.objects.Sentence;
import com.elredor.shepha.objects.User;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.ListenStage;
import com.elredor.shepha.stages.VocabularyStage;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs 13 and 14: review words and review grammar, from the launcher to the finish screen and back to Main,
 * and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

    /**
     * 86,400,000 ms. The 24L makes every product with DAY a long, so dueDays * DAY cannot overflow
     * an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        // Each job test registers its own fixed address after this reset, so none sees another's
        // account.
        AppHost.reset();
    }

    // ---------------------------------------------------------------- jobs

    /** Job 13: words due on the stored user -> alert -> review with one mistake -> finish screen -> Finish. */
    @Test
    public void reviewWordsFromTheAlert() {
        MainActivity main = AppHost.register("reviewjobs.words@example.com", "secret1");
        // Written to the online user rather than locally; the relaunch then shows these words.
        // Every dueDays is negative, so all five are due.
        User stored = new User();
        put(stored, word("אֶחָד", "one", 1, 1, -1), word("שְׁתַּיִם", "two", 2, 3, -1),
                word("שָׁלוֹשׁ", "three", 5, 8, -2), word("אַרְבַּע", "four", 1, 2, -1), word("חָמֵשׁ", "five", 3, 5, -3));
        UserData.updateUserDataDB(stored);
        main = AppHost.relaunch();

        // Five due words meet the threshold of four, so the alert shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.MainActivityLayoutAlertReviewWords).getVisibility());
        assertEquals("You have 5 words to review!",
                text(main.findViewById(R.id.MainActivityLayoutAlertReviewWordsTextView)));
        main.findViewById(R.id.MainActivityLayoutAlertReviewWordsButtonReview).performClick();
        StageActivity stage = AppHost.next(main);

        // All five are answered, and the card showing the three-word gets one wrong tap before its
        // right one.
        answerWords(stage, 5, "שָׁלוֹשׁ");

        GridView grid = stage.findViewById(R.id.FragmentReviewWordsFinishGridView);
        assertEquals(5, grid.getAdapter().getCount());
        // Only the missed word's card is bittersweet; the other four are mountain meadow.
        for (int i = 0; i < 5; i++) {
            View card = grid.getAdapter().getView(i, null, grid);
            boolean wrong = text(card.findViewById(R.id.GridViewItemWordTextViewSec)).equals("three");
            assertEquals(color(stage, wrong ? R.color.colorBittersweet : R.color.colorMountainMeadow),
                    ((CardView) card.findViewById(R.id.GridViewItemWord)).getCardBackgroundColor().getDefaultColor());
        }
        // A right answer moves (a,b) to (b,a+b): (1,1) becomes (1,2), (2,3) becomes (3,5), (1,2)
        // becomes (2,3) and (3,5) becomes (5,8). The wrong tap on (5,8) drops it to (2,3), since
        // its second value is at least 8.
        Map<String, Word> words = UserData.getUserData(stage).getWords();
        assertStep(words.get("one"), 1, 2);
        assertStep(words.get("two"), 3, 5);
        assertStep(words.get("three"), 2, 3);
        assertStep(words.get("four"), 2, 3);
        assertStep(words.get("five"), 5, 8);
        // The result also reaches the online copy, not only the local one.
        assertStep(AppHost.onlineUser().getWords().get("three"), 2, 3);
        // Continue stays hidden because no due words are left.
        assertEquals(View.GONE, stage.findViewById(R.id.FragmentReviewWordsFinishButtonContinue).getVisibility());

        stage.findViewById(R.id.FragmentReviewWordsFinishButtonFinish).performClick();
        assertTrue(stage.isFinishing());
        // Back on Main nothing is due, so the drawer entry is disabled and its count hidden.
        returnTo(main);
        assertFalse(main.findViewById(R.id.NavigationDrawerLayoutReviewWords).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.NavigationDrawerLayoutReviewWordsTextViewWordsCount).getVisibility());
    }

    /** Job 14: sentences due on the local user -> drawer -> one built right, one wrong twice -> finish -> Finish. */
    @Test
    public void reviewGrammarFromTheDrawer() {
        MainActivity main = AppHost.register("reviewjobs.grammar@example.com", "secret1");
        User user = UserData.getUserData(main);
        // This time the due sentences are saved locally rather than online; both have negative
        // dueDays.
        put(user, sentence("אני אוהב קפה", "I love coffee", 3, -1), sentence("יש לי כלב", "I have a dog", 5, -2));
        UserData.saveUserDataLocal(main, user);
        main = AppHost.relaunch();

        // The drawer counts both due sentences.
        assertEquals("(2)", text(main.findViewById(R.id.NavigationDrawerLayoutReviewGrammarTextViewWordsCount)));
        main.findViewById(R.id.NavigationDrawerLayoutReviewGrammar).performClick();
        StageActivity stage = AppHost.next(main);

        // The dog sentence is built backwards twice and so is marked wrong, while the other is
        // built right once.
        answerSentences(stage, 2, "I have a dog");

        RecyclerView list = stage.findViewById(R.id.FragmentReviewGrammarRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // Rows are read from the RecyclerView's holders, so both positions must already be
            // laid out.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            boolean wrong = text(row.findViewById(R.id.FragmentReviewGrammarFinishItemTextViewEng)).equals("I have a dog");
            assertEquals(wrong ? R.drawable.background_rounded_bittersweet : R.drawable.background_rounded_mountain_meadow,
                    shadowOf(row.getBackground()).getCreatedFromResId());
        }
        Map<String, Sentence> sentences = UserData.getUserData(stage).getSentences();
        // dayMultiply grows by two whether the answer was right or wrong: 3 becomes 5 and 5
        // becomes 7.
        assertInterval(sentences.get("I love coffee"), 5);
        assertInterval(sentences.get("I have a dog"), 7);
        assertEquals(View.GONE, stage.findViewById(R.id.FragmentReviewGrammarButtonContinue).getVisibility());

        stage.findViewById(R.id.FragmentReviewGrammarButtonFinish).performClick();
        assertTrue(stage.isFinishing());
        returnTo(main);
        assertFalse(main.findViewById(R.id.NavigationDrawerLayoutReviewGrammar).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.NavigationDrawerLayoutReviewGrammarTextViewWordsCount).getVisibility());
    }

    /** Closing a grammar review within the delay after a check: the closed screen does nothing more and frees its sounds. */
    @Test
    public void grammarReviewClosedRightAfterACheck() {
        MainActivity main = AppHost.register("reviewjobs.grammarclosed@example.com", "secret1");
        User user = UserData.getUserData(main);
        put(user, sentence("יש לי כלב", "I have a dog", 3, -1));
        UserData.saveUserDataLocal(main, user);
        main = AppHost.relaunch();
        // The player count before the stage opens lets assertReleased check what the closed stage
        // gave back.
        int before = AppHost.players.size();
        main.findViewById(R.id.NavigationDrawerLayoutReviewGrammar).performClick();
        StageActivity stage = AppHost.next(main);

        // The bank buttons are tapped in sentence order, so this check is a right answer.
        for (String word : "יש לי כלב".split(" ")) {
            bankButton(stage.findViewById(R.id.FragmentPracticeFrameLayoutWords), word).performClick();
        }
        stage.findViewById(R.id.FragmentPracticeButtonCheck).performClick();
        // Back is pressed straight after Check, before the 1100 ms wait the answer helpers use.
        stage.onBackPressed();
        assertTrue(stage.isFinishing());
        AppHost.assertReleased(stage, before, AppHost.players.size());
        // Runs looper time past that wait, so any step still queued by the closed stage runs now
        // and would fail the test if it threw.
        AppHost.idleFor(1100);
    }

    // ---------------------------------------------------------------- rules

    /** Words learnt in a vocabulary stage and sentences heard in a listen stage wait their interval; only past dates are due. */
    @Test
    public void learntItemsWaitTheirIntervalAndOnlyPastDatesAreDue() {
        User user = new User();
        // Vocabulary and listen stage l6 are read from Firestore and mapped onto their stage
        // classes.
        VocabularyStage vocabulary = FirebaseFirestore.getInstance().collection("vocabularies").document("l6")
                .get().getResult().toObject(VocabularyStage.class);
        ListenStage listen = FirebaseFirestore.getInstance().collection("listens").document("l6")
                .get().getResult().toObject(ListenStage.class);
        // Built with the three-argument constructor and added with the stage's words, yet the
        // counts below show it is not taken.
        Word notLearnt = new Word("חמש", "five", "Both");
        ArrayList<Word> learnt = new ArrayList<>(vocabulary.getWords());
        learnt.add(notLearnt);
        user.addWordsToReview(learnt);
        user.addSentencesToReview(listen.getSentences());

        // Four counted words, none of them five: only the stage's words were added.
        assertEquals(4, user.getTotalWordsCount());
        assertFalse(user.getWords().containsKey("five"));
        Word one = user.getWords().get("one");
        // A newly added word starts at (1,1) and is due in one day; a new sentence is due in
        // three.
        assertEquals(1, one.getFibonacciFirst());
        assertEquals(1, one.getFibonacciSecond());
        assertDueIn(1, one.getDateToReview());
        assertDueIn(3, user.getSentences().get("One two three").getDateToReview());
        // Nothing is due yet, since every date lies in the future.
        assertTrue(user.getWordsToReview().isEmpty());
        assertTrue(user.getGrammarToReview().isEmpty());

        // A word learnt again keeps its progress.
        one.setFibonacciSecond(5);
        // Moved a minute into the past so the word and sentence become due.
        one.setDateToReview(new Date(System.currentTimeMillis() - 60_000));
        user.getSentences().get("One two three").setDateToReview(new Date(System.currentTimeMillis() - 60_000));
        // The stage words are read again as fresh objects and added on top of the existing ones.
        user.addWordsToReview(FirebaseFirestore.getInstance().collection("vocabularies").document("l6")
                .get().getResult().toObject(VocabularyStage.class).getWords());
        // The existing entry keeps its progress: second stays 5. Only the one past-dated word is
        // listed as due.
        assertEquals(5, user.getWords().get("one").getFibonacciSecond());
        assertEquals(Arrays.asList(user.getWords().get("one")), user.getWordsToReview());
        assertEquals(1, user.getGrammarToReview().size());
    }

    /** Main opens a word review from 4 due words and a grammar review from 1 due sentence. */
    @Test
    public void drawerAndAlertsNeedFourWordsOrOneSentence() {
        MainActivity main = AppHost.register("reviewjobs.thresholds@example.com", "secret1");
        User user = UserData.getUserData(main);
        // Three words are past due and one is due in two days, which falls below the threshold of
        // four.
        put(user, word("אֶחָד", "one", 1, 1, -1), word("שְׁתַּיִם", "two", 1, 1, -1), word("שָׁלוֹשׁ", "three", 1, 1, -1),
                word("אַרְבַּע", "four", 1, 1, 2));
        // One sentence is past due and one is due tomorrow, enough for the grammar entry.
        put(user, sentence("יש לי כלב", "I have a dog", 3, -1), sentence("אני אוהב קפה", "I love coffee", 3, 1));
        UserData.saveUserDataLocal(main, user);
        main = AppHost.relaunch();

        // Words: the drawer entry is disabled and the alert hidden. Grammar: the entry is enabled,
        // showing (1) and the alert text.
        assertFalse(main.findViewById(R.id.NavigationDrawerLayoutReviewWords).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.MainActivityLayoutAlertReviewWords).getVisibility());
        assertTrue(main.findViewById(R.id.NavigationDrawerLayoutReviewGrammar).isEnabled());
        assertEquals("(1)", text(main.findViewById(R.id.NavigationDrawerLayoutReviewGrammarTextViewWordsCount)));
        assertEquals("You have 1 sentences to review!",
                text(main.findViewById(R.id.MainActivityLayoutAlertReviewGrammarTextView)));
    }

    /** Right answers climb the Fibonacci pair; a wrong one drops a second of 3..7 to (1,2), of 8 or more to (2,3). */
    @Test
    public void fibonacciStepsAfterRightAndWrongAnswers() {
        User user = new User();
        Word word = word("אֶחָד", "one", 1, 1, -1);
        // Starting from (1,1), each right review moves (a,b) to (b,a+b), so the pair runs (1,2),
        // (2,3), (3,5), (5,8), (8,13).
        int[][] steps = {{1, 2}, {2, 3}, {3, 5}, {5, 8}, {8, 13}};
        for (int[] step : steps) {
            // A copy is reviewed, so the stored word is never the object being answered.
            user.setReviewedWord(new Word(word));
            word = user.getWords().get("one");
            assertStep(word, step[0], step[1]);
        }
        // Each row holds the pair before the wrong answer and the pair after: seconds 2, 3 and 5
        // drop to (1,2), and 8 and 13 drop to (2,3).
        int[][] wrong = {{1, 2, 1, 2}, {2, 3, 1, 2}, {3, 5, 1, 2}, {5, 8, 2, 3}, {8, 13, 2, 3}};
        for (int[] pair : wrong) {
            Word answered = word("אֶחָד", "one", pair[0], pair[1], -1);
            answered.setReviewedWrong();
            user.setReviewedWord(answered);
            assertStep(user.getWords().get("one"), pair[2], pair[3]);
            // The stored word is reported as reviewed good again after a wrong answer has been
            // applied.
            assertTrue(user.getWords().get("one").isReviewedGood());
        }
    }

    /** Each review of a sentence, right or wrong, puts it two more days away. */
    @Test
    public void sentenceIntervalGrowsByTwoDaysAReview() {
        User user = new User();
        // A wrong answer still takes 3 to 5, and the right review that follows takes 5 to 7.
        Sentence wrong = sentence("יש לי כלב", "I have a dog", 3, -1);
        wrong.setWrong();
        user.setReviewedSentence(new Sentence(wrong));
        assertInterval(user.getSentences().get("I have a dog"), 5);
        user.setReviewedSentence(new Sentence(user.getSentences().get("I have a dog")));
        assertInterval(user.getSentences().get("I have a dog"), 7);
    }

    /** A perfect round of 20 opens its finish screen; Continue, shown while 4 words are due, reviews the rest. */
    @Test
    public void perfectWordRoundContinuesWithTheWordsStillDue() {
        MainActivity main = AppHost.register("reviewjobs.wordscontinue@example.com", "secret1");
        User user = UserData.getUserData(main);
        // Twenty-four due words: a round takes 20, which leaves 4, exactly the alert threshold.
        for (int i = 0; i < 24; i++) {
            put(user, word("מִלָּה" + i, "word" + i, 1, 1, -1));
        }
        UserData.saveUserDataLocal(main, user);
        main = AppHost.relaunch();
        assertEquals("(24)", text(main.findViewById(R.id.NavigationDrawerLayoutReviewWordsTextViewWordsCount)));
        main.findViewById(R.id.NavigationDrawerLayoutReviewWords).performClick();
        StageActivity stage = AppHost.next(main);

        // No wrong taps, so every card in the finish grid is mountain meadow.
        answerWords(stage, 20, null);
        GridView grid = stage.findViewById(R.id.FragmentReviewWordsFinishGridView);
        assertEquals(20, grid.getAdapter().getCount());
        for (int i = 0; i < 20; i++) {
            View card = grid.getAdapter().getView(i, null, grid);
            assertEquals(color(stage, R.color.colorMountainMeadow),
                    ((CardView) card.findViewById(R.id.GridViewItemWord)).getCardBackgroundColor().getDefaultColor());
        }
        // Four words are still due after the round, and Continue shows that count.
        List<Word> left = UserData.getUserData(stage).getWordsToReview();
        assertEquals(4, left.size());
        Button buttonContinue = stage.findViewById(R.id.FragmentReviewWordsFinishButtonContinue);
        assertEquals("Continue (4)", text(buttonContinue));

        buttonContinue.performClick();
        AppHost.idle();
        // The first card after Continue must be one of the four words left, not a word from the
        // round just finished.
        String shown = text(stage.findViewById(R.id.FragmentReviewWordsLayoutHebrewTextView));
        boolean isLeft = false;
        for (Word word : left) {
            isLeft |= word.getVow().equals(shown);
        }
        assertTrue(shown, isLeft);
        // Once these four are answered nothing is due, and Continue is hidden.
        answerWords(stage, 4, null);
        assertEquals(View.GONE, stage.findViewById(R.id.FragmentReviewWordsFinishButtonContinue).getVisibility());
        assertTrue(UserData.getUserData(stage).getWordsToReview().isEmpty());
    }

    /** A perfect round takes at most 10 sentences; Continue reviews the ones still due, not the round just done. */
    @Test
    public void perfectGrammarRoundContinuesWithTheSentencesStillDue() {
        MainActivity main = AppHost.register("reviewjobs.grammarcontinue@example.com", "secret1");
        User user = UserData.getUserData(main);
        // Eleven due sentences: a round takes ten, which leaves one.
        for (int i = 0; i < 11; i++) {
            put(user, sentence("יש לי " + i + " כלבים", "I have " + i + " dogs", 3, -1));
        }
        UserData.saveUserDataLocal(main, user);
        main = AppHost.relaunch();
        main.findViewById(R.id.MainActivityLayoutAlertReviewGrammarButtonReview).performClick();
        StageActivity stage = AppHost.next(main);

        answerSentences(stage, 10, null);
        assertEquals(10, ((RecyclerView) stage.findViewById(R.id.FragmentReviewGrammarRecyclerView)).getAdapter().getItemCount());
        List<Sentence> left = UserData.getUserData(stage).getGrammarToReview();
        assertEquals(1, left.size());
        Button buttonContinue = stage.findViewById(R.id.FragmentReviewGrammarButtonContinue);
        assertEquals("Continue (1)", text(buttonContinue));

        buttonContinue.performClick();
        AppHost.idle();
        // Continue opens with the single sentence that was left.
        assertEquals(left.get(0).getEng(), text(stage.findViewById(R.id.FragmentPracticeTextView)));
        answerSentences(stage, 1, null);
        assertEquals(1, ((RecyclerView) stage.findViewById(R.id.FragmentReviewGrammarRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, stage.findViewById(R.id.FragmentReviewGrammarButtonContinue).getVisibility());
        // Every sentence was reviewed once, right, so each went from 3 to 5.
        for (Sentence sentence : UserData.getUserData(stage).getSentences().values()) {
            assertInterval(sentence, 5);
        }
    }

    // ---------------------------------------------------------------- steps

    /** Main is paused while StageActivity runs and resumed when it closes. */
    private static void returnTo(MainActivity main) {
        // Main's pause and resume are driven by hand, as if StageActivity had covered Main and
        // then closed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.idle();
    }

    /** Answers {@code count} words by their Hebrew text; the word shown as {@code wrongVow} gets a wrong tap first. */
    private static void answerWords(StageActivity stage, int count, String wrongVow) {
        // Vowel text is mapped to English from the due list once, before any answer, and the shown
        // card is looked up in this map.
        Map<String, String> engByVow = new HashMap<>();
        for (Word word : UserData.getUserData(stage).getWordsToReview()) {
            engByVow.put(word.getVow(), word.getEng());
        }
        int[] ids = {R.id.FragmentReviewWordsButtonWord1, R.id.FragmentReviewWordsButtonWord2,
                R.id.FragmentReviewWordsButtonWord3, R.id.FragmentReviewWordsButtonWord4};
        // 1100 ms of looper time passes before the first card is read.
        AppHost.idleFor(1100);
        for (int i = 0; i < count; i++) {
            String vow = text(stage.findViewById(R.id.FragmentReviewWordsLayoutHebrewTextView));
            String eng = engByVow.get(vow);
            assertNotNull(vow, eng);
            // For the word to be missed, the first pass taps the first button whose text is not
            // the English and the second taps the right one; any other word gets one right pass.
            for (boolean right : vow.equals(wrongVow) ? new boolean[]{false, true} : new boolean[]{true}) {
                for (int id : ids) {
                    Button button = stage.findViewById(id);
                    if (text(button).equals(eng) == right) {
                        button.performClick();
                        break;
                    }
                }
                // After the last right tap, the other answers and the card are tapped quickly,
                // before the finish screen opens.
                if (right && i == count - 1) {
                    // Quick taps on the other answers and the card before the finish screen opens.
                    for (int id : ids) {
                        stage.findViewById(id).performClick();
                    }
                    stage.findViewById(R.id.FragmentReviewWordsLayoutHebrew).performClick();
                }
                // 1600 ms of looper time passes after a right tap and 600 ms after a wrong one
                // before the next card is read.
                AppHost.idleFor(right ? 1600 : 600);
            }
        }
    }

    /** Builds {@code count} sentences from the word buttons; the one shown as {@code wrongEng} is built backwards twice. */
    private static void answerSentences(StageActivity stage, int count, String wrongEng) {
        // Each shown English sentence is mapped to its Hebrew, which is split on spaces into the
        // bank words to tap.
        Map<String, String> hebByEng = new HashMap<>();
        for (Sentence sentence : UserData.getUserData(stage).getGrammarToReview()) {
            hebByEng.put(sentence.getEng(), sentence.getHeb());
        }
        for (int i = 0; i < count; i++) {
            String eng = text(stage.findViewById(R.id.FragmentPracticeTextView));
            List<String> words = new ArrayList<>(Arrays.asList(hebByEng.get(eng).split(" ")));
            // The sentence to be missed is reversed and built twice, so both checks fail; any
            // other sentence is built once, in order.
            int tries = 1;
            if (eng.equals(wrongEng)) {
                Collections.reverse(words);
                tries = 2;
            }
            for (int t = 0; t < tries; t++) {
                for (String word : words) {
                    // bankButton skips disabled buttons, so a word that appears twice finds its
                    // next unused copy.
                    Button button = bankButton(stage.findViewById(R.id.FragmentPracticeFrameLayoutWords), word);
                    assertNotNull(word, button);
                    button.performClick();
                    AppHost.idle();
                }
                stage.findViewById(R.id.FragmentPracticeButtonCheck).performClick();
                // 1100 ms of looper time passes after each check before the next sentence is read.
                AppHost.idleFor(1100);
            }
        }
    }

    /**
     * A depth-first search for the first enabled Button whose text matches; it returns null if
     * there is none.
     */
    private static Button bankButton(View view, String word) {
        if (view instanceof Button && view.isEnabled() && text(view).equals(word)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = bankButton(((ViewGroup) view).getChildAt(i), word);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- data and checks

    /** A word as the stage documents give it (Firestore's no-argument constructor), due in {@code dueDays}. */
    private static Word word(String vow, String eng, int first, int second, int dueDays) {
        // Built with setters on the no-argument constructor; heb and vow get the same text. A
        // negative dueDays puts the date in the past, which makes the word due.
        Word word = new Word();
        word.setHeb(vow);
        word.setVow(vow);
        word.setEng(eng);
        word.setGender("Male");
        word.setImg_path("");
        word.setSound_path("");
        word.setFibonacciFirst(first);
        word.setFibonacciSecond(second);
        // dueDays * DAY is long arithmetic, so -3 gives three days back with no overflow.
        word.setDateToReview(new Date(System.currentTimeMillis() + dueDays * DAY));
        return word;
    }

    private static Sentence sentence(String heb, String eng, int dayMultiply, int dueDays) {
        // dayMultiply is the sentence's current interval in days; the date is set apart from it,
        // so a sentence can be due early or late.
        Sentence sentence = new Sentence();
        sentence.setHeb(heb);
        sentence.setEng(eng);
        sentence.setSound_path("");
        sentence.setDayMultiply(dayMultiply);
        sentence.setDateToReview(new Date(System.currentTimeMillis() + dueDays * DAY));
        return sentence;
    }

    /**
     * Keyed by English text, as the lookups such as getWords().get("one") expect; an entry with
     * the same English replaces the earlier one.
     */
    private static void put(User user, Word... words) {
        for (Word word : words) {
            user.getWords().put(word.getEng(), word);
        }
    }

    /**
     * Sentences are likewise keyed by English text.
     */
    private static void put(User user, Sentence... sentences) {
        for (Sentence sentence : sentences) {
            user.getSentences().put(sentence.getEng(), sentence);
        }
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static int color(StageActivity stage, int colorId) {
        return ContextCompat.getColor(stage, colorId);
    }

    /**
     * The second Fibonacci value is also the number of days until the word is due.
     */
    private static void assertStep(Word word, int first, int second) {
        assertEquals(word.getEng() + " first", first, word.getFibonacciFirst());
        assertEquals(word.getEng() + " second", second, word.getFibonacciSecond());
        assertDueIn(second, word.getDateToReview());
    }

    /**
     * A sentence is due dayMultiply days after its review.
     */
    private static void assertInterval(Sentence sentence, int days) {
        assertEquals(sentence.getEng(), days, sentence.getDayMultiply());
        assertDueIn(days, sentence.getDateToReview());
    }

    /** Within two hours of {@code days} days from now (a daylight-saving change moves a calendar day by one hour). */
    private static void assertDueIn(int days, Date date) {
        // off is the distance between the stored date and now plus days; for 3 days the expected
        // instant is now + 259,200,000 ms, and off must be less than 7,200,000 ms either way.
        long off = date.getTime() - (System.currentTimeMillis() + days * DAY);
        assertTrue("due " + date + ", expected in " + days + " days", Math.abs(off) < 2 * 60 * 60 * 1000);
    }
}
