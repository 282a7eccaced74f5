/*
 * Installs a second app with a launcher activity in the shadow package manager, then plays Dart
 * calls to the game-network handler. It checks that each call reaches Unity, the installed-app
 * check, the stored quest data or an app launch.
 */
package in.mellavo.common.flutter;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import in.mellavo.pspn.Quests;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PSPNFlutterBridgeTest {
    @Test
    public void gameNetworkCallsFromDartReachTheGame() throws Exception {
        // The launcher intent filter is what lets launchAnotherApp resolve this package to its
        // Main activity.
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        PackageInfo solitaire = new PackageInfo();
        solitaire.packageName = "in.cardgame.solitaire";
        solitaire.applicationInfo = new ApplicationInfo();
        solitaire.applicationInfo.packageName = solitaire.packageName;
        packages.installPackage(solitaire);
        ComponentName main = new ComponentName(solitaire.packageName, "in.cardgame.solitaire.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        launch();

        call("onPspnModuleInteracted", "method", "openQuest", "args", "{\"id\":3}");
        assertEquals("[UnitySendMessage PSPNFlutterBridge.openQuest {\"id\":3}]", unity().toString());
        // bundleIds and gameIds are comma lists, each with a trailing comma, paired by position.
        // The answer holds 16, the id at the solitaire package's position.
        assertEquals(List.of("16"), call("getInstalledApps", "bundleIds", "in.mellavo.wordtrip,in.cardgame.solitaire,",
                "gameIds", "9,16,").value);
        // The unlock time goes in as an int and reads back from Quests as a long.
        call("updateQuestNotifs", "dailyQuestUnlockTime", 1700000000, "shouldShowDailyQuestNotif", true,
                "isDailyQuestCompleted", false);
        assertEquals(1700000000L, Quests.get().getDailyQuestUnlockTime());
        assertEquals("success", call("launchAnotherApp", "bundleId", "in.cardgame.solitaire").outcome);
        assertEquals(main, startedActivity().getComponent());
    }
}
