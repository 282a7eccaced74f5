/*
 * Checks that quest notification data, whether saved from Dart or read from files, comes back
 * through Quests.get. It also checks that the app's resume and pause hooks ask Dart for shared
 * quest data and share it, and that saveToLocalStorage reports whether it wrote.
 */
package in.mellavo.pspn;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import in.mellavo.PSPNGameSpecific;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestsTest {
    @Test
    public void savedQuestNotificationsAreReadBack() throws Exception {
        launch();
        call("updateQuestNotifs", "dailyQuestUnlockTime", 1700000000, "shouldShowDailyQuestNotif", true,
                "isDailyQuestCompleted", true);
        Quests quests = Quests.get();
        assertEquals(1700000000L, quests.getDailyQuestUnlockTime());
        assertTrue(quests.getShouldShowDailyQuestNotif());
        assertTrue(quests.getIsDailyQuestCompleted());

        PSPNGameSpecific.onAppResume();
        PSPNGameSpecific.onAppPause();
        // Index 0 is the config message, so resume's request and pause's share sit at 1 and 2.
        assertEquals("[{\"route\":\"pspn\",\"action\":\"gettingSharedData\",\"controller\":\"quests\"}, "
                + "{\"route\":\"pspn\",\"action\":\"shareDataBetweenGames\",\"controller\":\"quests\"}]",
                toDart().subList(1, 3).toString());
    }

    @Test
    public void theOlderFileIsTheFallbackAndTheXpromoFileComesFirst() throws Exception {
        launch();
        // Written after launch. Quests.get then reads this older file as the fallback, before any
        // xpromo data has been saved.
        write("ds_quests.json", "{\"dailyQuestUnlockTime\":55,\"isDailyQuestCompleted\":true,"
                + "\"xpromoNotifs\":{\"xpromoNotifCap\":1,\"globalNotifCap\":false}}");
        Quests quests = Quests.get();
        assertEquals(55, quests.getDailyQuestUnlockTime());
        assertTrue(quests.getIsDailyQuestCompleted());
        assertEquals(1, quests.getXpromoNotifCap());
        assertFalse(quests.getShouldObeyGlobalNotifCap());

        Quests.saveXpromoNotifData("{\"xpromoNotifs\":{\"xpromoNotifCap\":3,\"notifRewards\":[2.5]}}");
        quests = Quests.get();
        assertEquals(3, quests.getXpromoNotifCap());
        // notifRewards is indexed by notification type. Type 1 lies past the one-item array and
        // reads as 0.
        assertEquals(2.5, quests.getNotifRewardForType(0), 0);
        assertEquals(0, quests.getNotifRewardForType(1), 0);
        // A save holding only rewards replaces the earlier reward list, so type 0 now reads 4.
        Quests.saveXpromoNotifData("{\"xpromoNotifs\":{\"notifRewards\":[4]}}");
        assertEquals(4, Quests.get().getNotifRewardForType(0), 0);
    }

    @Test
    public void savingSaysWhetherItWrote() {
        PSPNGameSpecific.setContext(context());
        assertTrue(PSPNGameSpecific.saveToLocalStorage("notif_ds_quests.json", "{\"a\":1}"));
        // With no context, saving returns false rather than failing.
        PSPNGameSpecific.setContext(null);
        assertFalse(PSPNGameSpecific.saveToLocalStorage("notif_ds_quests.json", "{\"a\":2}"));
    }
}
