/*
 * Dispatches Dart method-channel calls for the cross-game features to native helpers.
 * handleDartCall first maps the method name to an action code, then a second switch reads that
 * action's named arguments, calls PSPNGameSpecific, GameSpecific or PSUtil, and answers through
 * result. Only getInstalledApps returns data; the other five handled names reply with a null
 * success. The boolean return reports whether the name was one of the six handled here.
 */
package in.mellavo.common.flutter;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class PSPNFlutterBridge {

    private static final String CLASS_NAME = "PSPNFlutterBridge";


    public static boolean handleDartCall(MethodCall call, MethodChannel.Result result) {

        boolean isMethodReceived = true;
        String method = call.method;
        // Stays -1 when the name matches none of the cases, which sends control to the default
        // branch.
        int action = -1;
        switch (method) {
            case "onPspnModuleInteracted":
                action = 0;
                break;
            case "gettingSharedData":
                action = 1;
                break;
            case "shareDataBetweenGames":
                action = 2;
                break;
            case "getInstalledApps":
                action = 3;
                break;
            case "updateQuestNotifs":
                action = 4;
                break;
            case "launchAnotherApp":
                action = 5;
                break;
        }

        switch (action) {
            case 0: {
                // The Dart side names a callback and its argument string, which are relayed to
                // GameSpecific with this class name as the sender.
                String m = call.argument("method");
                String args = call.argument("args");
                GameSpecific.sendCallBack(CLASS_NAME, m, args);
                result.success(null);
            }
            break;

            case 1: {
                String gameBundleIds = call.argument("androidBundleIds");
                String gameIds = call.argument("androidGameIds");
                PSPNGameSpecific.gettingSharedData(gameBundleIds, gameIds);
                result.success(null);
            }
            break;
            case 2: {
                String allGamesData = call.argument("allGamesData");
                String crossGameProgress = call.argument("crossGameProgress");
                PSPNGameSpecific.shareDataBetweenGames(allGamesData, crossGameProgress);
                result.success(null);
            }
            break;
            case 3: {
                String bundleIds = call.argument("bundleIds");
                // A limit of -1 keeps trailing empty entries, so "a,b," splits into three items,
                // the last being "".
                String[] bundleIdsArray = bundleIds.split(",",-1);
                String gameIds = call.argument("gameIds");
                String[] gameIdsArray = gameIds.split(",",-1);
                List<String> installedGameIdsList = new ArrayList<>();
                // Bundle ids and game ids are paired by position, so gameIds needs at least as
                // many entries as bundleIds; with bundleIds "a,b", gameIds "9,11" and only b
                // installed, the reply is ["11"].
                for(int i=0;i<bundleIdsArray.length;i++)
                {
                    if(PSUtil.isAppInstalled(bundleIdsArray[i]))
                    {
                        installedGameIdsList.add(gameIdsArray[i]);
                    }
                }
                result.success(installedGameIdsList);
            }
            break;
            case 4: {

                // Each value is unboxed to a primitive, so all three arguments must be present in
                // the call.
                final int dailyQuestUnlockTime = (int) call.argument("dailyQuestUnlockTime");
                final boolean shouldShowDailyQuestNotif = (boolean) call.argument("shouldShowDailyQuestNotif");
                final boolean isDailyQuestCompleted = (boolean) call.argument("isDailyQuestCompleted");

                PSPNGameSpecific.saveNotifData(dailyQuestUnlockTime, shouldShowDailyQuestNotif, isDailyQuestCompleted);
                result.success(null);
            }
            break;
            case 5:{
                String bundleId = call.argument("bundleId");
                PSUtil.launchAnotherGame(bundleId);
                result.success(null);
            }
            break;

            default:

                // Unknown names get no reply on result here; the false return tells the caller the
                // call was not consumed.
                isMethodReceived = false;
                break;
        }

        return isMethodReceived;
    }
}
