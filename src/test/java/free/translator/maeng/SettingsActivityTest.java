/*
 * Robolectric tests of the settings screen. Each test starts from cleared app singletons, builds
 * SettingsActivity through setup and drains the main looper so the preference fragment in
 * content_frame can be looked up. The tests check the preference keys, drive the colour dialog's
 * hue bar and dark switch while checking the stored preferences and the background's colour filter
 * after each step, and check that back and the toolbar's image button start MainActivity.
 */
package free.translator.maeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import app.translator.core.SettingsFragment;
import app.translator.ui.ColorChangeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test reads bg_color and bg_color_darker here, so it relies on the dialog saving to the
     * default preferences.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Fragment commits made during setup run only when the looper idles; before that,
        // findFragmentById can give null.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void listsTextSizeKeyboardAndBackgroundColour() {
        ListPreference textSize = (ListPreference) fragment.findPreference("textSize");
        assertEquals("20", textSize.getValue());
        assertNotNull(fragment.findPreference("showKeyboard"));
        assertNotNull(fragment.findPreference("bg_color_pref"));
    }

    @Test
    public void colourDialogStoresHueAndDarkModeAndTintsAtOnce() {
        Preference colour = fragment.findPreference("bg_color_pref");
        colour.getOnPreferenceClickListener().onPreferenceClick(colour);
        // The dialog must be added under tag "color" before the lookup, so the looper runs first.
        shadowOf(Looper.getMainLooper()).idle();
        ColorChangeDialog dialog = (ColorChangeDialog) activity.getSupportFragmentManager().findFragmentByTag("color");
        float[] hsv = new float[3];
        Color.colorToHSV(-13195323, hsv);
        // The bar's progress must equal the hue of -13195323 cut to an int, so the dialog opens on
        // that colour's hue.
        assertEquals((int) hsv[0], dialog.hueSeekBar.getProgress());
        Switch dark = dialog.getView().findViewById(R.id.dark_switch);
        assertTrue(dark.isChecked());

        // A drag by the user reaches the listener with fromUser set.
        SeekBar bar = dialog.hueSeekBar;
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 120, true);
        // Keeping that colour's saturation and value and setting the hue to 120 rebuilds the
        // colour the dialog should save for progress 120.
        hsv[0] = 120;
        int green = Color.HSVToColor(hsv);
        assertEquals(green, prefs.getInt("bg_color", 0));
        assertTrue(prefs.getBoolean("bg_color_darker", false));
        // Dark on must give a MULTIPLY tint at once, before the dialog is closed.
        assertEquals(new PorterDuffColorFilter(green, PorterDuff.Mode.MULTIPLY), activity.bg.getColorFilter());

        dark.setChecked(false);
        assertFalse(prefs.getBoolean("bg_color_darker", true));
        assertEquals(green, prefs.getInt("bg_color", 0));
        // Dark off switches the tint to OVERLAY while the colour stays the same.
        assertEquals(new PorterDuffColorFilter(green, PorterDuff.Mode.OVERLAY), activity.bg.getColorFilter());

        dialog.getView().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("color"));
    }

    @Test
    public void backAndToolbarArrowRelaunchTheMainScreen() {
        activity.onBackPressed();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Tested by mask, since the intent may carry other flags too.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar2);
        // The up arrow is reached as an ImageButton child of the toolbar; every one found is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
