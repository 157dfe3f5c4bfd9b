/*
 * Small static helpers: a dp-to-pixel conversion, checks on an email and a password, a view
 * fade-in, and writing sound bytes to a cache file that a MediaPlayer can open by path. The only
 * state the helpers share is that single cache file, which each sound write replaces.
 */
package com.elredor.shepha;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the display density, and the result is not rounded. For example, 8dp at
        // density 2.0 gives 16.0 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isValidEmail(String email) {
        // A null or empty string fails before the pattern runs, so the matcher is never given
        // null.
        return email != null && !email.equals("") && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // The sign-in service needs at least 6 characters.
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6;
    }

    public static void fadeIn(View view, int durationMs) {
        // Alpha goes from fully transparent to opaque. The view's visibility is not changed here,
        // so the view must already be visible for the fade to show.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
        alphaAnimation.setDuration(durationMs);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Writes the sound bytes to one file in the cache directory, overwritten on every call, and
     * returns its path for MediaPlayer.setDataSource.
     */
    public static String convertBytesArrayToSoundFilePath(Context context, byte[] bytes) throws IOException {
        // The file name is fixed, so a second sound written before the first is played replaces
        // it.
        File file = new File(context.getCacheDir(), "sound.mp3");
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(bytes);
        } finally {
            // Closing in finally releases the stream even when the write throws. The IOException
            // still reaches the caller.
            outputStream.close();
        }
        return file.getAbsolutePath();
    }
}
