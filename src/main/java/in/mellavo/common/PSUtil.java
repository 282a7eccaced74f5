/*
 * Holds the activity and context that the game's helpers share, and passes the host activity's
 * lifecycle callbacks on to the Flutter bridge, GameSpecific and Analytics. init must run first:
 * it stores the activity, hands it to the other subsystems, loads experiments and tracking, and
 * reports device details. Several getters read the stored activity or context and return an empty,
 * zero or false value when it is missing. Network state is cached for a fixed interval, so
 * repeated isOnline calls don't query the connectivity service each time. The appPaused and
 * isMovingToGame flags let callers tell a real return to the app from a hop between the game and
 * the Flutter screen.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.Util;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

import java.util.List;

/////////////////////////////////////////////////////////////////////////////////
//
// Global Utility class
//
/////////////////////////////////////////////////////////////////////////////////

public class PSUtil
{
    public static final String FLUTTER_ROUTE_NAME = "psUtil";
    /**
     * Set only by init; the UI helpers (toasts, alerts, display metrics, battery, sound) read this
     * rather than context.
     */
    private static Activity activity = null;
    /**
     * Starts as the activity but can be replaced through setContext; path, network, device id,
     * version and package helpers read this one.
     */
    private static Context context = null;
    private static boolean appPaused = false;
    private static RequestQueue mRequestQueue = null;
    /**
     * True from onResume until onStop; combined with FlutterViewActivity.isMovingToFlutter to
     * decide whether a resume counts as a real app open.
     */
    private static boolean isMovingToGame = false;
    /**
     * Delay in milliseconds before the Flutter bridge receives the activity; it is read when init
     * runs, so setDelayedInitTime has to be called before init.
     */
    private static int delayedInitTime = 1500;
    /**
     * Time of the last real connectivity query, in seconds; 0 makes the first check always query.
     */
    private static long lastNetworkCheck = 0;
    /**
     * Last connectivity result, returned unchanged until the check interval has passed.
     */
    private static boolean userIsNetworkConnected = true;

    public static void
    init(
        Activity act)
    {
        // Both fields must be set before the calls below, because helpers such as getDeviceWidth
        // and getDeviceId read them while building the device info.
        activity = act;
        context = act;

        Analytics.init(activity);
        Controller.setContext(activity);
        Experiment.setContext(activity);
        Track.setContext(activity);
        User.setContext(activity);
        PSRuntime.init(activity);
        Util.setActivity(activity);
        XPromoUtil.setActivity(activity);
        Quests.setContext(activity);
        PSPNGameSpecific.setContext(activity);
        new InstallReferrer().startConnection(activity);

        // Interval equals duration, so the timer fires once after delayedInitTime milliseconds;
        // only onFinish does work.
        new CountDownTimer(delayedInitTime, delayedInitTime)
        {
            public void
            onTick(long millisUntilFinished)
            {
            }

            public void
            onFinish()
            {
                FlutterBridge.setActivity(activity);
            }
        }.start();


        // Experiment.get and Track.get can throw when their context is unset, which is why their
        // setContext calls come first; a failure here is printed and init carries on.
        try {
            Experiment.get();
            Track.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Numbers and the online flag go to Analytics as strings through the + "" concatenation,
        // e.g. a width of 1080 becomes "1080".
        Analytics.setDeviceInfo(
                getCpuArch(),
                getDeviceWidth() + "",
                getDeviceHeight() + "",
                getDeviceModel(),
                getDeviceId(),
                getCountry(),
                isOnline() + "");
    }

    public static void
    setDelayedInitTime(
            int val)
    {
        delayedInitTime = val;
    }

    public static void onCreate(Bundle savedInstanceState) {
        GameSpecific.onCreate();
    }

    public static void onStart() {
        Log.d("DestinationSolitaire", "activity starting");
        FlutterBridge.sendStateToFlutterModule(PSUtil.FLUTTER_ROUTE_NAME, "onStart");
        GameSpecific.onStart();
    }

    public static void onRestart(Context context) {
        Log.d("DestinationSolitaire", "activity re-starting");
        FlutterBridge.sendStateToFlutterModule(PSUtil.FLUTTER_ROUTE_NAME, "onRestart");
        GameSpecific.onRestart(context);
    }

    /**
     * isMovingToGame is set to true just before the check, so isActualAppResume is true here only
     * when FlutterViewActivity.isMovingToFlutter is false; the "App resumed" report is sent on
     * every resume either way.
     */
    public static void onResume() {
        Log.d("DestinationSolitaire", "activity resuming");
        appPaused = false;
        isMovingToGame = true;
        FlutterBridge.sendStateToFlutterModule(PSUtil.FLUTTER_ROUTE_NAME, "onResume");
        if(isActualAppResume()) {
            Analytics.setAppOpen();
            GameSpecific.onResume();
        }
        Analytics.sendReport("App resumed");
    }

    public static void onPause() {
        appPaused = true;
        FlutterBridge.sendStateToFlutterModule(PSUtil.FLUTTER_ROUTE_NAME, "onPause");
        GameSpecific.onPause();
        Analytics.sendReport("App paused");
    }

    public static void onStop() {
        // Clearing the flag leaves isOnAnyAppActivity depending only on the Flutter flag until the
        // next onResume.
        isMovingToGame = false;
        FlutterBridge.sendStateToFlutterModule(PSUtil.FLUTTER_ROUTE_NAME, "onStop");
        GameSpecific.onStop();
    }

    public static void onDestroy() {
        FlutterBridge.sendStateToFlutterModule(PSUtil.FLUTTER_ROUTE_NAME, "onDestroy");
        GameSpecific.onDestroy();
    }

    public static void onBackPressed() {
        FlutterBridge.sendStateToFlutterModule(PSUtil.FLUTTER_ROUTE_NAME, "onBackPressed");
        GameSpecific.onBackPressed();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameSpecific.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Changes only the context field; methods that read the activity field keep using the activity
     * passed to init.
     */
    public static void setContext(Context con)
    {
        context = con;
    }

    public static String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getBaseDirPath() {
        // Returns the directory that contains the cache directory, i.e. the app's own data
        // directory.
        return context.getCacheDir().getParent();
    }

    public static String getCacheDirPath() {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Returns null when the external cache directory is unavailable or context is unset, since the
     * resulting exception is swallowed.
     */
    public static String getExternalBaseDirPath() {
        String dir = null;
        try {
            dir = context.getExternalCacheDir().getParent();
        } catch (Exception e) { }
        return dir;
    }


    public static boolean
    getAppPaused()
    {
        return appPaused;
    }

    public static int
    getBatteryLevel()
    {
        // On API 21 and later the percentage comes straight from BatteryManager; older versions
        // read the sticky battery broadcast and scale it, e.g. level 45 with scale 50 gives
        // 45*100/50 = 90.
        int batteryLevel;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            BatteryManager batteryManager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        else
        {
            Intent intent = new ContextWrapper(activity.getApplicationContext()).
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        return batteryLevel;
    }

    public static String
    getAndroidId()
    {
        // Reads the same setting as getDeviceId but through the activity, and logs the value.
        String androidId =  Settings.Secure.getString(activity.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

        Log.i("DestinationSolitaire", "Android id for user:" + androidId);

        return androidId;
    }

    /**
     * Returns whether this is a tablet or not
     *
     * @return is the device a tablet
     */
    public static boolean isTablet()
    {
        // Diagonal in inches from pixel size over density: a 1080x1920 screen at 480 dpi gives
        // sqrt(2.25^2 + 4^2) ≈ 4.59, below the 5.7 threshold, so it is not a tablet.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow((double) dm.widthPixels/dm.densityDpi, 2);
        double y = Math.pow((double) dm.heightPixels/dm.densityDpi, 2);
        double screenInches = Math.sqrt(x+y);

        return (screenInches >= 5.7);
    }

    public static RequestQueue getmRequestQueue()
    {
        // Built once on first use and then shared; it takes the application context, so the queue
        // is not tied to the activity instance.
        if(mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
        }
        return mRequestQueue;
    }

    static public void
    handleNewIntent( Intent intent )
    {
        String strIntent = intent.getDataString();
        Log.d("DestinationSolitaire", "Adjust log: the deeplinkg parameters: "+strIntent);
        Adjust.appWillOpenUrl(intent.getData(), context);
    }

    /**
     * Thin wrapper over the cached check, so it may report a state up to NETWORK_CHECK_INTERVAL
     * seconds old.
     */
    public static boolean
    isOnline()
    {
        if (!hasNetworkConnectivity())
        {
            return false;
        }

        return true;
    }

    public static String
    getDeviceModel()
    {
        return android.os.Build.MODEL;
    }

    public static String
    getCpuArch()
    {
        return android.os.Build.CPU_ABI;
    }

    public static boolean
    hasNetworkConnectivity()
    {
        long curTimestamp = getCurrentTimestamp();

        // Timestamps are in seconds, like the interval; the first call always checks, because
        // lastNetworkCheck starts at 0.
        if ((curTimestamp - lastNetworkCheck) < PSConstants.NETWORK_CHECK_INTERVAL)
        {
            return userIsNetworkConnected;
        }

        // Returns false without updating lastNetworkCheck, so the next call queries again instead
        // of reusing a stale cached value.
        if (context == null)
        {
            Log.i("DestinationSolitaire", "Context not set in hasNetworkConnectivity");
            return false;
        }

        lastNetworkCheck = curTimestamp;

        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        // Connected here means only that an active NetworkInfo exists; its state is not inspected.
        if (ni == null)
        {
            userIsNetworkConnected = false;
        }
        else
        {
            userIsNetworkConnected = true;
        }

        return userIsNetworkConnected;
    }

    public static int
    getRandomIntInRange(
        int    min,
        int    max)
    {
        // max is exclusive: for min 3 and max 7, Math.random()*4 lies in [0, 4), the cast gives 0
        // to 3, and adding 3 yields 3 to 6.
        return (int)(Math.random() * (max - min)) + min;
    }

    public static long
    getCurrentTimestampMs()
    {
        return System.currentTimeMillis();
    }

    public static long
    getCurrentTimestamp()
    {
        // Integer division truncates to whole seconds, e.g. 12,345,678 ms becomes 12,345.
        return getCurrentTimestampMs() / 1000;
    }

    /**
     * get system uptime in seconds
     */
    public static int
    getSystemUpTime()
    {
        // elapsedRealtime counts time since boot including deep sleep, so the value keeps growing
        // while the device sleeps.
        return (int) (SystemClock.elapsedRealtime() / 1000);
    }

    public static boolean
    isSoundPlayable()
    {
        // Stays true for any other ringer mode and when the lookup throws, so sound defaults to
        // allowed.
        boolean isSoundPlayable = true;

        try
        {
            //check the devices sound mode
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            switch (am.getRingerMode())
            {
                case AudioManager.RINGER_MODE_SILENT:
                    isSoundPlayable = false;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isSoundPlayable = false;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    isSoundPlayable = true;
                    break;
            }
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }

        return isSoundPlayable;
    }

    public static boolean
    isAppInstalled(String pkgName)
    {
        List<ApplicationInfo> packages;

        PackageManager pm = context.getPackageManager();
        // get a list of installed apps.
        packages = pm.getInstalledApplications(0);

        // Linear scan with an exact, case-sensitive package name match.
        for (ApplicationInfo packageInfo : packages)
        {
            if(packageInfo.packageName.equals(pkgName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * @param msg message to show
     *
     * show default toast message on screen.
     */
    public static void showMessage(final String msg)
    {
        // Skips the toast when the activity is gone or finishing; posting to the UI thread lets
        // any thread call this.
        if ((activity == null) || activity.isFinishing())
        {
            Log.i("DestinationSolitaire", "Activity not set in showMessage");
            return;
        }

        activity.runOnUiThread(() ->
        {
            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    /**
     * @return Get the users device id. this is different from advertiser id.
     */
    public static String
    getDeviceId()
    {
        // Empty string when context is unset, otherwise the ANDROID_ID setting.
        String deviceId = "";

        if (context == null)
        {
            Log.i("DestinationSolitaire", "Context not set in getDeviceId");
            return deviceId;
        }

        deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

        return deviceId;
    }

    /**
     * @return the version code of the installed app.
     */
    public static int
    getVersionCode()
    {
        // Stays 0 when context is unset or the package lookup fails; Track writes this value into
        // every entry.
        int versionCode = 0;

        if (context == null)
        {
            Log.i("DestinationSolitaire", "Context not set in getVersionCode");
            return versionCode;
        }

        try
        {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
        }

        return versionCode;
    }

    public static String
    getAdvertiserId()
    {
        String advertiserId = "";

        try
        {
            // Any failure, including the exception the advertising id client throws when called on
            // the main thread, leaves the id as an empty string.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            advertiserId = adInfo.getId();
        }
        catch (Exception e)
        {
        }

        return advertiserId;
    }

    public static String
    getAdjustId()
    {
        return Adjust.getAdid();
    }

    public static String
    getOsVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int
    getOsCode()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static int
    getDeviceWidth()
    {
        if (activity == null)
        {
            Log.i("DestinationSolitaire", "Activity not set in getDeviceWidth");
            return 0;
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public static int
    getDeviceHeight()
    {
        if (activity == null)
        {
            Log.i("DestinationSolitaire", "Activity not set in getDeviceHeight");
            return 0;
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * @return the build version of the game
     *
     * get the build version name of the game
     */
    public static String
    getBuildVersion()
    {
        // Falls back to "0" when no activity is set or the package lookup fails.
        String version = "0";

        if (activity == null)
        {
            Log.i("DestinationSolitaire", "Activity not set in contactUs");
            return version;
        }

        try
        {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (Exception exception)
        {
        }

        return version;
    }

    /**
     * @param title of alert message
     * @param msg message to show on screen
     *
     * Show alert on the screen.
     */
    public static void
    showAlert(String title, String msg)
    {
        if ((activity == null) || activity.isFinishing())
        {
            Log.i("DestinationSolitaire", "Activity not set in showAlert");
            return;
        }

        Log.i("DestinationSolitaire", "Showing Alert "+title+msg);

        // run on ui thread
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // create and show alert
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(msg)
                        .setTitle(title)
                        .setCancelable(true)
                        .setPositiveButton("OK", (dialog, id) ->
                        {
                            dialog.dismiss();//When ok is clicked the alert gets dismissed
                        });

                AlertDialog alert = builder.create();
                // The dialog can still be cancelled with the back button (setCancelable(true)) but
                // not by touching outside it.
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        });
    }

    /**
     * Get country from which the device is operating
     *
     * @return country code of the country.
     */
    public static String
    getCountry()
    {
        String country = "";

        if (activity == null)
        {
            Log.i("DestinationSolitaire", "Activity not set in getCountry");
            return country;
        }

        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the SIM's country code; exceptions are logged and leave the empty string.
            country = telephonyManager.getSimCountryIso();
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }

        return country;
    }

    /**
     * @return whether the game or the flutter view is being brought to the foreground.
     */
    public static boolean
    isOnAnyAppActivity()
    {
        return isMovingToGame || FlutterViewActivity.isMovingToFlutter;
    }

    public static boolean
    isActualAppResume()
    {
        // Used by onResume right after isMovingToGame is set to true; see the trace there.
        return !isMovingToGame || !FlutterViewActivity.isMovingToFlutter;
    }

    public static boolean
    launchAnotherGame(String pkgName)
    {
        // Returns false when the package has no launch intent, e.g. when it isn't installed.
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (launchIntent != null)
        {
            context.startActivity(launchIntent);
            return true;
        }

        return false;
    }
}
