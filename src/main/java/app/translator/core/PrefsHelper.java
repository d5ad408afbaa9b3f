/*
 * Wraps the app's default SharedPreferences in one lazily created shared instance, and callers
 * read and write through its public prefs field.
 */
package app.translator.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the default preferences that the settings screen writes.
 */
public class PrefsHelper {
    public SharedPreferences prefs;
    public static PrefsHelper instance;

    public PrefsHelper(Context context) {
        // Default preferences belong to the application, so every instance reads the same values
        // whichever context built it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Created once on first call; the contexts of later calls are ignored.
     */
    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }
}
