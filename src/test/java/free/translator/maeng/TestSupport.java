/*
 * Test helpers: reset must run before a test builds an activity, and await polls a condition,
 * sleeping 50 ms and draining the main looper each round; awaitTranslation waits until
 * MainActivity's progress bar is no longer visible.
 */
package free.translator.maeng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.translator.core.AudioPlayer;
import app.translator.core.LanguagePrefs;
import app.translator.core.PrefsHelper;
import app.translator.core.UserDataDb;

/**
 * Shared by the tests: clears the app's singletons, which outlive one test's application, and
 * waits for work the app does off the main thread.
 */
public class TestSupport {
    public static void reset() {
        LanguagePrefs.instance = null;
        UserDataDb.instance = null;
        PrefsHelper.instance = null;
        AudioPlayer.instance = null;
        MainActivity.interstitialAd = null;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // After 200 rounds it returns without failing, so a condition that never holds shows only
        // in the caller's later assertions.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void awaitTranslation(MainActivity activity) throws InterruptedException {
        await(() -> activity.progressBar.getVisibility() != View.VISIBLE);
    }
}
