/*
 * Inflates the settings screen from R.xml.settings and wires the background-colour entry to a
 * click listener. On a click the listener reads the stored colour and dark flag, works out the
 * hue, hands the dialog a listener owned by SettingsActivity and shows it.
 */
package app.translator.core;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.translator.ui.ColorChangeDialog;

import free.translator.maeng.R;
import free.translator.maeng.SettingsActivity;

/**
 * Shows the settings: text size, show keyboard on start and the background colour, whose entry
 * opens the colour dialog seeded with the stored colour.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        findPreference("bg_color_pref").setOnPreferenceClickListener(new BackgroundColorClickListener());
    }

    public class BackgroundColorClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The cast requires a SettingsActivity host, whose support fragment manager shows the
            // dialog and whose inner listener receives the picked colour.
            SettingsActivity activity = (SettingsActivity) getActivity();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            ColorChangeDialog dialog = new ColorChangeDialog();
            // When no colour is stored, the fixed default is used.
            dialog.color = prefs.getInt("bg_color", -13195323);
            float[] hsv = new float[3];
            Color.colorToHSV(dialog.color, hsv);
            // colorToHSV puts the hue in degrees, 0 to 360, at index 0, and the cast drops the
            // fraction, so 210.7 becomes 210.
            dialog.hue = (int) hsv[0];
            dialog.darkMode = prefs.getBoolean("bg_color_darker", true);
            dialog.colorListener = activity.new ColorDialogListener();
            dialog.show(activity.getSupportFragmentManager(), "color");
            // Returning true marks the click as handled.
            return true;
        }
    }
}
