/*
 * Receives privacy and consent messages from the Flutter side and forwards them to game code. Raw
 * privacy data passes straight through. A consent call is read from a MethodCall and becomes a
 * grant or revoke, followed by a status update to the game.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;

import io.flutter.plugin.common.MethodCall;

public class PSPrivacy {
    private static final String FLUTTER_ROUTE_NAME = "data_privacy";

    public static void sendDataPrivacyStatesToGame(String userPrivacyData) {
        Log.d(PSConstants.TAG, "Flutter call back to native:"+userPrivacyData);
        GameSpecific.updateUserPrivacyDataFromDart(userPrivacyData);
        return;
    }

    public static boolean handleMoPubDartCall(MethodCall call) {
        String method = call.argument("a");
        // The a argument picks the action; any other name returns false so the caller knows the
        // call was not handled.
        switch (method) {
            case "updateMopubConsentStatus":
                return updateCurrentConsentStatusFromDart(call.argument("optedOut"), call.argument("optReason"));
        }
        return false;
    }

    private static boolean updateCurrentConsentStatusFromDart(String optedOut, String reason){
        Log.d(PSConstants.TAG, "CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: " + optedOut + ":" + reason);
        // Only the exact string true counts as opted out; false, an empty string or any other text
        // grants consent.
        boolean hasUserOptedOut = optedOut.equals("true");
        if (hasUserOptedOut) {
            GameSpecific.RevokeMopubConsent();
        }else {
            GameSpecific.GrantMopubConsent();
        }
        GameSpecific.updateUserChosenConsentStatusToGame(hasUserOptedOut, reason);
        return true;
    }


}
