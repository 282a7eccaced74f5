/*
 * Checks Track's sync requests to a local server. Offline entries go to track.dat, survive a
 * rebuilt singleton and go out together once online. Fields are cleaned, and without a ref id only
 * first_launch is sent.
 */
package in.mellavo.common;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.mellavo.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    /**
     * The regex prefix of a tracking POST. Braces are escaped for the regex, and the entries
     * follow in "tr".
     */
    private static final String HEAD = "POST /rest data=\\{\"c\":\"track\",\"a\":\"sync\",\"d\":\\{\"tid\":\"1\",\"gid\":\"18\","
            + "\"cli\":\"0\",\"or\":\"1\",\"rid\":\"t1\",\"gps\":\"r1\",\"tr\":\"";

    /** Switches the network and lets the 5 s connectivity cache run out. */
    private static void network(NetworkInfo info) throws Exception {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // Zeroing the last check time expires the connectivity cache, so the next check sees the
        // new network.
        setStatic(PSUtil.class, "lastNetworkCheck", 0L);
    }

    @Test
    public void offlineEntriesAreStoredReadBackAfterARestartAndSentTogether() throws Exception {
        // Gives both refId and trackingRefId, and t1 appears as rid and at the start of each
        // entry.
        write("playerInfo.dat", "refId:r1,trackingRefId:t1");
        launch();
        // The online NetworkInfo is kept so it can be restored later.
        NetworkInfo online = context().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        try (Server server = new Server().forTracking()) {
            Track.trackCounter("level_end", "5", "", "", "", "", "", "2", "");
            assertTrue(await(() -> server.requests.size() == 1));
            // An entry is colon-separated fields ending in "^". Empty fields leave runs of colons.
            assertTrue(server.requests.get(0), server.requests.get(0).matches(HEAD + "t1:level_end:5::::::1:\\d+::2:\\^\"}}&"));

            // Offline, both the normal and the immediate entry are written to track.dat, one line
            // each.
            network(null);
            Track.trackCounter("level_start", "6", "", "", "", "", "", "0", "");
            Track.trackCounterImmediate("level_end", "6", "", "", "", "", "", "0", "o9");
            assertEquals(2, Util.readFileContents(context(), "track.dat", false).split("\n").length);

            // Clearing memory and nulling the singleton acts as a restart, so the rebuilt Track
            // can only have its two entries from the file.
            Track.get().getTrackingData().clear();
            setStatic(Track.class, "track", null);
            Track restarted = Track.get();
            assertEquals(2, restarted.getNumEntries());
            network(online);
            // Both entries go in one request, in the order they were stored, and afterwards memory
            // and file are empty.
            restarted.syncPendingImmediateTracking();
            assertTrue(await(() -> server.requests.size() == 2));
            assertTrue(server.requests.get(1), server.requests.get(1).matches(HEAD
                    + "t1:level_start:6::::::1:\\d+::0:\\^t1:level_end:6::::::1:\\d+:o9:0:\\^\"}}&"));
            assertEquals(0, restarted.getNumEntries());
            assertEquals("", Util.readFileContents(context(), "track.dat", false).trim());
        }
    }

    @Test
    public void fieldsAreSanitisedAndOnlyFirstLaunchGoesWithoutARefId() throws Exception {
        launch();
        try (Server server = new Server().forTracking()) {
            // With no ref id on file, level_end and the nameless event are not sent.
            Track.trackCounter("level_end", "1", "", "", "", "", "", "0", "");
            Track.trackCounter("", "1", "", "", "", "", "", "0", "");
            // Null arguments come out empty, or 0 in the last checked field. The colon in "a:b\nc"
            // becomes "-" and the newline is dropped, giving "a-bc".
            Track.trackCounter("first_launch", "a:b\nc", null, null, null, null, null, null, null);
            assertTrue(await(() -> server.requests.size() == 1));
            // The wait makes sure no later request follows the first.
            Thread.sleep(300);
            assertEquals(1, server.requests.size());
            assertTrue(server.requests.get(0), server.requests.get(0).contains(
                    "\"rid\":\"dummy_refid\",\"gps\":\"\",\"tr\":\"dummy_refid:first_launch:a-bc::::::1:"));
            assertTrue(server.requests.get(0).endsWith("::0:^\"}}&"));
        }
    }
}
