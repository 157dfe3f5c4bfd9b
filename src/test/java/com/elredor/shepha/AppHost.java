package com.elredor.shepha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for runs and tests (Robolectric stands in for the device), and steps that follow the app from
 * one screen to the one it starts.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Media info for MediaPlayer, which the app's sounds need; signs out whoever an earlier test left signed in. */
    public static void reset() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(250, 0));
        FirebaseAuth.getInstance().signOut();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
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
            T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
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
}
