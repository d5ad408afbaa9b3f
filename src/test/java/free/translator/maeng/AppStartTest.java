/*
 * Drives MainActivity through one full translation under Robolectric with native graphics, then
 * draws its decor view into a bitmap and writes that bitmap out as a PNG.
 */
package free.translator.maeng;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the launcher screen resumed with the stand-in server up, a word typed and
 * translated, and the window saved to target/screenshot.png. Run alone with
 * mvn test -Dtest=AppStartTest.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void start() throws Exception {
        // Runs before the activity is built, as in every other test class here.
        TestSupport.reset();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.inputText.setText("नमस्कार मित्र");
        activity.searchButton.performClick();
        // The output check below only holds once this wait has returned after the translation the
        // click started.
        TestSupport.awaitTranslation(activity);

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, and NATIVE mode makes draw produce
        // real pixels.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory, which under Maven is the module root, so
        // the image lands in target.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The assertion comes after the screenshot, so the image is saved even when the check
        // fails.
        assertEquals("hello friend", activity.outputText.getText().toString());
    }
}
