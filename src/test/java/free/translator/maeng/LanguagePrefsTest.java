/*
 * Checks LanguagePrefs' direction logic: invert toggles between ids 0 and 1, and the stored
 * lang_id decides which codes and names slots 0 and 1 return.
 */
package free.translator.maeng;

import static org.junit.Assert.*;

import android.app.Application;
import android.preference.PreferenceManager;

import app.translator.core.LanguagePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LanguagePrefsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void invertMapsEveryIdButZeroToZero() {
        assertEquals(1, LanguagePrefs.invert(0));
        assertEquals(0, LanguagePrefs.invert(1));
        // -1 shows that any non-zero id, valid or not, becomes 0.
        assertEquals(0, LanguagePrefs.invert(-1));
    }

    @Test
    public void storedIdPicksDirectionNamesAndCodes() {
        LanguagePrefs prefs = LanguagePrefs.getInstance(app);
        // With no stored id, slot 0 is mr and slot 1 is English.
        assertEquals("mr", prefs.getLangCode(0));
        assertEquals("English", prefs.getLangName(1));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lang_id", 1).commit();
        // This reset, placed between writing lang_id and calling getInstance again, is what lets
        // the new id show up below.
        TestSupport.reset();
        prefs = LanguagePrefs.getInstance(app);
        assertEquals(1, prefs.getLangId());
        // With id 1 the slots swap: slot 0 is en and English, and slot 1 is mr and Marathi.
        assertEquals("en", prefs.getLangCode(0));
        assertEquals("mr", prefs.getLangCode(1));
        assertEquals("English", prefs.getLangName(0));
        assertEquals("Marathi", prefs.getLangName(1));
    }
}
