package com.elredor.shepha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elredor.shepha.objects.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The host's part for runs and tests (Robolectric stands in for the device), and steps that follow the app from
 * one screen to the one it starts.
 */
public final class AppHost {

    /** Every MediaPlayer made since reset(), so a test can see that a closed screen released its own. */
    public static final List<MediaPlayer> players = new ArrayList<>();

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private AppHost() {
    }

    /** Media info for MediaPlayer, which the app's sounds need; signs out whoever an earlier test left signed in. */
    public static void reset() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
        players.clear();
        controllers.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        FirebaseAuth.getInstance().signOut();
        System.clearProperty("storage.dir");
    }

    /**
     * Storage as while its files are still coming: the storage stand-in serves each one empty, and a picture that is
     * not whole does not decode, as on a device. Until the next reset() or until "storage.dir" is cleared.
     */
    public static void downloadsUnderWay() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File source = new File(AppHost.class.getClassLoader().getResource("storage").toURI());
        File storage = Files.createTempDirectory("storage").toFile();
        for (File folder : source.listFiles()) {
            new File(storage, folder.getName()).mkdir();
            for (File file : folder.listFiles()) {
                new File(storage, folder.getName() + "/" + file.getName()).createNewFile();
            }
        }
        System.setProperty("storage.dir", storage.getPath());
    }

    /**
     * The host's text toast: on a device, an app built for API 29 gets a toast whose getView() is the
     * text's view (DialogForgotPassword asks it isShown()); Robolectric's toast has none.
     * src/test/resources/robolectric.properties names it, so every run under Robolectric gets it.
     */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView view = new TextView(context);
            view.setText(text);
            toast.setView(view);
            return toast;
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper for ms of clock time a frame at a time: Robolectric steps view animations once a frame. */
    public static void idleFor(int ms) {
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * From here frames come only as the clock moves (idleFor). Call before a LessonActivity exists: its loader
     * (DialogLoading) loops its animation without end, and Robolectric runs a view's animation even off screen,
     * so idle() would never return.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} asked for, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The host destroys an activity that {@link #next} started, e.g. one that has finished. */
    public static void destroy(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
        idle();
    }

    /** The host destroys a closed screen: each MediaPlayer made from {@code first} to before {@code end} is released. */
    public static void assertReleased(Activity activity, int first, int end) {
        destroy(activity);
        for (MediaPlayer player : players.subList(first, end)) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Fills LogDialog's fields and taps its main button. */
    public static void submit(Dialog logDialog, String email, String password) {
        ((EditText) logDialog.findViewById(R.id.LogDialogEditTextUsername)).setText(email);
        ((EditText) logDialog.findViewById(R.id.LogDialogEditTextPassword)).setText(password);
        logDialog.findViewById(R.id.LogDialogButtonLog).performClick();
        idle();
    }

    /** Creates an account from the launcher (Create account) and follows Splash to Main. */
    public static MainActivity register(String email, String password) {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        welcome.findViewById(R.id.WelcomeActivityButtonCreateAccount).performClick();
        submit(dialog(), email, password);
        return next(next(welcome));
    }

    /** Signed in, the launcher goes through Splash (which merges users/<uid> into the local user) to Main. */
    public static MainActivity relaunch() {
        return next(next(launch(WelcomeActivity.class)));
    }

    /** The signed-in user as stored online (users/<uid>). */
    public static User onlineUser() {
        return FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid())
                .get().getResult().toObject(User.class);
    }

    /** The text of the TextView {@code id} on {@code activity}. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps a row of a list as a finger would: down and up over its middle, with time to lay out and to answer; then
     * waits out the double-tap timeout, so that a next tap on the same list is not taken for the second of a double tap.
     */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(ViewConfiguration.getDoubleTapTimeout());
    }

    /** The view of stage card {@code index} of the lesson screen. */
    public static View stageCard(LessonActivity lesson, int index) {
        for (Fragment fragment : lesson.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentLessonPage && fragment.getArguments().getInt("index") == index && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no stage card " + index);
    }

    /** Swipes to stage card {@code index}, taps it, waits through the loader and opens the stage it started. */
    public static StageActivity openStage(LessonActivity lesson, int index) {
        lesson.pager.setCurrentItem(index);
        idleFor(500);
        Thread before = lesson.threadLoadStage;
        View card = stageCard(lesson, index).findViewById(R.id.FragmentLessonPageCardView);
        assertTrue("not shown", card.isShown());
        assertTrue("not enabled", card.isEnabled());
        card.performClick();
        assertTrue(lesson.dialogLoading.isShowing());
        // The stage is fetched and cached on the lesson screen's own thread.
        for (int tries = 0; lesson.threadLoadStage == before || lesson.threadLoadStage.isAlive(); tries++) {
            assertTrue("stage not loaded", tries < 500);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(20);
        }
        idleFor(100);
        assertFalse(lesson.dialogLoading.isShowing());
        StageActivity stage = next(lesson);
        idleFor(1000);
        return stage;
    }

    /** The stage closes itself after its last screen; its result goes back to the lesson screen, as the host would. */
    public static void finishStage(LessonActivity lesson, StageActivity stage) {
        idleFor(500);
        assertTrue(stage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stage).getResultCode());
        shadowOf(lesson).receiveResult(stage.getIntent(), shadowOf(stage).getResultCode(), shadowOf(stage).getResultIntent());
        idleFor(100);
    }
}
