/*
 * Checks that analytics calls reach each log tag the test reads (Firebase, Crashlytics, Facebook
 * and the game) and that the once-only events are held back by their ids. Each test launches first
 * so the modules are wired.
 */
package in.mellavo.common;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static long count(String message) {
        // Counts exact matches among the app's own log lines, so a second firing of the same event
        // would show up.
        return logs("DestinationSolitaire").stream().filter(message::equals).count();
    }

    @Test
    public void eventsReachFirebaseCrashlyticsFacebookAndTheGame() throws Exception {
        launch();
        Analytics.levelEnd("7", "b", "p", 120, true);
        Analytics.purchase(true, 2.5f, "USD", "coins", "consumable", "c1", "order-1", "", "");
        Analytics.setUserId("r1");
        Analytics.customEvent("r1", "k", "p", "c", "o", "f", "g", "s", 3, "x");
        // Fetching the instance id also sends it to the game, as the last assertion checks.
        Analytics.getFirebaseAppInstanceId();

        assertTrue(firebase("level_end").get(0).contains("level=7"));
        assertTrue(firebase("ecommerce_purchase").get(0).contains("transaction_id=order-1"));
        assertTrue(logs("Crashlytics").containsAll(List.of("setCustomKey level_end=7", "setUserId r1",
                "setCustomKey rid=r1", "log r1;k;p;c;o;f;g;s;3;x")));
        assertEquals(List.of("logPurchase 2.5 USD"), logs("FacebookAppEvents"));
        // The id is 32 lowercase hex characters.
        assertTrue(Analytics.firebaseAppInstanceId.matches("[0-9a-f]{32}"));
        assertEquals(List.of("UnitySendMessage Analytics.setFirebaseAppInstanceId " + Analytics.firebaseAppInstanceId), unity());
    }

    @Test
    public void installEventsFireOncePerSyncIdAndCustomEventsOncePerRefId() throws Exception {
        launch();
        Analytics.installEvent("r1", "s1");
        // Repeating the pair (r1, s1) fires nothing new, while s2 fires again, so the count is 2.
        Analytics.installEvent("r1", "s1");
        Analytics.installEvent("r1", "s2");
        assertEquals(2, count("firing custom install event with refid::r1"));
        // These events are held back by ref id alone: r1 twice fires once, and r2 fires once.
        Analytics.incentLevelComplete("r1", "30");
        Analytics.incentLevelComplete("r1", "30");
        Analytics.incentLevelComplete("r2", "30");
        assertEquals(1, count("firing adjust event with refid::r1"));
        assertEquals(1, count("firing adjust event with refid::r2"));

        // With a null source no install event is logged at all.
        Analytics.install("install", null, "cpc", null, null, null);
        assertTrue(firebase("install").isEmpty());
        // The null medium is logged as empty, hence "medium=," in the checked line.
        Analytics.install("install", "google", null, null, null, "spring");
        String install = firebase("install").get(0);
        assertTrue(install, install.contains("source=google") && install.contains("medium=,") && install.contains("campaign=spring"));
    }
}
