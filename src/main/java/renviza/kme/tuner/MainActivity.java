/*
 * Runs a one-screen tuner and metronome whose views are all built in code, placing each one by
 * scaling design-space coordinates from Geometry, NoteDisplay, Metronome and the static
 * TuningState to the device. Microphone audio is processed by a Pure Data patch hosted in
 * PdService. Its "pitch" messages pass through PitchTracker into updatePitch, which redraws the
 * note panel, and its "heavy_a" messages drive onMetronomeTick; the activity sends tempo,
 * subdivision and on/off floats back to it. onCreate must measure the screen and compute the scale
 * before buildUi and buildControls place anything, and the service is bound only after
 * RECORD_AUDIO is granted. A premium flag kept in small private files unlocks extra tunings and
 * the ad-free layout. It is set by a Play Billing purchase, or for a limited time by watching an
 * AppLovin interstitial, while a resume counter schedules a rate-us prompt.
 */
package renviza.kme.tuner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.kme.erhutuner.R;
import com.safedk.android.utils.Logger;

import app.pitch.Geometry;
import app.pitch.LayoutRect;
import app.pitch.Metronome;
import app.pitch.NoteDisplay;
import app.pitch.PitchTracker;
import app.pitch.TuningState;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.puredata.android.io.AudioParameters;
import org.puredata.android.io.PdAudio;
import org.puredata.android.service.PdService;
import org.puredata.android.utils.PdUiDispatcher;
import org.puredata.core.PdBase;
import org.puredata.core.PdListener;
import org.puredata.core.utils.IoUtils;
import org.puredata.core.utils.PdDispatcher;

