/*
 * Runs the main launcher screen of a photo-sketch app. onCreate records screen metrics, sets up
 * the image loader and helper singletons (SysHelper, BitmapHelper, ResMgr, PrefSave, FbMgr,
 * AdsMgr, SaveMgr, SoundManager), wires the home buttons, and starts background loads of the pen
 * texture and a news feed. On the first resume of a release build, onResume counts launches in the
 * "App_Launch" preferences and uses those counters to pick at most one prompt: update, rate,
 * cross-promotion or new version. The static instance field, set in onCreate, is the Context for
 * listeners, toasts and clearAlarmPush, so these rely on onCreate having run. Two Back presses
 * within two seconds schedule a reminder alarm and end the process.
 */
package com.prinotra.android.PicSketch;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.prinotra.android.cloud.CloudItem;
import com.prinotra.android.cloud.FbMgr;
import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.AppInfo;
import com.prinotra.android.libapi.BitmapHelper;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.PrefSave;
import com.prinotra.android.libapi.ResMgr;
import com.prinotra.android.libapi.SysHelper;
import com.prinotra.android.libapi.TrackAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppMain extends Activity {

    /**
     * Assigned in onCreate and read by the anonymous listeners, the dialogs and clearAlarmPush as
     * their Context, so it is null until the first onCreate.
     */
    public static AppMain instance = null;
    /**
     * When false, logging is enabled, a beta toast is shown, onResume skips launch statistics,
     * FbMgr and AdsMgr get the flag, and the reminder alarm fires after 30 seconds instead of 48
     * hours.
     */
    public static boolean isRelease = true;
    /**
     * Evaluated once when the class loads; onCreate stores it as SaveMgr.pathOne and creates it
     * with mkdirs when no path was saved yet.
     */
    public static String saveFolder = Environment.getExternalStorageDirectory() + "/PicSketch/";
    /**
     * Pixel sizes from the default display, filled in onCreate; used to cap
     * SketchEditor.maxImageSize and to size the more-apps and promo dialogs.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Density comes from the resources' display metrics, not from the window metrics used for
     * width and height.
     */
    public static float screenDensity = 1.0f;

    public static List<CloudItem> cloudItems = new ArrayList<CloudItem>();

    /**
     * Null until onCreate builds it with memory and disk caching and RGB_565 decoding.
     */
    public static DisplayImageOptions displayOptions = null;

    /**
     * Set true only by the launch statistics, once both the offline and forced-show counters reach
     * their limits; showUpdateDialog then hides the Update button so only Quit remains.
     */
    public boolean forceUpdate = false;
    /**
     * Null until loadMoreApps fetches it; once it holds entries, later Gift taps reuse it without
     * a network call.
     */
    public List<AppInfo> moreApps = null;
    /**
     * Replaced as a whole by the news-feed task in onCreate; each entry's icon is decoded there
     * before the UI reads it.
     */
    public List<AppInfo> newsFeed = new ArrayList<AppInfo>();
    public ImageButton newsButton = null;
    /**
     * -1 means no feed entry is shown yet, and the news button then opens this app's own store
     * page; otherwise it indexes newsFeed.
     */
    public int newsIndex = -1;

    /**
     * Set only on the first resume of a release build, by comparing the start of today with the
     * stored "Launch_Today" value, which is 0 when absent.
     */
    public boolean launchedToday = false;
    /**
     * Reset in onCreate and incremented at the end of every onResume, so launch statistics run
     * only on the first resume after creation.
     */
    public int resumeCount = 0;
    /**
     * Time in milliseconds of the previous Back press; 0 means there was none, so the first press
     * can never exit.
     */
    private long lastBackPressTime = 0;
    /**
     * Non-null only between showProgress and hideProgress.
     */
    private ProgressDialog progressDialog = null;

    // Native sketch library
    static {
        // Runs once when the class is initialised, before onCreate; NativeFunc.setPenTex and
        // NativeFunc.exit need this library, and a missing library throws UnsatisfiedLinkError
        // here.
        System.loadLibrary("PicSketch");
    }

    // ----------------------------------------------------------------
    // GO TO OVERRIDE FUNCTIONS
    // ----------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AppMain", "## onCreate ...");
        setContentView(R.layout.app_main);
        // Must be assigned before the listeners, toasts and clearAlarmPush below use it as their
        // Context.
        instance = this;

        // Verbose logging only when the build is not a release build.
        Log.init(!isRelease, this);

        forceUpdate = false;
        moreApps = null;
        // Clearing the counter here makes the next onResume count as the first one and run the
        // launch statistics.
        resumeCount = 0;

        DisplayMetrics dm = new DisplayMetrics();
        // Width and height are in physical pixels of the default display.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;
        Log.d("AppMain", "* Screen Size (DP): " + screenWidth + ", " + screenHeight + ". Ratio: " + screenDensity);

        // Image loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(170, 170)
                .discCacheExtraOptions(256, 256, Bitmap.CompressFormat.JPEG, 75, null)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Caches decoded images in memory at up to 170x170 and on disk as JPEG quality 75 at up to
        // 256x256, with MD5-based file names, three loader threads and the newest requests served
        // first; init must run before any ImageLoader display call.
        ImageLoader.getInstance().init(config);

        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves bitmap
        // memory for loaded images.
        displayOptions =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();


        /// -----------------------------------------------
        /// Init global states

        SysHelper.init(this, "com.prinotra.android.PicSketch");
        // Creates the subfolders under SysHelper's save folder; "files" later holds the news feed,
        // more-apps data and downloaded promo images.
        SysHelper.createSaveFolder(new String[] {"files", "downloads", "items"});

        // Init Bitmap factory
        BitmapHelper.getInstance();
        // Each helper is fetched with getInstance before its static init, the same order used for
        // PrefSave, FbMgr, AdsMgr and SoundManager below.
        BitmapHelper.init(this);

        // Init resource
        TrackAPI.init("picsketch");
        // The header data is loaded here, before the pen-texture thread below calls
        // ResMgr.getBitmapPath.
        ResMgr.loadHeader(this, R.raw.texdata);

        PrefSave.getInstance();
        PrefSave.init(this);

        FbMgr.getInstance();
        FbMgr.init(this, isRelease);

        AdsMgr.getInstance();
        AdsMgr.init(this, isRelease);
        AdsMgr.initGsAds("YOUR_ADMOB_BANNER_UNIT_ID", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        AdsMgr.setAdsType(AdsMgr.AdsEnum.ADMOB_GS, AdsMgr.AdsEnum.ADMOB_GS);
        
        // loadData must run before pathOne is read; an empty pathOne means no folder was saved, so
        // the default saveFolder is used and created if missing.
        SaveMgr.Instance().loadData();
        if (SaveMgr.Instance().pathOne.equals("")) {
            SaveMgr.Instance().pathOne = AppMain.saveFolder;
            File folder = new File(AppMain.saveFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        SoundManager.getInstance();
        // The ids passed to addSound, 0, 1 and 2, are the keys for the click, done and nice
        // sounds.
        SoundManager.initSounds(this, true, false);
        SoundManager.addSound(0, R.raw.click);
        SoundManager.addSound(1, R.raw.done);
        SoundManager.addSound(2, R.raw.nice);

        // ----------------------------------------------------------------
        // BUILD VIEWS
        // ----------------------------------------------------------------

        // ---------------------------------------------------------------
        // Init the header footer string
        TextView tvFooter = (TextView) findViewById(R.id.tvFooter);
        // The footer text uses a custom font loaded from the app's assets.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Wedding.ttf");
        tvFooter.setTypeface(typeFace);
        tvFooter.setVisibility(View.VISIBLE);

        // Check the edit field
        int screenSize = screenWidth > screenHeight ? screenWidth : screenHeight;
        // Caps the sketch size to the longer screen side and sets the edit size to three quarters
        // of it. For example, on a 720x1280 screen with maxImageSize above 1280, the cap gives
        // 1280 and editImageSize 1280 * 3 / 4 = 960.
        if (SketchEditor.maxImageSize > screenSize) SketchEditor.maxImageSize = screenSize;
        // The multiplication comes before the division, so integer division keeps precision; 1280
        // * 3 / 4 gives 960, while 1280 * (3 / 4) would give 0.
        SketchEditor.editImageSize = SketchEditor.maxImageSize * 3 / 4;

        /// -----------------------------------------------
        // Build the UI

        ImageButton buttonGift = (ImageButton) findViewById(R.id.btGift);
        // Fetches or reuses the more-apps list only when online; offline it shows a toast.
        buttonGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SysHelper.hasInternet()) {
                    Toast.makeText(instance, "No Internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    loadMoreApps();
                }
            }
        });

        ImageButton buttonFb = (ImageButton) findViewById(R.id.btFacebook);
        buttonFb.setVisibility(View.VISIBLE);
        // Offline, a tap shows a toast. Signed out, it starts FbMgr sign-in, and the auth listener
        // set in onResume shares after success. Signed in, it shares directly.
        buttonFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SysHelper.hasInternet()) {
                    Toast.makeText(instance, "No Internet connection!", Toast.LENGTH_SHORT).show();
                } else if (!FbMgr.isSignedIn()) {
                    FbMgr.signIn();
                } else {
                    FbMgr.shareOnWall("The perfect Pencil Sketch!",
                            "https://play.google.com/store/apps/details?id=com.prinotra.android.PicSketch");
                }
            }
        });

        ImageButton buttonGoogle = (ImageButton) findViewById(R.id.btGPlus);
        // This button exists in the layout but stays hidden.
        buttonGoogle.setVisibility(View.GONE);

        ViewGroup layoutCam = (ViewGroup) findViewById(R.id.vCamera);
        // Both source tiles open SketchCrop, and the Mode extra tells it whether the picture comes
        // from the camera or the gallery.
        layoutCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, SketchCrop.class);
                intent.putExtra("Mode", "Camera");
                startActivity(intent);
            }
        });

        ViewGroup layoutPic = (ViewGroup) findViewById(R.id.vGallery);
        layoutPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, SketchCrop.class);
                intent.putExtra("Mode", "Gallery");
                startActivity(intent);
            }
        });

        ImageButton buttonSetting = (ImageButton) findViewById(R.id.btOptions);
        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, SketchOptions.class);
                intent.putExtra("Mode", "Start");
                startActivity(intent);
            }
        });

        newsButton = (ImageButton) findViewById(R.id.btNewsFeed);
        // With no feed loaded (newsIndex -1), a tap opens this app's store page even offline;
        // otherwise it opens the marketUrl of the entry shown, and only when online.
        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsIndex != -1) {
                    if (!SysHelper.hasInternet()) {
                        Toast.makeText(instance, "No Internet connection!", Toast.LENGTH_SHORT).show();
                    } else {
                        SysHelper.openMarketStore(newsFeed.get(newsIndex).marketUrl);
                    }
                } else {
                    SysHelper.openMarketStore("market://details?id=com.prinotra.android.PicSketch");
                }
            }
        });

        // -------------------------------------------------
        // Pre-load the pen texture.
        Log.d("AppMain", "## doSetPenTex() ...");
        // Decodes the pen texture on a plain worker thread so the UI thread is not blocked; if
        // decoding returns null, the native side is simply not given a texture.
        new Thread() {
            @Override
            public void run() {
                Bitmap bmp = ResMgr.getBitmapPath("textures/pen_tex4.jpg", 1);
                if (bmp != null) {
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    int[] pixelData = new int[width * height];
                    // Copies the pixels row by row into the int array, with a stride equal to the
                    // width, as packed ARGB values for NativeFunc.setPenTex.
                    bmp.getPixels(pixelData, 0, width, 0, 0, width, height);
                    NativeFunc.setPenTex(pixelData, width, height);
                    // The bitmap is freed right after its pixels are copied, because only the int
                    // array is handed on.
                    bmp.recycle();
                }
            }
        }.start();

        // --------------------------------------------------
        // Get App News Feed

        Log.d("AppMain", "## doGetNewsFeed() ...");
        // Downloads the news feed into the "files" folder and decodes every entry's icon in the
        // background; any failure leaves newsIndex at -1, so the button keeps its default
        // behaviour.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    newsFeed = TrackAPI.doGetNewsFeed(SysHelper.saveFolderPath + "files/");
                    for (int i = 0; i < newsFeed.size(); i++) {
                        AppInfo app = newsFeed.get(i);
                        app.icon = BitmapHelper.decodeBitmapFromFile(app.iconUrl, 1);
                    }
                    return true;
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread; shows the first entry only when the fetch succeeded and
                // returned at least one item.
                if (result && newsFeed.size() > 0) {
                    newsIndex = 0;
                    newsButton.setImageBitmap(newsFeed.get(newsIndex).icon);
                }
            }
        }.execute();

        // -----------------------------------------------
        clearAlarmPush();

        // ------------------------------------------------
        // Intro aplication
        if (!isRelease) {
            Toast.makeText(instance, "This is Beta version!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("AppMain", "### onStart().....");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("AppMain", "### onPause().....");
        AdsMgr.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AppMain", "### onResume().....");

        // ------------------------------------------------------
        // Launch statistics,
        try {
            // Runs once per activity instance, and only in release builds.
            if (resumeCount == 0 && isRelease) {
                Log.d("AppMain", "## doActionFirstLaunch... ");
                launchedToday = false;

                try {
                    long lastDate = SysHelper.getStartOfDay();
                    SharedPreferences prefs = getSharedPreferences("App_Launch", Context.MODE_PRIVATE);
                    long value = prefs.getLong("Launch_Today", 0);
                    // launchedToday becomes true when the stored value is older than the start of
                    // today; an absent value of 0 always counts as older.
                    if (lastDate > value) {
                        launchedToday = true;
                    }
                    // Clears any pending reminder, because the user has opened the app.
                    clearAlarmPush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Logging API
                new AsyncTask<Void, Void, Boolean>() {
                    // These counters are read and updated in doInBackground and then read in
                    // onPostExecute; AsyncTask makes the background writes visible on the UI
                    // thread.
                    int offlineCount = 0;
                    int forceShowCount = 0;
                    int launchTotal = 0;

                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            long date = System.currentTimeMillis();
                            SharedPreferences pref = getSharedPreferences("App_Launch", Context.MODE_PRIVATE);
                            this.offlineCount = pref.getInt("Offline_Count", 0);
                            this.forceShowCount = pref.getInt("ShowForce_Count", 0);
                            this.launchTotal = pref.getInt("Launch_Total", 0);
                            // Defaults to the current time, so an equal value later means the key
                            // was absent and this is the first recorded launch.
                            long install = pref.getLong("Install_Time", date);

                            // Offline launches accumulate in offlineCount. Online, the launch is
                            // logged together with the offline count and a first-launch flag, and
                            // both counters restart at 0.
                            if (!SysHelper.hasInternet()) {
                                offlineCount++;
                            } else {
                                boolean launchedBefore = (this.launchTotal > 0);
                                TrackAPI.logLaunchApp(offlineCount, !launchedBefore);
                                offlineCount = 0;
                                forceShowCount = 0;
                            }

                            // Save the values
                            try {
                                // Incremented before saving, so the very first launch stores 1.
                                launchTotal++;

                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("Launch_Total", launchTotal);
                                editor.putInt("Offline_Count", offlineCount);
                                // forceShowCount grows only on launches that are still offline
                                // after 15 in a row. For example, offline launches 15 to 19 raise
                                // it to 5, so launch 19 sets forceUpdate.
                                if (offlineCount >= 15 && !SysHelper.hasInternet()) forceShowCount++;
                                editor.putInt("ShowForce_Count", forceShowCount);

                                // Check and save the Installed time
                                if (install == date) {
                                    // Saves the install time only on the first recorded launch, so
                                    // the stored value never moves.
                                    editor.putLong("Install_Time", date);
                                }
                                // commit writes synchronously, which is acceptable because this
                                // runs on the worker thread.
                                editor.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Return
                            return true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Update dialog popup
                        if (result) {
                            // Every 15 offline times, show special dialog
                            if (offlineCount >= 15) {
                                // From 15 offline launches on, the update dialog appears at every
                                // launch; after 5 forced shows it also blocks use by removing the
                                // Update button.
                                if (forceShowCount >= 5) {
                                    forceUpdate = true;
                                }
                                showUpdateDialog();
                            } else {
                                // Show a prompt when there is Internet.
                                if (SysHelper.hasInternet()) {
                                    // The checks run in order, so the rate prompt wins over the
                                    // others. Totals 10, 20 and 30 rate; 12 and 15 cross-promote;
                                    // 14 and 16 check for a new version; odd totals such as 7 show
                                    // nothing.
                                    if (launchTotal % 10 == 0) {
                                        showRateDialog();
                                    } else if (launchTotal % 3 == 0) {
                                        checkXPromoApp();
                                    } else if (launchTotal % 2 == 0) {
                                        checkNewVersion();
                                    }
                                }
                            }
                        }
                    }
                }.execute();
            }

            // -----------------------------------------------------
            // Update News Feed
            if (newsFeed.size() > 0) {
                // Advances through the feed on every resume and wraps to 0; with three entries the
                // icons cycle through 0, 1, 2, 0.
                newsIndex++;
                if (newsIndex >= newsFeed.size()) newsIndex = 0;
                newsButton.setImageBitmap(newsFeed.get(newsIndex).icon);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // ------------------------------------------------------
        // Do Facebook check status
        FbMgr.setContext(this);
        // The listener is set again on every resume so that FbMgr reports to this activity; a
        // successful sign-in greets the user and immediately shares.
        FbMgr.setAuthListener(new FbMgr.AuthListener() {
            @Override
            public void onSuccess(String name) {
                Toast.makeText(instance, "Wellcome " + name, Toast.LENGTH_SHORT).show();
                FbMgr.shareOnWall("The perfect Pencil Sketch!",
                        "https://play.google.com/store/apps/details?id=com.prinotra.android.PicSketch");
            }

            @Override
            public void onFailure() {
                Toast.makeText(instance, "Login Failed", Toast.LENGTH_SHORT).show();
            }
        });

        // Ads banner on Screen
        AdsMgr.showAdsBanner(this, (ViewGroup) findViewById(R.id.adsLayout));
        // An interstitial is requested on every resume, not only on the first.
        AdsMgr.showAdsInsters(this);

        // Incremented after the statistics block, whose exceptions are caught, so the first-resume
        // check never repeats for this instance.
        resumeCount++;
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.d("AppMain", "# onActivityResult");
        // Only request code 64206 is handled, and it is passed to FbMgr; any other result is
        // ignored.
        switch (requestCode) {
            case 64206:
                FbMgr.onActivityResult(requestCode, responseCode, intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = System.currentTimeMillis();
            // A second press within 2000 ms exits. Presses at 5000 and 6500 ms (1500 apart) exit;
            // presses at 5000 and 7500 ms only show the toast again. lastBackPressTime is updated
            // on every press.
            if (lastBackPressTime > 0 && (time - lastBackPressTime) < 2000) {
                // The native side is told to exit first; killProcess ends the process, so nothing
                // after it runs.
                NativeFunc.exit();
                try {
                    scheduleAlarmPush();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(instance, "Press again to exit", Toast.LENGTH_SHORT).show();
            }
            lastBackPressTime = time;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Cancels the reminder by rebuilding the same broadcast PendingIntent with request code 12345;
     * PendingIntent matching ignores extras, so it also matches the one scheduled with a message.
     * It uses the static instance, so onCreate must have run.
     */
    private static void clearAlarmPush() {
        try {
            Intent intent = new Intent(instance, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void scheduleAlarmPush(){
        // 1000 * 3600 * 48 = 172,800,000 ms, which fits in an int, then widens to long; the beta
        // delay is 30,000 ms.
        long delayTime = isRelease ? (1000 * 3600 * 48) : (1000 * 30); // 48 hours, or 30 seconds in beta
        try {
            String[] messages = new String[] {
                    "The wonderful photo sketch!",
                    "The perfect pencil sketch!",
                    "Make your photo into sketch looking!" };

            // Picks one of the three reminder texts at random with equal chance.
            int index = new Random().nextInt(messages.length);
            String text = messages[index];

            Intent intent = new Intent(instance, AlarmReceiver.class);
            intent.putExtra("alarm_message", text);
            // FLAG_UPDATE_CURRENT replaces the message extra on any existing PendingIntent with
            // the same request code, so only the newest text is delivered.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The elapsed-realtime clock keeps counting while the device sleeps, and the WAKEUP
            // type wakes it; setting it again with the same PendingIntent replaces the earlier
            // alarm.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + delayTime), pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ----------------------------------------------------------
    // Important Dialog and AlertDialogs
    // ----------------------------------------------------------

    public static void showAlertDialog(Context context, String title, String message) {
        // Uses the caller's Context, not instance. The shared app_dialog layout has four buttons;
        // only Close and OK stay visible, and both just dismiss.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setContentView(R.layout.app_dialog);
        TextView textTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        textTitle.setText(title);
        TextView textMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        textMessage.setText(message);

        Button btClose = (Button) dialog.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btOK = (Button) dialog.findViewById(R.id.btOK);
        btOK.setText("Close");
        btOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btNo = (Button) dialog.findViewById(R.id.btNo);
        btNo.setVisibility(View.GONE);

        Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
        btCancel.setVisibility(View.GONE);

        dialog.show();
    }

    public final void showRateDialog() {
        String title = " Do you enjoy our apps?";

        String message = "If you enjoy using this PicSketch, Would you mind taking a moment to rate it."
                + " It won't take more than a minute. Thanks for your support!";

        // Uses the static instance as Context. OK dismisses and opens this app's store page; Later
        // is given a listener but stays hidden, so Close is the only way to decline.
        final Dialog dialog = new Dialog(instance, R.style.dialog_style);
        dialog.setContentView(R.layout.app_dialog);
        TextView textTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        textTitle.setText(title);
        TextView textMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        textMessage.setText(message);
        textMessage.setGravity(Gravity.LEFT);

        Button btClose = (Button) dialog.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btOK = (Button) dialog.findViewById(R.id.btOK);
        btOK.setText(" OK ");
        btOK.setVisibility(View.VISIBLE);
        btOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                SysHelper.openMarketStore("market://details?id=com.prinotra.android.PicSketch");
            }
        });

        Button btNo = (Button) dialog.findViewById(R.id.btNo);
        btNo.setText("Later");
        btNo.setVisibility(View.GONE);
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
        btCancel.setVisibility(View.GONE);

        dialog.show();
    }

    public final void showUpdateDialog() {
        String title = " Update";
        // The message ending depends on forceUpdate, which must be set before this is called.
        String message = "You have not update the app for a long time. "
                + "Some features were out of date and may not work properly any more. "
                + ((forceUpdate) ? "Please activate your Internet connection and try again!"
                : "Do you want to update now?");

        final Dialog dialog = new Dialog(instance, R.style.dialog_style);
        dialog.setContentView(R.layout.app_dialog);
        // Not cancelable, so Back and touches outside do not close it; the user must use one of
        // the visible buttons.
        dialog.setCancelable(false);

        TextView textTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        textTitle.setText(title);
        TextView textMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        textMessage.setText(message);

        Button btClose = (Button) dialog.findViewById(R.id.btClose);
        btClose.setVisibility(View.GONE);

        Button btOK = (Button) dialog.findViewById(R.id.btOK);
        // In forced mode OK is hidden and Quit, which finishes the activity, is the only visible
        // button.
        if (!forceUpdate) {
            btOK.setText("Update");
            btOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!SysHelper.hasInternet()) {
                        Toast.makeText(instance, "Not Internet connection", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(instance, "Updated Successfully!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            btOK.setVisibility(View.GONE);
        }

        Button btNo = (Button) dialog.findViewById(R.id.btNo);
        btNo.setText("Quit");
        btNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
        btCancel.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * The title argument is shown as the message body under a fixed "New version" heading. url
     * decides where Update leads, and forceFlag must be non-null.
     */
    public final void showNewVersionDialog(String title, final String url, String forceFlag) {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        dialog.setContentView(R.layout.app_dialog);
        TextView textTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        textTitle.setText("New version");
        TextView textMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        textMessage.setText(title);

        Button btClose = (Button) dialog.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btOK = (Button) dialog.findViewById(R.id.btOK);
        btOK.setText("Update");
        btOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // http and https links open in the browser, market links open the store, and
                // anything else falls back to this app's store page.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    SysHelper.openBrowser(url);
                } else if (url.startsWith("market://")){
                    SysHelper.openMarketStore(url);
                } else {
                    SysHelper.openMarketStore("market://details?id=com.prinotra.android.PicSketch");
                }
                dialog.dismiss();
            }
        });

        Button btNo = (Button) dialog.findViewById(R.id.btNo);
        Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
        btCancel.setVisibility(View.GONE);

        // Only a flag equal to "1" hides Close and turns the second button into Quit; any other
        // value gives a dismissible Later.
        if (forceFlag.equals("1")) {
            btClose.setVisibility(View.GONE);
            btNo.setText("Quit");
            btNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            btNo.setText("Later");
            btNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    public final void checkNewVersion() {
        Log.d("AppMain", "## doCheckNewVersion... ");
        new AsyncTask<Void, Void, Boolean>() {
            List<String> newVersion = null;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                try {
                    // The result is read as [message, url, force flag].
                    newVersion = TrackAPI.doCheckNewVersion();
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null list or one with fewer than three items shows nothing.
                if (result && newVersion != null && newVersion.size() >= 3) {
                    showNewVersionDialog(newVersion.get(0), newVersion.get(1), newVersion.get(2));
                }
            }
        }.execute();

    }

    // -------------------------------------------------------
    // XPromote check

    public final void showMoreAppsDialog() {
        // Requires moreApps to be non-null, which loadMoreApps guarantees before calling it.
        Log.d("AppMain", "## showMoreAppsDialog ... ");

        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.more_apps_dialog, null);

        int width = AppMain.screenWidth - SysHelper.dp2Px(120);
        int height = AppMain.screenHeight - SysHelper.dp2Px(60);
        // Portrait screens keep a narrow side margin and a taller top and bottom margin. On a
        // 720x1280 screen the dialog is 720 - dp2Px(20) wide and 1280 - dp2Px(120) tall; landscape
        // swaps the roles to 120 and 60.
        if (AppMain.screenWidth < AppMain.screenHeight) {
            width = AppMain.screenWidth - SysHelper.dp2Px(20);
            height = AppMain.screenHeight - SysHelper.dp2Px(120);
        }
        dialog.addContentView(root, new ViewGroup.LayoutParams(width, height));

        TextView textTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        textTitle.setText("More Apps");

        Button btClose = (Button) dialog.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        LinearLayout appsLayout = (LinearLayout) dialog.findViewById(R.id.appsLayout);
        // Builds one row per app: icon (a stock icon when none was decoded), title, optional NEW
        // badge and an action button.
        for (int i = 0; i < moreApps.size(); i++) {
            final AppInfo app = moreApps.get(i);
            // Add layout group
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 3, 5, 3);
            itemLayout.setGravity(Gravity.CENTER);
            itemLayout.setLayoutParams(params);

            itemLayout.setBackgroundResource(R.drawable.container_border);

            // Add image
            int imageSize = SysHelper.dp2Px(40);

            Bitmap bitmap = app.icon;

            ImageView imageIcon = new ImageView(this);
            LinearLayout.LayoutParams paramImg = new LinearLayout.LayoutParams(imageSize, imageSize);
            paramImg.setMargins(3, 3, 3, 3);
            imageIcon.setLayoutParams(paramImg);
            imageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            if (bitmap != null) {
                imageIcon.setImageBitmap(bitmap);
            } else {
                imageIcon.setImageResource(R.drawable.app_android);
            }

            itemLayout.addView(imageIcon);

            // Add name
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            nameParams.setMargins(3, 3, 3, 3);
            TextView appName = new TextView(this);
            appName.setLayoutParams(nameParams);
            appName.setTextColor(Color.BLUE);
            appName.setText(app.title);
            itemLayout.addView(appName);

            // Add new tag
            if (app.tag.startsWith("NEW")) {
                ImageView pic = new ImageView(this);
                LinearLayout.LayoutParams paramNew = new LinearLayout.LayoutParams(50, 50);
                paramNew.setMargins(3, 3, 3, 3);
                pic.setLayoutParams(paramNew);
                pic.setScaleType(ImageView.ScaleType.FIT_XY);
                pic.setImageResource(R.drawable.app_new);

                itemLayout.addView(pic);
            }

            // Add button
            params = new LinearLayout.LayoutParams(SysHelper.dp2Px(80), SysHelper.dp2Px(35));
            params.setMargins(3, 3, SysHelper.dp2Px(5), 3);
            Button buttonAction = new Button(this);
            buttonAction.setLayoutParams(params);
            buttonAction.setBackgroundResource(R.drawable.btn_action_state);

            // Not installed gives Install. This very app gives "Opened" and a disabled button when
            // its version matches, or Update otherwise. Any other installed app gives Open through
            // its launch intent.
            if (!SysHelper.isAppInstalled(app.packageName)) {
                buttonAction.setText("Install");
                buttonAction.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SysHelper.openMarketStore(app.marketUrl);
                    }
                });
            } else {
                if (app.packageName.equals("com.prinotra.android.PicSketch")) {
                    if (app.version.equals(SysHelper.appVersion)) {
                        buttonAction.setText("Opened");
                        buttonAction.setEnabled(false);
                    } else {
                        buttonAction.setText("Update");
                        buttonAction.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                SysHelper.openMarketStore(app.marketUrl);
                            }
                        });
                    }
                } else {
                    buttonAction.setText("Open");
                    buttonAction.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(app.packageName);
                            startActivity(launchIntent);
                        }
                    });
                }
            }

            itemLayout.addView(buttonAction);

            // Add item into group
            appsLayout.addView(itemLayout, i);
        }

        dialog.show();
    }

    public final void loadMoreApps() {
        // A cached, non-empty list skips the network; a null or empty one triggers a fresh fetch.
        if (moreApps != null && moreApps.size() > 0) {
            showMoreAppsDialog();
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the UI thread, so the progress dialog appears before
                    // the download starts.
                    showProgress("Loading...    ");
                }

                @Override
                protected Boolean doInBackground(Void... arg0) {
                    try {
                        // If this throws, for example because the call returned null, the task
                        // reports false and the user sees the error toast.
                        moreApps = TrackAPI.doGetMoreApps(SysHelper.saveFolderPath + "files/");
                        for (int i = 0; i < moreApps.size(); i++) {
                            AppInfo app = moreApps.get(i);
                            app.icon = BitmapHelper.decodeBitmapFromFile(app.iconUrl, 2);
                        }
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    hideProgress();
                    // The && stops before moreApps.size() when result is false, so a failed fetch
                    // cannot throw here.
                    if (result && moreApps.size() > 0) {
                        showMoreAppsDialog();
                    } else {
                        Toast.makeText(instance, "Network Or Server Error!", Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Fits the promo image inside the screen minus margins while keeping its aspect ratio. In a
     * 1000x600 area, a 500x500 image scales to height 600 and width 600; a 1000x200 image would
     * need width 3000, so width stays 1000 and height becomes 200.
     */
    public final void showXPromoApp(final Bitmap promoBitmap, final String promoPackage) {
        Log.d("AppMain", "## showXPromoApp ... ");
        try {
            final Dialog dialog = new Dialog(this, R.style.dialog_style);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.xpromo_dialog, null);

            // Calculate the image size
            int width = AppMain.screenWidth - SysHelper.dp2Px(40);
            int height = AppMain.screenHeight - SysHelper.dp2Px(100);

            int iWidth = promoBitmap.getWidth();
            int iHeight = promoBitmap.getHeight();
            int newWidth = (int) ((height / (float) iHeight) * iWidth);
            if (newWidth > width) {
                height = (int) ((width / (float) iWidth) * iHeight);
            } else {
                width = newWidth;
            }

            dialog.addContentView(root, new ViewGroup.LayoutParams(width, height));

            // Add buttons
            Button btClose = (Button) dialog.findViewById(R.id.btClose);
            btClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Both ways of closing recycle the bitmap first, so it must not be used after
                    // the dialog closes.
                    promoBitmap.recycle();
                    dialog.dismiss();
                }
            });

            ImageView imagePromo = (ImageView) dialog.findViewById(R.id.ivPromo);
            imagePromo.setImageBitmap(promoBitmap);
            imagePromo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    promoBitmap.recycle();
                    dialog.dismiss();
                    String url = "market://details?id=" + promoPackage;
                    SysHelper.openMarketStore(url);
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void checkXPromoApp() {
        Log.d("AppMain", "## doCheckXPromoApp... ");
        new AsyncTask<Void, Void, Boolean>() {
            // promoFlag defaults to "0" when the server sends only three fields.
            String title, url, packageName, promoFlag = "0";
            Bitmap promoBitmap = null;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                try {
                    List<String> xpromo = TrackAPI.doCheckPromoApp();
                    // Expected list: [title, url, package, optional flag]; shorter or null lists
                    // show nothing.
                    if (xpromo == null || xpromo.size() < 3) {
                        Log.d("AppMain", "# Getting X-Promo info failed!");
                    } else {
                        title = xpromo.get(0);
                        url = xpromo.get(1);
                        packageName = xpromo.get(2);
                        promoFlag = xpromo.size() > 3 ? xpromo.get(3) : promoFlag;

                        // A flag other than "0" shows the promo even when the promoted app is
                        // already installed. With "0", or no flag, it is shown only while that app
                        // is missing.
                        if (!promoFlag.equals("0") || !SysHelper.isAppInstalled(packageName)) {
                            // The file name after the last slash caches the image in the "files"
                            // folder, so it is downloaded only once; a url such as
                            // ".../promo/banner.jpg" maps to "banner.jpg". With no slash past
                            // position 0, no bitmap is loaded and nothing is shown.
                            int index = url.lastIndexOf('/');
                            if (index > 0) {
                                String fileName = url.substring(index + 1);
                                String fileToCheck = SysHelper.saveFolderPath + "files/" + fileName;

                                Log.d("AppMain", "Checking file: " + fileToCheck);

                                File fullPath = new File(fileToCheck);
                                if (!fullPath.exists()) {
                                    SysHelper.downloadFile(fullPath, url);
                                }

                                promoBitmap = BitmapHelper.decodeBitmapFromFile(fileToCheck, 1);
                            }
                            return true;
                        } else {
                            Log.d("AppMain", "App promo was already installed!");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Shows the dialog only when a bitmap was actually decoded.
                if (result && promoBitmap != null) {
                    showXPromoApp(promoBitmap, packageName);
                }
            }
        }.execute();
    }

    // -----------------------------------------------------------
    // Some user interface generals

    public final void showProgress(String message) {
        // Reuses a dialog that is already showing and only changes its message; otherwise it
        // creates a new indeterminate one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared after dismissing, so the next showProgress always builds a fresh dialog.
        progressDialog = null;
    }

}
