/*
 * Checks how FlutterBridge delivers native messages to Dart. Sends made before the channels exist
 * are either queued (critical ones) or dropped. A config message leads once the app launches. An
 * activity send opens the Flutter screen, whose lifecycle is reported to both Dart and Unity. The
 * engine is rebuilt when the app activity is recreated. The banner flag applies to one send only.
 */
package in.mellavo.common.flutter;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import android.content.Intent;

import in.mellavo.AppActivity;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlutterMessagesTest {
    /**
     * Clears FlutterBridge's static channel flag, critical queue and engine so each test starts as
     * if in a new process, with no engine and nothing queued.
     */
    @Before
    public void newProcess() throws Exception {
        setStatic(FlutterBridge.class, "_channelsInitialized", false);
        setStatic(FlutterBridge.class, "criticalQueue", null);
        setStatic(FlutterBridge.class, "flutterEngine", null);
    }

    @Test
    public void messagesReachDartAndActivitySendsOpenTheFlutterScreen() throws Exception {
        // Both are sent before launch. The critical one (third argument true) is queued and
        // reaches Dart after config. The plain one is dropped.
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"early\"}", false, true);
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"dropped\"}", false);
        launch();
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"plain\"}", false);
        // Expected order is config, then the queued early message, then plain; 'dropped' never
        // appears.
        assertEquals("[{\"route\":\"config\",\"g\":\"18\",\"c\":\"0\"}, {\"route\":\"early\"}, {\"route\":\"plain\"}]",
                toDart().toString());

        // A true second argument opens FlutterViewActivity, and the message lands at index 3,
        // after the three above.
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"shop\"}", true);
        Intent opened = startedActivity();
        assertEquals(FlutterViewActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<FlutterViewActivity> screen = Robolectric.buildActivity(FlutterViewActivity.class, opened).setup();
        // Setup brings onStart and onResume, and pause and stop add onPause and onStop. Dart gets
        // all four as psUtil messages, while Unity gets only resume and pause, with empty bodies.
        screen.pause().stop();
        assertEquals("[{\"route\":\"shop\"}, "
                + "{\"route\":\"psUtil\",\"action\":\"onStart\",\"appActive\":true}, "
                + "{\"route\":\"psUtil\",\"action\":\"onResume\",\"appActive\":true}, "
                + "{\"route\":\"psUtil\",\"action\":\"onPause\",\"appActive\":true}, "
                + "{\"route\":\"psUtil\",\"action\":\"onStop\",\"appActive\":true}]",
                toDart().subList(3, 8).toString());
        assertEquals("[UnitySendMessage FlutterViewActivity.flutterAppResume , UnitySendMessage FlutterViewActivity.flutterAppPause ]",
                unity().toString());
    }

    @Test
    public void criticalActivitySendsWaitForTheChannelsAndGoOutAfterConfig() throws Exception {
        // A critical activity send before launch starts no activity: both the start and the
        // message wait for the channels.
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"privacy\"}", true, true);
        assertNull(startedActivity());
        launch();
        assertEquals(FlutterViewActivity.class.getName(), startedActivity().getComponent().getClassName());
        Robolectric.buildActivity(FlutterViewActivity.class).setup();
        // Even here, config goes out before the queued message.
        assertEquals("{\"route\":\"config\",\"g\":\"18\",\"c\":\"0\"}", toDart().get(0));
        assertEquals("{\"route\":\"privacy\"}", toDart().get(1));
    }

    @Test
    public void aRecreatedActivityGetsANewEngineWithTheChannelsBoundToIt() throws Exception {
        launch();
        FlutterEngine first = FlutterBridge.flutterEngine;
        // A second AppActivity replaces the engine. By the time idle(4000) returns, the old one is
        // destroyed, as the Dart log shows.
        Robolectric.buildActivity(AppActivity.class).setup();
        idle(4000);
        assertNotSame(first, FlutterBridge.flutterEngine);
        assertTrue(logs("Dart").contains("engine destroyed"));
        FlutterBridge.sendDataToFlutterModule("{\"route\":\"again\"}", false);
        // Only the new engine's messages are listed: config, then 'again'.
        assertEquals("[{\"route\":\"config\",\"g\":\"18\",\"c\":\"0\"}, {\"route\":\"again\"}]", toDart().toString());
        // A Dart call succeeds, so the method handler is bound to the new engine too.
        assertEquals("success", call("experiment", "name", "none").outcome);
    }

    @Test
    public void theBannerFlagHoldsForItsOwnSendOnly() throws Exception {
        launch();
        // The fourth argument sets the banner flag along with an activity send.
        FlutterBridge.sendDataToFlutterModule("{}", true, false, true);
        assertTrue(FlutterBridge.getShouldShowBanner());
        FlutterBridge.sendDataToFlutterModule("{}", false);
        // A non-activity send leaves the flag as it was.
        assertTrue(FlutterBridge.getShouldShowBanner());
        FlutterBridge.sendDataToFlutterModule("{}", true);
        // An activity send without the flag clears it. A flag given with a non-activity send does
        // not carry over to the activity send after it.
        assertFalse(FlutterBridge.getShouldShowBanner());
        FlutterBridge.sendDataToFlutterModule("{}", false, false, true);
        FlutterBridge.sendDataToFlutterModule("{}", true, false);
        assertFalse(FlutterBridge.getShouldShowBanner());
    }
}
