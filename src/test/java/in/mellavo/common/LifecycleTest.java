/*
 * Checks that lifecycle steps reach Dart as psUtil state messages and which returns to the
 * foreground count as app_open events. Moving between AppActivity and the Flutter screen must not
 * count.
 */
package in.mellavo.common;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.SharedPreferencesManager;

import in.mellavo.AppActivity;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.flutter.FlutterViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * appActive is true for onPause, onResume and onBackPressed and false for the stop, restart
     * and start steps, as the expected list below shows.
     */
    private static String state(String action, boolean appActive) {
        return "{\"route\":\"psUtil\",\"action\":\"" + action + "\",\"appActive\":" + appActive + "}";
    }

    private static int appOpens() {
        return firebase("app_open").size();
    }

    @Test
    public void stopAndReturnReachPSUtilAndCountAsAppOpen() throws Exception {
        ActivityController<AppActivity> app = launch();
        // The launch itself counts as the first app open.
        assertEquals(1, appOpens());
        app.pause().stop();
        app.restart().resume();
        // subList(1, 6) skips the config message at index 0 and takes the five lifecycle messages
        // in the order they were sent.
        assertEquals("[" + String.join(", ", state("onPause", true), state("onStop", false), state("onRestart", false),
                state("onStart", false), state("onResume", true)) + "]", toDart().subList(1, 6).toString());
        assertEquals(2, appOpens());
    }

    @Test
    public void goingToTheFlutterScreenAndBackIsNoAppOpen() throws Exception {
        ActivityController<AppActivity> app = launch();
        // The calls follow Android's order for switching screens: AppActivity pauses,
        // FlutterViewActivity starts, AppActivity stops, then the reverse on the way back. This
        // round trip adds no open.
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"privacy\"}", true);
        app.pause();
        ActivityController<FlutterViewActivity> flutter = Robolectric.buildActivity(FlutterViewActivity.class).setup();
        app.stop();
        flutter.pause();
        app.restart().resume();
        flutter.stop();
        assertEquals(1, appOpens());

        // A plain stop and return afterwards still counts, so the skip is not left on.
        app.pause().stop();
        app.restart().resume();
        assertEquals(2, appOpens());
    }

    @Test
    public void backAndDeepLinkReachPSUtil() throws Exception {
        ActivityController<AppActivity> app = launch();
        // The deep link in a new intent is stored as Adjust's deep link URL.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("destsol://open?campaign=x")));
        assertEquals("destsol://open?campaign=x", SharedPreferencesManager.getDefaultInstance(context()).getDeeplinkUrl());
        app.get().onBackPressed();
        assertTrue(toDart().contains(state("onBackPressed", true)));
    }
}
