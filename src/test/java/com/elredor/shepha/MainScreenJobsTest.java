/*
 * Robolectric tests that drive the app's main screens through AppHost and then check what a user
 * would see on Main, Splash, Progress and the dialogs. Each test first registers a new account
 * with register(), which leaves a signed-in FirebaseAuth user and an open Main. It then seeds a
 * User locally with saveLocal, online with saveOnline, or both with store. Next it calls reopen,
 * so that the launch path reads the seeded data before anything is asserted. Rows are read back
 * through the RecyclerView's layout manager, and the helpers at the end build score maps, words
 * and sentences whose due dates are relative to the current time.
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
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elredor.shepha.objects.Sentence;
import com.elredor.shepha.objects.User;
import com.elredor.shepha.objects.Word;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Jobs 8, 9, 10, 15 and 16 from the launcher: Splash, the package list, the lesson list, the drawer, the alerts on Main and
 * Progress; then the rules these screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Static, so it keeps counting across every test in a run and is not reset in setUp; register
     * pairs it with System.nanoTime so that each test gets its own email address.
     */
    private static int accounts;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from AppHost's reset state rather than one
        // left behind by the previous test.
        AppHost.reset();
    }

    // ---- jobs ----

    /** Job 8: Splash loads lessons, packages and the stored user, merges it with the local one and opens Main. */
    @Test
    public void splashLoadsContentMergesTheStoredUserAndOpensMain() {
        // Besides returning Main, this leaves a current FirebaseAuth user, and saveOnline writes
        // under that user's uid.
        MainActivity first = register();
        User local = new User();
        // The local user holds l1 with stages 9.0 and 7.0, and the online user holds l5 with 6.0
        // and 8.0. Neither side holds the other's lesson, so the merged averages should be 8.0 and
        // 7.0.
        local.getScores().put("l1", stages("1", 9.0, "2", 7.0));
        User online = new User();
        online.getScores().put("l5", stages("4", 6.0, "5", 8.0));
        online.getWords().put("house", word(3, -1, "house"));
        saveLocal(local);
        saveOnline(online);
        // Main is finished so that the launch below starts a new chain from WelcomeActivity.
        first.finish();

        // AppHost.next follows each started activity in turn: Welcome, then Splash, then Main.
        WelcomeActivity welcome = AppHost.launch(WelcomeActivity.class);
        SplashActivity splash = AppHost.next(welcome);
        MainActivity main = AppHost.next(splash);

        assertTrue(splash.isFinishing());
        // These are the counts of lessons and packages loaded for the app's content. Package rows
        // elsewhere report four lessons per package.
        assertEquals(8, UserData.getLessonsData(main).size());
        assertEquals(2, UserData.getPackagesData(main).size());
        User merged = UserData.getUserData(main);
        assertEquals(8.0, merged.getAverageScoreOfLesson(lesson(main, 0, 0)), 0.001);
        assertEquals(7.0, merged.getAverageScoreOfLesson(lesson(main, 1, 0)), 0.001);
        // The one word, "house", comes only from the online side and survives the merge.
        assertEquals(1, merged.getTotalWordsCount());
        // the merged user went back online too
        assertEquals(2, AppHost.onlineUser().getScores().size());
        // Package 0 has four lessons and only l1 is complete in the merge, so its row reads one
        // done out of four.
        assertEquals("1/4", rowText(packageRow(main, 0), R.id.MainActivityPackageItemLayoutMainTextViewProgress));
    }

    /** Job 8: while the pictures are still downloading, Splash waits for them without holding the UI thread, then opens Main. */
    @Test
    public void splashWaitsForThePicturesWithoutBlocking() throws Exception {
        register().finish();
        // The test then copies the pictures itself on a background thread, from the "storage" test
        // resource into the app's files directory under an "img" prefix.
        AppHost.downloadsUnderWay();
        final File files = RuntimeEnvironment.getApplication().getFilesDir();
        final File storage = new File(getClass().getClassLoader().getResource("storage").toURI());
        // The one-second sleep makes sure Splash is launched before any picture file exists.
        Thread downloads = new Thread(() -> {
            try {
                Thread.sleep(1000);
                for (String folder : new String[]{"lessons", "packages"}) {
                    for (File picture : new File(storage, folder).listFiles()) {
                        Files.copy(picture.toPath(), new File(files, "img" + picture.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (Exception e) {
                // Turns any checked copy failure into an unchecked error raised on the download
                // thread.
                throw new AssertionError(e);
            }
        });
        downloads.start();
        SplashActivity splash = AppHost.next(AppHost.launch(WelcomeActivity.class));
        // Splash has returned from its launch without starting Main while the pictures are still
        // missing, so the launch did not wait on the thread for them.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Waits until every picture has been copied.
        downloads.join();
        // Gives the main looper 300 ms of simulated time, so anything Splash has posted meanwhile
        // gets to run.
        AppHost.idleFor(300);
        assertTrue(AppHost.next(splash) instanceof MainActivity);
    }

    /** Job 9: one row per package with name, image, done/total and bar; a tap opens its lessons; Back refreshes, Back closes. */
    @Test
    public void packageListOpensALessonListAndBackRefreshesThenCloses() {
        MainActivity main = register();
        View row = packageRow(main, 0);
        assertEquals("Alphabet", rowText(row, R.id.MainActivityPackageItemLayoutMainTextViewTitle));
        // A new account has no lessons done, so the row reads 0 of the 4 lessons, and its bar
        // below has max 4 and progress 0.
        assertEquals("0/4", rowText(row, R.id.MainActivityPackageItemLayoutMainTextViewProgress));
        assertTrue(((ImageView) row.findViewById(R.id.MainActivityPackageItemLayoutMainImageView)).getDrawable() instanceof BitmapDrawable);
        ProgressBar bar = row.findViewById(R.id.MainActivityPackageItemLayoutMainProgressBar);
        assertEquals(4, bar.getMax());
        assertEquals(0, bar.getProgress());
        assertEquals("Grammar", rowText(packageRow(main, 1), R.id.MainActivityPackageItemLayoutMainTextViewTitle));

        // The tap swaps in the lessons fragment tagged "LESSONS". list(main) looks up the same
        // RecyclerView id, so from here on it returns the lesson list.
        AppHost.tapRow(list(main), 0);
        assertEquals("Alphabet", toolbarTitle(main));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("LESSONS"));
        // The first lesson is open even for a new account, so tapping it starts LessonActivity.
        AppHost.tapRow(list(main), 0);
        Intent lessonIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), lessonIntent.getComponent().getClassName());

        // the lesson is done meanwhile; Main comes back to the front
        User user = new User();
        // l1 is made complete on the local side only. The pause and resume then bring Main back to
        // the front, as they would after the lesson ends.
        user.getScores().put("l1", stages("1", 9.0, "2", 8.0));
        saveLocal(user);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        // The first Back leaves the lesson list and restores the app title. The package row then
        // reflects l1 as done: "1/4", with bar progress 1.
        main.onBackPressed();
        AppHost.idle();
        assertEquals("Shepha", toolbarTitle(main));
        row = packageRow(main, 0);
        assertEquals("1/4", rowText(row, R.id.MainActivityPackageItemLayoutMainTextViewProgress));
        assertEquals(1, ((ProgressBar) row.findViewById(R.id.MainActivityPackageItemLayoutMainProgressBar)).getProgress());

        // With the package list showing, a second Back finishes Main.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Job 10: scored lessons show their score in its colour, locked ones are dimmed and do nothing, l8 asks a basic user for premium. */
    @Test
    public void lessonListShowsScoredOpenLockedAndPremiumLessons() {
        MainActivity main = register();
        AppHost.tapRow(list(main), 0);
        RecyclerView lessons = list(main);
        assertEquals("Hello", rowText(lessonRow(lessons, 0), R.id.MainActivityItemTextViewMain));
        // With l1 not done, lessons 2 to 4 are locked and dimmed to 0.4 alpha.
        for (int position = 1; position < 4; position++) {
            assertEquals(0.4f, card(lessons, position).getAlpha(), 0.001);
        }
        // A tap on a locked row starts no activity.
        AppHost.tapRow(lessons, 1);
        assertNull(shadowOf(main).getNextStartedActivity());

        User user = new User();
        user.getScores().put("l1", stages("1", 9.0, "2", 8.0));
        user.getScores().put("l5", stages("4", 10.0, "5", 10.0));
        // Stage "6" holds -1.0, which these tests use as "no score". It still counts the stage as
        // complete, but the lesson's score shown below is 5.0, from stage 1 alone.
        user.getScores().put("l6", stages("1", 5.0, "6", -1.0));
        user.getScores().put("l7", stages("2", 6.0, "7", 6.0));
        // Stored on both sides, so the merge at relaunch yields exactly this user.
        store(user);
        main = reopen(main);

        AppHost.tapRow(list(main), 0);
        lessons = list(main);
        // l1 averages (9 + 8) / 2 = 8.5 and its card takes the DodgerBlue colour. Below, 10.0
        // takes MountainMeadow, and 5.0 and 6.0 take Bittersweet.
        assertScore(main, lessons, 0, "8.5", R.color.colorDodgerBlue);
        // l1 is done, so l2 is open at full alpha, while l3 stays dimmed because l2 is not done.
        assertEquals(1f, card(lessons, 1).getAlpha(), 0.001);
        assertEquals(0.4f, card(lessons, 2).getAlpha(), 0.001);
        AppHost.tapRow(lessons, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), intent.getComponent().getClassName());
        // The lesson travels to LessonActivity as a JSON string in the "lesson_object" extra, and
        // that string carries its id.
        assertTrue(intent.getStringExtra("lesson_object").contains("\"id\":\"l2\""));

        main.onBackPressed();
        AppHost.idle();
        AppHost.tapRow(list(main), 1);
        assertEquals("Grammar", toolbarTitle(main));
        lessons = list(main);
        assertScore(main, lessons, 0, "10.0", R.color.colorMountainMeadow);
        assertScore(main, lessons, 1, "5.0", R.color.colorBittersweet);
        assertScore(main, lessons, 2, "6.0", R.color.colorBittersweet);
        // l7 is done, so the l8 row is unlocked. Because the user is basic, the tap shows the
        // premium dialog instead of starting the lesson.
        assertEquals(1f, card(lessons, 3).getAlpha(), 0.001);
        AppHost.tapRow(lessons, 3);
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog premium = AppHost.dialog();
        assertTrue(premium.isShowing());
        assertEquals("Account is not premium", ((TextView) premium.findViewById(R.id.DialogMessageTextTitle)).getText().toString());
    }

    /** Job 15 (drawer): name, member type and expiry; Progress opens; the reviews need enough due items. */
    @Test
    public void drawerShowsTheMemberAndOpensProgressAndDueReviews() {
        MainActivity main = register();
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        assertEquals(email.split("@")[0], AppHost.text(main, R.id.NavigationDrawerTextViewName));
        assertEquals("Basic Member", AppHost.text(main, R.id.NavigationDrawerTextViewMemberType));
        assertEquals(View.GONE, main.findViewById(R.id.NavigationDrawerTextViewMemberTypeExpires).getVisibility());
        // A new account has no due words or sentences, so both review entries are disabled.
        assertFalse(main.findViewById(R.id.NavigationDrawerLayoutReviewWords).isEnabled());
        assertFalse(main.findViewById(R.id.NavigationDrawerLayoutReviewGrammar).isEnabled());
        main.findViewById(R.id.NavigationDrawerLayoutProgress).performClick();
        assertTrue(AppHost.next(main) instanceof ProgressActivity);

        User user = new User();
        user.setUserType(User.TYPE_PRO);
        user.setSubscribeType(User.TYPE_SUBSCRIBE_1_MONTH);
        // A one-month plan ordered yesterday is still running. Its expiry, as checked below, is
        // the order date plus one calendar month, formatted dd/MM/yy.
        user.setLastOrderDate(daysFromNow(-1));
        // Four words with Fibonacci seconds 1 to 4, all due yesterday, plus one sentence due
        // yesterday. The drawer then shows the counts "(4)" and "(1)".
        for (int i = 0; i < 4; i++) {
            user.getWords().put("w" + i, word(i + 1, -1, "w" + i));
        }
        user.getSentences().put("s", sentence(3, -1, "s"));
        store(user);
        main = reopen(main);

        assertEquals("PRO Member", AppHost.text(main, R.id.NavigationDrawerTextViewMemberType));
        Calendar expires = Calendar.getInstance();
        expires.setTime(daysFromNow(-1));
        expires.add(Calendar.MONTH, 1);
        assertEquals("Expires - " + new SimpleDateFormat("dd/MM/yy").format(expires.getTime()),
                AppHost.text(main, R.id.NavigationDrawerTextViewMemberTypeExpires));
        // A PRO member no longer gets the "become premium" button.
        assertEquals(View.GONE, main.findViewById(R.id.NavigationDrawerButtonBecomePremium).getVisibility());
        assertTrue(main.findViewById(R.id.NavigationDrawerLayoutReviewWords).isEnabled());
        assertEquals("(4)", AppHost.text(main, R.id.NavigationDrawerLayoutReviewWordsTextViewWordsCount));
        assertTrue(main.findViewById(R.id.NavigationDrawerLayoutReviewGrammar).isEnabled());
        assertEquals("(1)", AppHost.text(main, R.id.NavigationDrawerLayoutReviewGrammarTextViewWordsCount));
    }

    /** Job 16: the three alerts show their counts and fade out when closed; Resend opens the email verification dialog. */
    @Test
    public void alertsShowTheirCountsAndClose() {
        MainActivity main = register();
        assertEquals(View.GONE, main.findViewById(R.id.MainActivityLayoutAlertReviewWords).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.MainActivityLayoutAlertReviewGrammar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.MainActivityLayoutAlertEmailVerf).getVisibility());

        User user = new User();
        // Five words are due yesterday and "later" is due tomorrow, so only 5 count as due. The
        // two sentences, due one and two days ago, both count.
        for (int i = 0; i < 5; i++) {
            user.getWords().put("w" + i, word(1, -1, "w" + i));
        }
        user.getWords().put("later", word(1, 1, "later"));
        user.getSentences().put("s1", sentence(3, -1, "s1"));
        user.getSentences().put("s2", sentence(3, -2, "s2"));
        store(user);
        main = reopen(main);

        assertEquals("You have 5 words to review!", AppHost.text(main, R.id.MainActivityLayoutAlertReviewWordsTextView));
        assertEquals("You have 2 sentences to review!", AppHost.text(main, R.id.MainActivityLayoutAlertReviewGrammarTextView));
        main.findViewById(R.id.MainActivityLayoutAlertReviewWordsButtonClose).performClick();
        main.findViewById(R.id.MainActivityLayoutAlertReviewGrammarButtonClose).performClick();
        main.findViewById(R.id.MainActivityLayoutAlertEmailVerfImageViewClose).performClick();
        // 1.5 s of simulated time lets the fade-outs started by the three closes finish, after
        // which each alert is GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, main.findViewById(R.id.MainActivityLayoutAlertReviewWords).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.MainActivityLayoutAlertReviewGrammar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.MainActivityLayoutAlertEmailVerf).getVisibility());

        // After a relaunch, Resend on the email alert opens DialogEmailVerification and shows it.
        main = reopen(main);
        main.findViewById(R.id.MainActivityLayoutAlertEmailVerfButtonResend).performClick();
        AppHost.idle();
        assertTrue(AppHost.dialog() instanceof DialogEmailVerification);
        assertTrue(AppHost.dialog().isShowing());
    }

    /** Job 16: when the session has ended meanwhile, the email alert's Resend leaves no verification dialog open that acts on no user. */
    @Test
    public void emailAlertWithTheUserSignedOutShowsNoDialog() {
        MainActivity main = register();
        // The session ends after Main has been built, so the alert is still on screen, but no user
        // is signed in when Resend is tapped.
        FirebaseAuth.getInstance().signOut();
        main.findViewById(R.id.MainActivityLayoutAlertEmailVerfButtonResend).performClick();
        AppHost.idle();
        assertTrue(AppHost.dialog() instanceof DialogEmailVerification);
        // The dialog is created but not showing.
        assertFalse(AppHost.dialog().isShowing());
    }

    /** Job 15 (Progress): total words, the three knowledge bars with counts and shares, the average lesson score in its band. */
    @Test
    public void progressShowsWordsByKnowledgeAndTheAverageScore() {
        MainActivity main = register();
        User user = new User();
        // Fibonacci seconds 2, 3, 8 and 13 split into 1 weak, 1 good and 2 excellent out of 4,
        // which gives 25%, 25% and 50%.
        user.getWords().put("a", word(2, 3, "a"));
        user.getWords().put("b", word(3, 3, "b"));
        user.getWords().put("c", word(8, 3, "c"));
        user.getWords().put("d", word(13, 3, "d"));
        user.getScores().put("l1", stages("1", 9.0, "2", 8.0));
        user.getScores().put("l5", stages("4", 9.0, "5", 9.0));
        store(user);
        main = reopen(main);

        main.findViewById(R.id.NavigationDrawerLayoutProgress).performClick();
        ProgressActivity progress = AppHost.next(main);
        assertEquals("Total words:   4", AppHost.text(progress, R.id.ProgressActivityTextViewTotalWords));
        assertEquals("1 (25%)", AppHost.text(progress, R.id.ProgressActivityTextViewWeakWordsCount));
        assertEquals("1 (25%)", AppHost.text(progress, R.id.ProgressActivityTextViewGoodWordsCount));
        assertEquals("2 (50%)", AppHost.text(progress, R.id.ProgressActivityTextViewExcellentWordsCount));
        // Each bar is its share of 160 dp in pixels, cast to int. For example, if 160 dp is 160
        // px, the weak bar is 40 px high.
        float full = Util.convertDpToPixel(160, progress);
        assertEquals((int) (full * 0.25f), progress.findViewById(R.id.ProgressActivityViewWeak).getLayoutParams().height);
        assertEquals((int) (full * 0.25f), progress.findViewById(R.id.ProgressActivityViewGood).getLayoutParams().height);
        assertEquals((int) (full * 0.5f), progress.findViewById(R.id.ProgressActivityViewExcellent).getLayoutParams().height);
        // (8.5 + 9) / 2 = 8.75, shown to one decimal, in the top band
        assertEquals("8.8", AppHost.text(progress, R.id.ProgressActivityTextViewClassesAverageScore));
        assertEquals(color(progress, R.color.colorMountainMeadow),
                ((TextView) progress.findViewById(R.id.ProgressActivityTextViewClassesAverageScore)).getCurrentTextColor());
        // The close button finishes Progress.
        progress.findViewById(R.id.ProgressActivityImageButtonClose).performClick();
        assertTrue(progress.isFinishing());
    }

    // ---- rules ----

    /** Lock rules: an incomplete lesson is not done and keeps the next one locked (no premium gate then); a pro user passes the gate. */
    @Test
    public void lessonLocksFollowThePreviousLessonAndPremiumGatesOnlyBasicUsers() {
        MainActivity main = register();
        User user = new User();
        user.getScores().put("l5", stages("4", 9.0, "5", 8.0));
        // l6 is complete because its -1.0 stage still counts. l7 has only stage "2", so it is not
        // done.
        user.getScores().put("l6", stages("1", 7.0, "6", -1.0));
        user.getScores().put("l7", stages("2", 9.0));
        store(user);
        main = reopen(main);
        AppHost.tapRow(list(main), 1);
        RecyclerView lessons = list(main);
        // An incomplete lesson shows no score. It stays open at full alpha because l6 is done,
        // while l8 after it stays locked.
        assertEquals(View.GONE, lessonRow(lessons, 2).findViewById(R.id.MainActivityItemTextViewScore).getVisibility());
        assertEquals(1f, card(lessons, 2).getAlpha(), 0.001);
        assertEquals(0.4f, card(lessons, 3).getAlpha(), 0.001);
        AppHost.tapRow(lessons, 3);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Tapping the locked l8 opens no DialogMessage, so the lock is checked before the premium
        // gate.
        assertFalse(AppHost.dialog() instanceof DialogMessage);
        AppHost.tapRow(lessons, 2);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("lesson_object").contains("\"id\":\"l7\""));

        // Completing l7 unlocks l8, and an unlimited PRO plan ordered now lets the tap start the
        // lesson.
        user.getScores().put("l7", stages("2", 9.0, "7", 9.0));
        user.setUserType(User.TYPE_PRO);
        user.setSubscribeType(User.TYPE_SUBSCRIBE_UNLIMITED);
        user.setLastOrderDate(new Date());
        store(user);
        main = reopen(main);
        AppHost.tapRow(list(main), 1);
        AppHost.tapRow(list(main), 3);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("lesson_object").contains("\"id\":\"l8\""));
        assertFalse(AppHost.dialog() instanceof DialogMessage);
    }

    /**
     * Scores: a lesson counts as done once every stage has a score; one with only "no score" stages is done and shows "-";
     * Progress averages the scored lessons to one decimal and colours the bands.
     */
    @Test
    public void lessonScoresCountOnlyWhenCompleteAndAveragesFallInBands() {
        MainActivity main = register();
        User user = new User();
        // Both stages of l1 are "no score", yet l1 counts as done. l2 has only stage "8", so it is
        // not done. That leaves package 0 at 1/4, and package 1 at 1/4 from l5.
        user.getScores().put("l1", stages("1", -1.0, "2", -1.0));
        user.getScores().put("l2", stages("8", 9.0));
        user.getScores().put("l5", stages("4", 7.0, "5", 6.0));
        store(user);
        main = reopen(main);
        assertEquals("1/4", rowText(packageRow(main, 0), R.id.MainActivityPackageItemLayoutMainTextViewProgress));
        assertEquals("1/4", rowText(packageRow(main, 1), R.id.MainActivityPackageItemLayoutMainTextViewProgress));
        AppHost.tapRow(list(main), 0);
        // A done lesson without any scored stage shows "-" on the MountainMeadow card.
        assertScore(main, list(main), 0, "-", R.color.colorMountainMeadow);
        assertEquals(View.GONE, lessonRow(list(main), 1).findViewById(R.id.MainActivityItemTextViewScore).getVisibility());
        // l3 stays locked because l2 is incomplete.
        assertEquals(0.4f, card(list(main), 2).getAlpha(), 0.001);

        // Only l5 feeds the average here, giving (7 + 6) / 2 = 6.5 in the BrilliantAzure band. l1
        // has no scored stage and l2 is incomplete.
        assertAverage(main, "6.5", R.color.colorBrilliantAzure);
        // l5 becomes (5 + 5.5) / 2 = 5.25, expected as "5.3" in the Bittersweet band. Main is not
        // relaunched; Progress is simply opened again.
        user.getScores().put("l5", stages("4", 5.0, "5", 5.5));
        store(user);
        assertAverage(main, "5.3", R.color.colorBittersweet);
    }

    /**
     * The merge at Splash: per stage, word and sentence the higher value wins, what only one side holds is kept, the
     * subscription comes from the server, and the result goes back online. An expired plan is read as basic.
     */
    @Test
    public void splashMergeKeepsTheHigherOfEachSideAndTakesThePlanFromTheServer() {
        MainActivity main = register();
        User local = new User();
        // Per stage, the higher value wins. l1 becomes 9 and 8, averaging 8.5. l4 gains server
        // stage "3" at -1 and keeps local stage "1" at 9, averaging 9.0. l5 exists only on the
        // server and averages 6.0.
        local.getScores().put("l1", stages("1", 9.0, "2", 5.0));
        local.getScores().put("l4", stages("1", 9.0));
        // Words keep the higher Fibonacci second: w1 gets 5 from the server and w2 keeps its local
        // 8. w3 exists only on the server, which makes 3 words.
        local.getWords().put("w1", word(3, 2, "w1"));
        local.getWords().put("w2", word(8, 2, "w2"));
        // s1 keeps the higher day multiplier, 5. s2 exists only on the server, which makes 2
        // sentences.
        local.getSentences().put("s1", sentence(3, 2, "s1"));
        User server = new User();
        server.getScores().put("l1", stages("1", 7.0, "2", 8.0));
        server.getScores().put("l4", stages("1", 8.0, "3", -1.0));
        server.getScores().put("l5", stages("4", 6.0, "5", 6.0));
        server.getWords().put("w1", word(5, 2, "w1"));
        server.getWords().put("w2", word(5, 2, "w2"));
        server.getWords().put("w3", word(1, 2, "w3"));
        server.getSentences().put("s1", sentence(5, 2, "s1"));
        server.getSentences().put("s2", sentence(3, 2, "s2"));
        // The plan comes from the server side. An unlimited plan is shown as "Expires - NEVER".
        server.setUserType(User.TYPE_PRO);
        server.setSubscribeType(User.TYPE_SUBSCRIBE_UNLIMITED);
        server.setLastOrderDate(new Date());
        saveLocal(local);
        saveOnline(server);
        main = reopen(main);

        User merged = UserData.getUserData(main);
        assertEquals(8.5, merged.getAverageScoreOfLesson(lesson(main, 0, 0)), 0.001);
        assertEquals(9.0, merged.getAverageScoreOfLesson(lesson(main, 0, 3)), 0.001);
        assertEquals(6.0, merged.getAverageScoreOfLesson(lesson(main, 1, 0)), 0.001);
        assertEquals(5, merged.getWords().get("w1").getFibonacciSecond());
        assertEquals(8, merged.getWords().get("w2").getFibonacciSecond());
        assertEquals(3, merged.getTotalWordsCount());
        assertEquals(5, merged.getSentences().get("s1").getDayMultiply());
        assertEquals(2, merged.getSentences().size());
        assertEquals(User.TYPE_PRO, merged.getUserType());
        assertEquals("PRO Member", AppHost.text(main, R.id.NavigationDrawerTextViewMemberType));
        assertEquals("Expires - NEVER", AppHost.text(main, R.id.NavigationDrawerTextViewMemberTypeExpires));
        // The online user also has l4 at 9.0, so the merged scores were written back.
        assertEquals(9.0, AppHost.onlineUser().getAverageScoreOfLesson(lesson(main, 0, 3)), 0.001);

        // A one-month plan ordered 40 days ago has expired. After the relaunch it is read as
        // basic, both in the merged user and online.
        server.setSubscribeType(User.TYPE_SUBSCRIBE_1_MONTH);
        server.setLastOrderDate(daysFromNow(-40));
        saveOnline(server);
        main = reopen(main);
        assertEquals(User.TYPE_BASIC, UserData.getUserData(main).getUserType());
        assertEquals(User.TYPE_BASIC, AppHost.onlineUser().getUserType());
        assertEquals("Basic Member", AppHost.text(main, R.id.NavigationDrawerTextViewMemberType));
    }

    /** Knowledge buckets: Fibonacci second below 3 is weak, 3 to 7 good, 8 up excellent; an empty bucket keeps a minimal bar. */
    @Test
    public void progressSortsWordsIntoKnowledgeBucketsAndShowsNoWordsAsEmpty() {
        MainActivity main = register();
        main.findViewById(R.id.NavigationDrawerLayoutProgress).performClick();
        ProgressActivity progress = AppHost.next(main);
        // With no words, every bucket reads "0 (0%)".
        assertEquals("Total words:   0", AppHost.text(progress, R.id.ProgressActivityTextViewTotalWords));
        assertEquals("0 (0%)", AppHost.text(progress, R.id.ProgressActivityTextViewWeakWordsCount));
        assertEquals("0 (0%)", AppHost.text(progress, R.id.ProgressActivityTextViewExcellentWordsCount));
        // An empty bucket's bar is held at 8 dp, cast to int pixels, rather than at zero height.
        int minimal = (int) Util.convertDpToPixel(8, progress);
        assertEquals(minimal, progress.findViewById(R.id.ProgressActivityViewGood).getLayoutParams().height);
        // With no scored lesson, the average shows "-" in black.
        assertEquals("-", AppHost.text(progress, R.id.ProgressActivityTextViewClassesAverageScore));
        assertEquals(Color.BLACK, ((TextView) progress.findViewById(R.id.ProgressActivityTextViewClassesAverageScore)).getCurrentTextColor());

        User user = new User();
        // Seconds 3 and 7 both fall in "good" and 8 in "excellent". That gives 2 of 3 (67%) and 1
        // of 3 (33%), while the empty weak bar keeps its minimal height.
        user.getWords().put("a", word(3, 3, "a"));
        user.getWords().put("b", word(7, 3, "b"));
        user.getWords().put("c", word(8, 3, "c"));
        store(user);
        // Progress is opened again from the same Main, without a relaunch.
        main.findViewById(R.id.NavigationDrawerLayoutProgress).performClick();
        progress = AppHost.next(main);
        assertEquals("0 (0%)", AppHost.text(progress, R.id.ProgressActivityTextViewWeakWordsCount));
        assertEquals(minimal, progress.findViewById(R.id.ProgressActivityViewWeak).getLayoutParams().height);
        assertEquals("2 (67%)", AppHost.text(progress, R.id.ProgressActivityTextViewGoodWordsCount));
        assertEquals("1 (33%)", AppHost.text(progress, R.id.ProgressActivityTextViewExcellentWordsCount));
    }

    // ---- helpers ----

    /** Creates an account from the launcher (AppHost.register) and returns Main. */
    private static MainActivity register() {
        // The counter plus nanoTime keep each email distinct within a run, so no account collides
        // with an earlier one.
        return AppHost.register("mainscreen" + (++accounts) + "." + System.nanoTime() + "@example.com", "secret12");
    }

    /** Leaves Main and comes back from the launcher, as the app does when it starts signed in. */
    private static MainActivity reopen(MainActivity main) {
        // The old Main is finished before the relaunch, so callers go on with the new one only.
        main.finish();
        return AppHost.relaunch();
    }

    private static void saveLocal(User user) {
        // Writes to the app's local store through the application context.
        UserData.saveUserDataLocal(RuntimeEnvironment.getApplication(), user);
    }

    /** Stores the user both locally and online, as the app keeps it. */
    private static void store(User user) {
        saveLocal(user);
        saveOnline(user);
    }

    private static void saveOnline(User user) {
        // Writes the user as the document users/<uid> of the current FirebaseAuth user, so it
        // needs a signed-in user.
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid()).set(user);
    }

    /**
     * Takes keys and values in alternating pairs, with keys as Strings. For example, stages("1",
     * 9.0, "2", 7.0) gives {"1"=9.0, "2"=7.0}. An odd count of arguments throws on the last key.
     */
    private static Map<String, Object> stages(Object... keysAndScores) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndScores.length; i += 2) {
            map.put((String) keysAndScores[i], keysAndScores[i + 1]);
        }
        return map;
    }

    /** A word with the given Fibonacci second, due the given number of days from now. */
    private static Word word(int fibonacciSecond, int dueInDays, String eng) {
        // The Hebrew text and gender are fixed, and the Fibonacci first is always 1. Only the
        // English text, the Fibonacci second and the due date vary.
        Word word = new Word("בית", eng, "Male");
        word.setFibonacciFirst(1);
        word.setFibonacciSecond(fibonacciSecond);
        word.setDateToReview(daysFromNow(dueInDays));
        return word;
    }

    /**
     * Builds a sentence with fixed Hebrew text. Its day multiplier is what the merge compares, and
     * a past due date makes it count for review.
     */
    private static Sentence sentence(int dayMultiply, int dueInDays, String eng) {
        Sentence sentence = new Sentence();
        sentence.setHeb("בוקר טוב");
        sentence.setEng(eng);
        sentence.setDayMultiply(dayMultiply);
        sentence.setDateToReview(daysFromNow(dueInDays));
        return sentence;
    }

    /**
     * Calendar.add moves by whole days, rolling over month and year ends, and keeps the current
     * time of day. A negative count gives a past date.
     */
    private static Date daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Returns the lesson at position in package pkg, in the order the package list is loaded.
     */
    private static com.elredor.shepha.objects.Lesson lesson(Activity activity, int pkg, int position) {
        return UserData.getPackagesData(activity).get(pkg).getLessons().get(position);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.RecyclerActivityRecyclerView);
    }

    /**
     * findViewByPosition gives null for a row that is not laid out, so the positions passed here
     * stay small (0 to 3).
     */
    private static View packageRow(MainActivity main, int position) {
        return list(main).getLayoutManager().findViewByPosition(position);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View lessonRow(RecyclerView lessons, int position) {
        return lessons.getLayoutManager().findViewByPosition(position);
    }

    private static CardView card(RecyclerView lessons, int position) {
        // The card carries both the alpha that marks a locked lesson and the background colour
        // that marks a score.
        return lessonRow(lessons, position).findViewById(R.id.MainActivityItemCardView);
    }

    private static void assertScore(Activity activity, RecyclerView lessons, int position, String score, int colorId) {
        // The checks pass only if the score text is visible, matches the expected text, and the
        // card background matches the given colour resource.
        TextView scoreView = lessonRow(lessons, position).findViewById(R.id.MainActivityItemTextViewScore);
        assertEquals(View.VISIBLE, scoreView.getVisibility());
        assertEquals(score, scoreView.getText().toString());
        assertEquals(color(activity, colorId), card(lessons, position).getCardBackgroundColor().getDefaultColor());
    }

    /** Opens Progress from the drawer and checks the average lesson score and its colour. */
    private static void assertAverage(MainActivity main, String average, int colorId) {
        // Opens a fresh Progress from the drawer each time. It is finished at the end so that it
        // does not stay on top of Main for the next check.
        main.findViewById(R.id.NavigationDrawerLayoutProgress).performClick();
        ProgressActivity progress = AppHost.next(main);
        TextView score = progress.findViewById(R.id.ProgressActivityTextViewClassesAverageScore);
        assertEquals(average, score.getText().toString());
        assertEquals(color(progress, colorId), score.getCurrentTextColor());
        progress.finish();
    }

    private static int color(Activity activity, int colorId) {
        // ContextCompat resolves the colour resource against the activity's theme.
        return ContextCompat.getColor(activity, colorId);
    }

    private static String toolbarTitle(MainActivity main) {
        // The toolbar title shows the app title on the package list and the package name on a
        // lesson list.
        return AppHost.text(main, R.id.MainActivityToolbarTitle);
    }
}
