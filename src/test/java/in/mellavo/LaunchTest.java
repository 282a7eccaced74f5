/*
 * Checks a plain launch: each module leaves its log line, a toast shows, and the config message
 * reaches Dart only after the Flutter delay.
 */
package in.mellavo;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import android.os.Build;

import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchWiresEveryModuleAndSendsConfigToDartAfterTheDelay() {
        // Built directly rather than through launch, so the looper has not moved on yet and the
        // timing below can be checked step by step.
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
        assertTrue(logs("Crashlytics").contains("setCustomKey device_model=" + Build.MODEL));
        assertTrue(logs("DestinationSolitaire").contains("InstallReferrer not supported"));
        assertTrue(Quests.isContextSet());
        Util.showMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // At 1400 ms the engine is still null. 2600 ms more, 4000 in all, have created it and sent
        // the config as the first message.
        idle(1400);
        assertNull(FlutterBridge.flutterEngine);
        idle(2600);
        assertEquals("{\"route\":\"config\",\"g\":\"18\",\"c\":\"0\"}", toDart().get(0));
    }
}
