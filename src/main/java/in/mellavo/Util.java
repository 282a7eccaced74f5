/*
 * Static helpers for device and network facts, timestamps, file storage, Unity callbacks, toasts
 * and crash logging. Most methods read the static context, which setActivity, setContext and the
 * file helpers replace, so it must be set before calls such as getInternalPath, isNetworkAvailable
 * or getDeviceId. writeToFile and saveFileAs store each file twice: in the internal files
 * directory and under a path derived from getExternalFilesDir. readFileContents reads the internal
 * copy first. getCountry and getDeviceId compute their value once and cache it in a static field.
 */
package in.mellavo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

public class Util {
    private static Context context = null;
    private static Activity activity = null;
    public static String permissionScreen = "";
    private static String deviceId = "";
    /**
     * Null means the country has not been looked up yet. Once it is set, even to an empty string
     * after a failed lookup, getCountry stops querying.
     */
    public static String deviceCountry = null;

    public static void setActivity(Activity act) {
        activity = act;
        context = act;
    }

    public static void setContext(Context act) {
        context = act;
    }

    public static String getCountry() {
        // Reads Unity's current activity, not the stored one. When that activity is null nothing
        // is cached, so a later call tries again.
        Activity act = UnityPlayer.currentActivity;
        if (deviceCountry == null) {
            String country = "";
            if (act == null) {
                Log.i(Constants.TAG, "Activity not set in getCountry");
                return country;
            }
            try {
                TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
                country = telephonyManager.getSimCountryIso();
            } catch (Exception e) {
                e.printStackTrace();
            }
            deviceCountry = country;
        }
        // The result is lowercased on every return, so a cached "US" gives "us", while the cached
        // field keeps its original case.
        return deviceCountry.toLowerCase();
    }

    public static boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimestamp() {
        // Integer division drops the milliseconds, e.g. 1700000000999 ms becomes 1700000000 s.
        return getCurrentTimestampMs() / 1000L;
    }

    public static String getInternalPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public static void writeToFile(Context context, String data, String fileName, boolean append) {
        try {
            // Replaces Util's static context with the caller's, and every later call that reads
            // context then uses this one.
            setContext(context);
            String directory = getInternalPath() + "/";
            File file = new File(directory, fileName);
            if (!file.isFile()) {
                file.createNewFile();
            }

            // println appends a line separator, so the text reads back with a trailing newline
            // unless trimmed; with append true, each call adds another line.
            PrintWriter out = new PrintWriter(new FileWriter(file, append));
            out.println(data);
            out.close();

            try {
                // readFileContents and saveFileAs join this trimmed directory to the name by plain
                // string concatenation, so they rely on it ending in a separator. Here
                // File(directory, fileName) adds one itself.
                String legacy_path = Environment.getDataDirectory().getAbsolutePath();
                directory = context.getExternalFilesDir(legacy_path).getAbsolutePath();
                directory = directory.substring(0, directory.length() - 4);
                file = new File(directory, fileName);
                if (!file.isFile()) {
                    file.createNewFile();
                }
                out = new PrintWriter(new FileWriter(file, append));
                out.println(data);
                out.close();
            } catch (IOException ignored) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readFileContents(Context context, String fileName, boolean shouldReadFromNativeFile) {
        setContext(context);
        String fileContent = "";

        try {
            String directory = getInternalPath() + "/";
            File file = new File(directory + fileName);

            // Falls back to the external copy only when the internal file is missing, so an
            // existing internal file always wins.
            if (!file.exists()) {
                String legacy_path = Environment.getDataDirectory().getAbsolutePath();

                directory = context.getExternalFilesDir(legacy_path).getAbsolutePath();
                directory = directory.substring(0, directory.length() - 4);
                file = new File(directory + fileName);
            }

            // When shouldReadFromNativeFile is true, nothing is read and the method returns the
            // empty string.
            if (!shouldReadFromNativeFile) {
                try (Scanner jsonFileReader = new Scanner(file)) {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole file as one token. An empty file throws NoSuchElementException, which
                    // is caught below, leaving "".
                    fileContent = jsonFileReader.useDelimiter("\\A").next();
                }
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileContent;
    }

    public static void logException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Returns 0 when context is unset or the package lookup fails; a failure is also logged to
     * Crashlytics.
     */
    public static int getVersionCode() {
        if (context == null) {
            Log.i(Constants.TAG, "Context not set in getVersionCode");
            return 0;
        }

        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            logException(e);
        }
        return versionCode;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public static void saveFileAs(String fileName, byte[] data) {
        try {
            Log.d(Constants.TAG, "saving file " + fileName);
            String directory = getInternalPath() + "/";
            File file = new File(directory + fileName);
            // Unlike writeToFile, this writes raw bytes and always overwrites. A failure on the
            // second copy is logged the same way as one on the first, but the first copy stays
            // written.
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(data);
            }


            String legacy_path = Environment.getDataDirectory().getAbsolutePath();
            directory = context.getExternalFilesDir(legacy_path).getAbsolutePath();
            directory = directory.substring(0, directory.length() - 4);
            file = new File(directory + fileName);
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(data);
            }
        } catch (Exception e) {
            logException(e);
            Log.e(Constants.TAG, "Failed to save fileName:" + fileName);
        }
    }

    public static void sendCallbackToUnity(String object, String method, String message) {
        UnityPlayer.UnitySendMessage(object, method, message);
    }

    public static void showMessage(final String msg) {
        // When no activity was given through setActivity, or it is finishing, the message is
        // dropped and only logged. The toast itself is posted to the UI thread, so callers on
        // other threads can use this.
        if (activity == null || activity.isFinishing()) {
            Log.i(Constants.TAG, "Activity not set in showMessage");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    public static String getNetworkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Strips every '|' from the operator name, e.g. "A|B" becomes "AB".
        return telephonyManager.getNetworkOperatorName().replace("|", "");
    }

    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceRam() {
        String ram = "";
        // Below Jelly Bean this returns the empty string. Otherwise it returns the total RAM in
        // bytes as decimal text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMemory = memInfo.totalMem;
            ram = Long.toString(totalMemory);
        }
        return ram;
    }

    public static String getDeviceId() {
        // Looked up only while the cache is empty; after that, the cached value is returned even
        // if context has changed.
        if (deviceId.equals("")) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
}
