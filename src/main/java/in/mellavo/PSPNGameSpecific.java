/*
 * Static bridge from the game to the app's helper classes: it forwards messages, file saves,
 * cross-game data sharing, quest notifications and Flutter messages to Util, Analytics,
 * XPromoUtil, Quests and FlutterBridge. setContext must run before the local-storage methods,
 * since they read the context it stores. onAppResume and onAppPause each build a small JSON
 * request for route "pspn" and controller "quests", and send it to the Flutter module with both
 * flags false.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

import org.json.JSONObject;

public class PSPNGameSpecific
{

    public static final int GAME_ID = 18;
    public static final String TAG = "DestinationSolitaire";

    public static final String QUESTS_COME_BACK_NOTIF = "xpromo_notif_ds_quests.json";
    public static final String QUESTS_DATA = "ds_quests.json";
    public static final String QUESTS_NOTIF_DATA = "notif_ds_quests.json";
    private static final String CLASS_NAME = "Quests";

    /**
     * Set only by setContext. Util's readFileContents and writeToFile copy whatever is passed here
     * into Util's own static context. While this field is null, those helpers catch the resulting
     * error: loads return "", and saves report false unless the value is itself empty.
     */
    private static Context context = null;

    /********************************************************************************/
    /*                                  PS UTILS                                   */
    /*******************************************************************************/
    public static void setContext(Context context)
    {
        PSPNGameSpecific.context = context;
        Track.setContext(context);
    }

    public static void sendJSCallBack(String functionName, String message)
    {
        // Every callback goes to the Unity object named "Quests" (CLASS_NAME), with functionName
        // as the method.
        Util.sendCallbackToUnity(CLASS_NAME, functionName, message);
    }

    public static void saveFileAs(String fileName, byte[] data)
    {
        Util.saveFileAs(fileName,data);
    }

    public static void showMessage(String message)
    {
        Util.showMessage(message);
    }

    public static void logException(Exception e)
    {
        Analytics.logException(e);
    }

    public static void gettingSharedData(String bundleIds, String gameIds)
    {
        XPromoUtil.gettingSharedData(bundleIds, gameIds);
    }


    public static void shareDataBetweenGames(String allGamesData, String crossGameProgress)
    {
        XPromoUtil.shareDataBetweenGames(allGamesData, crossGameProgress);
    }

    public static void saveNotifData(int id, boolean isRepeat, boolean dontRemove)
    {
        Quests.saveNotifData(id, isRepeat, dontRemove);
    }


    /**
     * The game's own local storage, through the context given to setContext; save reads the file
     * back to say whether it wrote.
     */
    public static String loadFromLocalStorage(String filename) {
        return GameSpecific.loadFromLocalStorage(context, filename, false);
    }

    public static boolean saveToLocalStorage(String filename, String value) {
        GameSpecific.saveToLocalStorage(context, value, filename, false);
        // The write replaces the file because append is false, and println adds a line separator,
        // which trim strips before the comparison. For example, "abc" is written as "abc\n" and
        // reads back as "abc", giving true. A value with leading or trailing whitespace compares
        // false even when it was written.
        return value.equals(loadFromLocalStorage(filename).trim());
    }

    public static void sendDataToFlutterModule(String data, boolean isLaunchFlutter){
        FlutterBridge.sendDataToFlutterModule(data, isLaunchFlutter);
    }
    public static void sendDataToFlutterModule(String data, boolean isLaunchFlutter, boolean isRemoveFlutter){
        FlutterBridge.sendDataToFlutterModule(data, isLaunchFlutter, isRemoveFlutter);
    }

    public static void onAppResume()
    {
        // If put throws, the caught exception leaves the remaining fields out, and the message is
        // still sent with whatever was added.
        JSONObject j = new JSONObject();
        try
        {
            j.put("route", "pspn");
            j.put("action", "gettingSharedData");
            j.put("controller", "quests");
        }
        catch (Exception e)
        {

        }
            // The action names sent on resume and pause match the names of the XPromoUtil
            // forwarding methods above.
            PSPNGameSpecific.sendDataToFlutterModule(j.toString(), false, false);

    }

    public static void onAppPause()
    {
        JSONObject j = new JSONObject();
        try
        {
            j.put("route", "pspn");
            j.put("action", "shareDataBetweenGames");
            j.put("controller", "quests");
        }
        catch (Exception e)
        {

        }

        PSPNGameSpecific.sendDataToFlutterModule(j.toString(), false, false);
    }
}
