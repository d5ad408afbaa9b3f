/*
 * Hosts the settings fragment under a toolbar and banner ad, tints the background from saved
 * preferences, and relaunches the app's launch activity when the user leaves by back or by the
 * toolbar's navigation icon. applyBackgroundColor reads bg_color and bg_color_darker, the same
 * keys HistoryActivity reads. ColorDialogListener writes both keys and then reapplies them, so a
 * new pick shows at once.
 */
package free.translator.maeng;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.translator.core.SettingsFragment;
import app.translator.ui.ColorChangeDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends AppCompatActivity {

    public ImageView bg;

    @Override
    public void onBackPressed() {
        // super finishes this activity first; restartApp then starts the launch activity.
        super.onBackPressed();
        restartApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        AdView mAdView = findViewById(R.id.banner);
        mAdView.loadAd(new AdRequest.Builder().build());

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backbutton);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setLogo(R.drawable.ic_settings);
        // The navigation icon calls restartApp without finishing this activity, unlike back.
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        bg = findViewById(R.id.calc_bg_imageview);

        // The tint is applied before the fragment is attached.
        applyBackgroundColor();
        // replace swaps whatever occupies content_frame for a new SettingsFragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsFragment())
                .commit();
    }

    public class BackClickListener implements View.OnClickListener {
        public final SettingsActivity activity;

        public BackClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.restartApp();
        }
    }


    public void applyBackgroundColor() {
        int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("bg_color", -13195323);
        // MULTIPLY when the darker flag is true, its default, and OVERLAY otherwise; the same rule
        // HistoryActivity uses.
        bg.setColorFilter(color, PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bg_color_darker", true) ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorChangeDialog.darken(color, 0.20f));
        }
    }

    @SuppressLint("WrongConstant")
    public void restartApp() {
        // The package's own launch intent; CLEAR_TOP removes activities above an existing instance
        // of that activity instead of stacking another.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public class ColorDialogListener implements ColorChangeDialog.OnColorChangedListener {
        @Override
        public void onColorSelected(int newColor, boolean isDarker) {
            // Each key is written and applied through its own editor.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
            editor.putInt("bg_color", newColor);
            editor.apply();

            SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
            editor2.putBoolean("bg_color_darker", isDarker);
            editor2.apply();
            // Reapplies the new color to this screen right away.
            applyBackgroundColor();
        }
    }
}
