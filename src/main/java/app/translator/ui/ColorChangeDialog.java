/*
 * Values put into hue, color and darkMode before the view exists are read by onViewCreated and
 * copied into a switch, a hue bar from 0 to 360 painted with a rainbow, and a tinted preview
 * image. Each user move of the bar, or flip of the switch, builds a new color. It keeps the
 * saturation and value of color and swaps in the current hue, reports the result along with
 * darkMode, and tints the preview. The color field itself is never changed here, so every result
 * keeps the starting saturation and value. The OK button only dismisses the dialog, because
 * changes are already reported as they happen.
 */
package app.translator.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import free.translator.maeng.R;

/**
 * Picks a hue and a dark-mode flag, then reports each change to colorListener and tints the
 * preview.
 */
public class ColorChangeDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public boolean darkMode = true;
    public int hue;
    public int color;
    public ImageView colorPreview;
    public OnColorChangedListener colorListener;
    public SeekBar hueSeekBar;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Switch darkSwitch = view.findViewById(R.id.dark_switch);
        darkSwitch.setChecked(darkMode);
        darkSwitch.setOnCheckedChangeListener(new DarkSwitchListener());

        hueSeekBar = view.findViewById(R.id.color_seekbar);
        hueSeekBar.setOnSeekBarChangeListener(new HueSeekListener());
        // Max must be set before progress. A SeekBar's default max is 100, so a stored hue such as
        // 250 would be clamped if setProgress came first. The listener is already attached, but
        // this programmatic change has fromUser false and reports nothing.
        hueSeekBar.setMax(360);
        hueSeekBar.setProgress(hue);
        // Seven stops spaced 60 degrees apart, at full saturation and value, span the whole hue
        // circle, so each bar position sits roughly over its own hue.
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                Color.HSVToColor(new float[]{0, 1f, 1f}),
                Color.HSVToColor(new float[]{60, 1f, 1f}),
                Color.HSVToColor(new float[]{120, 1f, 1f}),
                Color.HSVToColor(new float[]{180, 1f, 1f}),
                Color.HSVToColor(new float[]{240, 1f, 1f}),
                Color.HSVToColor(new float[]{300, 1f, 1f}),
                Color.HSVToColor(new float[]{360, 1f, 1f})
        });
        grad.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        // Converts 14 dp to pixels; for example, densityDpi 480 gives 480 / 160 * 14 = 42 px.
        grad.setCornerRadius(displaymetrics.densityDpi / 160.0F * 14f);

        hueSeekBar.setBackground(grad);

        view.findViewById(R.id.ok_btn).setOnClickListener(this);

        colorPreview = view.findViewById(R.id.calc_bg_imageview);
        // Uses MULTIPLY when the bg_color_darker preference is true or absent, and OVERLAY
        // otherwise; both listeners repeat the same choice.
        boolean darker = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bg_color_darker", true);
        colorPreview.setColorFilter(color, darker ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.OVERLAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_color_change_dialog, container, false);
    }

    @Override
    @SuppressLint("ResourceType")
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            this.dismiss();
        }
    }

    public interface OnColorChangedListener {
        void onColorSelected(int newColor, boolean isDarker);
    }

    /**
     * Scales only the brightness: a color with value 0.8 and fraction 0.5 comes back with value
     * 0.4, with its hue and saturation kept.
     */
    public static int darken(int color, float fraction) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * fraction;
        return Color.HSVToColor(hsv);
    }

    public class DarkSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // darkMode is stored even when no listener is set; the color report and the preview
            // tint happen only when colorListener is set.
            darkMode = isChecked;
            if (colorListener != null) {
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                // Uses the last hue taken from the bar rather than the hue of color, so the switch
                // reports the same color the bar last produced.
                hsv[0] = hue;
                int colorToChange = Color.HSVToColor(hsv);
                colorListener.onColorSelected(colorToChange, darkMode);
                boolean darker = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bg_color_darker", true);
                colorPreview.setColorFilter(colorToChange, darker ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.OVERLAY);
            }
        }
    }

    public class HueSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Skips programmatic changes, such as setProgress in onViewCreated.
            if (fromUser) {
                hue = progress;
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                // For example, a color with saturation 0.5 and value 0.8 at progress 120 gives a
                // green with saturation 0.5 and value 0.8.
                hsv[0] = progress;
                int finalColor = Color.HSVToColor(hsv);
                if (colorListener != null) {
                    colorListener.onColorSelected(finalColor, darkMode);
                }
                boolean darker = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("bg_color_darker", true);
                colorPreview.setColorFilter(finalColor, darker ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.OVERLAY);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
