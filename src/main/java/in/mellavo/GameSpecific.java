package in.mellavo;

import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.MethodCall;

/**
 * Per-game hooks. Empty bodies mean this game adds nothing at that point.
 */
public class GameSpecific {
    /**
     * User Life cycle handling Hooks
     */
    public static void onCreate() {
        //any game specific code when the activity is created goes here
    }

    public static void onStart() {

    }

    public static void onRestart(Context context) {

    }

    public static void onResume() {

    }

    public static void onPause() {

    }

    public static void onStop() {

    }

    public static void onDestroy() {

    }

    public static void onBackPressed() {
        //any game specific stuff to be handled on back press goes here
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returning false means this game puts no constraint on restarting.
     */
    public static boolean shouldGameRestart() {
        //any constraints on the game restarting goes here
        return false;
    }

    public static void setActivityBackgroundTime(int inBackgroundSinceSecond) {
        //use this method to handle animations on wake up of the game
    }


    /**
     * Native Interaction Methods/Hooks
     */

    public static void sendCallBack(String gameObject, String methodName, String jsonData) {
        // Util.sendCallbackToUnity delivers it to Unity through UnityPlayer.UnitySendMessage.
        Util.sendCallbackToUnity(gameObject, methodName, jsonData);
    }

    /**
     * With isNativeData true, Util returns an empty string without reading the file.
     */
    public static String loadFromLocalStorage(Context context, String key, boolean isNativeData) {
        return Util.readFileContents(context, key, isNativeData);
    }

    public static void saveToLocalStorage(Context context, String value, String key, boolean append) {
        // Util writes the value with a trailing newline.
        Util.writeToFile(context, value, key, append);
    }

    public static void processResponse(String mGameClass, String mGameObject, String mGameMethod, String jsonData) {

    }

    public static void processError(String mGameClass, String mGameObject, String mGameMethod, String jsonData) {

    }


    //Mopub Dart call for consent updates
    public static boolean handleMopubDartCall(MethodCall call)
    {
        // Throws NullPointerException when argument "a" is missing, because a switch on a null
        // String fails.
        String action = call.argument("a");
        switch (action) {
            case "updateMopubConsentStatus":
                String optedOutString = call.argument("optedOut");
                String optReason = call.argument("optReason");

                // Returns true once the action is handled; false tells the caller it was not.
                return updateCurrentConsentStatusFromDart(optedOutString, optReason);

            default:
                return false;
        }
    }

    private static boolean updateCurrentConsentStatusFromDart(String optedOutString, String userChosenConsentReason) {
        // Only the exact lowercase text "true" opts out. A null optedOut throws here.
        boolean hasUserOptedOut = optedOutString.equals("true");
        if (hasUserOptedOut) {
            RevokeMopubConsent();
        } else {
            GrantMopubConsent();
        }
        // The game is told of the choice after consent is granted or revoked.
        updateUserChosenConsentStatusToGame(hasUserOptedOut, userChosenConsentReason);
        return true;
    }

    public static void updateUserPrivacyDataFromDart(String privacyData) {

    }

    public static void updateUserChosenConsentStatusToGame(boolean hasUserOptedOut, String userChosenConsentReason) {

    }

    public static void RevokeMopubConsent() {

    }

    public static void GrantMopubConsent() {

    }

    public static void updateCurrentConsentStatusToGame(boolean isConsentRequired) {

    }
}
