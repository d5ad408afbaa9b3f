/*
 * Drives MainActivity end to end under AppTestRunner with StandinServer running. Each test starts
 * from TestSupport.reset and builds the screen through start; most use translated, which types
 * text, clicks search and waits before checking. The checks read the output view, the history or
 * favorite rows through rows, toasts and the intents that were started. Covered are typing,
 * keyboard search, swaps, paste, copy, share, favorites, speech playback, voice input, recognition
 * from gallery and camera pictures, shared text, the side menu, back handling, restarts, settings,
 * and the update and ad checks.
 */
package free.translator.maeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.translator.core.AudioPlayer;
import app.translator.core.UserDataDb;
import app.translator.ui.ColorChangeDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // The flag is set through a static call, so it is cleared after every test to keep later
        // starts from seeing an update.
        AppUpdateManager.setUpdateAvailableForTest(false);
    }

    private MainActivity start(Intent intent) {
        // The controller is kept in a field so tests can later recreate, pause or stop the same
        // activity.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    private MainActivity translated(String input) throws InterruptedException {
        MainActivity activity = start();
        activity.inputText.setText(input);
        activity.searchButton.performClick();
        TestSupport.awaitTranslation(activity);
        return activity;
    }

    private static String output(MainActivity activity) {
        return activity.outputText.getText().toString();
    }

    private void setLangId(int id) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lang_id", id).commit();
    }

    /**
     * Dumps a table in id order as text1|lang1|text2|lang2 per row, each ended by ';'. A book row
     * reads "पुस्तक|mr|book|en;", which lets tests compare a whole table as one string.
     */
    private String rows(String table) {
        Cursor c = UserDataDb.getInstance(app).database.rawQuery(
                "SELECT text1, lang1, text2, lang2 FROM " + table + " ORDER BY id", null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append('|').append(c.getString(1)).append('|')
                    .append(c.getString(2)).append('|').append(c.getString(3)).append(';');
        }
        c.close();
        return b.toString();
    }

    @Test
    public void translatesTypedTextShowsAndStoresIt() throws Exception {
        MainActivity activity = translated("मी पाणी पी");
        // The expected reply keeps the source word order, word for word.
        assertEquals("I water drink", output(activity));
        // The Marathi source with mr and the English result with en are stored as one history row.
        assertEquals("मी पाणी पी|mr|I water drink|en;", rows("history"));
        // Copy and favorite become visible once there is a result.
        assertEquals(View.VISIBLE, activity.copyButton.getVisibility());
        assertEquals(View.VISIBLE, activity.favoriteButton.getVisibility());
    }

    @Test
    public void keyboardSearchActionTranslates() throws Exception {
        MainActivity activity = start();
        activity.inputText.setText("पुस्तक");
        // The search action from the keyboard takes the same path as the search button.
        activity.inputText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.awaitTranslation(activity);
        assertEquals("book", output(activity));
    }

    @Test
    public void searchRefusesEmptyInputAndMissingNetwork() {
        MainActivity activity = start();
        activity.searchButton.performClick();
        // Empty input is refused with a toast before any network check.
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());

        // A null active network makes the app report no connection, and the progress bar stays
        // hidden because no request starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        activity.inputText.setText("पाणी");
        activity.searchButton.performClick();
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void replyParsingAddsDictTermsAndFallsBack() throws Exception {
        MainActivity activity = translated("घर");
        // A dictionary reply gives the main translation, then a blank line, then each extra term
        // on its own line.
        assertEquals("house\n\nhome\n", output(activity));
        // requestGoogleTranslate is expected to return an empty string both for a reply without a
        // translation and for an unknown path.
        assertEquals("", activity.requestGoogleTranslate(
                "https://translate.google.com/translate_a/t?sl=mr&tl=en&text=zzz"));
        assertEquals("", activity.requestGoogleTranslate("https://translate.google.com/nothing"));

        // The first service knows no word here, so the answer comes from the second one.
        activity.inputText.setText("zzz qqq");
        activity.searchButton.performClick();
        TestSupport.awaitTranslation(activity);
        // The second service returns the unknown words unchanged.
        assertEquals("zzz qqq", output(activity));
    }

    @Test
    public void swapInvertsStoresAndTranslatesAgain() throws Exception {
        MainActivity activity = start();
        activity.inputText.setText("house");
        // Swap flips lang_id from 0 to 1, relabels both sides and translates the typed English
        // again.
        activity.swapButton.performClick();
        TestSupport.awaitTranslation(activity);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("lang_id", -1));
        assertEquals("English", activity.sourceLangText.getText().toString());
        assertEquals("Marathi", activity.targetLangText.getText().toString());
        assertEquals("घर", output(activity));

        // The llSwitcher layout is a second swap control, and here it flips lang_id back to 0.
        activity.findViewById(R.id.llSwitcher).performClick();
        TestSupport.awaitTranslation(activity);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("lang_id", -1));
        assertEquals("Marathi", activity.sourceLangText.getText().toString());
    }

    @Test
    public void pasteTranslatesClipboardThenClears() throws Exception {
        MainActivity activity = start();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "पाणी"));
        // With text on the clipboard, paste fills the input, translates it and turns the button
        // into a clear button.
        activity.pasteButton.performClick();
        TestSupport.awaitTranslation(activity);
        assertEquals("पाणी", activity.inputText.getText().toString());
        assertEquals("water", output(activity));
        assertEquals(R.drawable.clear, shadowOf(activity.pasteButton.getDrawable()).getCreatedFromResId());

        // A second press clears input and output, hides copy and brings back the paste icon.
        activity.pasteButton.performClick();
        assertEquals("", activity.inputText.getText().toString());
        assertEquals("", output(activity));
        assertEquals(View.GONE, activity.copyButton.getVisibility());
        assertEquals(R.drawable.paste, shadowOf(activity.pasteButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void copySharesAndAddsToFavorites() throws Exception {
        MainActivity activity = translated("पुस्तक");
        activity.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("book", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the source, a blank line, then the translation.
        assertEquals("पुस्तक\n\nbook", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.favoriteButton.performClick();
        // Favorite stores the pair in the favorite table in the same row format as history.
        assertEquals("पुस्तक|mr|book|en;", rows("favorite"));
        assertEquals(app.getString(R.string.added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakButtonsPlayTheStandInsSpeechUntilTheScreenStops() throws Exception {
        // Robolectric's media player needs info for each data source before it prepares, and an
        // empty MediaInfo is accepted for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MainActivity activity = translated("पाणी");
        AudioPlayer player = AudioPlayer.getInstance(activity);
        activity.speakOutputButton.performClick();
        // Playback starts asynchronously, so the test polls until the player reports that it is
        // playing.
        TestSupport.await(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
        assertTrue(player.mediaPlayer.isPlaying());
        File[] clips = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("playback"));
        assertEquals(1, clips.length);
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(clips[0])) {
            assertEquals(4, in.read(head));
        }
        // The clip is written to the cache dir under a playback prefix, and its first four bytes,
        // RIFF, mark a WAV file.
        assertEquals("RIFF", new String(head, "US-ASCII"));

        // The next clip releases the player of the one before.
        MediaPlayer first = player.mediaPlayer;
        activity.speakInputButton.performClick();
        TestSupport.await(() -> player.mediaPlayer != first && player.mediaPlayer != null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Pausing and stopping the screen releases the player and clears the field.
        controller.pause().stop();
        assertNull(player.mediaPlayer);
    }

    @Test
    public void voiceInputIsAppendedAndTranslated() throws Exception {
        MainActivity activity = start();
        activity.inputText.setText("पुस्तक");
        activity.micButton.performClick();
        // The mic starts a speech recognizer for the source language, which is mr in the default
        // direction.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals("mr", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // Of the two results, only the first is used, appended to the existing text after a space.
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("पाणी", "पानी")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        TestSupport.awaitTranslation(activity);
        assertEquals("पुस्तक पाणी", activity.inputText.getText().toString());
        assertEquals("book water", output(activity));
        assertEquals("पुस्तक पाणी|mr|book water|en;", rows("history"));
    }

    @Test
    public void voiceInputWithoutRecognizerToasts() {
        MainActivity activity = start();
        // checkActivities makes startActivity fail when no activity resolves the intent, so the
        // missing recognizer leads to the toast.
        shadowOf(app).checkActivities(true);
        activity.micButton.performClick();
        assertEquals(app.getString(R.string.install_google_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureFromGalleryIsCroppedRecognizedAndTranslated() throws Exception {
        // lang_id 1 makes English the source, so the recognized English text is translated into
        // Marathi.
        setLangId(1);
        MainActivity activity = start();
        activity.ocrButton.performClick();
        // The album button asks for the storage permission first, using request code 400.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_album).performClick();
        assertEquals(400, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granting it by hand lets the pick intent start with request code 11.
        activity.onRequestPermissionsResult(400, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, pick.requestCode);

        // The test picture is copied from test resources into app files so that a file Uri can
        // come back as the pick result.
        File picture = new File(activity.getFilesDir(), "ocr.png");
        try (InputStream in = getClass().getResourceAsStream("/ocr.png")) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        cropRecognizeAndTranslate(activity);
    }

    /** Runs the cropper on the intent the app started, hands its result back, checks the translation. */
    private void cropRecognizeAndTranslate(MainActivity activity) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The picked image goes on to the cropper, under the request code 203 that the test
        // expects.
        assertEquals(203, crop.requestCode);

        // Building CropImageActivity from the app's own intent produces the cropper's result,
        // which is handed back unchanged.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        TestSupport.awaitTranslation(activity);
        // The recognized text keeps a trailing space, while the translation has none.
        assertEquals("water book ", activity.inputText.getText().toString());
        assertEquals("पाणी पुस्तक", output(activity));
    }

    @Test
    public void cameraAsksPermissionThenCapturesThroughFileProvider() throws Exception {
        setLangId(1);
        MainActivity activity = start();
        activity.ocrButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ocr).performClick();
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Denying both camera permissions must produce the denial toast.
        activity.onRequestPermissionsResult(200, activity.cameraPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied camera", ShadowToast.getTextOfLatestToast());

        // Once the permissions are granted up front, the dialog goes straight to the capture
        // intent.
        shadowOf(app).grantPermissions(activity.cameraPermissions);
        activity.ocrButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ocr).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture target is a content Uri under the app's FileProvider authority, and the test
        // writes the picture through it in the camera's place.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("free.translator.maeng.provider", output.getAuthority());

        try (InputStream in = getClass().getResourceAsStream("/ocr.png");
             OutputStream out = app.getContentResolver().openOutputStream(output)) {
            in.transferTo(out);
        }
        // The capture result carries no data, so the crop step depends on the picture written to
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropRecognizeAndTranslate(activity);
    }

    @Test
    public void translatesTextSharedFromAnotherApp() throws Exception {
        // A plain-text ACTION_SEND launch is translated with no click at all.
        MainActivity activity = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "शाळा"));
        TestSupport.awaitTranslation(activity);
        assertEquals("school", output(activity));
    }

    @Test
    public void sideMenuOpensHistoryFavoritesAndSettings() {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_history, 0);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // History opens with no isHistory extra, while favorites pass it as false; the default
        // true at the check makes that explicit.
        assertFalse(history.hasExtra("isHistory"));

        nav.getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        Intent favorites = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), favorites.getComponent().getClassName());
        assertFalse(favorites.getBooleanExtra("isHistory", true));

        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenExitsOnSecondPressWithinTwoSeconds() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, the first back only closes it and shows no exit toast.
        activity.onBackPressed();
        for (int i = 0; i < 50; i++) {
            // Nothing draws here, so the drawer's slide is stepped by hand.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());

        // The next back shows the exit hint.
        activity.onBackPressed();
        assertEquals("Please click back again to exit", ShadowToast.getTextOfLatestToast());
        // After waiting 2100 ms, past the two-second window, back shows the hint again instead of
        // exiting, and a toast count of 2 confirms it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(2, ShadowToast.shownToastCount());

        // A press inside the window kills the process.
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void opensEntryHandedInByHistory() {
        // Extras from a history entry fill both texts without any request, and lang1 en sets
        // lang_id to 1 with English as the source.
        MainActivity activity = start(new Intent(app, MainActivity.class)
                .putExtra("text1", "book").putExtra("lang1", "en")
                .putExtra("text2", "पुस्तक").putExtra("lang2", "mr"));
        assertEquals("book", activity.inputText.getText().toString());
        assertEquals("पुस्तक", output(activity));
        assertEquals("English", activity.sourceLangText.getText().toString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("lang_id", -1));
        assertEquals(View.VISIBLE, activity.shareButton.getVisibility());
    }

    @Test
    public void keepsTextAndButtonsAcrossRestart() throws Exception {
        translated("पाणी");
        // recreate destroys and rebuilds the activity with saved state, so the activity has to be
        // fetched again from the controller.
        controller.recreate();
        MainActivity activity = controller.get();
        assertEquals("पाणी", activity.inputText.getText().toString());
        assertEquals("water", output(activity));
        assertEquals(View.VISIBLE, activity.copyButton.getVisibility());
    }

    @Test
    public void settingsTakeEffectOnStart() {
        int color = 0xFF336699;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("textSize", "28")
                .putBoolean("showKeyboard", true).putInt("bg_color", color)
                .putBoolean("bg_color_darker", false).commit();
        MainActivity activity = start();
        // textSize is stored as a string in sp, and converting 28 sp with the display metrics
        // gives the pixel size the text views report.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28,
                activity.getResources().getDisplayMetrics());
        assertEquals(px, activity.inputText.getTextSize(), 0.01);
        assertEquals(px, activity.outputText.getTextSize(), 0.01);
        // bg_color tints the background image in OVERLAY mode, and with darker off the status bar
        // still gets the colour darkened by 0.2.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY),
                activity.backgroundImage.getColorFilter());
        assertEquals(ColorChangeDialog.darken(color, 0.2f), activity.getWindow().getStatusBarColor());

        // The looper is advanced 300 ms before the soft keyboard is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
    }

    @Test
    public void adsFailQuietlyAndUpdateStartsOnlyWhenTheStoreHasOne() {
        start();
        // The interstitial ad stays null, and -1 shows that no update flow was started.
        assertNull(MainActivity.interstitialAd);
        assertEquals(-1, AppUpdateManager.getLastRequestCode());

        // Once the store reports an update, the app starts the flow with request code 1645.
        AppUpdateManager.setUpdateAvailableForTest(true);
        start();
        assertEquals(1645, AppUpdateManager.getLastRequestCode());
    }
}
