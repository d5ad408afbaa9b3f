/*
 * Stores the chosen direction as an index, 0 or 1, under lang_id in the default shared
 * preferences. It maps that index, or its flip, to one of two language names from resources and to
 * one of two language codes. One shared instance is kept, and each getInstance call swaps in the
 * given context, which showToast then uses.
 */
package app.translator.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import free.translator.maeng.R;

public class LanguagePrefs {
    public SharedPreferences prefs;
    public static LanguagePrefs instance;
    public int langId = -1;
    public String langName1;
    public String langName2;
    public Context context;

    public LanguagePrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        // langId is still -1 at this point, so this reads the stored value, or 0 if none, and
        // caches it; later changes to the preference are not seen through this field.
        langId = getLangId();
        langName1 = context.getString(R.string.lang1);
        langName2 = context.getString(R.string.lang2);
    }

    /**
     * Maps 0 to 1 and every other value to 0, so an unexpected stored id such as 2 flips to 0.
     */
    public static int invert(int val) {
        return val == 0 ? 1 : 0;
    }

    public static LanguagePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new LanguagePrefs(context);
            return instance;
        }
        instance.context = context;
        return instance;
    }

    public int getLangId() {
        // -1 means "not set yet": read the stored value without caching it
        if (langId == -1) {
            return prefs.getInt("lang_id", 0);
        }
        return langId;
    }

    public void showToast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public String getLangName(int mode) {
        // Mode 0 keeps the stored index and any other mode flips it; e.g. stored 1 with mode 1
        // gives index 0, so langName1.
        int languageId = mode == 0 ? this.getLangId() : invert(this.getLangId());
        return languageId == 0 ? langName1 : langName2;
    }

    public String getLangCode(int mode) {
        int languageId = mode == 0 ? this.getLangId() : invert(this.getLangId());
        return languageId == 0 ? "mr" : "en";
    }
}
