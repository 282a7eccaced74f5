// Stand-in for the Unity engine's player: holds the current activity and logs each message that
// the game's scripts would receive through UnitySendMessage.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