/**
 * The activity is its own touch, click, MediaPlayer and NumberPicker listener, so every generated
 * button shares one onClick that tells controls apart only by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, NumberPicker.OnValueChangeListener {
    /**
     * Set in onCreate from the application context and used to build the store link in the share
     * text.
     */
    public static String packageName;
    /**
     * Pixel size of the display and its density, filled by loadScreenMetrics and divided by the
     * design constants in computeScale.
     */
    public static float screenWidth;
    public static float screenHeight;
    /**
     * All layout coordinates are in a 720 × 1118 design space drawn at 320 dpi; computeScale turns
     * them into pixels for this screen.
     */
    public static float designDpi = 320.0F;
    public static float densityDpi;
    /**
     * Both bar heights are subtracted from the screen height so that vertical scaling covers only
     * the area below the status and action bars.
     */
    public static float statusBarHeight;
    public static float actionBarHeight;
    public static float designHeight = 1118.0F;
    public static float designWidth = 720.0F;
    /**
     * Holds the instrument, mode and tune numbers, string names and picker geometry. Because it is
     * static, it outlives a single activity instance within the process, and the constructor sizes
     * every per-string array from it.
     */
    public static TuningState tuning = new TuningState();
    /**
     * Pixel side of each cent marker box, set in buildCentTexts and reused by updatePitch to
     * centre a marker on its offset by subtracting half of it.
     */
    public int centTextSize;
    public ImageButton centerLight;
    /**
     * Mutable backing list of the tune picker's adapter. createTunePicker replaces it, and callers
     * clear it before each rebuild.
     */
    public List<String> pickerItems;
    public TextView hintView;
    public TextView modeText;
    public TextView hzText;
    public TextView tuneText;
    public TextView centsText;
    public Menu optionsMenu;
    public ImageButton bigNoteButton;
    public MediaPlayer player;
    public ImageButton noteButtonA;
    public ImageButton noteButtonB;
    public RadioGroup stringGroup;
    public TextView pitchLabel;
    public ActionBar actionBar;
    public Animation shakeAnim;
    public MaxAdView bannerAd;
    public MaxInterstitialAd interstitialAd;
    /**
     * Counts interstitial load failures in a row; it sets the retry delay and goes back to 0 when
     * a load succeeds.
     */
    public int interstitialFailCount;
    /**
     * interstitialShowCount counts interstitials shown since the last reset. adCounter goes up on
     * each resume and down on share, contact, rate, buy and free-use actions. After the first
     * show, another one is allowed only once adCounter reaches interstitialInterval.
     */
    public int interstitialShowCount;
    public int adCounter;
    public TextView pickerLabel;
    public ImageButton metronomeButton;
    public ImageButton barUpButton;
    public ImageButton barDownButton;
    public ImageButton noteValueUpButton;
    public ImageButton noteValueDownButton;
    public BillingClient billingClient;
    public ImageButton tempoUpButton;
    public ShareActionProvider shareProvider;
    public ReviewInfo reviewInfo;
    public ImageButton tempoDownButton;
    public ReviewManager reviewManager;
    /**
     * Resume counter stored in the "rateus" file; trackRateUsLaunch shows the rate-us dialog when
     * it reaches rateUsLimit.
     */
    public int rateUsCount;
    public ImageButton countDownButton;
    public ImageButton countUpButton;
    public String buyFullFunctionText;
    /**
     * Non-null only while a tempo button is held down; it owns the thread that posts the repeat
     * messages.
     */
    public ScheduledExecutorService repeatScheduler;
    public ImageButton noteValueButton;
    public PdDispatcher pdDispatcher;
    public ImageButton beatValueButton;
    /**
     * Number of columns the accent ticks have advanced through, so the column currently lit is
     * beatIndex - 1. Starting the metronome or changing the grid resets it to 0.
     */
    public int beatIndex;
    public TextView elapsedTimeText;
    /**
     * When true, logComplaint also shows each message in a dialog, not only in the log.
     */
    public boolean showDebugAlerts = false;
    /**
     * Test switch: taps on note buttons simulate pitches, restored purchases are ignored, buying
     * succeeds offline, and ad debugging screens open.
     */
    public boolean testMode = false;
    /**
     * Read only in test mode; while it is 0.0, the simulated pitch taps in onClick do nothing.
     */
    public double lastPitch = 0.0;
    public String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public String licenseKey = "YOUR_LICENSE_PUBLIC_KEY";
    /**
     * Lowest note number held in noteRawIds. The lookups in onCreate and onClick subtract the same
     * 25 written as a literal.
     */
    public final int noteIndexOffset;
    /**
     * Filled in the constructor so that the clip for note number n sits at index n - 25.
     */
    public final int[] noteRawIds;
    public final int[] instrumentRawIds;
    public float scaleX;
    public float scaleY;
    public float textScale;
    /**
     * Null until onServiceConnected hands over the bound PdService; the audio setup methods read
     * it.
     */
    public PdService pdService;
    public PitchTracker pitchState;
    /**
     * tunerModel supplies the note panel's rects, A4, naming style and drawables; tunerModel2
     * holds the metronome's limits, layout rects and current bpm, beats, bars and note value.
     */
    public NoteDisplay tunerModel;
    public Metronome tunerModel2;
    /**
     * Per-string meter layout. updateAllStrings fills its offsets and labels for each pitch, and
     * its a4 field is kept equal to tunerModel.a4.
     */
    public Geometry geometry;
    public ImageButton[] stringButtons;
    public Button[] noteButtons;
    public RadioButton[] radioButtons;
    public TextView[] centTexts;
    public TextView[] noteTexts;
    /**
     * Index 0 is the mode list and index 1 the tune list; PickerScrollListener tells them apart by
     * comparing against these entries.
     */
    public ListView[] pickerLists;
    public ArrayAdapter[] pickerAdapters;
    public int metronomeButtonId;
    public int barUpId;
    public int barDownId;
    public int noteValueUpId;
    public int noteValueDownId;
    public int tempoUpId;
    public int tempoDownId;
    public int countDownId;
    public int countUpId;
    public ImageButton[] tempoPresetButtons;
    public int tempoPresetBaseId;
    public ImageButton[] bpmLeds;
    public ImageButton[] stringTabs;
    public int stringTabBaseId;
    public ImageButton[] tempoMarkings;
    public ImageButton[] bpmDigits;
    public ImageButton[] noteValueDigits;
    public ImageButton[] barDigits;
    /**
     * Cells indexed [bar][beat]. The 16 × 4 size means bars can be at most 16 and beats at most 4
     * for buildBeatGrid to fit.
     */
    public ImageButton[][] beatGrid;
    /**
     * Shared by the metronome's elapsed-time display and the help-tip timeout; both count in
     * elapsedSeconds, and timerTask reads the flag once a second.
     */
    public boolean timerRunning;
    public int elapsedSeconds;
    public int secondsPart;
    public int minutesPart;
    /**
     * Twenty-five labels from "428" to "452", set once in the constructor.
     */
    public String[] noteNames;
    public int interstitialInterval;
    public final int grantedState;
    /**
     * 0 until the microphone permission is known, 1 when granted (the Pd service is then bound),
     * and -1 when denied, which makes onResume show warnings.
     */
    public int permissionState;
    /**
     * True for a buyer or during an ad-earned free-use window; it unlocks picked tunes, the
     * coloured pitch marker and the no-ads layout.
     */
    public boolean premium;
    /**
     * metronomeMode selects which panel is shown and how onClick dispatches; metronomeRunning is
     * true while the patch is ticking.
     */
    public boolean metronomeMode;
    public boolean metronomeRunning;
    public boolean helpVisible;
    /**
     * Flips on every accent so the metronome image alternates between its left and right
     * drawables.
     */
    public boolean metronomeTick;
    public boolean helpShown;
    public int helpTipTimeout;
    /**
     * Product details by SKU, filled by queryOneTimeProducts. buyFullFunction can start a purchase
     * only after the full-function entry is present.
     */
    public Map<String, SkuDetails> skuDetailsMap;
    public boolean rateUsEnabled;
    /**
     * Set by the watch-ad dialog. The next interstitial close then calls startFreeUse, which
     * clears it again.
     */
    public boolean freeUseAllowed;
    public int rateUsLimit;
    /**
     * Length of the ad-earned window in hours. freeHoursMargin is 0.02 h (72 s) shorter and is
     * used to backdate the window start when permission is first granted.
     */
    public double freeHours;
    public double freeHoursMargin;
    public Handler uiHandler;
    /**
     * Receives timerTask's messages on the main thread: message 1 refreshes the elapsed-time text
     * and message 2 hides the help tips.
     */
    public Handler tickHandler;
    public TimerTask timerTask;
    public Timer timer;
    /**
     * Final so that the same connection object passed to bindService can later be passed to
     * unbindService in onDestroy.
     */
    public final ServiceConnection pdConnection;
    public final PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Views cannot be built before onCreate, so the constructor only fills tables, sizes arrays
     * and creates the handlers and listeners that later code relies on.
     */
    public MainActivity() {
        noteIndexOffset = 25;
        // 72 entries covering note numbers 25 to 96. Entry k plays note k + 25, so each pN clip
        // sits at index N - 25 (p43 at 18, p50 at 25, p83 at 58), and every other slot holds p0.
        noteRawIds = new int[]{R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p43, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p50, R.raw.p0,
                R.raw.p0, R.raw.p53, R.raw.p0,
                R.raw.p55, R.raw.p0, R.raw.p57,
                R.raw.p0, R.raw.p0, R.raw.p60,
                R.raw.p0, R.raw.p62, R.raw.p0,
                R.raw.p64, R.raw.p65, R.raw.p0,
                R.raw.p67, R.raw.p0, R.raw.p69,
                R.raw.p0, R.raw.p0, R.raw.p72,
                R.raw.p0, R.raw.p74, R.raw.p0,
                R.raw.p76, R.raw.p0, R.raw.p0,
                R.raw.p79, R.raw.p0, R.raw.p81,
                R.raw.p0, R.raw.p83, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.p0,
                R.raw.p0, R.raw.p0, R.raw.erhu_start};
        // One clip per instrument index 0 to 2, played by restoreSelection when the tuning is
        // reset.
        instrumentRawIds = new int[]{R.raw.erhu_start, R.raw.erhu_start, R.raw.erhu_start};
        scaleX = 1.0F;
        scaleY = 1.0F;
        textScale = 1.0F;
        pdService = null;
        pitchState = new PitchTracker();
        tunerModel = new NoteDisplay();
        tunerModel2 = new Metronome();
        geometry = new Geometry();
        TuningState state = tuning;
        int[] counts = state.stringCounts;
        // Per-string view arrays take their length from stringCounts[2], so no instrument may have
        // more strings than instrument 2. radioButtons has one more slot for the auto choice.
        stringButtons = new ImageButton[counts[2]];
        noteButtons = new Button[counts[2]];
        radioButtons = new RadioButton[counts[2] + 1];
        centTexts = new TextView[counts[2]];
        noteTexts = new TextView[counts[2]];
        int pickerCount = state.pickerCount;
        pickerLists = new ListView[pickerCount];
        pickerAdapters = new ArrayAdapter[pickerCount];
        // Ids for generated controls: 2000 to 2008 for metronome buttons, 3000 + i for the 18
        // tempo presets and 4000 + i for instrument tabs. These stay clear of note buttons and
        // radios, whose ids run from 0 to the string count.
        metronomeButtonId = 2000;
        barUpId = 2001;
        barDownId = 2002;
        noteValueUpId = 2003;
        noteValueDownId = 2004;
        tempoUpId = 2005;
        tempoDownId = 2006;
        countDownId = 2007;
        countUpId = 2008;
        // 18 tempo slots, one per entry of Metronome's tempoMin and tempoMax tables; the preset,
        // LED and marking arrays share the same index.
        tempoPresetButtons = new ImageButton[18];
        tempoPresetBaseId = 3000;
        bpmLeds = new ImageButton[18];
        stringTabs = new ImageButton[3];
        stringTabBaseId = 4000;
        tempoMarkings = new ImageButton[18];
        bpmDigits = new ImageButton[3];
        noteValueDigits = new ImageButton[2];
        barDigits = new ImageButton[2];
        beatGrid = new ImageButton[16][4];
        timerRunning = false;
        elapsedSeconds = 0;
        secondsPart = 0;
        minutesPart = 0;
        noteNames = new String[]{"428", "429", "430", "431", "432", "433", "434", "435", "436", "437", "438", "439", "440",
                "441", "442", "443", "444", "445", "446", "447", "448", "449", "450", "451", "452"};
        // After the first interstitial, showInterstitialAd waits until adCounter reaches 4 before
        // showing another.
        interstitialInterval = 4;
        grantedState = 1;
        permissionState = 0;
        premium = false;
        metronomeMode = false;
        metronomeRunning = false;
        helpVisible = false;
        metronomeTick = false;
        helpShown = false;
        // Help tips hide themselves after 6 counted seconds, via timerTask and tickHandler.
        helpTipTimeout = 6;
        skuDetailsMap = new HashMap<>();
        rateUsEnabled = false;
        freeUseAllowed = false;
        // The rate-us dialog appears when the counted resumes reach 23.
        rateUsLimit = 23;
        freeHours = 24.0;
        freeHoursMargin = 24.0 - 0.02;
        // Repeats the bpm step while a tempo button is held down.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                // Messages keep arriving every 100 ms while a button is held, but they change
                // nothing outside metronome mode.
                if (metronomeMode) {
                    if (what == tempoUpId) {
                        // bpm moves only while it is inside minBpm and maxBpm, so holding a button
                        // stops at the limit instead of overshooting.
                        if (tunerModel2.state.bpm < tunerModel2.maxBpm) {
                            tunerModel2.state.bpm++;
                        }
                    } else if (what == tempoDownId && tunerModel2.state.bpm > tunerModel2.minBpm) {
                        tunerModel2.state.bpm--;
                    }
                    updateBpmDisplay();
                    // The patch receives the tempo scaled by noteValue / 4: 100 bpm with noteValue
                    // 8 sends 200, and with noteValue 2 sends 50.
                    PdBase.sendFloat("bpm_a", tunerModel2.state.bpm * (tunerModel2.state.noteValue / 4.0F));
                }
            }
        };
        // Posts to the main looper because timerTask fires on the Timer's own thread, and views
        // may only be changed from the main thread.
        tickHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
                // Message 1 comes from a running metronome and 2 from the help-tip timeout; any
                // other value is ignored.
                if (what != 1) {
                    if (what == 2) {
                        resetHelpTips();
                    }
                } else {
                    updateTimerDisplay();
                }
            }
        };
        // Scheduled every second from onCreate. While the metronome runs it counts every second.
        // Otherwise, while help tips are shown, it counts up to helpTipTimeout and then sends
        // message 2 each second until resetHelpTips clears helpShown.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                if (timerRunning) {
                    if (metronomeRunning) {
                        elapsedSeconds++;
                        message.what = 1;
                        tickHandler.sendMessage(message);
                    } else if (helpShown) {
                        elapsedSeconds++;
                        if (elapsedSeconds >= helpTipTimeout) {
                            message.what = 2;
                            tickHandler.sendMessage(message);
                        }
                    }
                }
            }
        };
        // onServiceConnected sets up audio and its receivers before opening the patch, so the
        // listeners exist when the patch starts sending. An IOException from either step closes
        // the activity.
        pdConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                pdService = ((PdService.PdBinder) binder).getService();
                try {
                    initPdAudio();
                    loadPatch();
                } catch (IOException e) {
                    Log.d("PdTag:", e.toString());
                    MainActivity.this.finish();
                }
                Log.d("PdTag:", "InitPD-OK");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };
        // Receives the outcome of launchBillingFlow. Code 0 processes each returned purchase, and
        // 7 (already owned) unlocks premium directly; every other code is only logged.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> list) {
                Log.d("IAB", "onPurchasesUpdated");
                int responseCode = result.getResponseCode();
                if (responseCode == 0 && list != null) {
                    boolean purchased = false;
                    // Every purchase goes to processPurchase for acknowledgement, but only a
                    // purchased (state 1) full-function item sets the flag that unlocks premium.
                    for (Purchase purchase : list) {
                        processPurchase(purchase);
                        if (purchase.getPurchaseState() == 1
                                && purchase.getSkus().contains("com.kme.erhutuner.allfunction")) {
                            purchased = true;
                        }
                    }
                    Log.d("IAB", "OK : success");
                    if (purchased) {
                        // Premium is applied once after the loop, even when several purchases
                        // qualify.
                        applyPurchase();
                    }
                } else if (responseCode == 3) {
                    Log.d("IAB", "onPurchasesUpdated() : BILLING_UNAVAILABLE");
                } else if (responseCode == 5) {
                    Log.d("IAB", "onPurchasesUpdated() : BILLING_UNAVAILABLE");
                } else if (responseCode == -2) {
                    Log.d("IAB", "onPurchasesUpdated() : FEATURE_NOT_SUPPORTED");
                } else if (responseCode == 7) {
                    Log.d("IAB", "onPurchasesUpdated() : ITEM_ALREADY_OWNED");
                    applyPurchase();
                } else if (responseCode == 8) {
                    Log.d("IAB", "onPurchasesUpdated() : ITEM_NOT_OWNED");
                } else if (responseCode == 4) {
                    Log.d("IAB", "onPurchasesUpdated() : ITEM_UNAVAILABLE");
                } else if (responseCode == -1) {
                    Log.d("IAB", "onPurchasesUpdated() : SERVICE_DISCONNECTED");
                } else if (responseCode == -3) {
                    Log.d("IAB", "SERVICE_TIMEOUT");
                } else if (responseCode == 2) {
                    Log.d("IAB", "SERVICE_UNAVAILABLE");
                } else if (responseCode == 1) {
                    Log.d("IAB", "onPurchasesUpdated() : USER_CANCELED");
                } else {
                    Log.d("IAB", "onPurchaseUpdated other errors");
                }
            }
        };
    }

    /**
     * Must run before computeScale, which divides these pixel sizes by the design dimensions.
     */
    public static void loadScreenMetrics(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        densityDpi = displayMetrics.densityDpi;
    }

    /**
     * Callback of acknowledgePurchase; it grants premium whatever response code the result
     * carries.
     */
    private void onPurchaseAcknowledged(BillingResult result) {
        Log.d("IAB", "handleNonConsumableProduct() : buiedProcess().");
        applyPurchase();
    }

    /**
     * Adds one radio per string plus an auto radio whose id equals the string count. A radio's id
     * is its string index, and resetNoteDisplay and updatePitch read it back as
     * tuning.selectedString.
     */
    public final void buildStringRadios() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        stringGroup = new RadioGroup(getApplicationContext());
        stringGroup.setOrientation(LinearLayout.HORIZONTAL);
        stringGroup.setX((int) (geometry.radioX[tuning.instrument] * scaleX));
        stringGroup.setY((int) (geometry.radioY * scaleY));
        ColorStateList colorStateList = new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
                {android.R.attr.state_enabled}}, new int[]{Color.WHITE, Color.CYAN});
        // Divides the width between the two side margins evenly over strings + 1 radios: with
        // radioX 40 and 4 strings, (720 - 80) / 5 = 128 design units each, then scaled by scaleX.
        int buttonWidth = (int) ((designWidth - geometry.radioX[tuning.instrument] * 2.0)
                / (tuning.stringCounts[tuning.instrument] + 1));
        for (int i = 0; i <= tuning.stringCounts[tuning.instrument]; i++) {
            radioButtons[i] = new RadioButton(this);
            // On a 6-string instrument the radio at index 5 is given 90% of the share.
            if (i == 5 && tuning.stringCounts[tuning.instrument] == 6) {
                radioButtons[i].setWidth((int) (buttonWidth * 0.9 * scaleX));
            } else {
                radioButtons[i].setWidth((int) (buttonWidth * scaleX));
            }
            radioButtons[i].setId(i);
            radioButtons[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            radioButtons[i].setButtonTintList(colorStateList);
            radioButtons[i].setTextSize((int) (geometry.radioTextSize * textScale));
            stringGroup.addView(radioButtons[i]);
            if (i == tuning.stringCounts[tuning.instrument]) {
                radioButtons[i].setText(getString(R.string.auto));
            } else {
                radioButtons[i].setText(tuning.stringNames[tuning.instrument][i]);
            }
        }
        // Hides every golden string and clears the hint, cent and note texts, then shows only the
        // chosen string's golden string. Choosing auto leaves them all hidden until updatePitch
        // shows a match.
        stringGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
                    stringButtons[i].setVisibility(View.GONE);
                    hintView.setText("");
                    hintView.setBackgroundColor(0);
                    centTexts[i].setText(" ");
                    noteTexts[i].setText(" ");
                }
                if (checkedId != tuning.stringCounts[tuning.instrument]) {
                    stringButtons[checkedId].setVisibility(View.VISIBLE);
                }
            }
        });
        // check() fires the listener above straight away, so stringButtons, hintView, centTexts
        // and noteTexts must exist before this method runs; buildUi and removeStringViews build
        // them first.
        stringGroup.check(tuning.stringCounts[tuning.instrument]);
        tuning.selectedString = tuning.stringCounts[tuning.instrument];
        layout.addView(stringGroup);
    }

    /**
     * shutdownNow interrupts the repeating task, and clearing the field makes a second call a
     * no-op, since touch up and cancel can both arrive.
     */
    public final void stopRepeat() {
        ScheduledExecutorService scheduler = this.repeatScheduler;
        if (scheduler != null) {
            scheduler.shutdownNow();
            this.repeatScheduler = null;
        }
    }

    /**
     * Creates one cent marker per string of the current instrument, stepping stringSpacing to the
     * right from the instrument's meterX. updatePitch later moves and fills them.
     */
    public final void buildCentTexts() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
            centTexts[i] = new TextView(this);
            centTexts[i].setAnimation(shakeAnim);
            centTexts[i].setX((float) (geometry.meterX[tuning.instrument] * scaleX)
                    + (float) i * (float) (geometry.stringSpacing * scaleX));
            centTexts[i].setY((float) (geometry.meterY * scaleY) - (float) (geometry.centTextOffset * scaleY));
            // The box side in pixels is centBoxSize × scaleX × densityDpi / 320: a 40-unit box at
            // scaleX 1.5 on a 480 dpi screen becomes 40 × 1.5 × 1.5 = 90.
            centTextSize = (int) (geometry.centBoxSize * scaleX * densityDpi / designDpi);
            centTexts[i].setWidth(centTextSize);
            centTexts[i].setHeight(centTextSize);
            centTexts[i].setGravity(Gravity.CENTER);
            centTexts[i].setTextSize((int) (geometry.centFontSize * scaleX));
            centTexts[i].setText(" ");
            centTexts[i].setTextColor(Color.WHITE);
            centTexts[i].setBackgroundColor(0);
            layout.addView(centTexts[i]);
        }
    }

    /**
     * Shows the beat count as one digit; % 10 keeps the value within setDigitImage's 0 to 9.
     */
    public void updateBeatDisplay() {
        int beats = tunerModel2.state.beats % 10;
        setDigitImage(beatValueButton, beats);
    }

    /**
     * Creates the 18 BPM LEDs and 18 tempo-marking images at Metronome's rects, disabled so they
     * take no clicks. The argument sets their first visibility, and updateBpmDisplay then chooses
     * which ones show.
     */
    public final void buildTempoMarkings(int visibility) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        for (int i = 0; i < 18; i++) {
            bpmLeds[i] = new ImageButton(this);
            bpmLeds[i].setAnimation(shakeAnim);
            bpmLeds[i].setX((float) tunerModel2.ledRects[i][0] * scaleX);
            bpmLeds[i].setY((float) tunerModel2.ledRects[i][1] * scaleY);
            double[][] ledRects = tunerModel2.ledRects;
            RelativeLayout.LayoutParams ledParams = new RelativeLayout.LayoutParams((int) (ledRects[i][2] * scaleX),
                    (int) (ledRects[i][3] * scaleY));
            bpmLeds[i].setBackgroundColor(0);
            bpmLeds[i].setBackground(ContextCompat.getDrawable(this, R.drawable.led_light_green));
            layout.addView(bpmLeds[i], ledParams);
            bpmLeds[i].setVisibility(visibility);
            bpmLeds[i].setEnabled(false);
            tempoMarkings[i] = new ImageButton(this);
            tempoMarkings[i].setX((float) tunerModel2.markingRects[i][0] * scaleX);
            tempoMarkings[i].setY((float) tunerModel2.markingRects[i][1] * scaleY);
            double[][] markingRects = tunerModel2.markingRects;
            RelativeLayout.LayoutParams markingParams = new RelativeLayout.LayoutParams(
                    (int) (markingRects[i][2] * scaleX), (int) (markingRects[i][3] * scaleY));
            tempoMarkings[i].setBackgroundColor(0);
            // Index i must follow the same order as Metronome's tempoMin, tempoMax and
            // tempoButtonRects, because one i links a marking, its LED and its preset button.
            switch (i) {
                case 0:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.grave));
                    break;
                case 1:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.largo));
                    break;
                case 2:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.lento));
                    break;
                case 3:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.larghetto));
                    break;
                case 4:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.adagio));
                    break;
                case 5:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.adagietto));
                    break;
                case 6:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.andante));
                    break;
                case 7:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.marcia_moderato));
                    break;
                case 8:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.andantino));
                    break;
                case 9:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.andante_moderato));
                    break;
                case 10:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.moderato));
                    break;
                case 11:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.allegretto));
                    break;
                case 12:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.allegro_moderato));
                    break;
                case 13:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.allegro));
                    break;
                case 14:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.vivace));
                    break;
                case 15:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.presto));
                    break;
                case 16:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.vivacissimo));
                    break;
                case 17:
                    tempoMarkings[i].setBackground(ContextCompat.getDrawable(this, R.drawable.prestissimo));
                    break;
                default:
                    break;
            }
            layout.addView(tempoMarkings[i], markingParams);
            tempoMarkings[i].setVisibility(visibility);
            tempoMarkings[i].setEnabled(false);
        }
    }

    /**
     * Switches between the tuner and metronome panels: tuner views take the given visibility and
     * every metronome control takes the opposite. Callers set metronomeMode first, because the
     * last branch builds the beat grid and markings in metronome mode and detaches them otherwise.
     */
    public final void setPanelVisibility(int visibility) {
        hintView.setVisibility(visibility);
        for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
            // Golden strings are always hidden here; updatePitch and the radio listener decide
            // later which one shows.
            stringButtons[i].setVisibility(View.GONE);
            centTexts[i].setVisibility(visibility);
            noteTexts[i].setVisibility(visibility);
            noteButtons[i].setVisibility(visibility);
        }
        hzText.setVisibility(visibility);
        centsText.setVisibility(visibility);
        bigNoteButton.setVisibility(visibility);
        noteButtonA.setVisibility(visibility);
        noteButtonB.setVisibility(visibility);
        pitchLabel.setVisibility(visibility);
        centerLight.setVisibility(visibility);
        stringGroup.setVisibility(visibility);
        pickerLabel.setVisibility(visibility);
        pickerLists[0].setVisibility(visibility);
        pickerLists[1].setVisibility(visibility);
        // Instrument tabs come back only when more than one instrument is in use, and never for an
        // instrument whose first string name is "0".
        for (int i = 0; i < tuning.stringNames.length && tuning.instrumentCount > 1; i++) {
            if (!tuning.stringNames[i][0].equals("0")) {
                stringTabs[i].setVisibility(visibility);
            }
        }
        int metronomeVisibility;
        // Only GONE maps to VISIBLE, so passing VISIBLE or INVISIBLE hides every metronome
        // control.
        if (visibility == View.GONE) {
            metronomeVisibility = View.VISIBLE;
        } else {
            metronomeVisibility = View.GONE;
        }
        metronomeButton.setVisibility(metronomeVisibility);
        barUpButton.setVisibility(metronomeVisibility);
        barDownButton.setVisibility(metronomeVisibility);
        noteValueUpButton.setVisibility(metronomeVisibility);
        noteValueDownButton.setVisibility(metronomeVisibility);
        noteValueButton.setVisibility(metronomeVisibility);
        tempoUpButton.setVisibility(metronomeVisibility);
        tempoDownButton.setVisibility(metronomeVisibility);
        countDownButton.setVisibility(metronomeVisibility);
        countUpButton.setVisibility(metronomeVisibility);
        beatValueButton.setVisibility(metronomeVisibility);
        elapsedTimeText.setVisibility(metronomeVisibility);
        for (int i = 0; i < 3; i++) {
            bpmDigits[i].setVisibility(metronomeVisibility);
        }
        for (int i = 0; i < 2; i++) {
            noteValueDigits[i].setVisibility(metronomeVisibility);
            barDigits[i].setVisibility(metronomeVisibility);
        }
        for (int i = 0; i < 18; i++) {
            tempoPresetButtons[i].setVisibility(metronomeVisibility);
        }
        if (metronomeMode) {
            buildBeatGrid(0);
            // Markings start GONE; onOptionsItemSelected calls updateBpmDisplay right after this
            // to reveal the ones matching the tempo.
            buildTempoMarkings(View.GONE);
        } else {
            // Leaving metronome mode detaches the cells and LEDs from the layout. The arrays keep
            // the old objects until the next build replaces them.
            removeMetronomeViews();
            removeLeds();
        }
    }

    /**
     * Formats elapsedSeconds as mm:ss: 125 s gives 02:05. Minutes are not capped, so 6000 s shows
     * 100:00.
     */
    public void updateTimerDisplay() {
        int total = this.elapsedSeconds;
        this.secondsPart = total % 60;
        this.minutesPart = total / 60;
        String str;
        if (this.minutesPart < 10) {
            str = "0" + this.minutesPart;
        } else {
            str = "" + this.minutesPart;
        }
        if (this.secondsPart < 10) {
            str = str + ":0" + this.secondsPart;
        } else {
            str = str + ":" + this.secondsPart;
        }
        this.elapsedTimeText.setText(str);
    }

    /**
     * Clears the note panel before each update. It also rereads the checked radio into
     * tuning.selectedString and hides all golden strings when auto (id equal to the string count)
     * or nothing (-1) is checked.
     */
    public final void resetNoteDisplay() {
        centerLight.setVisibility(View.GONE);
        for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
            noteButtons[i].setTextColor(Color.WHITE);
            noteTexts[i].setText(" ");
            centTexts[i].setText("");
        }
        pitchLabel.setBackgroundColor(0);
        hzText.setText("");
        centsText.setText("");
        bigNoteButton.setBackground(ContextCompat.getDrawable(this, R.drawable.no_big));
        noteButtonA.setBackground(ContextCompat.getDrawable(this, R.drawable.no_small));
        noteButtonB.setBackground(ContextCompat.getDrawable(this, R.drawable.no_small));
        tuning.selectedString = stringGroup.getCheckedRadioButtonId();
        int selected = tuning.selectedString;
        if (selected == -1 || selected == tuning.stringCounts[tuning.instrument]) {
            for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
                stringButtons[i].setVisibility(View.GONE);
            }
        }
        hintView.setText("");
        hintView.setBackgroundColor(0);
    }

    /**
     * Redraws the panel for one detected pitch. tunerModel provides the name, frequency and cents
     * texts and the note drawables, and geometry.updateAllStrings places each string's marker
     * along its meter. Each marker is then coloured grey when off the meter, red with a high or
     * low hint when outside tolerance, or green with showMatchHint when within it. In auto mode
     * every string is judged; otherwise only the selected one gets labels and hints.
     */
    public final void updatePitch(double midiPitch) {
        tuning.selectedString = stringGroup.getCheckedRadioButtonId();
        int checkedId = tuning.selectedString;
        // -1 means no radio is checked; the selection then falls back to auto, which is the string
        // count.
        if (checkedId == -1) {
            stringGroup.check(checkedId);
            tuning.selectedString = tuning.stringCounts[tuning.instrument];
        }
        tunerModel.updateFromMidi(midiPitch);
        // geometry is given tunerModel's rawMidi after updateFromMidi, not the argument itself.
        double pitch = tunerModel.rawMidi;
        // Runs after the model update and before anything new is drawn, so no marker, colour or
        // hint from the previous pitch remains.
        resetNoteDisplay();
        pitchLabel.setX(tunerModel.info.bounds.x * scaleX);
        // Only premium users get the pitch marker coloured with the model's colour; others keep it
        // transparent.
        if (!premium) {
            pitchLabel.setBackgroundColor(0);
        } else {
            pitchLabel.setBackgroundColor(tunerModel.info.colorValue);
        }
        hzText.setText(tunerModel.info.freqText + " Hz");
        centsText.setText(tunerModel.info.centsText);
        bigNoteButton.setBackground(ContextCompat.getDrawable(this, tunerModel.bigNoteDrawable(false)));
        noteButtonA.setBackground(ContextCompat.getDrawable(this, tunerModel.noteADrawable(false)));
        noteButtonB.setBackground(ContextCompat.getDrawable(this, tunerModel.noteBDrawable(false)));
        geometry.updateAllStrings(pitch);
        // In auto mode every string shows its cents label; with one string selected, the other
        // strings are blanked.
        for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
            int selected = tuning.selectedString;
            if (selected == tuning.stringCounts[tuning.instrument]) {
                noteTexts[i].setText(geometry.centsLabels[i]);
            } else if (selected == i) {
                noteTexts[i].setText(geometry.centsLabels[i]);
            } else {
                noteTexts[i].setText(" ");
            }
        }
        // hintX and hintY are set only by the two column-meter branches. A string taking the first
        // branch reuses the values from an earlier string, or 0 for the first.
        float hintX = 0.0F;
        float hintY = 0.0F;
        for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
            int instrument = tuning.instrument;
            String[][] marks = geometry.inRangeMarks;
            // The mark stored for each string picks the placement. For the first mark the meters
            // run across: the offset moves the marker along x, and strings stack down by
            // stringSpacing. For any other mark each string has an upright meter at its column,
            // and the offset moves the marker along y.
            if (marks[instrument][i] == "\u25bc") {
                double meterY = geometry.meterY;
                float x = (float) ((geometry.stringOffsets[i] + meterY) * scaleY - centTextSize / 2);
                float y = (float) (meterY + i * geometry.stringSpacing) * scaleY;
                centTexts[i].setX(x);
                centTexts[i].setY(y);
            } else {
                double column;
                // With the second mark the marker sits one box-width left of the column and the
                // hint on the column; otherwise the marker sits on the column and the hint one
                // hintWidth to its left. In both cases the hint is at meter centre height.
                if (marks[instrument][i] == "\u25b6") {
                    float x = (float) ((geometry.meterX[instrument] + geometry.stringSpacing * i) * scaleX)
                            - centTextSize;
                    centTexts[i].setX(x);
                    column = geometry.meterX[tuning.instrument] + i * geometry.stringSpacing;
                } else {
                    float x = (float) (geometry.meterX[instrument] + geometry.stringSpacing * i) * scaleX;
                    centTexts[i].setX(x);
                    column = geometry.meterX[tuning.instrument] + i * geometry.stringSpacing - geometry.hintWidth;
                }
                hintX = (float) (column * scaleX);
                float y = (float) ((geometry.meterY + geometry.stringOffsets[i]) * scaleY - centTextSize / 2);
                centTexts[i].setY(y);
                hintY = (float) ((geometry.meterY + geometry.meterCenter) * scaleY);
            }
            double[] offsets = geometry.stringOffsets;
            // An offset from 0 to 2 × meterCenter lies on the drawn meter; anything outside that
            // range is treated as off the scale.
            if (!(offsets[i] < 0.0) && !(offsets[i] > geometry.meterCenter * 2.0)) {
                int selected = tuning.selectedString;
                int count = tuning.stringCounts[tuning.instrument];
                if (selected == count) {
                    centTexts[i].setText(geometry.inRangeMarks[tuning.instrument][i]);
                    stringButtons[i].setVisibility(View.VISIBLE);
                } else if (selected == i) {
                    centTexts[i].setText(geometry.inRangeMarks[tuning.instrument][i]);
                } else {
                    centTexts[i].setText(geometry.outOfRangeMarks[tuning.instrument][i]);
                }
                // A string is out of tune when its marker is more than tolerance × pixelsPerCent
                // from the centre. With tolerance 5 and 2 units per cent, an offset 12 units above
                // centre turns red and reads high, while 8 units stays green.
                if (Math.abs(geometry.stringOffsets[i] - geometry.meterCenter) > geometry.tolerance * geometry.pixelsPerCent) {
                    centTexts[i].setTextColor(Color.RED);
                    int current = tuning.selectedString;
                    // The high or low hint is drawn in auto mode or for the selected string, and
                    // shakes to draw attention.
                    if (current == tuning.stringCounts[tuning.instrument] || i == current) {
                        hintView.setX(hintX);
                        hintView.setY(hintY);
                        hintView.setBackgroundColor(ContextCompat.getColor(this, R.color.hi_lo_hint_background));
                        if (geometry.stringOffsets[i] > geometry.meterCenter) {
                            hintView.setText(getString(R.string.high));
                        } else {
                            hintView.setText(getString(R.string.low));
                        }
                        hintView.startAnimation(shakeAnim);
                    }
                } else {
                    centTexts[i].setTextColor(Color.GREEN);
                    centTexts[i].startAnimation(shakeAnim);
                    showMatchHint(i);
                }
            } else {
                centTexts[i].setText(geometry.outOfRangeMarks[tuning.instrument][i]);
                centTexts[i].setTextColor(Color.LTGRAY);
                centTexts[i].startAnimation(shakeAnim);
                // The too-low and too-high hints for an off-scale pitch appear only for an
                // explicitly selected string, never in auto mode.
                if (tuning.selectedString == i) {
                    hintView.setX(hintX);
                    hintView.setY(hintY);
                    hintView.setBackgroundColor(ContextCompat.getColor(this, R.color.hi_lo_hint_background));
                    if (geometry.stringOffsets[i] < 0.0) {
                        hintView.setText(getString(R.string.too_low));
                    } else {
                        hintView.setText(getString(R.string.too_high));
                    }
                    hintView.startAnimation(shakeAnim);
                }
            }
        }
    }

    /**
     * Called on touch down. It posts id to uiHandler at once and then again 100 ms after each run
     * until stopRepeat, so holding for one second steps about ten times. Any earlier scheduler is
     * stopped first, so only one repeat runs.
     */
    public final void startRepeat(final int id) {
        stopRepeat();
        repeatScheduler = Executors.newSingleThreadScheduledExecutor();
        repeatScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = id;
                uiHandler.sendMessage(message);
            }
        }, 0L, 100L, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the address string as a VIEW intent with subject and body extras. If no app can handle
     * it, ActivityNotFoundException is caught and the setting-check message is shown as a toast.
     */
    public final void sendFeedbackEmail() {
        String address = getString(R.string.feed_back_email_address);
        String subject = getString(R.string.feed_back_email_subject);
        String body = getString(R.string.feed_back_email_body);
        String settingCheck = getString(R.string.feed_back_email_setting_check);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivitySafe(this, intent);
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(this, settingCheck, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the layout background from mode, help state, premium and instrument, and places the
     * note panel. Premium uses each rect's y, while everyone else has every panel view moved by
     * noBuyOffset. Metronome mode leaves the panel positions alone, and instrument indices other
     * than 0 to 2 keep bg_4.
     */
    public void updateBackground() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_4);

        if (this.metronomeMode) {
            if (helpVisible) {
                drawable = ContextCompat.getDrawable(this, R.drawable.bg_metronome_info);
            } else {
                drawable = ContextCompat.getDrawable(this, R.drawable.bg_metronome);
            }

        } else if (this.premium) {
            if (tuning.instrument == 0) {
                drawable = ContextCompat.getDrawable(this, R.drawable.bg_4);
            } else if (tuning.instrument == 1) {
                drawable = ContextCompat.getDrawable(this, R.drawable.bg_5);
            } else if (tuning.instrument == 2) {
                drawable = ContextCompat.getDrawable(this, R.drawable.bg_6);
            }

            this.centerLight.setY(this.tunerModel.lightRect.y * this.scaleY);
            this.bigNoteButton.setY(this.tunerModel.bigNoteRect.y * this.scaleY);
            this.noteButtonA.setY(this.tunerModel.noteARect.y * this.scaleY);
            this.noteButtonB.setY(this.tunerModel.noteBRect.y * this.scaleY);
            this.hzText.setY(this.tunerModel.hzRect.y * this.scaleY);
            this.centsText.setY(this.tunerModel.centsRect.y * this.scaleY);
        } else {
            if (tuning.instrument == 0) {
                drawable = ContextCompat.getDrawable(this, R.drawable.bg_4_no_buy);
            } else if (tuning.instrument == 1) {
                drawable = ContextCompat.getDrawable(this, R.drawable.bg_5_no_buy);
            } else if (tuning.instrument == 2) {
                drawable = ContextCompat.getDrawable(this, R.drawable.bg_6_no_buy);
            }
            this.centerLight.setY((this.tunerModel.lightRect.y + this.tunerModel.noBuyOffset) * this.scaleY);
            this.bigNoteButton.setY((this.tunerModel.bigNoteRect.y + this.tunerModel.noBuyOffset) * this.scaleY);
            this.noteButtonA.setY((this.tunerModel.noteARect.y + this.tunerModel.noBuyOffset) * this.scaleY);
            this.noteButtonB.setY((this.tunerModel.noteBRect.y + this.tunerModel.noBuyOffset) * this.scaleY);
            this.hzText.setY((this.tunerModel.hzRect.y + this.tunerModel.noBuyOffset) * this.scaleY);
            this.centsText.setY((this.tunerModel.centsRect.y + this.tunerModel.noBuyOffset) * this.scaleY);
        }
        relativeLayout.setBackground(drawable);
    }

    /**
     * Replaces the whole private file with content. These one-value files (mIsPremium,
     * freeUseFlag, freeUseTime, rateus) are read back by readPrefFile. Write failures are printed
     * and otherwise ignored.
     */
    public void writePrefFile(String content, String fileName) {
        BufferedWriter writer = null;
        try {
            FileOutputStream stream = openFileOutput(fileName, MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(stream));
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts or resumes the ad-earned window: it marks the flag file and grants premium for this
     * session. freeUseAllowed is cleared so that later interstitial closes do not call this again;
     * askFreeUse writes the start time.
     */
    public final void startFreeUse() {
        this.freeUseAllowed = false;
        writePrefFile("true", "freeUseFlag");
        this.premium = true;
        updateBackground();
    }

    /**
     * Stores A4, instrument, note style, mode and tune as strings under "UserInfo" for
     * loadSettings to parse. commit() writes synchronously, and this runs from onDestroy.
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
        editor.putString("A4", String.valueOf(tunerModel.a4));
        editor.putString("Instrument", String.valueOf(tuning.instrument));
        editor.putString("NoteStyle", String.valueOf(tunerModel.mode));
        editor.putString("ModeNum", String.valueOf(tuning.modeNum));
        editor.putString("TuneNum", String.valueOf(tuning.tuneNum));
        editor.commit();
    }

    /**
     * Acknowledges a purchased (state 1) item that has not been acknowledged yet. Premium is
     * granted from the callback; an already acknowledged purchase is left as it is here.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, result -> onPurchaseAcknowledged(result));
        }
    }

    /**
     * Single entry point for each purchase reported by onPurchasesUpdated.
     */
    public void processPurchase(Purchase purchase) {
        handlePurchase(purchase);
    }

    /**
     * Hides all five help tips and stops the shared timer. Because timerRunning and elapsedSeconds
     * are also the metronome's elapsed-time state, this stops that count as well. onClick calls it
     * before handling any button.
     */
    public final void resetHelpTips() {
        ((TextView) findViewById(R.id.helpTip1)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.helpTip2)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.helpTip3)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.helpTip4)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.helpTip5)).setVisibility(View.INVISIBLE);
        this.timerRunning = false;
        this.elapsedSeconds = 0;
        this.helpShown = false;
    }

    /**
     * Builds a new BillingClient on every call and connects it. Once connected, it restores owned
     * purchases and loads the product price. If the service disconnects, it calls itself to build
     * and connect a fresh client.
     */
    public void setupBilling() {
        Log.d("IAB", "Start IAB setup");
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == 0) {
                    Log.d("IAB", "Billing client successfully set up");
                    queryPurchases();
                    queryOneTimeProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("IAB", "Billing service disconnected=>iabSetup() agaiin");
                setupBilling();
            }
        });
    }

    /**
     * Ads are loaded only after the SDK reports it is initialised. onCreate calls this only for
     * users who are not premium at start.
     */
    public final void initAppLovin() {
        Log.d("APPLOVIN", "initAppLovin");
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                loadBannerAd();
                loadInterstitialAd();
            }
        });

        if (this.testMode) {
            AppLovinSdk.getInstance(this).getSettings().setCreativeDebuggerEnabled(true);
        } else {
            AppLovinSdk.getInstance(this).getSettings().setCreativeDebuggerEnabled(false);
        }
    }

    /**
     * This first player only serves until playSound, which releases and replaces it on every call.
     */
    public final void initMediaPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
    }

    /**
     * Creates every metronome control hidden (GONE) for setPanelVisibility to reveal in metronome
     * mode. Buttons that change state get ids from the constructor and share onClick. The digit
     * displays and beat value are disabled image holders that setDigitImage fills.
     */
    public final void buildControls() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        buildMetronomeButton();
        RelativeLayout.LayoutParams params;
        LayoutRect rect;

        this.barUpButton = new ImageButton(this);
        this.barUpButton.setAnimation(this.shakeAnim);
        this.barUpButton.setId(this.barUpId);
        this.barUpButton.setOnClickListener(this);
        this.barUpButton.setX(tunerModel2.barUpRect.x * this.scaleX);
        this.barUpButton.setY(tunerModel2.barUpRect.y * this.scaleY);
        rect = tunerModel2.barUpRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.barUpButton.setBackgroundColor(0);
        this.barUpButton.setBackground(ContextCompat.getDrawable(this, R.drawable.up));
        relativeLayout.addView(this.barUpButton, params);
        this.barUpButton.setVisibility(View.GONE);
        this.barUpButton.setEnabled(true);

        this.barDownButton = new ImageButton(this);
        this.barDownButton.setAnimation(this.shakeAnim);
        this.barDownButton.setId(this.barDownId);
        this.barDownButton.setOnClickListener(this);
        this.barDownButton.setX(tunerModel2.barDownRect.x * this.scaleX);
        this.barDownButton.setY(tunerModel2.barDownRect.y * this.scaleY);
        rect = tunerModel2.barDownRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.barDownButton.setBackgroundColor(0);
        this.barDownButton.setBackground(ContextCompat.getDrawable(this, R.drawable.down));
        relativeLayout.addView(this.barDownButton, params);
        this.barDownButton.setVisibility(View.GONE);
        this.barDownButton.setEnabled(true);

        this.noteValueUpButton = new ImageButton(this);
        this.noteValueUpButton.setAnimation(this.shakeAnim);
        this.noteValueUpButton.setId(this.noteValueUpId);
        this.noteValueUpButton.setOnClickListener(this);
        this.noteValueUpButton.setX(tunerModel2.noteUpRect.x * this.scaleX);
        this.noteValueUpButton.setY(tunerModel2.noteUpRect.y * this.scaleY);
        rect = tunerModel2.noteUpRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.noteValueUpButton.setBackgroundColor(0);
        this.noteValueUpButton.setBackground(ContextCompat.getDrawable(this, R.drawable.up));
        relativeLayout.addView(this.noteValueUpButton, params);
        this.noteValueUpButton.setVisibility(View.GONE);
        this.noteValueUpButton.setEnabled(true);

        this.noteValueDownButton = new ImageButton(this);
        this.noteValueDownButton.setAnimation(this.shakeAnim);
        this.noteValueDownButton.setId(this.noteValueDownId);
        this.noteValueDownButton.setOnClickListener(this);
        this.noteValueDownButton.setX(tunerModel2.noteDownRect.x * this.scaleX);
        this.noteValueDownButton.setY(tunerModel2.noteDownRect.y * this.scaleY);
        rect = tunerModel2.noteDownRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.noteValueDownButton.setBackgroundColor(0);
        this.noteValueDownButton.setBackground(ContextCompat.getDrawable(this, R.drawable.down));
        relativeLayout.addView(this.noteValueDownButton, params);
        this.noteValueDownButton.setVisibility(View.GONE);
        this.noteValueDownButton.setEnabled(true);

        this.noteValueButton = new ImageButton(this);
        this.noteValueButton.setX(tunerModel2.noteValueRect.x * this.scaleX);
        this.noteValueButton.setY(tunerModel2.noteValueRect.y * this.scaleY);
        rect = tunerModel2.noteValueRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.noteValueButton.setBackgroundColor(0);
        relativeLayout.addView(this.noteValueButton, params);
        this.noteValueButton.setVisibility(View.GONE);
        this.noteValueButton.setEnabled(false);

        this.tempoUpButton = new ImageButton(this);
        this.tempoUpButton.setAnimation(this.shakeAnim);
        this.tempoUpButton.setId(this.tempoUpId);
        this.tempoUpButton.setOnClickListener(this);
        // Tempo buttons also get the touch listener. onTouch returns true, which consumes their
        // events, so holding (through startRepeat) replaces the plain click for these two.
        this.tempoUpButton.setOnTouchListener(this);
        this.tempoUpButton.setX(tunerModel2.bpmUpRect.x * this.scaleX);
        this.tempoUpButton.setY(tunerModel2.bpmUpRect.y * this.scaleY);
        rect = tunerModel2.bpmUpRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.tempoUpButton.setBackgroundColor(0);
        this.tempoUpButton.setBackground(ContextCompat.getDrawable(this, R.drawable.up));
        relativeLayout.addView(this.tempoUpButton, params);
        this.tempoUpButton.setVisibility(View.GONE);
        this.tempoUpButton.setEnabled(true);

        this.tempoDownButton = new ImageButton(this);
        this.tempoDownButton.setAnimation(this.shakeAnim);
        this.tempoDownButton.setId(this.tempoDownId);
        this.tempoDownButton.setOnClickListener(this);
        this.tempoDownButton.setOnTouchListener(this);
        this.tempoDownButton.setX(tunerModel2.bpmDownRect.x * this.scaleX);
        this.tempoDownButton.setY(tunerModel2.bpmDownRect.y * this.scaleY);
        rect = tunerModel2.bpmDownRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.tempoDownButton.setBackgroundColor(0);
        this.tempoDownButton.setBackground(ContextCompat.getDrawable(this, R.drawable.down));
        relativeLayout.addView(this.tempoDownButton, params);
        this.tempoDownButton.setVisibility(View.GONE);
        this.tempoDownButton.setEnabled(true);

        // bpmDigits runs hundreds, tens, ones from left to right, each stepped bpmDigitSpacing
        // apart; noteValueDigits and barDigits below are tens then ones.
        for (int i = 0; i < 3; i++) {
            this.bpmDigits[i] = new ImageButton(this);
            this.bpmDigits[i].setX((float) (tunerModel2.bpmDigitX + i * tunerModel2.bpmDigitSpacing) * this.scaleX);
            this.bpmDigits[i].setY((float) tunerModel2.bpmDigitY * this.scaleY);
            params = new RelativeLayout.LayoutParams((int) (tunerModel2.bpmDigitWidth * this.scaleX),
                    (int) (tunerModel2.bpmDigitHeight * this.scaleY));
            this.bpmDigits[i].setBackgroundColor(0);
            this.bpmDigits[i].setBackground(ContextCompat.getDrawable(this, R.drawable.num_empty));
            relativeLayout.addView(this.bpmDigits[i], params);
            this.bpmDigits[i].setVisibility(View.GONE);
            this.bpmDigits[i].setEnabled(false);
        }
        for (int i = 0; i < 2; i++) {
            this.noteValueDigits[i] = new ImageButton(this);
            this.noteValueDigits[i].setX((float) (tunerModel2.noteDigitX + i * tunerModel2.noteDigitSpacing)
                    * this.scaleX);
            this.noteValueDigits[i].setY((float) tunerModel2.noteDigitY * this.scaleY);
            params = new RelativeLayout.LayoutParams((int) (tunerModel2.noteDigitWidth * this.scaleX),
                    (int) (tunerModel2.noteDigitHeight * this.scaleY));
            this.noteValueDigits[i].setBackgroundColor(0);
            this.noteValueDigits[i].setBackground(ContextCompat.getDrawable(this, R.drawable.num_empty));
            relativeLayout.addView(this.noteValueDigits[i], params);
            this.noteValueDigits[i].setVisibility(View.GONE);
            this.noteValueDigits[i].setEnabled(false);
        }
        for (int i = 0; i < 2; i++) {
            this.barDigits[i] = new ImageButton(this);
            this.barDigits[i].setX((float) (tunerModel2.barDigitX + i * tunerModel2.barDigitSpacing) * this.scaleX);
            this.barDigits[i].setY((float) tunerModel2.barDigitY * this.scaleY);
            params = new RelativeLayout.LayoutParams((int) (tunerModel2.barDigitWidth * this.scaleX),
                    (int) (tunerModel2.barDigitHeight * this.scaleY));
            this.barDigits[i].setBackgroundColor(0);
            this.barDigits[i].setBackground(ContextCompat.getDrawable(this, R.drawable.num_empty));
            relativeLayout.addView(this.barDigits[i], params);
            this.barDigits[i].setVisibility(View.GONE);
            this.barDigits[i].setEnabled(false);
        }

        this.beatValueButton = new ImageButton(this);
        this.beatValueButton.setAnimation(this.shakeAnim);
        this.beatValueButton.setX(tunerModel2.beatValueRect.x * this.scaleX);
        this.beatValueButton.setY(tunerModel2.beatValueRect.y * this.scaleY);
        rect = tunerModel2.beatValueRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.beatValueButton.setBackgroundColor(0);
        this.beatValueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_empty));
        relativeLayout.addView(this.beatValueButton, params);
        this.beatValueButton.setVisibility(View.GONE);
        this.beatValueButton.setEnabled(false);

        this.countDownButton = new ImageButton(this);
        this.countDownButton.setAnimation(this.shakeAnim);
        this.countDownButton.setId(this.countDownId);
        this.countDownButton.setOnClickListener(this);
        this.countDownButton.setX(tunerModel2.beatDownRect.x * this.scaleX);
        this.countDownButton.setY(tunerModel2.beatDownRect.y * this.scaleY);
        rect = tunerModel2.beatDownRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.countDownButton.setBackgroundColor(0);
        this.countDownButton.setBackground(ContextCompat.getDrawable(this, R.drawable.minus));
        relativeLayout.addView(this.countDownButton, params);
        this.countDownButton.setVisibility(View.GONE);
        this.countDownButton.setEnabled(true);

        this.countUpButton = new ImageButton(this);
        this.countUpButton.setAnimation(this.shakeAnim);
        this.countUpButton.setId(this.countUpId);
        this.countUpButton.setOnClickListener(this);
        this.countUpButton.setX(tunerModel2.beatUpRect.x * this.scaleX);
        this.countUpButton.setY(tunerModel2.beatUpRect.y * this.scaleY);
        rect = tunerModel2.beatUpRect;
        params = new RelativeLayout.LayoutParams((int) (rect.width * this.scaleX), (int) (rect.height * this.scaleY));
        this.countUpButton.setBackgroundColor(0);
        this.countUpButton.setBackground(ContextCompat.getDrawable(this, R.drawable.plus));
        relativeLayout.addView(this.countUpButton, params);
        this.countUpButton.setVisibility(View.GONE);
        this.countUpButton.setEnabled(true);

        // Preset i gets id 3000 + i, which onClick maps back to tempoMin[i]. The buttons have no
        // image of their own and show through the background.
        for (int i = 0; i < 18; i++) {
            this.tempoPresetButtons[i] = new ImageButton(this);
            this.tempoPresetButtons[i].setAnimation(this.shakeAnim);
            this.tempoPresetButtons[i].setId(this.tempoPresetBaseId + i);
            this.tempoPresetButtons[i].setOnClickListener(this);
            this.tempoPresetButtons[i].setX((float) tunerModel2.tempoButtonRects[i][0] * this.scaleX);
            this.tempoPresetButtons[i].setY((float) tunerModel2.tempoButtonRects[i][1] * this.scaleY);
            double[][] buttonRects = tunerModel2.tempoButtonRects;
            params = new RelativeLayout.LayoutParams((int) (buttonRects[i][2] * this.scaleX),
                    (int) (buttonRects[i][3] * this.scaleY));
            this.tempoPresetButtons[i].setBackgroundColor(0);
            relativeLayout.addView(this.tempoPresetButtons[i], params);
            this.tempoPresetButtons[i].setVisibility(View.GONE);
            this.tempoPresetButtons[i].setEnabled(true);
        }

        // Shows the metronome's running time in mm:ss, refreshed once a second through
        // tickHandler.
        this.elapsedTimeText = new TextView(this);
        this.elapsedTimeText.setX(tunerModel2.timerRect.x * this.scaleX);
        this.elapsedTimeText.setY(tunerModel2.timerRect.y * this.scaleY);
        this.elapsedTimeText.setWidth((int) (tunerModel2.timerRect.width * this.scaleX));
        this.elapsedTimeText.setHeight((int) (tunerModel2.timerRect.height * this.scaleY));
        this.elapsedTimeText.setGravity(Gravity.CENTER);
        this.elapsedTimeText.setTextColor(Color.RED);
        this.elapsedTimeText.setTextSize((int) (tunerModel2.timerRect.textSize * this.textScale));
        this.elapsedTimeText.setBackgroundColor(0);
        relativeLayout.addView(this.elapsedTimeText);
        this.elapsedTimeText.setVisibility(View.GONE);
    }

    /**
     * Prepares audio on the bound service and then registers listeners on a PdUiDispatcher, which
     * hands messages to them on the main thread. Without an input channel, or if audio cannot be
     * initialised, the activity finishes.
     */
    public final void initPdAudio() throws IOException {
        int suggestInputChannels = AudioParameters.suggestInputChannels();
        if (suggestInputChannels == 0) {
            Log.d("PdTag", "No audio input available");
            finish();
            return;
        }
        // Requests two output channels alongside the suggested number of inputs.
        if (!initAudio(suggestInputChannels, 2)) {
            Log.d("PdTag", "Unable to initialize audio interface");
            finish();
            return;
        }
        startAudioIfNeeded();
        this.pdDispatcher = new PdUiDispatcher();
        PdBase.setReceiver(this.pdDispatcher);
        // Each "pitch" value goes to PitchTracker, whose static state says whether to show one
        // pitch, two in order (slideFrom, then outputNote) or none. Values are ignored in
        // metronome mode so the panel stays hidden.
        this.pdDispatcher.addListener("pitch", new PdListener.Adapter() {
            @Override
            public void receiveFloat(String source, float value) {
                Log.d("TUNER", "PD_midi : " + value);
                if (metronomeMode) {
                    return;
                }
                pitchState.onPitchDetected(value);
                if (PitchTracker.state == 1) {
                    Log.d("TUNER", "Pitch_midi : " + PitchTracker.outputNote);
                    updatePitch(PitchTracker.outputNote);
                } else if (PitchTracker.state == 2) {
                    Log.d("TUNER", "Pitch_last_midi : " + PitchTracker.slideFrom);
                    updatePitch(PitchTracker.slideFrom);
                    Log.d("TUNER", "Pitch_midi : " + PitchTracker.outputNote);
                    updatePitch(PitchTracker.outputNote);
                } else {
                    Log.e("TUNER", "PASS Pitch");
                }
            }
        });
        // The patch sends the beat position on "heavy_a"; onMetronomeTick treats 0 as the bar
        // accent.
        this.pdDispatcher.addListener("heavy_a", new PdListener.Adapter() {
            @Override
            public void receiveFloat(String source, float value) {
                Log.d("TUNER", "Metro heavy_a :  " + value);
                onMetronomeTick(value);
            }
        });
    }

    /**
     * Returns false instead of throwing, so that initPdAudio can log and finish the activity.
     */
    public final boolean initAudio(int inChannels, int outChannels) {
        AudioParameters.init(this);
        int suggestSampleRate = AudioParameters.suggestSampleRate();
        try {
            this.pdService.initAudio(suggestSampleRate, inChannels, outChannels, -1.0F);
            return true;
        } catch (IOException e) {
            Log.d("PdTag", e.toString());
            return false;
        }
    }

    /**
     * Binds from a new thread. onServiceConnected still arrives on the main thread, and
     * BIND_AUTO_CREATE creates the service if it is not running.
     */
    public final void bindPdService() {
        new Thread() {
            @Override
            public void run() {
                MainActivity.this.bindService(new Intent(MainActivity.this, PdService.class), pdConnection, Context.BIND_AUTO_CREATE);
            }
        }.start();
    }

    /**
     * Builds the tuner panel in dependency order: settings first so A4, instrument and style are
     * known, then the hint view, instrument tabs, frequency and cents texts, note images, pitch
     * marker and match light. The per-string views, radios, note buttons and pickers follow.
     */
    public final void buildUi() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        loadSettings();
        this.tunerModel.setMode(this.tunerModel.mode);
        this.buyFullFunctionText = getString(R.string.buy_full_function);
        this.geometry.a4 = this.tunerModel.a4;
        this.hintView = new TextView(this);
        this.hintView.setX((float) (this.geometry.meterX[tuning.instrument] * this.scaleX));
        this.hintView.setY((float) (this.geometry.meterY * this.scaleY));
        this.hintView.setWidth((int) (this.geometry.hintWidth * this.scaleX));
        this.hintView.setHeight((int) (this.geometry.hintHeight * this.scaleY));
        this.hintView.setGravity(Gravity.CENTER);
        this.hintView.setTextColor(Color.RED);
        this.hintView.setTextSize((int) (this.geometry.hintTextSize * this.textScale));
        this.hintView.setBackgroundColor(0);
        relativeLayout.addView(this.hintView);
        // One tab per instrument in stringNames, stacked down by tabHeight - 2 so that neighbours
        // overlap by 2 units. The selected instrument gets its selected drawable.
        for (int i = 0; i < tuning.stringNames.length; i++) {
            this.stringTabs[i] = new ImageButton(this);
            this.stringTabs[i].setAnimation(this.shakeAnim);
            this.stringTabs[i].setId(this.stringTabBaseId + i);
            this.stringTabs[i].setOnClickListener(this);
            this.stringTabs[i].setX((float) (this.geometry.tabX * this.scaleX));
            this.stringTabs[i].setY((float) ((this.geometry.tabY + i * (this.geometry.tabHeight - 2.0)) * this.scaleY));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) (this.geometry.tabWidth * this.scaleX), (int) (this.geometry.tabHeight * this.scaleY));
            this.stringTabs[i].setBackgroundColor(0);
            if (i == 0) {
                if (i == tuning.instrument) {
                    this.stringTabs[i].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_selected_4));
                } else {
                    this.stringTabs[i].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_4));
                }
            } else if (i == 1) {
                if (i == tuning.instrument) {
                    this.stringTabs[i].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_selected_5));
                } else {
                    this.stringTabs[i].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_5));
                }
            } else if (i == 2) {
                if (i == tuning.instrument) {
                    this.stringTabs[i].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_selected_6));
                } else {
                    this.stringTabs[i].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_6));
                }
            }
            relativeLayout.addView(this.stringTabs[i], params);
            // A first string name of "0" marks an instrument that is not in use; its tab stays
            // hidden.
            if (tuning.stringNames[i][0].equals("0")) {
                this.stringTabs[i].setVisibility(View.GONE);
            } else {
                this.stringTabs[i].setVisibility(View.VISIBLE);
            }
            this.stringTabs[i].setEnabled(true);
        }
        int lastVisible = 0;
        int visibleCount = 0;
        for (int i = 0; i < tuning.stringNames.length; i++) {
            if (!tuning.stringNames[i][0].equals("0")) {
                visibleCount++;
                lastVisible = i;
            }
        }
        // instrumentCount gates the tabs in setPanelVisibility and the fifth help tip. With only
        // one instrument in use, its tab is hidden too.
        tuning.instrumentCount = visibleCount;
        if (visibleCount == 1) {
            this.stringTabs[lastVisible].setVisibility(View.GONE);
        }
        this.hzText = new TextView(this);
        this.hzText.setX(this.tunerModel.hzRect.x * this.scaleX);
        this.hzText.setY(this.tunerModel.hzRect.y * this.scaleY);
        this.hzText.setWidth((int) (this.tunerModel.hzRect.width * this.scaleX));
        this.hzText.setHeight((int) (this.tunerModel.hzRect.height * this.scaleY));
        this.hzText.setGravity(Gravity.CENTER);
        this.hzText.setTextSize(this.tunerModel.hzRect.textSize * this.textScale);
        this.hzText.setTextColor(ContextCompat.getColor(this, R.color.panel_hz));
        this.hzText.setBackgroundColor(0);
        relativeLayout.addView(this.hzText);
        this.centsText = new TextView(this);
        this.centsText.setX(this.tunerModel.centsRect.x * this.scaleX);
        this.centsText.setY(this.tunerModel.centsRect.y * this.scaleY);
        this.centsText.setWidth((int) (this.tunerModel.centsRect.width * this.scaleX));
        this.centsText.setHeight((int) (this.tunerModel.centsRect.height * this.scaleY));
        this.centsText.setGravity(Gravity.CENTER);
        this.centsText.setTextSize(this.tunerModel.centsRect.textSize * this.textScale);
        this.centsText.setTextColor(ContextCompat.getColor(this, R.color.panel_cents));
        this.centsText.setBackgroundColor(0);
        relativeLayout.addView(this.centsText);
        this.bigNoteButton = new ImageButton(this);
        // Note style 5 shifts the large note image by style5Shift; showNumberPickerDialog applies
        // the same rule when the style changes.
        if (this.tunerModel.mode == 5) {
            this.bigNoteButton.setX((this.tunerModel.bigNoteRect.x + this.tunerModel.style5Shift) * this.scaleX);
        } else {
            this.bigNoteButton.setX(this.tunerModel.bigNoteRect.x * this.scaleX);
        }
        this.bigNoteButton.setY(this.tunerModel.bigNoteRect.y * this.scaleY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (this.tunerModel.bigNoteRect.width * this.scaleX),
                (int) (this.tunerModel.bigNoteRect.height * this.scaleY));
        this.bigNoteButton.setBackgroundColor(0);
        this.bigNoteButton.setBackground(ContextCompat.getDrawable(this, R.drawable.no_big));
        relativeLayout.addView(this.bigNoteButton, params);
        this.bigNoteButton.setEnabled(false);
        this.noteButtonA = new ImageButton(this);
        this.noteButtonA.setX(this.tunerModel.noteARect.x * this.scaleX);
        this.noteButtonA.setY(this.tunerModel.noteARect.y * this.scaleY);
        params = new RelativeLayout.LayoutParams((int) (this.tunerModel.noteARect.width * this.scaleX),
                (int) (this.tunerModel.noteARect.height * this.scaleY));
        this.noteButtonA.setBackgroundColor(0);
        this.noteButtonA.setBackground(ContextCompat.getDrawable(this, R.drawable.no_small));
        relativeLayout.addView(this.noteButtonA, params);
        this.noteButtonA.setEnabled(false);
        this.noteButtonB = new ImageButton(this);
        this.noteButtonB.setX(this.tunerModel.noteBRect.x * this.scaleX);
        this.noteButtonB.setY(this.tunerModel.noteBRect.y * this.scaleY);
        params = new RelativeLayout.LayoutParams((int) (this.tunerModel.noteBRect.width * this.scaleX),
                (int) (this.tunerModel.noteBRect.height * this.scaleY));
        this.noteButtonB.setBackgroundColor(0);
        this.noteButtonB.setBackground(ContextCompat.getDrawable(this, R.drawable.no_small));
        relativeLayout.addView(this.noteButtonB, params);
        this.noteButtonB.setEnabled(false);
        this.pitchLabel = new TextView(this);
        // The pitch marker starts five cent steps right of centre; updatePitch moves it to the
        // model's bounds for each pitch.
        this.pitchLabel.setX(this.tunerModel.centerX * this.scaleX + this.tunerModel.centsStep * 5.0F * this.scaleX);
        this.pitchLabel.setY(this.tunerModel.baseY * this.scaleY);
        this.pitchLabel.setWidth((int) (this.tunerModel.markerWidth * this.scaleX));
        this.pitchLabel.setHeight((int) Math.ceil(this.tunerModel.markerHeight * this.scaleY));
        if (!this.premium) {
            this.pitchLabel.setBackgroundColor(0);
        } else {
            this.pitchLabel.setBackgroundColor(Color.WHITE);
        }
        relativeLayout.addView(this.pitchLabel);
        this.centerLight = new ImageButton(this);
        this.centerLight.setAnimation(this.shakeAnim);
        this.centerLight.setX(this.tunerModel.lightRect.x * this.scaleX);
        this.centerLight.setY(this.tunerModel.lightRect.y * this.scaleY);
        params = new RelativeLayout.LayoutParams((int) (this.tunerModel.lightRect.width * this.scaleX),
                (int) (this.tunerModel.lightRect.height * this.scaleY));
        this.centerLight.setBackgroundColor(0);
        this.centerLight.setBackground(ContextCompat.getDrawable(this, R.drawable.green_light));
        relativeLayout.addView(this.centerLight, params);
        this.centerLight.setVisibility(View.GONE);
        this.centerLight.setEnabled(false);
        buildCentTexts();
        buildStringButtons();
        buildNoteTexts();
        // Selects the default mode so TuningState's note tables are ready before the note buttons
        // read them.
        tuning.selectMode(tuning.defaultMode);
        ActionBar supportActionBar = getSupportActionBar();
        this.actionBar = supportActionBar;
        if (supportActionBar != null) {
            supportActionBar.setTitle("A4=" + (int) this.tunerModel.a4);
        }
        // Must follow the per-string builders above, because checking the auto radio immediately
        // touches their views.
        buildStringRadios();
        buildNoteButtons();
        this.pickerLabel = new TextView(this);
        this.pickerLabel.setX(tuning.pickerX * this.scaleX);
        // A band one row high over the picker's second row. onScrollIdle selects firstVisibleItem
        // + 1, the row under this band.
        this.pickerLabel.setY(tuning.pickerY * this.scaleY + tuning.pickerHeight * this.scaleY / tuning.pickerRows);
        this.pickerLabel.setWidth((int) (tuning.pickerWidth * this.scaleX));
        this.pickerLabel.setHeight((int) (tuning.pickerHeight * this.scaleY) / tuning.pickerRows);
        this.pickerLabel.setBackgroundColor(ContextCompat.getColor(this, R.color.tune_picker_background));
        relativeLayout.addView(this.pickerLabel);
        buildPickers();
        // updateNoteLabels stores the default tune in tuning.tuneNum, so loadSettings runs again
        // to restore the saved mode and tune before selectPickers applies them.
        updateNoteLabels(tuning.defaultTune);
        loadSettings();
        selectPickers(tuning.modeNum, tuning.tuneNum);
    }

    /**
     * Creates the banner, attaches it to the bottom of the content frame at the banner_height
     * dimension, and starts loading. Load and display failures are only logged.
     */
    public final void loadBannerAd() {
        this.bannerAd = new MaxAdView(this.bannerAdUnitId, this);

        this.bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                String network = maxAd.getNetworkName();
                Log.d("APPLOVIN", "onAdDisplayFailed:" + network);
                logComplaint("onAdDisplayFailed:" + network);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                // If premium was recorded by the time a banner is displayed, the banner is hidden
                // and its auto refresh stopped.
                if (readPrefFile("mIsPremium").equals("true")) {
                    Log.d("IAB", "onAdDisplayed():stop ");
                    bannerAd.setVisibility(View.GONE);
                    bannerAd.stopAutoRefresh();
                }
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                String network = maxAd.getNetworkName();
                Log.d("IAB", "onAdLoaded:" + network);
                logComplaint("onAdLoaded:" + network);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {}

            @Override
            public void onAdCollapsed(MaxAd maxAd) {}

            @Override
            public void onAdExpanded(MaxAd maxAd) {}

            @Override
            public void onAdHidden(MaxAd maxAd) {}

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {}
        });

        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.banner_height);
        this.bannerAd.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight, Gravity.BOTTOM));
        ((ViewGroup) findViewById(android.R.id.content)).addView(this.bannerAd);
        this.bannerAd.loadAd();
    }

    /**
     * Keeps one interstitial loaded: it reloads after a display failure and after each close, and
     * retries failed loads with growing delays. On close it also starts free use when the user
     * chose to watch an ad.
     */
    public final void loadInterstitialAd() {
        this.interstitialAd = new MaxInterstitialAd(interstitialAdUnitId, this);
        this.interstitialAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                interstitialAd.loadAd();
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                interstitialAd.loadAd();
                if (freeUseAllowed) {
                    startFreeUse();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                // The delay doubles with each failure in a row: 1, 2 and 3 failures wait 2, 4 and
                // 8 s, and from the sixth on the wait stays at 64 s.
                interstitialFailCount++;
                // Retry with exponential back-off, capped at 64 seconds.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6, interstitialFailCount)));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                interstitialFailCount = 0;
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {}

            @Override
            public void onAdCollapsed(MaxAd maxAd) {}

            @Override
            public void onAdDisplayed(MaxAd maxAd) {}

            @Override
            public void onAdExpanded(MaxAd maxAd) {}
        });
        this.interstitialAd.loadAd();
    }

    /**
     * Unzips the patch bundle into the app's files directory, overwriting older copies, and opens
     * tunermetro.pd from there. Sending 0 to onOff_a keeps the metronome silent until it is
     * started.
     */
    public final void loadPatch() throws IOException {
        File appDir = getFilesDir();
        IoUtils.extractZipResource(getResources().openRawResource(R.raw.tunermetro), appDir, true);
        PdBase.openPatch(new File(appDir, "tunermetro.pd").getAbsolutePath());
        PdBase.sendFloat("onOff_a", 0.0F);
    }

    /**
     * Beat 0 is the bar accent: it plays note 81, swings the image and moves the highlight to the
     * next column. Any other beat lights its cell in the current column and plays note 69.
     */
    public final void onMetronomeTick(float tick) {
        int beat = (int) tick;
        int beats = tunerModel2.state.beats;
        if (beat == 0) {
            PdBase.sendFloat("midinote", 81.0F);
            PdBase.sendBang("trigger");
            if (this.metronomeTick) {
                this.metronomeTick = false;
                this.metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_left));
            } else {
                this.metronomeTick = true;
                this.metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_right));
            }
            int index = this.beatIndex;
            int bars = tunerModel2.state.bars;
            // At beatIndex 0, or once it reaches bars, the highlight wraps: the last column is
            // reset and column 0 lights. With 4 bars, successive accents light columns 0, 1, 2, 3,
            // 0 and so on.
            if (index % bars == 0) {
                this.beatIndex = 0;
                this.beatGrid[bars - 1][0].setBackgroundColor(Color.rgb(50, 55, 65));
                for (int i = 1; i < beats; i++) {
                    this.beatGrid[tunerModel2.state.bars - 1][i].setBackgroundColor(Color.rgb(103, 112, 134));
                }
                this.beatGrid[this.beatIndex][0].setBackgroundColor(Color.rgb(0, 73, 255));
            } else {
                this.beatGrid[index - 1][0].setBackgroundColor(Color.rgb(50, 55, 65));
                for (int i = 1; i < beats; i++) {
                    this.beatGrid[this.beatIndex - 1][i].setBackgroundColor(Color.rgb(103, 112, 134));
                }
                this.beatGrid[this.beatIndex][0].setBackgroundColor(Color.rgb(0, 73, 255));
            }
            this.beatIndex++;
        } else {
            // beatIndex - 1 is the column lit by the most recent accent, since beatIndex was
            // incremented after lighting it.
            this.beatGrid[this.beatIndex - 1][beat].setBackgroundColor(Color.rgb(133, 206, 255));
            PdBase.sendFloat("midinote", 69.0F);
            PdBase.sendBang("trigger");
        }
    }

    /**
     * Shows the note-value symbol for 2, 4, 8 or 16 and the number in two digits: 16 shows 1 and
     * 6, while 4 leaves the tens digit blank.
     */
    public void updateNoteValueDisplay() {
        int value = tunerModel2.state.noteValue;
        int ones = value % 10;
        int tens = value / 10;
        if (value == 2) {
            this.noteValueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.note_2));
        } else if (value == 4) {
            this.noteValueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.note_4));
        } else if (value == 8) {
            this.noteValueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.note_8));
        } else if (value == 16) {
            this.noteValueButton.setBackground(ContextCompat.getDrawable(this, R.drawable.note_16));
        }
        setDigitImage(this.noteValueDigits[1], ones);
        if (tens == 0) {
            this.noteValueDigits[0].setBackground(ContextCompat.getDrawable(this, R.drawable.num_empty));
        } else {
            setDigitImage(this.noteValueDigits[0], tens);
        }
    }

    /**
     * Type 1 edits A4 and type 2 the note-name style; the choice is applied only when the positive
     * button is pressed. Both exits return before showing anything if the layout or picker is
     * missing.
     */
    public void showNumberPickerDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        if (layoutInflater == null) {
            return;
        }
        View view = layoutInflater.inflate(R.layout.number_picker_dialog, null);
        if (type == 1) {
            builder.setTitle("A4 = ? Hz");
        } else if (type == 2) {
            builder.setTitle(getString(R.string.note_name_style));
        }
        builder.setView(view);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.dialog_number_picker);
        if (picker == null) {
            return;
        }
        // The picker's own state is neither saved nor restored, so it always opens at the values
        // set below.
        picker.setSaveFromParentEnabled(false);
        picker.setSaveEnabled(false);
        if (type == 1) {
            picker.setMinValue(tuning.a4Min);
            picker.setMaxValue(tuning.a4Max);
            picker.setWrapSelectorWheel(false);
            // The A4 picker opens at a4Default, not at the A4 currently in use.
            picker.setValue(tuning.a4Default);
        } else if (type == 2) {
            picker.setMinValue(1);
            // Style values are 1-based: value v shows styleNames[v - 1], and setMode receives v.
            picker.setMaxValue(tunerModel.styleNames.length);
            picker.setWrapSelectorWheel(false);
            picker.setDisplayedValues(tunerModel.styleNames);
            picker.setValue(1);
        }
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (type == 1) {
                    tunerModel.a4 = picker.getValue();
                    Log.d("TUNER", "A4=" + tunerModel.a4);
                    geometry.a4 = tunerModel.a4;
                    actionBar.setTitle("A4=" + (int) tunerModel.a4);
                } else if (type == 2) {
                    tunerModel.setMode(picker.getValue());
                    if (picker.getValue() == 5) {
                        bigNoteButton.setX((tunerModel.bigNoteRect.x + tunerModel.style5Shift) * scaleX);
                    } else {
                        bigNoteButton.setX(tunerModel.bigNoteRect.x * scaleX);
                    }
                    // Relabels the note buttons for the current tune in the new naming style.
                    updateNoteLabels(tuning.selection.tune);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {}
        });
        builder.create().show();
    }

    /**
     * Replaces the player on every call: the old one is stopped, reset and released, and a new one
     * is created for rawId and prepared. Exceptions from these steps are printed, and the method
     * always returns true.
     */
    public boolean playSound(int rawId) {
        try {
            player.stop();
            player.reset();
            player.release();
            player = MediaPlayer.create(getApplicationContext(), rawId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    player.reset();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }
            });
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // If the new player is not already playing, A4 is reset to tuning.a4Reference, copied into
        // geometry and shown in the title before playback starts.
        if (player.isPlaying()) {
            player.pause();
        } else {
            double a4 = tunerModel.a4 = tuning.a4Reference;
            geometry.a4 = a4;
            ActionBar bar = actionBar;
            if (bar != null) {
                bar.setTitle("A4=" + (int) tunerModel.a4);
            }
            player.start();
        }
        return true;
    }

    /**
     * Fetches details for the single full-function SKU and, for each result, writes its price into
     * the buy menu title and stores the details for buyFullFunction. This relies on optionsMenu
     * having been set by onCreateOptionsMenu.
     */
    public void queryOneTimeProducts() {
        Log.d("IAB", "queryOneTimeProducts");
        List<String> skuList = new ArrayList<>();
        skuList.add("com.kme.erhutuner.allfunction");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                if (result.getResponseCode() == 0 && list != null) {
                    for (SkuDetails details : list) {
                        Log.d("IAB", "querySkuDetailsAsync :\u3000onSkuDetailsResponse " + details.toString());
                        String price = details.getPrice();
                        MenuItem item = optionsMenu.findItem(R.id.action_buy_full_function);
                        buyFullFunctionText = getString(R.string.buy_full_function) + ":" + price;
                        item.setTitle(buyFullFunctionText);
                        skuDetailsMap.put(details.getSku(), details);
                    }
                } else {
                    Log.d("IAB", "No sku found from query");
                }
            }
        });
    }

    /**
     * Restores ownership at startup: any purchased (state 1) full-function item unlocks premium,
     * except in test mode, so an offline test purchase can be checked.
     */
    public final void queryPurchases() {
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                Log.d("IAB", "queryPurchases():ResponseCode=>" + result.getResponseCode());
                if (result.getResponseCode() == 0 && list != null) {
                    for (Purchase purchase : list) {
                        if (purchase != null && purchase.getPurchaseState() == 1) {
                            Log.d("IAB", "queryPurchases() Existing Purchases");
                            if (!testMode && purchase.getSkus().contains("com.kme.erhutuner.allfunction")) {
                                Log.d("IAB", "queryPurchases():com.kme.erhutuner.allfunction");
                                applyPurchase();
                            }
                        }
                    }
                    return;
                }
                Log.d("IAB", "queryPurchases() no Purchases RETURN");
            }
        };
        billingClient.queryPurchasesAsync("inapp", listener);
    }

    /**
     * Requests review info and, if that succeeds, launches the review flow on this activity;
     * failures are only logged.
     */
    public final void requestReview() {
        this.reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    reviewManager.launchReviewFlow(MainActivity.this, reviewInfo).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d("TUNER", "Rating Failed");
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> voidTask) {
                            Log.d("TUNER", "Rete us Completed");
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("TUNER", "In-App Request Failed");
            }
        });
    }

    /**
     * Counts a resume only when microphone permission is granted. It stores the incremented count,
     * and from 23 on it resets the stored count to "0" and shows the dialog, whose buttons decide
     * whether prompting continues.
     */
    public final void trackRateUsLaunch() {
        if (this.permissionState != 1) {
            return;
        }
        writePrefFile(String.valueOf(++this.rateUsCount), "rateus");
        int count = this.rateUsCount;
        if (count >= rateUsLimit) {
            if (adCounter > 0) {
                adCounter--;
            }
            writePrefFile(String.valueOf(count), "rateus");
            Log.d("TUNER", "Showing rate us alert dialog:");
            writePrefFile("0", "rateus");
            showRateUsDialog();
        }
    }

    /**
     * Returns the file's lines joined without separators, or "0" when the file does not exist,
     * which the numeric callers parse as zero. Read errors are printed, and whatever was read so
     * far is returned.
     */
    public String readPrefFile(String fileName) {
        File filesDir = getFilesDir();
        if (!new File(filesDir, fileName).exists()) {
            return "0";
        }
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            FileInputStream stream = openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * Missing keys fall back: A4 to a4Default, style to 1, mode to defaultMode and tune to 1,
     * while the instrument stays as it is. Stored values are parsed in the formats saveSettings
     * wrote.
     */
    public void loadSettings() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        String a4 = sharedPreferences.getString("A4", "").toString();
        if (a4.equals("")) {
            tunerModel.a4 = tuning.a4Default;
        } else {
            tunerModel.a4 = Double.parseDouble(a4);
        }
        geometry.a4 = tunerModel.a4;
        String instrument = sharedPreferences.getString("Instrument", "").toString();
        if (!instrument.equals("")) {
            tuning.instrument = Integer.parseInt(instrument);
        }
        String noteStyle = sharedPreferences.getString("NoteStyle", "").toString();
        if (noteStyle.equals("")) {
            tunerModel.mode = 1;
        } else {
            tunerModel.mode = Integer.parseInt(noteStyle);
        }
        String modeNum = sharedPreferences.getString("ModeNum", "").toString();
        if (modeNum.equals("")) {
            tuning.modeNum = tuning.defaultMode;
        } else {
            tuning.modeNum = Integer.parseInt(modeNum);
        }
        String tuneNum = sharedPreferences.getString("TuneNum", "").toString();
        if (tuneNum.equals("")) {
            tuning.tuneNum = 1;
        } else {
            tuning.tuneNum = Integer.parseInt(tuneNum);
        }
    }

    /**
     * Shows a cancelable message with a single OK button, and logs it.
     */
    public void showAlertDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setMessage(message);
        alert.setNeutralButton(getString(R.string.ok), null);
        Log.d("TUNER", "Showing alert dialog: " + message);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Ads are created only for users who were not premium at start, so both are checked for null
     * before being torn down.
     */
    public final void destroyAds() {
        Log.d("IAB", "removeAppLovin()");
        if (this.bannerAd != null) {
            Log.d("IAB", "removeAppLovin=>appLovinBanner != null");
            this.bannerAd.setVisibility(View.GONE);
            this.bannerAd.stopAutoRefresh();
            this.bannerAd.destroy();
        }

        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
    }

    /**
     * Offers the watch-ad dialog only when an interstitial is ready, permission is granted, no
     * window is active, and the stored start time is 0 or at least freeHours old. The start time
     * is stamped when the offer is made. With no ad ready, the no-ad toast is shown instead.
     */
    public final void askFreeUse() {
        if (this.interstitialAd != null && this.interstitialAd.isReady()) {
            Log.d("TUNER", "askFreeUseProcess:appLovinInterstitial ready");

            if (this.permissionState != 1) {
                return;
            }

            if (readPrefFile("freeUseFlag").equals("true")) {
                return;
            }
            long now = System.currentTimeMillis();
            long startTime = Long.parseLong(readPrefFile("freeUseTime"));

            // With freeHours 24, the window lasts 86,400,000 ms, so a start stamped at 09:00
            // allows a new offer from 09:00 the next day.
            if (startTime == 0L || now >= startTime + freeHours * 60.0 * 60.0 * 1000.0) {
                writePrefFile(Long.toString(System.currentTimeMillis()), "freeUseTime");
                showWatchAdDialog();
            }
            return;
        }
        Log.d("TUNER", "askFreeUseProcess:appLovinInterstitial NOT ready");
        showNoAdToast();
    }

    /**
     * Walks the current bars × beats, so callers must run it before changing those counts, or some
     * cells stay attached. The parent check makes removing an already detached cell harmless.
     */
    public final void removeMetronomeViews() {
        Metronome.MetronomeState state = tunerModel2.state;
        int bars = state.bars;
        int beats = state.beats;
        for (int i = 0; i < bars; i++) {
            for (int k = 0; k < beats; k++) {
                ViewGroup parent = (ViewGroup) this.beatGrid[i][k].getParent();
                if (parent != null) {
                    parent.removeView(this.beatGrid[i][k]);
                }
            }
        }
    }

    /**
     * Shows the bar count in two digits: 12 shows 1 and 2, while 7 leaves the tens digit blank.
     */
    public void updateBarDisplay() {
        int bars = tunerModel2.state.bars;
        int ones = bars % 10;
        int tens = bars / 10;
        setDigitImage(this.barDigits[1], ones);
        if (tens == 0) {
            this.barDigits[0].setBackground(ContextCompat.getDrawable(this, R.drawable.num_empty));
        } else {
            setDigitImage(this.barDigits[0], tens);
        }
    }

    /**
     * Detaches all 18 LEDs and tempo markings; the parent checks skip any that are already
     * detached.
     */
    public final void removeLeds() {
        for (int i = 0; i < 18; i++) {
            ViewGroup parent = (ViewGroup) this.bpmLeds[i].getParent();
            if (parent != null) {
                parent.removeView(this.bpmLeds[i]);
            }
            ViewGroup markingParent = (ViewGroup) this.tempoMarkings[i].getParent();
            if (markingParent != null) {
                markingParent.removeView(this.tempoMarkings[i]);
            }
        }
    }

    /**
     * Signals that string i is in tune by lighting the centre light, greening its note button,
     * showing its golden string and switching the note images to their in-tune drawables. This
     * happens only in auto mode or when i is the selected string.
     */
    public final void showMatchHint(int i) {
        int selected = tuning.selectedString;
        if (selected == tuning.stringCounts[tuning.instrument] || selected == i) {
            this.centerLight.setVisibility(View.VISIBLE);
            this.centerLight.startAnimation(this.shakeAnim);
            this.noteButtons[i].setTextColor(Color.GREEN);
            this.noteButtons[i].startAnimation(this.shakeAnim);
            this.stringButtons[i].setVisibility(View.VISIBLE);
            this.stringButtons[i].startAnimation(this.shakeAnim);
            this.bigNoteButton.setBackground(ContextCompat.getDrawable(this, this.tunerModel.bigNoteDrawable(true)));
            this.noteButtonA.setBackground(ContextCompat.getDrawable(this, this.tunerModel.noteADrawable(true)));
            this.noteButtonB.setBackground(ContextCompat.getDrawable(this, this.tunerModel.noteBDrawable(true)));
        }
    }

    /**
     * Requests RECORD_AUDIO with request code 1 if it is missing, and the result arrives in
     * onRequestPermissionsResult; it returns false only when a rationale would be shown. When
     * already granted, it sets permissionState to 1 and binds the Pd service.
     */
    public final boolean checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 1);
                return false;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 1);
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            this.permissionState = 1;
            bindPdService();
        }
        return true;
    }

    /**
     * Splits bpm into digits: 120 gives 1, 2, 0, and 72 gives a blank hundreds digit with 7 and 2.
     */
    public void updateBpmDisplay() {
        int bpm = tunerModel2.state.bpm;
        int ones = bpm % 10;
        int tens = bpm % 100 / 10;
        int hundreds = bpm / 100;
        setDigitImage(this.bpmDigits[2], ones);
        setDigitImage(this.bpmDigits[1], tens);
        if (hundreds == 0) {
            this.bpmDigits[0].setBackground(ContextCompat.getDrawable(this, R.drawable.num_empty));
        } else {
            setDigitImage(this.bpmDigits[0], hundreds);
        }
        // An LED lights only when bpm equals tempoMin[i] exactly, while a marking shows whenever
        // bpm lies within tempoMin[i] to tempoMax[i], so overlapping ranges can show several
        // markings.
        for (int i = 0; i < 18; i++) {
            this.bpmLeds[i].setVisibility(View.GONE);
            this.tempoMarkings[i].setVisibility(View.GONE);
            float value = bpm;
            if (value == tunerModel2.tempoMin[i]) {
                this.bpmLeds[i].setVisibility(View.VISIBLE);
            }
            if (value >= tunerModel2.tempoMin[i] && value <= tunerModel2.tempoMax[i]) {
                this.tempoMarkings[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets both pickers to the default mode and tune, checks the auto radio (index equal to the
     * string count) and plays the current instrument's clip.
     */
    public final void restoreSelection() {
        restorePickers();
        this.radioButtons[tuning.stringCounts[tuning.instrument]].setChecked(true);
        playSound(this.instrumentRawIds[tuning.instrument]);
    }

    /**
     * Grants premium and records it in mIsPremium. Setting freeUseFlag to "false" ends any
     * ad-earned window, and the ads are torn down.
     */
    public final void applyPurchase() {
        Log.d("IAB", "buiedProcess()");
        this.premium = true;
        writePrefFile("true", "mIsPremium");
        writePrefFile("false", "freeUseFlag");
        destroyAds();
        updateBackground();
    }

    /**
     * Same steps as selectPickers, but always with the default mode and tune and without the
     * free-use check.
     */
    public final void restorePickers() {
        this.pickerLists[0].setSelection(tuning.defaultMode - 1);
        this.pickerLists[0].setSelected(true);
        this.pickerItems.clear();
        createTunePicker(tuning.defaultMode);
        tuning.selection.mode = tuning.defaultMode;
        this.pickerLists[1].setSelection(tuning.defaultTune - 1);
        this.pickerLists[1].setSelected(true);
        updateNoteLabels(tuning.defaultTune);
    }

    /**
     * Checks in order: a recorded purchase only re-applies premium, test mode unlocks offline, and
     * missing product details restart billing setup and return, so the user must tap again.
     * Otherwise it launches the purchase flow, whose result arrives in purchasesUpdatedListener.
     */
    public void buyFullFunction() {
        Log.d("IAB", "buyFullFunctions: launching purchase flow for upgrade.");
        if (readPrefFile("mIsPremium").equals("true")) {
            Log.d("IAB", "buyFullFunctions() : item owned.");
            Toast.makeText(this, getString(R.string.item_owned), Toast.LENGTH_SHORT).show();
            applyPurchase();
            return;
        }
        if (testMode) {
            Log.d("IAB", "buyFullFunctions() : TEST_BUY_OFFLINE.");
            applyPurchase();
            return;
        }
        if (skuDetailsMap.get("com.kme.erhutuner.allfunction") == null) {
            Log.d("IAB", "buyFullFunctions() : skuDetails=null.");
            setupBilling();
            return;
        }
        if (this.adCounter > 0) {
            this.adCounter--;
        }
        if (this.rateUsCount > 0) {
            this.rateUsCount--;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsMap.get("com.kme.erhutuner.allfunction")).build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * Maps design units to pixels. A 1080 × 2340 screen with a 168 px action bar and 63 px status
     * bar gives scaleX 1080 / 720 = 1.5 and scaleY (2340 - 231) / 1118 ≈ 1.886.
     */
    public final void computeScale() {
        this.scaleX = screenWidth / designWidth;
        float scale = (screenHeight - actionBarHeight - statusBarHeight) / designHeight;
        this.scaleY = scale;
        this.textScale = scale;
        // setTextSize takes sp, which Android already scales by density, so the density is divided
        // out. At 480 dpi, textScale ≈ 1.886 × 320 / 480 ≈ 1.257.
        this.textScale = scale * designDpi / densityDpi;
    }

    /**
     * Every generated button lands here. In metronome mode the ids 2000 to 2008 and 3000 and above
     * change the metronome. In tuner mode instrument tabs switch instruments and note buttons play
     * their string's note.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        resetHelpTips();
        if (metronomeMode) {
            if (id == metronomeButtonId) {
                // Stopping also resets the grid colours and the elapsed time; starting sends the
                // tempo, the beat count as subdivision and then on, so the patch ticks with the
                // current settings.
                if (metronomeRunning) {
                    metronomeRunning = false;
                    PdBase.sendFloat("onOff_a", 0.0F);
                    metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
                    resetMetronomeColors();
                    timerRunning = false;
                    elapsedSeconds = 0;
                    elapsedTimeText.setText("00:00");
                } else {
                    metronomeRunning = true;
                    beatIndex = 0;
                    Metronome.MetronomeState state = tunerModel2.state;
                    PdBase.sendFloat("bpm_a", state.bpm * (state.noteValue / 4.0F));
                    PdBase.sendFloat("sub_a", tunerModel2.state.beats);
                    PdBase.sendFloat("onOff_a", 1.0F);
                    timerRunning = true;
                }
                return;
            }
            if (id == tempoUpId) {
                Metronome.MetronomeState state = tunerModel2.state;
                int bpm = state.bpm;
                if (bpm < tunerModel2.maxBpm) {
                    state.bpm = bpm + 1;
                }
                PdBase.sendFloat("bpm_a", state.bpm * (state.noteValue / 4.0F));
                updateBpmDisplay();
                return;
            }
            if (id == tempoDownId) {
                Metronome.MetronomeState state = tunerModel2.state;
                int bpm = state.bpm;
                if (bpm > tunerModel2.minBpm) {
                    state.bpm = bpm - 1;
                }
                PdBase.sendFloat("bpm_a", state.bpm * (state.noteValue / 4.0F));
                updateBpmDisplay();
                return;
            }
            if (id == barUpId) {
                // Changing bars or beats stops a running metronome, because the grid is rebuilt;
                // the old cells are removed before the count changes, as removeMetronomeViews
                // walks the old size.
                if (tunerModel2.state.bars < tunerModel2.maxBars) {
                    if (metronomeRunning) {
                        metronomeRunning = false;
                        PdBase.sendFloat("onOff_a", 0.0F);
                        metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
                    }
                    removeMetronomeViews();
                    tunerModel2.state.bars++;
                    buildBeatGrid(0);
                    beatIndex = 0;
                }
                updateBarDisplay();
                return;
            }
            if (id == barDownId) {
                if (tunerModel2.state.bars > tunerModel2.minBars) {
                    if (metronomeRunning) {
                        metronomeRunning = false;
                        PdBase.sendFloat("onOff_a", 0.0F);
                        metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
                    }
                    removeMetronomeViews();
                    tunerModel2.state.bars--;
                    buildBeatGrid(0);
                    beatIndex = 0;
                }
                updateBarDisplay();
                return;
            }
            if (id == countDownId) {
                if (tunerModel2.state.beats > tunerModel2.minBeats) {
                    if (metronomeRunning) {
                        metronomeRunning = false;
                        PdBase.sendFloat("onOff_a", 0.0F);
                        metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
                    }
                    removeMetronomeViews();
                    tunerModel2.state.beats--;
                    buildBeatGrid(0);
                    beatIndex = 0;
                }
                updateBeatDisplay();
                return;
            }
            if (id == countUpId) {
                if (tunerModel2.state.beats < tunerModel2.maxBeats) {
                    if (metronomeRunning) {
                        metronomeRunning = false;
                        PdBase.sendFloat("onOff_a", 0.0F);
                        metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
                    }
                    removeMetronomeViews();
                    tunerModel2.state.beats++;
                    buildBeatGrid(0);
                    beatIndex = 0;
                }
                updateBeatDisplay();
                return;
            }
            if (id == noteValueUpId) {
                // Note value doubles or halves within its limits, then the scaled tempo is resent,
                // so with bpm 100, going from 4 to 8 sends 200.
                if (tunerModel2.state.noteValue < tunerModel2.maxNoteValue) {
                    if (metronomeRunning) {
                        metronomeRunning = false;
                        PdBase.sendFloat("onOff_a", 0.0F);
                        metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
                        removeMetronomeViews();
                        buildBeatGrid(0);
                        beatIndex = 0;
                    }
                    tunerModel2.state.noteValue *= 2;
                }
                Metronome.MetronomeState state = tunerModel2.state;
                PdBase.sendFloat("bpm_a", state.bpm * (state.noteValue / 4.0F));
                updateNoteValueDisplay();
                return;
            }
            if (id == noteValueDownId) {
                if (tunerModel2.state.noteValue > tunerModel2.minNoteValue) {
                    if (metronomeRunning) {
                        metronomeRunning = false;
                        PdBase.sendFloat("onOff_a", 0.0F);
                        metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
                        removeMetronomeViews();
                        buildBeatGrid(0);
                        beatIndex = 0;
                    }
                    tunerModel2.state.noteValue /= 2;
                }
                Metronome.MetronomeState state = tunerModel2.state;
                PdBase.sendFloat("bpm_a", state.bpm * (state.noteValue / 4.0F));
                updateNoteValueDisplay();
                return;
            }
            // Any other id of 3000 or more is a tempo preset: id 3005 sets bpm to tempoMin[5].
            int baseId = this.tempoPresetBaseId;
            if (id >= baseId) {
                tunerModel2.state.bpm = (int) tunerModel2.tempoMin[id - baseId];
                updateBpmDisplay();
                PdBase.sendFloat("bpm_a", tunerModel2.state.bpm * (tunerModel2.state.noteValue / 4.0F));
            }
            return;
        }
        // In test mode, note button 0 replays lastPitch and button 1 replays it 0.35 higher.
        if (testMode) {
            double pitch = this.lastPitch;
            if (pitch != 0.0) {
                if (id == 0) {
                    updatePitch(pitch);
                } else if (id == 1) {
                    updatePitch(pitch + 0.35);
                }
            }
        }
        // Switches instrument when id is a tab id (4000 to 4002); other ids pass through
        // unchanged.
        onStringSelected(id);
        int[] rawIds = noteRawIds;
        if (rawIds.length <= 1) {
            return;
        }
        // Note buttons carry ids 0 to the string count - 1. The string's note number minus 25
        // indexes noteRawIds, so note 55 plays index 30.
        if (id >= 0 && id <= tuning.stringCounts[tuning.instrument]) {
            TuningState.NoteSelection selection = tuning.selection;
            playSound(rawIds[(int) selection.notes[selection.tune][id] - 25]);
            if (testMode) {
                AppLovinSdk.getInstance(this).showMediationDebugger();
            }
        }
    }

    /**
     * Order matters: the layout must be set before metrics and bar heights are measured,
     * computeScale needs them, and buildUi and buildControls need the scale. Audio binding waits
     * for the permission check, which comes after the views exist.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        packageName = getApplicationContext().getPackageName();
        loadScreenMetrics(this);
        // Reads the theme's action bar height in pixels, used by computeScale.
        TypedArray array = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        actionBarHeight = (int) array.getDimension(0, 0.0F);
        array.recycle();
        Log.d("onCreate", "actionBarHeight = " + actionBarHeight);
        // Looks up the platform's status bar height; an identifier of 0 means it was not found,
        // and the height stays 0.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }
        Log.d("onCreate", "statusBarHeight1 = " + statusBarHeight);
        // Keep the screen on while tuning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.milkshake);
        computeScale();
        // A recorded purchase makes this session premium before any view is built, so buildUi and
        // updateBackground draw the premium layout.
        if (readPrefFile("mIsPremium").equals("true")) {
            premium = true;
            logComplaint("onCreate() : mIsPremium = true");
        }
        buildUi();
        buildControls();
        timer = new Timer();
        timer.schedule(timerTask, 0L, 1000L);
        initMediaPlayer();
        double[][][][] tuneNotes = TuningState.midiTable;
        // Plays the first string's note for the saved instrument, mode and tune, located through
        // the same n - 25 index as onClick.
        int firstNote = (int) tuneNotes[tuning.instrument][tuning.modeNum][tuning.tuneNum][0];
        playSound(noteRawIds[firstNote - 25]);
        if (!premium) {
            if (testMode) {
                AdSettings.setDataProcessingOptions(new String[0]);
            }
            initAppLovin();
            interstitialShowCount = 0;
            adCounter = 0;
        }
        updateBackground();
        // "never" in the rateus file turns the prompt off for good; any other content is parsed as
        // the saved resume count.
        if (readPrefFile("rateus").equals("never")) {
            rateUsEnabled = false;
            logComplaint("onCreate() : showRateUs = false");
        } else {
            rateUsCount = Integer.parseInt(readPrefFile("rateus"));
            rateUsEnabled = true;
        }
        reviewManager = ReviewManagerFactory.create(this);
        permissionState = 0;
        checkAudioPermission();
        setupBilling();
    }

    /**
     * Keeps the menu so queryOneTimeProducts can set the buy item's title and the metronome toggle
     * can change item 0's icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_tell_friends));
        return true;
    }

    /**
     * Cancels the one-second timer, saves settings, releases Pd, and unbinds only when
     * permissionState shows the service was bound. It then releases the player, tears down ads and
     * ends the billing connection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.timer.cancel();
        saveSettings();
        PdAudio.release();
        PdBase.release();
        if (this.permissionState == 1) {
            unbindService(this.pdConnection);
        }
        if (this.player.isPlaying()) {
            this.player.stop();
        }
        this.player.release();
        destroyAds();
        this.billingClient.endConnection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_metronome) {
            if (this.metronomeMode) {
                // Item 0 is taken to be the metronome toggle; its icon shows the mode a tap would
                // switch to.
                this.optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_metronome));
                // metronomeMode is cleared before setPanelVisibility, so that call removes the
                // beat grid and LEDs instead of building them.
                this.metronomeMode = false;
                this.metronomeRunning = false;
                resetMetronomeColors();
                setPanelVisibility(View.VISIBLE);
                PdBase.sendFloat("onOff_a", 0.0F);
                this.metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
                this.timerRunning = false;
                this.elapsedSeconds = 0;
                this.elapsedTimeText.setText("00:00");
                this.helpVisible = false;
            } else {
                // A fresh metronome button is created and added on each entry into metronome mode.
                buildMetronomeButton();
                this.optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_tuning_fork));
                // Set before setPanelVisibility(GONE), which then builds the grid and markings
                // that the following display updates draw into.
                this.metronomeMode = true;
                setPanelVisibility(View.GONE);
                updateBarDisplay();
                updateNoteValueDisplay();
                updateBpmDisplay();
                updateBeatDisplay();
            }
            resetHelpTips();
            updateBackground();
            showInterstitialAd();
            return true;
        }
        if (itemId == R.id.action_a4_setting) {
            showNumberPickerDialog(1);
            resetHelpTips();
            return true;
        }
        if (itemId == R.id.action_reset) {
            if (this.metronomeMode) {
                PdBase.sendFloat("onOff_a", 0.0F);
                this.metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
                this.timerRunning = false;
                this.elapsedSeconds = 0;
                this.elapsedTimeText.setText("00:00");
                this.metronomeRunning = false;
                // Cells are removed before the counts return to their defaults, because removal
                // walks the current bars × beats.
                removeMetronomeViews();
                Metronome.MetronomeState state = tunerModel2.state;
                state.bpm = tunerModel2.defaultBpm;
                state.beats = tunerModel2.defaultBeats;
                state.bars = tunerModel2.defaultBars;
                state.noteValue = tunerModel2.defaultNoteValue;
                buildBeatGrid(0);
                updateBarDisplay();
                updateNoteValueDisplay();
                updateBpmDisplay();
                updateBeatDisplay();
                return true;
            }
            restoreSelection();
            resetHelpTips();
            return true;
        }
        if (itemId == R.id.action_help_info) {
            if (this.metronomeMode) {
                // In metronome mode, help toggles the info background instead of showing the
                // tuner's tips.
                if (helpVisible) {
                    helpVisible = false;
                } else {
                    helpVisible = true;
                }
                updateBackground();
                return true;
            }
            showHelpTips();
            return true;
        }
        if (itemId == R.id.action_buy_full_function) {
            buyFullFunction();
            resetHelpTips();
            return true;
        }
        if (itemId == R.id.action_tell_friends) {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException unused) {}
            // Share text made of the app label (or a fallback when it cannot be read), the store
            // link built from packageName, and a second store link from resources.
            String str = "GOOGLE PLAY:"
                    + (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(Share APP)")
                    + "\nhttps://play.google.com/store/apps/details?id=" + packageName + "\nAPPLE STORE:\n"
                    + getString(R.string.apple_app_link) + "\n";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, str);
            intent.setType("text/plain");
            startActivitySafe(this, Intent.createChooser(intent, getString(R.string.share_options)));
            if (this.adCounter > 0) {
                this.adCounter--;
            }
            if (this.rateUsCount > 0) {
                this.rateUsCount--;
            }
            resetHelpTips();
            return true;
        }
        if (itemId == R.id.action_contact_us) {
            sendFeedbackEmail();
            if (this.adCounter > 0) {
                this.adCounter--;
            }
            if (this.rateUsCount > 0) {
                this.rateUsCount--;
            }
            resetHelpTips();
            return true;
        }
        if (itemId == R.id.action_rate_us) {
            if (this.adCounter > 0) {
                this.adCounter--;
            }
            this.rateUsCount = 0;
            requestReview();
            resetHelpTips();
            return true;
        }
        if (itemId == R.id.action_free_24_ad) {
            if (readPrefFile("mIsPremium").equals("true")) {
                logComplaint("action_free_24_ad : mIsPremium record is true");
                Toast.makeText(this, getString(R.string.item_owned), Toast.LENGTH_SHORT).show();
                return true;
            }
            if (this.adCounter > 0) {
                this.adCounter--;
            }
            if (this.rateUsCount > 0) {
                this.rateUsCount--;
            }
            if (readPrefFile("freeUseFlag").equals("true")) {
                long nowTime = System.currentTimeMillis();
                long startTime = Long.parseLong(readPrefFile("freeUseTime"));
                // Remaining window: with 24 h and a start 3 h ago, shiftTime is 21 h, shown as
                // "21:0:0"; minutes and seconds are not zero-padded.
                long shiftTime = (long) (freeHours * 60.0 * 60.0 * 1000.0) + startTime - nowTime;

                long shiftTimeSecond = TimeUnit.MILLISECONDS.toSeconds(shiftTime) % 60L;
                long shiftTimeMinute = TimeUnit.MILLISECONDS.toMinutes(shiftTime) % 60L;
                long shiftTimeHour = TimeUnit.MILLISECONDS.toHours(shiftTime);
                String shiftTimeSecondStr = Long.toString(shiftTimeSecond);
                String shiftTimeMinuteStr = Long.toString(shiftTimeMinute);
                String shiftTimeHourStr = Long.toString(shiftTimeHour);
                if (shiftTime > 0L) {
                    Toast.makeText(this, getString(R.string.free_24_ad) + "..." + shiftTimeHourStr + ":"
                            + shiftTimeMinuteStr + ":" + shiftTimeSecondStr, Toast.LENGTH_SHORT).show();
                } else {
                    // An expired window is cleared and premium withdrawn before a new one is
                    // offered.
                    writePrefFile("0", "freeUseTime");
                    writePrefFile("false", "freeUseFlag");
                    this.premium = false;
                    updateBackground();
                    resetNoteDisplay();
                    askFreeUse();
                }
            } else {
                // Clearing the start time lets askFreeUse make its offer straight away.
                writePrefFile("0", "freeUseTime");
                askFreeUse();
            }
            resetHelpTips();
            return true;
        }
        if (itemId == R.id.note_name_style) {
            showNumberPickerDialog(2);
            resetHelpTips();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Stops Pd audio while the activity is hidden; onResume restarts it if permission is granted.
     */
    @Override
    public void onPause() {
        super.onPause();
        PdAudio.stopAudio();
    }

    /**
     * A grant binds the service and backdates freeUseTime by 23.98 h, so the free-use window
     * counts as expired 72 s later.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.permissionState = 1;
            bindPdService();
            writePrefFile(Long.toString(System.currentTimeMillis() - (long) (freeHoursMargin * 60.0 * 60.0 * 1000.0)),
                    "freeUseTime");
        } else {
            this.permissionState = -1;
        }
    }

    /**
     * With permission pending nothing happens. When granted, audio restarts and the free-use and
     * rate-us counters are updated unless a purchase is recorded. When denied, a warning is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        int state = this.permissionState;
        if (state == 0) {
            return;
        }
        if (state == 1) {
            bindPdService();
            PdAudio.startAudio(this);
            if (readPrefFile("mIsPremium").equals("true")) {
                Log.d("TUNER", "onResume() : mIsPremium record is true");
                return;
            }
            long now = System.currentTimeMillis();
            long startTime = Long.parseLong(readPrefFile("freeUseTime"));
            // During an active window premium is re-granted for this session; once the window has
            // passed, the flag is cleared and premium is withdrawn.
            if (readPrefFile("freeUseFlag").equals("true")) {
                if (now >= startTime + freeHours * 60.0 * 60.0 * 1000.0) {
                    writePrefFile("false", "freeUseFlag");
                    this.premium = false;
                    updateBackground();
                    resetNoteDisplay();
                } else {
                    startFreeUse();
                    if (rateUsEnabled) {
                        trackRateUsLaunch();
                    }
                }
                return;
            }
            // Without a window, a start time older than freeHours is reset to 0 so the next
            // askFreeUse makes an offer at once; the ad and rate-us counters are also eased by
            // one.
            if (now >= startTime + freeHours * 60.0 * 60.0 * 1000.0) {
                if (adCounter > 0) {
                    adCounter--;
                }
                if (rateUsCount > 0) {
                    rateUsCount--;
                }
                writePrefFile("0", "freeUseTime");
            }
            adCounter++;
            if (rateUsEnabled) {
                trackRateUsLaunch();
            }
            return;
        }
        // Queues the same long toast three times so the permission message stays on screen longer.
        for (int i = 3; i > 0; i--) {
            Toast.makeText(this, getString(R.string.audio_permission) + "\n"
                    + getString(R.string.set_microphone_permission), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts repeating on press and stops on release or cancel. Returning true consumes the event,
     * so these buttons never reach onClick.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startRepeat(view.getId());
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRepeat();
        }
        return true;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Log.d("A4 value is", "" + newVal);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("TUNER", "onWindowFocusChanged");
    }

    /**
     * count must be the old instrument's string count, which onStringSelected captures before
     * switching, so every old per-string view is removed. The views are then rebuilt for the new
     * instrument in the order buildStringRadios needs.
     */
    public final void removeStringViews(int count) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        for (int i = 0; i < count; i++) {
            relativeLayout.removeView(this.stringButtons[i]);
            relativeLayout.removeView(this.noteTexts[i]);
            relativeLayout.removeView(this.centTexts[i]);
            relativeLayout.removeView(this.noteButtons[i]);
        }
        relativeLayout.removeView(this.stringGroup);
        relativeLayout.removeView(this.pickerLists[0]);
        relativeLayout.removeView(this.pickerLists[1]);
        buildStringButtons();
        buildNoteTexts();
        buildCentTexts();
        buildStringRadios();
        buildPickers();
        buildNoteButtons();
        updateNoteLabels(tuning.defaultTune);
    }

    /**
     * The mode list takes one column of pickerWidth / pickerCount at pickerX. Each row is
     * pickerHeight / pickerRows tall, so exactly pickerRows rows fill the list.
     */
    public void createModePicker() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        this.pickerLists[0] = new ListView(this);
        float pickerWidth = tuning.pickerWidth * this.scaleX / tuning.pickerCount;
        relativeLayout.addView(this.pickerLists[0], (int) pickerWidth, (int) (tuning.pickerHeight * this.scaleY));
        this.pickerLists[0].setX(tuning.pickerX * this.scaleX);
        this.pickerLists[0].setY(tuning.pickerY * this.scaleY);
        final int color = ContextCompat.getColor(this, R.color.modepicker);
        this.pickerAdapters[0] = new ArrayAdapter<String>(this, R.layout.list_row, tuning.modeNames[tuning.instrument]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
                modeText = (TextView) row.findViewById(android.R.id.text1);
                modeText.setGravity(Gravity.CENTER);
                modeText.setTextColor(color);
                modeText.setTextSize(tuning.pickerTextSize * textScale);
                layoutParams.height = (int) (tuning.pickerHeight * scaleY / tuning.pickerRows);
                row.setLayoutParams(layoutParams);
                return row;
            }
        };
        this.pickerLists[0].setAdapter(this.pickerAdapters[0]);
        this.pickerLists[0].setOnScrollListener(new PickerScrollListener());
        this.pickerLists[0].setSelection(tuning.defaultMode - 1);
        this.pickerLists[0].setSelected(true);
    }

    /**
     * Ids 4000 to 4002 select instrument 0 to 2, highlight that tab, redraw the background and
     * rebuild the string views; any other id changes nothing.
     */
    public void onStringSelected(int i) {
        int count = tuning.stringCounts[tuning.instrument];
        int baseId = this.stringTabBaseId;
        if (i == baseId) {
            this.stringTabs[0].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_selected_4));
            this.stringTabs[1].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_5));
            this.stringTabs[2].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_6));
            tuning.instrument = 0;
            updateBackground();
            removeStringViews(count);
            return;
        }
        if (i == baseId + 1) {
            this.stringTabs[0].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_4));
            this.stringTabs[1].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_selected_5));
            this.stringTabs[2].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_6));
            tuning.instrument = 1;
            updateBackground();
            removeStringViews(count);
            return;
        }
        if (i == baseId + 2) {
            this.stringTabs[0].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_4));
            this.stringTabs[1].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_5));
            this.stringTabs[2].setBackground(ContextCompat.getDrawable(this, R.drawable.string_but_selected_6));
            tuning.instrument = 2;
            updateBackground();
            removeStringViews(count);
        }
    }

    /**
     * Shows the saved mode and rebuilds its tune list. The saved tune is applied only for premium
     * users or during an active free-use window; others get the default tune.
     */
    public final void selectPickers(int mode, int tune) {
        this.pickerLists[0].setSelection(mode - 1);
        this.pickerLists[0].setSelected(true);
        this.pickerItems.clear();
        createTunePicker(mode);
        long now = System.currentTimeMillis();
        long startTime = Long.parseLong(readPrefFile("freeUseTime"));
        int freeUse = readPrefFile("freeUseFlag").equals("true")
                && now < startTime + this.freeHours * 60.0 * 60.0 * 1000.0 ? 1 : 0;
        tuning.selection.mode = mode;
        if (!this.premium && freeUse != 1) {
            this.pickerLists[1].setSelection(tuning.defaultTune - 1);
            this.pickerLists[1].setSelected(true);
            updateNoteLabels(tuning.defaultTune);
        } else {
            this.pickerLists[1].setSelection(tune - 1);
            this.pickerLists[1].setSelected(true);
            updateNoteLabels(tune);
        }
    }

    /**
     * Stores tune as both the current selection and the saved tune number, then names each
     * string's note in the current style.
     */
    public void updateNoteLabels(int tune) {
        tuning.selection.tune = tune;
        tuning.tuneNum = tune;
        for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
            this.noteButtons[i].setText(this.tunerModel.noteName(tuning.selection.notes[tuning.selection.tune][i]));
        }
    }

    /**
     * Lets TuningState select the mode, then replaces the tune list with a new one placed one
     * column right of the mode list. It is filled from a mutable copy of that mode's tune names.
     */
    public void createTunePicker(int mode) {
        tuning.selectMode(mode);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        relativeLayout.removeView(this.pickerLists[1]);
        this.pickerLists[1] = new ListView(this);
        float pickerWidth = tuning.pickerWidth * this.scaleX / tuning.pickerCount;
        relativeLayout.addView(this.pickerLists[1], (int) pickerWidth, (int) (tuning.pickerHeight * this.scaleY));
        this.pickerLists[1].setX(tuning.pickerX * this.scaleX + pickerWidth);
        this.pickerLists[1].setY(tuning.pickerY * this.scaleY);
        final int color = ContextCompat.getColor(this, R.color.tunepicker);
        this.pickerItems = new ArrayList<>(Arrays.asList(tuning.tuneNames[tuning.instrument][mode]));
        this.pickerAdapters[1] = new ArrayAdapter<String>(this, R.layout.list_row, this.pickerItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
                tuneText = (TextView) row.findViewById(android.R.id.text1);
                tuneText.setGravity(Gravity.CENTER);
                tuneText.setTextColor(color);
                tuneText.setTextSize((int) (tuning.pickerTextSize * textScale));
                layoutParams.height = (int) (tuning.pickerHeight * scaleY / tuning.pickerRows);
                row.setLayoutParams(layoutParams);
                return row;
            }
        };
        this.pickerLists[1].setAdapter(this.pickerAdapters[1]);
        this.pickerLists[1].setOnScrollListener(new PickerScrollListener());
    }

    /**
     * Restores the idle colours: row 0 of each column is the dark accent cell and the other rows
     * are lighter.
     */
    public final void resetMetronomeColors() {
        Metronome.MetronomeState state = tunerModel2.state;
        int bars = state.bars;
        int beats = state.beats;
        for (int i = 0; i < bars; i++) {
            for (int k = 0; k < beats; k++) {
                if (k == 0) {
                    this.beatGrid[i][k].setBackgroundColor(Color.rgb(50, 55, 65));
                } else {
                    this.beatGrid[i][k].setBackgroundColor(Color.rgb(103, 112, 134));
                }
            }
        }
    }

    /**
     * Never shows for premium users. The first call after a reset shows an ad when one is ready,
     * and later calls wait until adCounter reaches interstitialInterval, then reset both counters
     * and show.
     */
    public final void showInterstitialAd() {
        if (premium) {
            logComplaint("showAppLovinInterstitial: mIsPremium TRUE : RETURN!!!");
            return;
        }
        if (interstitialShowCount > 0) {
            if (adCounter < interstitialInterval) {
                return;
            }
            interstitialShowCount = 0;
            adCounter = 0;
        }
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialShowCount++;
            interstitialAd.showAd();
        }
    }

    /**
     * Logs a tagged message and, when showDebugAlerts is set, also shows it in a dialog.
     */
    public void logComplaint(String str) {
        Log.d("TUNER", "COMPLAIN: " + str);
        if (this.showDebugAlerts) {
            showAlertDialog("COMPLAIN: " + str);
        }
    }

    public final void showBuyDialog() {
        new BuyDialog(this).show();
    }

    /**
     * Creates the start/stop button hidden at the metronome rect and adds it to the layout; its id
     * routes taps to onClick's start/stop branch.
     */
    public final void buildMetronomeButton() {
        this.metronomeButton = new ImageButton(this);
        this.metronomeButton.setAnimation(this.shakeAnim);
        this.metronomeButton.setId(this.metronomeButtonId);
        this.metronomeButton.setOnClickListener(this);
        this.metronomeButton.setX(tunerModel2.metronomeRect.x * this.scaleX);
        this.metronomeButton.setY(tunerModel2.metronomeRect.y * this.scaleY);
        LayoutRect layoutRect = tunerModel2.metronomeRect;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (layoutRect.width * this.scaleX),
                (int) (layoutRect.height * this.scaleY));
        this.metronomeButton.setBackgroundColor(0);
        this.metronomeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.metronome_center));
        ((RelativeLayout) findViewById(R.id.relativelayoutID)).addView(this.metronomeButton, params);
        this.metronomeButton.setVisibility(View.GONE);
        this.metronomeButton.setEnabled(true);
    }

    /**
     * freeUseAllowed is cleared before the dialog, so only an explicit yes starts free use.
     */
    public final void showWatchAdDialog() {
        this.freeUseAllowed = false;
        new WatchAdDialog(this).show();
    }

    /**
     * Lays out a bars × beats grid of disabled cells inside Metronome's gridRect, with row 0
     * coloured as the accent row. visibility 0 means VISIBLE.
     */
    public final void buildBeatGrid(int visibility) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        Metronome.MetronomeState state = tunerModel2.state;
        int bars = state.bars;
        int beats = state.beats;
        LayoutRect grid = tunerModel2.gridRect;
        // Each cell leaves a 2-unit gap to its neighbour.
        float cellWidth = grid.width / bars - 2.0F;
        float cellHeight = grid.height / beats - 2.0F;
        for (int i = 0; i < bars; i++) {
            // With a 600-unit-wide grid and 4 bars, each cell is 600 / 4 - 2 = 148 wide and column
            // i starts at gridRect.x + 150 × i.
            float x = (tunerModel2.gridRect.x + i * (cellWidth + 2.0F)) * this.scaleX;
            for (int k = 0; k < beats; k++) {
                float y = (tunerModel2.gridRect.y + k * (cellHeight + 2.0F)) * this.scaleY;
                this.beatGrid[i][k] = new ImageButton(this);
                this.beatGrid[i][k].setAnimation(this.shakeAnim);
                this.beatGrid[i][k].setX(x);
                this.beatGrid[i][k].setY(y);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (this.scaleX * cellWidth),
                        (int) (this.scaleY * cellHeight));
                if (k == 0) {
                    this.beatGrid[i][k].setBackgroundColor(Color.rgb(50, 55, 65));
                } else {
                    this.beatGrid[i][k].setBackgroundColor(Color.rgb(103, 112, 134));
                }
                relativeLayout.addView(this.beatGrid[i][k], params);
                this.beatGrid[i][k].setVisibility(visibility);
                this.beatGrid[i][k].setEnabled(false);
            }
        }
    }

    /**
     * Each press toggles all tips. The second tip also drives the auto-hide timer: showing it
     * starts the count that hides the tips after helpTipTimeout seconds.
     */
    public final void showHelpTips() {
        String str2 = getString(R.string.help_2);
        String str3 = getString(R.string.help_3);
        String str4 = getString(R.string.help_4);
        String str5 = getString(R.string.help_5);
        String versionNumber = "(Ver# 1.6.27 )";

        TextView textView = (TextView) findViewById(R.id.helpTip1);
        textView.setText(versionNumber);
        if (textView.getVisibility() == View.VISIBLE) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        TextView textView2 = (TextView) findViewById(R.id.helpTip2);
        textView2.setText(str2);
        textView2.setX((float) (this.geometry.radioX[0] * this.scaleX));
        textView2.setY((float) ((this.geometry.radioY + this.geometry.radioTextSize * 3.0) * this.scaleY));
        textView2.setWidth((int) (screenWidth / 2.0F));
        if (textView2.getVisibility() == View.VISIBLE) {
            textView2.setVisibility(View.INVISIBLE);
            this.timerRunning = false;
            this.elapsedSeconds = 0;
            this.helpShown = false;
        } else {
            textView2.setVisibility(View.VISIBLE);
            this.timerRunning = true;
            this.helpShown = true;
        }
        // The third tip is shown only when note clips exist, and the fifth only when more than one
        // instrument is in use.
        if (noteRawIds.length > 1) {
            TextView textView3 = (TextView) findViewById(R.id.helpTip3);
            textView3.setText(str3);
            textView3.setX(tuning.pickerX * this.scaleX);
            textView3.setY((float) ((this.geometry.meterY - this.geometry.noteButtonHeight) * this.scaleY));
            textView3.setWidth((int) (screenWidth / 2.0F));
            if (textView3.getVisibility() == View.VISIBLE) {
                textView3.setVisibility(View.INVISIBLE);
            } else {
                textView3.setVisibility(View.VISIBLE);
            }
        }
        TextView textView4 = (TextView) findViewById(R.id.helpTip4);
        textView4.setText(str4);
        textView4.setX((float) ((this.geometry.meterX[0] - this.geometry.noteButtonWidth) * this.scaleX));
        textView4.setY((tuning.pickerY + tuning.pickerHeight / 2) * this.scaleY);
        textView4.setWidth((int) (tuning.pickerWidth * this.scaleX));
        if (textView4.getVisibility() == View.VISIBLE) {
            textView4.setVisibility(View.INVISIBLE);
        } else {
            textView4.setVisibility(View.VISIBLE);
        }
        TextView textView5 = (TextView) findViewById(R.id.helpTip5);
        textView5.setText(str5);
        textView5.setX((float) ((this.geometry.tabX - 200.0) * this.scaleX));
        textView5.setY((float) ((this.geometry.tabY + this.geometry.tabHeight) * this.scaleY));
        textView5.setWidth((int) (tuning.pickerWidth * this.scaleX));
        if (textView5.getVisibility() == View.VISIBLE) {
            textView5.setVisibility(View.INVISIBLE);
        } else if (tuning.instrumentCount > 1) {
            textView5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One note label per string above its meter, stepped stringSpacing apart; updatePitch fills
     * them with cents labels.
     */
    public final void buildNoteTexts() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
            this.noteTexts[i] = new TextView(this);
            this.noteTexts[i].setX((float) (this.geometry.noteTextX[tuning.instrument] * this.scaleX)
                    + (float) i * (float) (this.geometry.stringSpacing * this.scaleX));
            this.noteTexts[i].setY((float) (this.geometry.noteTextY * this.scaleY));
            this.noteTexts[i].setWidth((int) (this.geometry.noteTextWidth * this.scaleX));
            this.noteTexts[i].setHeight((int) (this.geometry.noteTextHeight * this.scaleY));
            this.noteTexts[i].setGravity(Gravity.CENTER);
            this.noteTexts[i].setTextSize((int) (this.geometry.noteTextSize * this.textScale));
            this.noteTexts[i].setText(" ");
            this.noteTexts[i].setTextColor(Color.WHITE);
            this.noteTexts[i].setBackgroundColor(0);
            this.noteTexts[i].setTextColor(Color.WHITE);
            relativeLayout.addView(this.noteTexts[i]);
        }
    }

    public final void showNoAdToast() {
        Toast.makeText(this, getString(R.string.no_ad) + "...", Toast.LENGTH_LONG).show();
    }

    /**
     * One golden string image per string, hidden and disabled. The radio listener shows the
     * selected one, and showMatchHint shows a string that is in tune.
     */
    public final void buildStringButtons() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
            this.stringButtons[i] = new ImageButton(this);
            this.stringButtons[i].setAnimation(this.shakeAnim);
            this.stringButtons[i].setX((float) (this.geometry.stringButtonX[tuning.instrument]
                    + i * this.geometry.stringSpacing) * this.scaleX);
            this.stringButtons[i].setY((float) this.geometry.stringButtonY * this.scaleY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) (this.geometry.stringButtonWidth * this.scaleX),
                    (int) (this.geometry.stringButtonHeight * this.scaleY));
            this.stringButtons[i].setBackgroundColor(0);
            this.stringButtons[i].setBackground(ContextCompat.getDrawable(this, R.drawable.golden_string));
            relativeLayout.addView(this.stringButtons[i], params);
            this.stringButtons[i].setVisibility(View.GONE);
            this.stringButtons[i].setEnabled(false);
        }
    }

    /**
     * Maps 0 to 9 to the digit drawables; any other value leaves the background unchanged.
     */
    public void setDigitImage(ImageButton imageButton, int i) {
        switch (i) {
            case 0:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_0));
                break;
            case 1:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_1));
                break;
            case 2:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_2));
                break;
            case 3:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_3));
                break;
            case 4:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_4));
                break;
            case 5:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_5));
                break;
            case 6:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_6));
                break;
            case 7:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_7));
                break;
            case 8:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_8));
                break;
            case 9:
                imageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.num_9));
                break;
            default:
                break;
        }
    }

    /**
     * One button per string, centred on its meter column and placed above the meter. Its id equals
     * the string index, which routes a tap into onClick's note playback, and its text is the note
     * name for the current tune.
     */
    public final void buildNoteButtons() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayoutID);
        for (int i = 0; i < tuning.stringCounts[tuning.instrument]; i++) {
            this.noteButtons[i] = new Button(this);
            // Clearing the transformation method keeps note names exactly as written instead of
            // the button's default capitalisation.
            this.noteButtons[i].setTransformationMethod(null);
            this.noteButtons[i].setAnimation(this.shakeAnim);
            this.noteButtons[i].setId(i);
            this.noteButtons[i].setOnClickListener(this);
            this.noteButtons[i].setX((int) (this.geometry.meterX[tuning.instrument] * this.scaleX)
                    + (int) (this.geometry.stringSpacing * this.scaleX) * i
                    - (int) (this.geometry.noteButtonWidth * this.scaleX / 2.0));
            this.noteButtons[i].setY((int) (this.geometry.meterY * this.scaleY)
                    - (int) (this.scaleY * this.geometry.noteButtonHeight)
                    - (int) (this.geometry.noteButtonHeight * this.scaleY / this.geometry.noteButtonDivisor));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) (this.geometry.noteButtonWidth * this.scaleX),
                    (int) (this.geometry.noteButtonHeight * this.scaleY));
            this.noteButtons[i].setGravity(Gravity.CENTER);
            this.noteButtons[i].setTextSize((int) (this.geometry.noteButtonTextSize * this.textScale));
            this.noteButtons[i].setTextColor(Color.WHITE);
            this.noteButtons[i].setPadding(2, 2, 2, 2);
            this.noteButtons[i].setBackground(ContextCompat.getDrawable(this, R.drawable.button_bg_color_with_state));
            this.noteButtons[i].setText(this.tunerModel.noteName(tuning.selection.notes[tuning.selection.tune][i]));
            relativeLayout.addView(this.noteButtons[i], params);
        }
    }

    /**
     * Disables further prompts before showing, so only the dialog's "later" button re-enables
     * them.
     */
    public final void showRateUsDialog() {
        this.rateUsEnabled = false;
        new RateUsDialog(this).show();
    }

    /**
     * Builds the mode list, then the tune list for the default mode scrolled to the default tune;
     * selectPickers later applies the saved choice.
     */
    public final void buildPickers() {
        createModePicker();
        createTunePicker(tuning.defaultMode);
        this.pickerLists[1].setSelection(tuning.defaultTune - 1);
        this.pickerLists[1].setSelected(true);
    }

    /**
     * Starts the service's audio only if it is not already running, since onServiceConnected can
     * run more than once.
     */
    public final void startAudioIfNeeded() {
        if (!this.pdService.isRunning()) {
            this.pdService.startAudio();
        }
    }

    /**
     * Logs the call through the imported Logger and ignores a null intent;
     * ActivityNotFoundException still reaches the caller.
     */
    public static void startActivitySafe(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {}

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {}

    /**
     * The body is empty and super is not called, so no saved view state is restored into the
     * generated views.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {}

    /**
     * Turns a finished scroll into a selection. onScroll records the first visible row, and when
     * scrolling goes idle the row below it (firstVisibleItem + 1, 1-based) becomes the chosen mode
     * or tune.
     */
    public class PickerScrollListener implements AbsListView.OnScrollListener {
        public int visibleItemCount;
        public int scrollState;
        public int firstVisibleItem;
        public int totalItemCount;
        public int selectedPosition;
        public int rowCount = MainActivity.tuning.pickerRows;

        public final void onScrollIdle(AbsListView absListView) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Users without premium cannot move off the default tune: the tune list's position
                // is forced back to defaultTune, and a buy dialog follows.
                if (!premium && pickerLists[1] == absListView) {
                    firstVisibleItem = tuning.defaultTune - 1;
                }
                int first = firstVisibleItem;
                selectedPosition = first + 1;
                if (totalItemCount < 3) {
                    Log.d("SCROLL_STATE_IDLE - ", "totalItem < 3 : " + totalItemCount);
                } else {
                    selectedPosition = first + 1;
                }
                resetNoteDisplay();
                // A new mode rebuilds the tune list. The default mode returns to the default tune,
                // and any other mode starts at tune 1.
                if (pickerLists[0] == absListView) {
                    Log.d("modeTuneLists[0] : ", "SCROLLED ");
                    pickerLists[0].setSelection(selectedPosition - 1);
                    pickerLists[0].setSelected(true);
                    pickerItems.clear();
                    createTunePicker(selectedPosition);
                    tuning.selection.mode = selectedPosition;
                    if (tuning.selection.mode == tuning.defaultMode) {
                        pickerLists[1].setSelection(tuning.defaultTune - 1);
                        pickerLists[1].setSelected(true);
                        updateNoteLabels(tuning.defaultTune);
                    } else {
                        updateNoteLabels(1);
                    }
                } else if (pickerLists[1] == absListView) {
                    Log.d(" modeTuneLists[1] :", "SCROLLED ");
                    pickerLists[1].setSelection(selectedPosition - 1);
                    pickerLists[1].setSelected(true);
                    updateNoteLabels(selectedPosition);
                }
                if (!premium && pickerLists[1] == absListView) {
                    showBuyDialog();
                }
            }
        }

        /**
         * Only records positions; selection happens in onScrollStateChanged once the list is idle.
         */
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
        }

        /**
         * Called for every state change, but onScrollIdle acts only on SCROLL_STATE_IDLE.
         */
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            this.scrollState = scrollState;
            onScrollIdle(absListView);
        }
    }

    /**
     * "Never" and "rate now" store "never" so onCreate disables the prompt for good; "later"
     * zeroes the count and keeps prompting on.
     */
    public class RateUsDialog {
        public Activity activity;

        public RateUsDialog(Activity activity) {
            this.activity = activity;
        }

        public void show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setCancelable(true);
            builder.setTitle(MainActivity.this.getString(R.string.rate_us));
            builder.setMessage(MainActivity.this.getString(R.string.rate_us_message));
            builder.setNegativeButton(MainActivity.this.getString(R.string.rate_us_never), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    rateUsEnabled = false;
                    writePrefFile("never", "rateus");
                }
            });
            builder.setNeutralButton(MainActivity.this.getString(R.string.rate_us_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    rateUsCount = 0;
                    rateUsEnabled = true;
                    writePrefFile(String.valueOf(rateUsCount), "rateus");
                }
            });
            builder.setPositiveButton(MainActivity.this.getString(R.string.rate_us_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    rateUsEnabled = false;
                    writePrefFile("never", "rateus");
                    requestReview();
                }
            });
            builder.create().show();
        }
    }

    /**
     * A yes zeroes both ad counters so showInterstitialAd skips its waiting rule and shows the
     * ready ad; its close then starts free use through freeUseAllowed. A no leaves free use off.
     */
    public class WatchAdDialog {
        public Activity activity;

        public WatchAdDialog(Activity activity) {
            this.activity = activity;
        }

        public void show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setCancelable(true);
            builder.setTitle(MainActivity.this.getString(R.string.watch_ad) + "?");
            builder.setMessage(MainActivity.this.getString(R.string.free_mess));
            builder.setNegativeButton(MainActivity.this.getString(R.string.rate_us_never), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    freeUseAllowed = false;
                }
            });
            builder.setPositiveButton(MainActivity.this.getString(R.string.watch_ad), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    freeUseAllowed = true;
                    interstitialShowCount = 0;
                    adCounter = 0;
                    if (interstitialAd.isReady()) {
                        logComplaint("HAVE AD:\u986f\u793a  APPLOVIN  \u63d2\u9801\u5ee3\u544a for \u514d\u8cbb\u4f7f\u7528\u5168\u529f\u80fd 24\u5c0f\u6642!!!");
                    } else {
                        logComplaint("NO AD:\u986f\u793a  APPLOVIN  \u63d2\u9801\u5ee3\u544a for \u514d\u8cbb\u4f7f\u7528\u5168\u529f\u80fd 24\u5c0f\u6642!!!");
                        showNoAdToast();
                    }
                    showInterstitialAd();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Shown when a user who is not premium moves the tune picker. The title carries the price once
     * queryOneTimeProducts has loaded it, and the positive button runs buyFullFunction.
     */
    public class BuyDialog {
        public Activity activity;

        public BuyDialog(Activity activity) {
            this.activity = activity;
        }

        public void show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setCancelable(true);
            builder.setTitle(buyFullFunctionText + "?");
            builder.setNegativeButton(MainActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {}
            });
            builder.setPositiveButton(MainActivity.this.getString(R.string.buy_full_function), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    buyFullFunction();
                }
            });
            builder.create().show();
        }
    }
}
