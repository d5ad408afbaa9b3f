/*
 * Runs the main screen of a two-way translator between the language codes "mr" and "en", with the
 * direction held in LanguagePrefs.langId. Text arrives by typing, pasting, sharing from another
 * app, speech recognition, or camera and gallery images that are cropped and then read by the
 * on-device text recognizer. Every route ends in translate(), which starts a TranslateTask. The
 * task asks the Google Translate endpoint first, falls back to MyMemory when that returns nothing,
 * then shows the result, saves it to the history table and reveals the result buttons. Request
 * codes tie launched activities to onActivityResult and onRequestPermissionsResult: 1 for speech,
 * 10 for the camera, 11 for the gallery, 203 for the cropper, and 200 and 400 for the camera and
 * gallery permissions.
 */
package free.translator.maeng;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.translator.core.AudioPlayer;
import app.translator.core.LanguagePrefs;
import app.translator.core.PrefsHelper;
import app.translator.core.TtsDownloadThread;
import app.translator.core.UserDataDb;
import app.translator.ui.ColorChangeDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * Static, so every instance of this activity shares the latest loaded interstitial. It is null
     * until a load succeeds and is set back to null when a load fails; the swap button and every
     * activity result show it only when it is non-null.
     */
    public static InterstitialAd interstitialAd;

    public ImageView backgroundImage;

    public ImageButton ocrButton;

    public ImageButton pasteButton;

    public TextView sourceLangText;

    public TextView targetLangText;

    public ImageView swapButton;

    public ImageButton searchButton;

    /**
     * Starts at 10 and is reset to 0 by each translate call that has non-empty text.
     */
    public int clickcounter = 10;

    public ImageButton micButton;

    public ImageButton speakInputButton;

    public ImageButton copyButton;

    public ImageButton shareButton;

    public ImageButton favoriteButton;

    public ImageButton speakOutputButton;

    public EditText inputText;

    public TextView outputText;

    public ProgressBar progressBar;


    /**
     * Permissions requested before opening the camera
     * Permissions requested before opening the gallery
     */

    public String[] cameraPermissions;
    public String[] galleryPermissions;

    /**
     * Set by openCamera before the capture starts, because the captured picture is read back from
     * this Uri in the request-10 branch of onActivityResult and not from the returned intent.
     */
    public Uri cameraImageUri;
    /**
     * Built once in onCreate and used for every cropped image; the request-203 branch checks
     * isOperational before each detect call.
     */
    public TextRecognizer textRecognizer;

    /**
     * Holds the recognized text string
     */
    public String recognizedText;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backgroundImage = findViewById(R.id.calc_bg_imageview);

        // Tint and update check run here for the first display and again in onResume, so a color
        // changed in settings shows when the user returns.
        applyBackgroundColor();
        checkAppUpdate();


        AdView adview = findViewById(R.id.banner);

        AdRequest adbanner = new AdRequest.Builder().build();
        adview.loadAd(adbanner);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous, so the interstitial stays null until the callback fires; a tap
        // on swap before that only logs a message.
        InterstitialAd.load(this, getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                // The failed load clears the shared field so that no stale ad is shown.
                Log.i("sample", loadAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The static field keeps the newest loaded ad, so a later load replaces one that
                // was already shown.
                MainActivity.interstitialAd = interstitialAd;
                Log.i("sample", "onAdLoaded");
            }
        });


        //sidemenu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Favorites and history both open HistoryActivity: favorites passes isHistory=false, and
        // history passes no extra. The drawer is closed after any item, including ids the switch
        // does not list, and the event is always reported as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_favorites:
                        startActivity(new Intent(MainActivity.this, HistoryActivity.class).putExtra("isHistory", false));
                        break;
                    case R.id.nav_history:
                        startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                        break;
                    case R.id.nav_settings:
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        break;
                }
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            }
        });


        ocrButton = findViewById(R.id.btnocr);
        ocrButton.setOnClickListener(this);

        /**
         * Create the on-device text recognizer
         */
        textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();

        /**
         * init Array of necessary cameraPermissions and galleryPermissions
         **/

        cameraPermissions = new String[]{
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Opening the camera needs both CAMERA and WRITE_EXTERNAL_STORAGE, while the gallery needs
        // only the storage permission; requestCameraPermission and requestGalleryPermission
        // request these arrays under codes 200 and 400.
        galleryPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE};


        pasteButton = findViewById(R.id.btnPasteRemove);
        sourceLangText = findViewById(R.id.tvlang1);
        targetLangText = findViewById(R.id.tvlang2);
        swapButton = findViewById(R.id.btnSwap);
        searchButton = findViewById(R.id.btnSearch);
        micButton = findViewById(R.id.btnMicrohpone);
        speakInputButton = findViewById(R.id.btnToSpeach1);
        copyButton = findViewById(R.id.btnCopy);
        shareButton = findViewById(R.id.btnShare);
        favoriteButton = findViewById(R.id.btnAddToFavorites);
        speakOutputButton = findViewById(R.id.btnToSpeach2);
        inputText = findViewById(R.id.etInput);
        outputText = findViewById(R.id.tvOutput);

        progressBar = findViewById(R.id.progressBar1);

        findViewById(R.id.llSwitcher).setOnClickListener(this);
        findViewById(R.id.btnMicrohpone).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        swapButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        inputText.addTextChangedListener(this);
        inputText.setOnEditorActionListener(this);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        speakOutputButton.setOnClickListener(this);
        speakInputButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);

        sourceLangText.setText(LanguagePrefs.getInstance(this).getLangName(0));
        targetLangText.setText(LanguagePrefs.getInstance(this).getLangName(1));
        // Result buttons start hidden and are shown only by showResultButtons after a translation
        // or after a saved entry has been opened.
        shareButton.setVisibility(View.INVISIBLE);
        copyButton.setVisibility(View.INVISIBLE);
        speakInputButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.INVISIBLE);
        speakOutputButton.setVisibility(View.INVISIBLE);


        /**
         * Translate plain text shared from other apps
         */

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Handles ACTION_SEND with type text/plain only; other shared types and a null EXTRA_TEXT
        // leave the input empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    inputText.setText(sharedText);
                    TranslateTask task = new TranslateTask();
                    // Runs the task directly rather than through translate(), so the empty-text
                    // check, the keyboard hiding and the cursor placement done there are skipped
                    // for shared text.
                    task.execute(sharedText);
                }
            }
        }


        /**
         * Show keyboard if necessary
         */
        SharedPreferences prefs = PrefsHelper.getInstance(this).prefs;
        // The 200 ms delay lets the input view be laid out before the soft keyboard is requested
        // for it.
        if (prefs.getBoolean("showKeyboard", false)) {
            inputText.postDelayed(new ShowKeyboardRunnable(this), 200);
        }

        /**
         * Set text size from preferences
         */
        int textSize = Integer.parseInt(
                PrefsHelper.getInstance(this).prefs.getString("textSize", "20"));

        // The size is stored as a string preference and parsed with Integer.parseInt, which throws
        // NumberFormatException if the stored value is not a whole number; a missing value gives
        // 20.
        inputText.setTextSize(textSize);
        outputText.setTextSize(textSize);

        /**
         * Set languages from favorites/history
         */

        Bundle bundle = getIntent().getExtras();
        // Extras from a favorites or history entry: lang1 "mr" sets langId 0 (mr to en) and any
        // other code sets 1. The direction is saved to the preference before the labels are
        // refreshed from it.
        if (bundle != null && bundle.containsKey("lang1")) {
            LanguagePrefs languagePrefs = LanguagePrefs.getInstance(this);
            String lang1 = bundle.getString("lang1");
            languagePrefs.langId = !lang1.equals("mr") ? 1 : 0;
            languagePrefs.prefs.edit().putInt("lang_id", languagePrefs.langId).apply();
            inputText.setText(bundle.getString("text1"));
            outputText.setText(bundle.getString("text2"));

            sourceLangText.setText(LanguagePrefs.getInstance(this).getLangName(0));
            targetLangText.setText(LanguagePrefs.getInstance(this).getLangName(1));

            // The entry already carries a translation, so the result buttons are shown without
            // running a request.
            showResultButtons();
        }
        // Restore state
        if (savedInstanceState != null && savedInstanceState.containsKey("etInput")) {
            // Visibility values were saved as the int constants returned by getVisibility in
            // onSaveInstanceState, so they can be passed straight back to setVisibility.
            inputText.setText(savedInstanceState.getCharSequence("etInput"));
            outputText.setText(savedInstanceState.getCharSequence("tvOutput"));
            favoriteButton.setVisibility(savedInstanceState.getInt("btnAddToFavorites"));
            copyButton.setVisibility(savedInstanceState.getInt("btnCopy"));
            shareButton.setVisibility(savedInstanceState.getInt("btnShare"));
            speakInputButton.setVisibility(savedInstanceState.getInt("btnToSpeach1"));
            speakOutputButton.setVisibility(savedInstanceState.getInt("btnToSpeach2"));
        } else {
            // Without saved state, the input speak button is hidden 20 ms later on the UI thread.
            // This applies even after showResultButtons made it visible for an entry opened from
            // favorites or history. The task's timer ends after that one run.
            HideButtonTimerTask hideTask = new HideButtonTimerTask(MainActivity.this);
            hideTask.timer.schedule(hideTask, 20);
        }
    }

    /**
     * Tints the background image with the bg_color preference, falling back to a fixed default
     * color int when none is stored. MULTIPLY is used when bg_color_darker is true, which is also
     * the default, and OVERLAY otherwise.
     */
    public void applyBackgroundColor() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int bgColor = sp.getInt("bg_color", -13195323);
        backgroundImage.setColorFilter(bgColor,
                sp.getBoolean("bg_color_darker", true) ?
                        PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.OVERLAY);

        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar; the color passed is the background color given to
        // ColorChangeDialog.darken with 0.2f.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(
                ColorChangeDialog.darken(bgColor, 0.2f));

    }


    /**
     * Runs on the UI thread through runOnUiThread and hides the input speak button of the activity
     * held by its timer task.
     */
    public class HideButtonRunnable implements Runnable {
        public final HideButtonTimerTask timerTask;

        public HideButtonRunnable(HideButtonTimerTask timerTask) {
            this.timerTask = timerTask;
        }

        @Override
        public void run() {
            timerTask.activity.speakInputButton.setVisibility(View.GONE);
        }
    }

    /**
     * Owns a private Timer that fires the task once. run executes on the timer thread, so the view
     * change is posted to the UI thread; cancelling the timer afterwards lets its thread end.
     */
    public class HideButtonTimerTask extends TimerTask {
        public final MainActivity activity;
        public final Timer timer = new Timer();

        public HideButtonTimerTask(MainActivity activity) {
            this.activity = activity;

        }

        @Override
        public void run() {
            activity.runOnUiThread(new HideButtonRunnable(this));
            timer.cancel();
        }
    }

    /**
     * Asks the input method service to show the soft keyboard for the activity's input field; it
     * is posted with a delay from onCreate.
     */
    public class ShowKeyboardRunnable implements Runnable {
        public final MainActivity activity;

        public ShowKeyboardRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            InputMethodManager m = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            m.showSoftInput(activity.inputText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /*change icon programaticaly for lower android version*/
    public final void setButtonIcon(ImageButton button, int drawableId) {
        // The two-argument getDrawable with a theme exists only from Lollipop on, so older
        // versions use the deprecated one-argument form.
        button.setImageDrawable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getResources().getDrawable(drawableId, getApplicationContext().getTheme()) :
                getResources().getDrawable(drawableId));
    }

    /**
     * Listen to clicks
     * @param view
     */

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // Every click handled here vibrates for 40 ms before the switch on the view id runs.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);

        switch (view.getId()) {
            case R.id.btnSwap:
            case R.id.llSwitcher:
                // The swap shows the interstitial whenever one is loaded; the swap itself goes
                // ahead either way.
                if (interstitialAd != null) {
                    interstitialAd.show(this);

                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
                Animation animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                backgroundImage.startAnimation(animRotate);

                /**
                 * Swap langs
                 */
                LanguagePrefs swapPrefs = LanguagePrefs.getInstance(this);
                // The new direction is set in memory and persisted before translate runs, because
                // TranslateTask reads getLangId in its background step to choose the source and
                // target codes.
                swapPrefs.langId = LanguagePrefs.invert(swapPrefs.getLangId());
                swapPrefs.prefs.edit().putInt("lang_id", swapPrefs.langId).apply();
                /**
                 * Translate string
                 */
                translate(inputText.getText().toString());

                // The labels slide by this dimension in opposite directions, and then the
                // slide-back animations start after their texts are exchanged.
                float animDistance = getResources().getDimensionPixelSize(R.dimen.anim_distance);

                TranslateAnimation anim = new TranslateAnimation(0, animDistance, 0, 0);
                anim.setDuration(150);
                anim.setFillAfter(true);
                sourceLangText.startAnimation(anim);

                anim = new TranslateAnimation(0, -animDistance, 0, 0);
                anim.setDuration(150);
                anim.setFillAfter(true);
                targetLangText.startAnimation(anim);

                /**
                 * Swap text
                 */
                String temp = sourceLangText.getText().toString();
                // Only the label texts are exchanged here, since the direction itself was already
                // inverted in LanguagePrefs above.
                sourceLangText.setText(targetLangText.getText().toString());
                targetLangText.setText(temp);

                anim = new TranslateAnimation(animDistance, 0, 0, 0);
                anim.setDuration(150);
                anim.setFillAfter(true);
                sourceLangText.startAnimation(anim);

                anim = new TranslateAnimation(-animDistance, 0, 0, 0);
                anim.setDuration(150);
                anim.setFillAfter(true);
                targetLangText.startAnimation(anim);

                break;

            case R.id.btnocr:
                /*Init dialog listener*/
                Dialog dialog = new Dialog(MainActivity.this);
                // The dialog offers camera and album choices; each listener checks permissions,
                // opens its source or requests access, and then dismisses the dialog.
                dialog.setContentView(R.layout.dialog_ocr);

                TextView cameraTextView = dialog.findViewById(R.id.dialog_btn_ocr);
                cameraTextView.setOnClickListener(new CameraDialogListener(this, dialog));

                TextView galleryTextView = dialog.findViewById(R.id.dialog_btn_album);
                galleryTextView.setOnClickListener(new GalleryDialogListener(this, dialog));
                /*show dialog*/
                dialog.show();
                break;
            case R.id.btnSearch:
                /*check for input text*/
                if (inputText.getText().toString().length() > 0) {
                    // A translation runs only for non-empty input with an active connected
                    // network; any exception thrown while starting it is swallowed here.
                    if (hasInternetConnection()) {
                        try {
                            translate(inputText.getText().toString());
                        } catch (Exception e) {
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Enter Text", Toast.LENGTH_SHORT).show();
                }
                break;

            /**
             * Paste or clear text
             */
            case R.id.btnPasteRemove:
                // One button with two roles, matching the icon set in onTextChanged: with empty
                // input it translates the clipboard, and otherwise it clears the screen.
                if (inputText.getText().length() == 0) {
                    LanguagePrefs clipPrefs = LanguagePrefs.getInstance(this);
                    String inputStr = "";
                    ClipData primaryClip = ((ClipboardManager) clipPrefs.context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                    if (primaryClip != null) {
                        // Only the first clip item is used. Plain text is taken first, then the
                        // text content behind a URI, and then an intent rendered as an intent: URI
                        // string.
                        ClipData.Item clipItem = primaryClip.getItemAt(0);
                        CharSequence clipText = clipItem.getText();
                        if (clipText == null) {
                            Uri clipUri = clipItem.getUri();
                            if (clipUri != null) {
                                // Read the text content the clipped URI points to
                                try {
                                    FileInputStream stream = clipPrefs.context.getContentResolver()
                                            .openTypedAssetFileDescriptor(clipUri, "text/*", null)
                                            .createInputStream();
                                    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                                    StringBuilder builder = new StringBuilder(128);
                                    char[] buffer = new char[8192];
                                    int read;
                                    while ((read = reader.read(buffer)) > 0) {
                                        builder.append(buffer, 0, read);
                                    }
                                    inputStr = builder.toString();
                                    try {
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    clipText = inputStr;
                                } catch (IOException e) {
                                    // If the URI cannot be opened as text, its string form is
                                    // translated instead.
                                    clipText = clipUri.toString();
                                }
                            } else {
                                // With neither text nor URI, an attached intent is converted with
                                // URI_INTENT_SCHEME; without one, inputStr stays "" and nothing is
                                // translated.
                                Intent clipIntent = clipItem.getIntent();
                                if (clipIntent != null) {
                                    inputStr = clipIntent.toUri(Intent.URI_INTENT_SCHEME);
                                }
                                clipText = inputStr;
                            }
                        }
                        inputStr = clipText.toString();
                    }
                    // An empty clipboard or empty clip content leaves inputStr at "", so no task
                    // starts.
                    if (inputStr.length() > 0) {
                        translate(inputStr);
                    }
                } else {
                    // Clearing hides all result buttons, empties both fields and asks for the
                    // keyboard again so the user can type right away.
                    shareButton.setVisibility(View.GONE);
                    copyButton.setVisibility(View.GONE);
                    speakInputButton.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.GONE);
                    speakOutputButton.setVisibility(View.GONE);

                    inputText.setText("");
                    outputText.setText("");

                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);

                }
                break;

            /**
             * Microphone
             */
            case R.id.btnMicrohpone:
                // The recognizer language follows the current source: langId 0 asks for "mr" and
                // anything else for "en".
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                String voicelang = LanguagePrefs.getInstance(this).getLangId() == 0 ? "mr" : "en";
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, voicelang);
                try {
                    // Request code 1 is matched in onActivityResult. Without an app that handles
                    // speech recognition, the user is told to install one.
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException ex) {
                    LanguagePrefs.getInstance(this).showToast(getString(R.string.install_google_search));
                }
                break;

            /**
             * First translated text "Speak out" button
             */
            case R.id.btnToSpeach1:
                speakText(0);
                break;

            /**
             * Copy button
             */
            case R.id.btnCopy:
                LanguagePrefs copyPrefs = LanguagePrefs.getInstance(this);
                // Only a non-empty translation is copied, under the clip label "copy", and a toast
                // confirms it.
                String outputStr = outputText.getText().toString();
                if (outputStr.length() > 0) {
                    ((ClipboardManager) copyPrefs.context.getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("copy", outputStr));
                    copyPrefs.showToast(copyPrefs.context.getString(R.string.copied));
                }
                break;

            /**
             * Share button
             */
            case R.id.btnShare:
                String sourceText = inputText.getText().toString();
                String translatedText = outputText.getText().toString();
                // Shares source and translation together, separated by a blank line, and only when
                // both are non-empty.
                if (sourceText.length() > 0 && translatedText.length() > 0) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, sourceText + "\n\n" + translatedText);
                    startActivity(Intent.createChooser(share, ""));
                }
                break;

            /**
             * Add to favorites
             */
            case R.id.btnAddToFavorites:
                String text1 = inputText.getText().toString();
                String text2 = outputText.getText().toString();
                // A favorite is stored only when both texts are present, with language codes from
                // getLangCode(0) and getLangCode(1).
                if (text1.length() > 0 && text2.length() > 0) {
                    UserDataDb userDataDb = UserDataDb.getInstance(this);
                    String lang1 = LanguagePrefs.getInstance(this).getLangCode(0);
                    String lang2 = LanguagePrefs.getInstance(this).getLangCode(1);
                    ContentValues values = new ContentValues();
                    values.put("text1", text1);
                    values.put("lang1", lang1);
                    values.put("text2", text2);
                    values.put("lang2", lang2);
                    // CONFLICT_REPLACE replaces a row that clashes with a table constraint instead
                    // of failing the insert.
                    userDataDb.database.insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    LanguagePrefs.getInstance(this).showToast(getString(R.string.added));
                }
                break;

            /**
             * Second translated text "Speak out" button
             */
            case R.id.btnToSpeach2:
                speakText(1);
                break;

        }
    }

    /**
     * Handles results from the gallery, the camera, the cropper and the speech recognizer
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON;
        super.onActivityResult(requestCode, resultCode, data);
        // The interstitial is shown for every activity result, including request codes this method
        // does not branch on, such as the update flow's 1645.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }

        if (resultCode == RESULT_OK) {

            // Gallery pick (code 11): the chosen image Uri is passed to the cropper, whose result
            // comes back as request 203.
            if (requestCode == 11) {

                if (data != null) {

                    Uri imageAlbum = data.getData();
                    // Launch the cropper for the picked image
                    CropImageOptions cropImageOptions = new CropImageOptions();
                    cropImageOptions.guidelines = guidelines;
                    cropImageOptions.activityTitle = "Pick Image";
                    cropImageOptions.validate();
                    // The crop intent is built by hand, so the extra keys and the bundle layout
                    // must match what CropImageActivity reads; validate() checks the options
                    // before they are sent.
                    Intent cropIntent = new Intent();
                    cropIntent.setClass(this, CropImageActivity.class);
                    Bundle cropBundle = new Bundle();
                    cropBundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageAlbum);
                    cropBundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
                    cropIntent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", cropBundle);
                    startActivityForResult(cropIntent, 203);

                } else {
                    Toast.makeText(this, "Image cannot be loaded", Toast.LENGTH_LONG).show();
                }
            }
            if (requestCode == 10) {
                // Camera capture (code 10): the picture was written to cameraImageUri, so that
                // Uri, not the returned intent, goes to the cropper.
                Uri imageCamera = cameraImageUri;
                if (imageCamera != null) {
                    // Launch the cropper for the captured image
                    CropImageOptions cropImageOptions = new CropImageOptions();
                    cropImageOptions.guidelines = guidelines;
                    cropImageOptions.activityTitle = "Take Image";
                    cropImageOptions.validate();
                    Intent cropIntent = new Intent();
                    cropIntent.setClass(this, CropImageActivity.class);
                    Bundle cropBundle = new Bundle();
                    cropBundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageCamera);
                    cropBundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
                    cropIntent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", cropBundle);
                    startActivityForResult(cropIntent, 203);
                } else {
                    Toast.makeText(this, "Image cannot be loaded", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Cropper result (code 203): the result object is read from the CROP_IMAGE_EXTRA_RESULT
        // extra, and a missing intent leaves it null.
        if (requestCode == 203) {
            CropImage.ActivityResult result;
            if (data != null) {
                result = data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            } else {
                result = null;
            }
            if (resultCode == RESULT_OK) {
                try {

                    // Decoding is downsampled to about 600 px by decodeScaledBitmap; only an
                    // IOException from it is caught below.
                    Bitmap croppedBitmap = decodeScaledBitmap(this, result.getUri());
                    // When the recognizer is unavailable or the bitmap could not be decoded, the
                    // method returns here, after a toast when the storage-low sticky broadcast is
                    // present.
                    if (!textRecognizer.isOperational() || croppedBitmap == null) {
                        if (!textRecognizer.isOperational()) {
                            /*set AlertDialog Builder*/
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                            alertBuilder.setMessage("Text recognizer could not be set up on your device :(");
                            alertBuilder.show();
                        }
                        IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                        // Registering a null receiver for the sticky ACTION_DEVICE_STORAGE_LOW
                        // broadcast returns its intent only while the device is low on storage, so
                        // the toast appears only then.
                        boolean hasLowStorage = registerReceiver(null, filter) != null;
                        if (hasLowStorage) {
                            Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                    /*create a frame to pass to Text Recognizer*/
                    Frame frame = new Frame.Builder().setBitmap(croppedBitmap).build();

                    // detect returns one TextBlock per text region, keyed in a SparseArray.
                    SparseArray<TextBlock> items = textRecognizer.detect(frame);
                    StringBuilder textBuilder = new StringBuilder();
                    // Blocks are joined in key order, each followed by a space: blocks "Hello" and
                    // "World" give "Hello World ".
                    for (int i = 0; i < items.size(); i++) {
                        TextBlock textBlock = items.valueAt(i);
                        textBuilder.append(textBlock.getValue() + " ");
                    }
                    recognizedText = textBuilder.toString();

                    inputText.setText(recognizedText);
                    // The recognized text is put in the input first so that translate and the
                    // history saved after it both use this text.
                    translate(inputText.getText().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204 && result != null) {
                // A result code of 204 from the cropper carries an error, which is shown as a
                // toast.
                Toast.makeText(this, "" + result.getError(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Speech recognition
         */
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Only the first recognition result is used, and it is appended to the existing input
            // after a space: "good" plus spoken "morning" gives "good morning", while empty input
            // gives " morning".
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String spokenText = results.get(0);
            inputText.setText(inputText.getText().toString() + " " + spokenText);
            translate(inputText.getText().toString());
        }
    }

    /**
     * Reveals the share, copy, favorite and both speak buttons together; used after a successful
     * translation and when a saved entry is opened.
     */
    public void showResultButtons() {
        shareButton.setVisibility(View.VISIBLE);
        copyButton.setVisibility(View.VISIBLE);
        favoriteButton.setVisibility(View.VISIBLE);

        speakInputButton.setVisibility(View.VISIBLE);
        speakOutputButton.setVisibility(View.VISIBLE);
    }


    /**
     * Decode and scale a bitmap to save memory
     *
     * @param context  context used to open the image
     * @param uri      the Uri of the image that will be used
     * @return Bitmap  the decoded and scaled bitmap
     * @throws IOException if resource is not found on disk or a stream cannot be closed
     */
    public final Bitmap decodeScaledBitmap(Context context, Uri uri) throws IOException {
        // Two passes over the same Uri: the first reads only the dimensions, and the second
        // decodes with a sample size chosen from them.
        final int maxDim = 600;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsStream = context.getContentResolver().openInputStream(uri);
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels; the stream is closed so that a fresh one can be opened for the real
        // decode.
        BitmapFactory.decodeStream(boundsStream, null, options);
        boundsStream.close();

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        // Integer division by 600 on each side, taking the smaller: 1800x1300 gives min(3, 2) = 2,
        // and anything under 600 on either side gives 0.
        int scaleFactor = Math.min(outWidth / maxDim, outHeight / maxDim);

        options.inJustDecodeBounds = false;
        // BitmapFactory treats a sample size below 1 as 1, so small images decode at full size;
        // values that are not a power of two are rounded down to one.
        options.inSampleSize = scaleFactor;

        InputStream stream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        return bitmap;
    }

    public final boolean hasInternetConnection() {
        // True only when an active network exists and reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * Back button pressed
     */
    @Override
    public void onBackPressed() {

        /**
         * Close drawer if opened
         */

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press and nothing else happens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        // With an empty fragment back stack, exiting needs two presses within 2000 ms: the first
        // sets backPressedOnce and shows a toast, and the second calls AppExit.exit.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // When backEnabled is false, the press only sets it back to true and is otherwise
            // ignored.
            if (!backEnabled) {
                backEnabled = true;
                return;
            }
            if (backPressedOnce) {
                AppExit.exit();
                return;
            }
            backPressedOnce = true;
            Toast.makeText(this, "Please click back again to exit", Toast.LENGTH_SHORT).show();
            // The handler clears the flag after 2000 ms, so a later press starts the two-press
            // sequence again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        } else {
            // With fragments on the back stack, playback is stopped and the app exits at once.
            AudioPlayer.getInstance(this).stop();
            AppExit.exit();
        }
    }

    /**
     * Both flags drive onBackPressed; backEnabled starts true, so the very first press already
     * counts toward the two-press exit.
     */
    public boolean backEnabled = true;
    public boolean backPressedOnce = false;


    /**
     * Translates text, saves it in History and shows the result
     * @param original text to be translated
     */
    public final void translate(String original) {
        // Empty text starts nothing. execute runs onPreExecute on the UI thread before returning,
        // so the output and result buttons are cleared before the input is rewritten here.
        if (original.length() > 0) {
            // The task gets the text as its argument and does not read the field in the
            // background, while onPostExecute reads the input field when saving history.
            TranslateTask task = new TranslateTask();
            task.execute(original);
            inputText.setText(original);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            // The cursor is placed after the last character of the text just set.
            inputText.setSelection(original.length());


            clickcounter = 0;
        }

    }

    /*instantiate dialog listener for camera button*/
    public class CameraDialogListener implements View.OnClickListener {
        public final MainActivity activity;
        public final Dialog dialog;

        /**
         * Holds the activity and dialog so that a tap on the camera choice can run the permission
         * check and then dismiss the dialog.
         */
        public CameraDialogListener(MainActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            activity.requestCameraPermission(dialog);
        }
    }


    /*instantiate dialog listener for gallery button*/
    public class GalleryDialogListener implements View.OnClickListener {
        public final MainActivity activity;
        public final Dialog dialog;

        public GalleryDialogListener(MainActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Delegates to requestGalleryPermission, which also dismisses the dialog.
            activity.requestGalleryPermission(dialog);
        }
    }


    /**
     * Speaks out a part or the full translated input/output
     * @param srcType type: 0 - input text, 1 - translated text
     */
    public final void speakText(int srcType) {
        // srcType 0 speaks the input with getLangCode(0) and 1 speaks the translation with
        // getLangCode(1); for the input, any exception while reading the text or code ends the
        // call without playing.
        String text;
        String srcLang;
        if (srcType == 0) {
            try {
                text = inputText.getText().toString();
                srcLang = LanguagePrefs.getInstance(this).getLangCode(srcType);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            text = outputText.getText().toString();
            srcLang = LanguagePrefs.getInstance(this).getLangCode(srcType);
        }

        String[] arrayOfStrings = text.split("\n");

        int linesToPlay = 10;
        int lc = arrayOfStrings.length;
        if (lc <= linesToPlay) linesToPlay = lc;
        text = "";

        // Each kept line is preceded by a newline, so "a\nb" becomes "\na\nb".
        for (int i = 0; i < linesToPlay; i++) {
            text = text + "\n" + arrayOfStrings[i];
        }
        AudioPlayer audioPlayer = AudioPlayer.getInstance(this);
        // A TtsDownloadThread is started with the shared AudioPlayer, the text and the language
        // code, which keeps this work off the UI thread.
        new TtsDownloadThread(audioPlayer, text, srcLang).start();
    }

    /**
     * Requests gallery permission
     * @param dialog the permission dialog that is showing to user
     */
    public final void requestGalleryPermission(final Dialog dialog) {

        // Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, the picker opens from
        // onRequestPermissionsResult under code 400 rather than here.
        boolean writePermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!writePermissionGranted) {
            ActivityCompat.requestPermissions(this, galleryPermissions, 400);
        } else {
            openGallery();
        }
        // The choice dialog is dismissed in both branches, whether the picker opens now or after
        // the permission prompt.
        dialog.dismiss();
    }

    /**Open Gallery*/
    public final void openGallery() {
        Intent intentGallery = new Intent();
        intentGallery.setType("image/*");
        intentGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intentGallery, "Select Picture"), 11);

    }

    /**
     * Request for camera permission
     * @param dialog the permission dialog that is showing to user
     */
    public void requestCameraPermission(final Dialog dialog) {
        // Both camera and storage permissions must be granted to open the camera now; otherwise
        // code 200 is requested and the camera opens from onRequestPermissionsResult.
        boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean writePermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        boolean resultCamera = cameraPermissionGranted && writePermissionGranted;
        if (!resultCamera) {
            ActivityCompat.requestPermissions(this, cameraPermissions, 200);

        } else {
            openCamera();

        }
        dialog.dismiss();
    }

    public void openCamera() {
        // The capture writes to the file given in EXTRA_OUTPUT and returns as request 10.
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same file name in the app's external pictures directory is used for every capture,
        // so each new photo overwrites the last one.
        File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() +
                    ".provider", imageFile);
        } else {
            cameraImageUri = Uri.fromFile(imageFile);
        }
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intentCamera, 10);
    }

    /**
     * Translates with Google Translate
     */
    public String requestGoogleTranslate(String url) {
        // Posts to the given URL with 10-second connection and socket timeouts and builds a text
        // result from the JSON reply. Any IllegalStateException, JSONException or IOException
        // returns "", which sends the calling task to its fallback.
        try {
            DefaultHttpClient client = new DefaultHttpClient();

            HttpParams params = client.getParams();
            params.setParameter("http.connection.timeout", 10000);
            params.setParameter("http.socket.timeout", 10000);
            params.setParameter("http.protocol.content-charset", "UTF-8");
            HttpProtocolParams.setUserAgent(params, "AndroidTranslate/2.5.3 2.5.3 (gzip)");

            HttpPost req = new HttpPost(url);

            // Only the first line of the body is read, so the JSON is expected on a single line;
            // the reader's buffer is 8 characters.
            BufferedReader br = new BufferedReader(new InputStreamReader(client.execute(req).getEntity().getContent(), "utf-8"), 8);
            /*receives the string from url*/

            String json = br.readLine();
            // The reader is closed and the client's connection manager shut down before parsing,
            // since the body has already been read.
            br.close();
            client.getConnectionManager().shutdown();

            // A blank or missing first line returns "".
            if (json != null && json.length() > 0) {
                JSONObject o = new JSONObject(json);
                String result = "";
                int pos;

                // getJSONArray throws JSONException when the key is absent, so a reply without
                // "sentences" returns "" through the catch; otherwise the "trans" parts are joined
                // in order, such as "Hello " and "world" giving "Hello world".
                if (o.getJSONArray("sentences") != null) {
                    for (pos = 0; pos < o.getJSONArray("sentences").length(); pos++) {
                        if (o.getJSONArray("sentences").getJSONObject(pos).has("trans")) {
                            result = result + o.getJSONArray("sentences").getJSONObject(pos).getString("trans");
                        }
                    }
                }
                // With no "dict" key the joined sentences are returned unchanged.
                if (!o.has("dict")) {
                    return result;
                }


                int i2 = 0;
                // Dictionary terms follow a blank line, one per line, skipping any term already
                // contained in the result ignoring case: with "Hello world" and terms "hello" and
                // "hi", only "hi\n" is added.
                result = result + "\n\n";

                for (int i1 = 0; i1 < o.getJSONArray("dict").length(); i1++) {
                    if (o.getJSONArray("dict").getJSONObject(i1).getJSONArray("terms") != null) {
                        for (i2 = 0; i2 < o.getJSONArray("dict").getJSONObject(i1).getJSONArray("terms").length(); i2++) {
                            String term = o.getJSONArray("dict").getJSONObject(i1).getJSONArray("terms").getString(i2);
                            if (!result.toLowerCase(Locale.getDefault()).contains(term.toLowerCase(Locale.getDefault()))) {
                                result = result + term + "\n";
                            }
                        }
                    }
                }

                return result;
            }
            // Reached only when the first line of the body was null or empty.
            return "";
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return "";
        } catch (JSONException e2) {
            e2.printStackTrace();
            return "";
        } catch (IOException e3) {
            e3.printStackTrace();
            return "";
        }
    }


    /**
     * Runs one translation: onPreExecute clears the screen on the UI thread, doInBackground does
     * the network work off it, and onPostExecute shows and saves the result. An empty result
     * leaves the output blank and the result buttons hidden.
     */
    public class TranslateTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            // Hides the keyboard, all result buttons and the old output, and shows the progress
            // bar until onPostExecute hides it again.
            super.onPreExecute();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            shareButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            speakInputButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            speakOutputButton.setVisibility(View.GONE);

            outputText.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // An empty argument makes charAt throw; the outer catch turns that into an empty
                // result.
                String arg = args[0];
                int langId = LanguagePrefs.getInstance(MainActivity.this).getLangId();
                // langId 0 translates from "mr" to "en", and any other value translates from "en"
                // to "mr".
                String tfrom = langId == 0 ? "mr" : "en";
                String tto = langId == 0 ? "en" : "mr";
                // Only the first character is lowercased: "Hello World" is sent as "hello World".
                String keyword = Character.toLowerCase(arg.charAt(0)) + arg.substring(1);
                // The keyword is URL-encoded as UTF-8 once and used in both request URLs.
                String encodeKeyword = URLEncoder.encode(keyword, "UTF-8");


                String url = "https://translate.google.com/translate_a/t?client=at&sc=1&v=2.0&sl=" + tfrom + "&tl=" + tto + "&ie=UTF-8&oe=UTF-8&text=" + encodeKeyword;

                String resultGoogle = requestGoogleTranslate(url);

                // A non-empty Google result is returned at once, and the fallback request is made
                // only when it is empty.
                if (resultGoogle != null && resultGoogle.length() > 0) {
                    return resultGoogle;
                }

                // Fall back to MyMemory when Google returns nothing
                URL u = new URL("https://mymemory.translated.net/api/get?q=" + encodeKeyword + "&langpair=" + tfrom + "|" + tto);

                URLConnection conn = u.openConnection();
                // The request carries a fixed desktop browser User-Agent; the whole body is read
                // line by line with line breaks dropped.
                conn.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
                BufferedReader bfr = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                StringBuilder stringBuilder = new StringBuilder(100000);

                String s;
                while ((s = bfr.readLine()) != null) {
                    stringBuilder.append(s);
                }
                bfr.close();

                String myjson = stringBuilder.toString();
                try {
                    // The reply is parsed by searching for text rather than as JSON. The
                    // translation starts 18 characters after the index of the "translatedText":"
                    // marker, which is exactly the marker's length, and ends at the first "," in
                    // the body.
                    if (myjson.length() != 0 && myjson.contains("\"translatedText\":\"")) {
                        int start = myjson.indexOf("\"translatedText\":\"") + 18;
                        // For {"translatedText":"Hi","match":1} the end index lands on the quote
                        // after Hi, giving "Hi". If a "," occurs before the marker, end is before
                        // start, substring throws and the inner catch leaves the result empty.
                        int end = myjson.indexOf("\",\"");
                        // convert the entities  to their corresponding UTF character
                        return Html.fromHtml(myjson.substring(start, end)).toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when both services produced nothing or any step threw.
            return "";
        }

        @Override
        public void onPostExecute(String translatedText) {
            super.onPostExecute(translatedText);
            // The progress bar is hidden for every result, empty or not.
            progressBar.setVisibility(View.GONE);
            // Nothing is shown or saved for an empty result, so the buttons hidden in onPreExecute
            // stay hidden.
            if (translatedText.length() > 0) {
                outputText.setText(translatedText);

                //save into history
                String originalText = inputText.getText().toString();
                // History stores the current input field together with the displayed translation,
                // and the language codes are read now, after the request has finished.
                translatedText = outputText.getText().toString();
                if (originalText.length() > 0 && translatedText.length() > 0) {
                    UserDataDb userDataDb = UserDataDb.getInstance(MainActivity.this);
                    String lang1 = LanguagePrefs.getInstance(MainActivity.this).getLangCode(0);
                    String lang2 = LanguagePrefs.getInstance(MainActivity.this).getLangCode(1);
                    ContentValues values = new ContentValues();
                    values.put("text1", originalText);
                    values.put("lang1", lang1);
                    values.put("text2", translatedText);
                    values.put("lang2", lang2);
                    // Each successful translation adds a history row; CONFLICT_REPLACE replaces a
                    // row that clashes with a table constraint.
                    userDataDb.database.insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }

                showResultButtons();
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit and switches the button between the paste icon for empty input and
        // the clear icon otherwise, matching the two branches in onClick.
        setButtonIcon(pasteButton, inputText.getText().length() == 0 ?
                R.drawable.paste : R.drawable.clear);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action translates the input and consumes the event; other actions
        // are left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            translate(inputText.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String msg;

        // Codes 200 and 400 come from requestCameraPermission and requestGalleryPermission. An
        // empty grantResults array, as for an interrupted request, does nothing.
        switch (requestCode) {
            case 200:
                // The camera opens when grantResults[0] is granted; otherwise a denial toast is
                // shown.
                if (grantResults.length > 0) {
                    boolean cameraPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraPermissionGranted && writePermissionGranted) {

                        openCamera();

                    } else {
                        msg = "Permission denied camera";
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // The gallery opens when the storage permission is granted, and otherwise a denial
            // toast is shown.
            case 400:
                if (grantResults.length > 0) {
                    boolean writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (writePermissionGranted) {
                        openGallery();
                    } else {
                        msg = "Permission denied Galary";
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, the update check is repeated each time the activity
        // returns to the foreground, as is the background tint.
        checkAppUpdate();
        applyBackgroundColor();
    }

    /**
     * Request code for the in-app update flow; onActivityResult has no branch for it.
     */
    private static final int REQUEST_CODE = 1645;

    /**
     * Starts an immediate in-app update when one is available
     */
    public final void checkAppUpdate() {
        // The check is asynchronous, and only a success callback is registered, so a failed lookup
        // has no effect.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
        task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // The full-screen update starts only when an update is available and the immediate
                // type is allowed; a send failure is only logged.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        //request the update
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.d("sample", "callinAppupdate: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Playback started by speakText is stopped whenever the activity leaves the screen.
        AudioPlayer.getInstance(this).stop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read back in onCreate, which restores from this bundle
        // only when etInput is present.
        bundle.putCharSequence("etInput", inputText.getText());
        bundle.putCharSequence("tvOutput", outputText.getText());
        bundle.putInt("btnAddToFavorites", favoriteButton.getVisibility());
        bundle.putInt("btnCopy", copyButton.getVisibility());
        bundle.putInt("btnShare", shareButton.getVisibility());
        bundle.putInt("btnToSpeach1", speakInputButton.getVisibility());
        bundle.putInt("btnToSpeach2", speakOutputButton.getVisibility());
    }
}
