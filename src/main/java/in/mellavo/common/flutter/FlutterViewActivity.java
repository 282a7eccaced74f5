/*
 * Hosts a Flutter screen on the shared engine held by FlutterBridge and mirrors this activity's
 * lifecycle to the Dart side and to the game and analytics hooks. A caller opens it through the
 * static startActivity, which stores the payload in a static field, and configureFlutterEngine
 * forwards that payload to the Flutter module once the engine is attached. Each lifecycle callback
 * sends its own state name over FlutterBridge, and resume, pause and stop also notify
 * GameSpecific. The static isMovingToFlutter flag is true from onResume until onStop. The window
 * is put back into immersive full screen each time it gains focus.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.mellavo.GameSpecific;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterViewActivity extends FlutterActivity {

    private static final String CLASS_NAME = "FlutterViewActivity";
    /**
     * Payload handed from startActivity to the new instance; it stays set after use, so a later
     * engine configuration sends the last stored value again.
     */
    private static String params;
    /**
     * Set in onResume and cleared in onStop, so it is true only while this screen is between those
     * two callbacks.
     */
    public static boolean isMovingToFlutter = false;
    /**
     * Returns the engine kept in FlutterBridge instead of letting FlutterActivity build one, so
     * every instance of this screen runs on that same engine.
     */
    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        Log.i("FlutterBridge", "About to send to flutter provideFlutterEngine - ");
        return FlutterBridge.flutterEngine;
    }
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        Log.i("FlutterBridge", "About to send to flutter 1 - ");
        // A null or empty payload sends nothing to Flutter.
        if(params != null && !params.isEmpty()) {
            FlutterBridge.sendDataToFlutterModule(params, false);
        }

    }

    public static void startActivity(Context context, String data) {
        // Must be stored before the intent is sent, because the new instance reads it only later,
        // in configureFlutterEngine.
        params = data;
        Intent intent = new Intent(context, FlutterViewActivity.class);
        context.startActivity(intent);
        Log.i("FlutterBridge", "About to send to flutter - ");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("FlutterBridge", "About to send to flutter start - ");

        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onStart");
    }

    protected void onResume()
    {
        super.onResume();
        Log.i("FlutterBridge", "About to send to flutter resume - ");
        isMovingToFlutter = true;
        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onResume");
        GameSpecific.sendCallBack("FlutterViewActivity", "flutterAppResume", "");
        // App-open analytics and the game's resume hook run only when PSUtil reports an actual app
        // resume; the Flutter state, callback and report above run on every resume.
        if (PSUtil.isActualAppResume()) {
            Analytics.setAppOpen();
            GameSpecific.onResume();
        }
        Analytics.sendReport("Flutter resumed");


    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("FlutterBridge", "About to send to flutter pause - ");
        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onPause");
        GameSpecific.sendCallBack("FlutterViewActivity", "flutterAppPause", "");
        GameSpecific.onPause();
        Analytics.sendReport("Flutter paused");
    }

    protected void onStop()
    {
        super.onStop();
        isMovingToFlutter = false;

        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onStop");
        GameSpecific.onStop();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        FlutterBridge.sendFlutterStateToFlutterModule("psUtil", "onRestart");

        // Coming back from the background either closes this screen, when the game asks for a
        // restart, or resets the recorded background time to 0.
        if(GameSpecific.shouldGameRestart())
            this.finish();
        else
            GameSpecific.setActivityBackgroundTime(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner hook runs once per creation, only when FlutterBridge asks for a banner.
        boolean shouldShowBanner = FlutterBridge.getShouldShowBanner();
        if(shouldShowBanner) {
            addBannerToFlutterView(this);
        }
    }

    private static void addBannerToFlutterView(final Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain so full screen is restored each time the window comes back
        // to the front.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars and lays content out behind them; the sticky
        // immersive flag lets a swipe show the bars briefly without leaving this mode.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

}
