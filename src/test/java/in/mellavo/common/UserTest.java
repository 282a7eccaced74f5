/*
 * Checks how User reads playerInfo.dat (ids, their fallbacks, the base map and odd entries) and
 * that country updates and the privacy screen reach the game and Dart.
 */
package in.mellavo.common;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import android.content.Intent;

import in.mellavo.common.flutter.FlutterViewActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    @Before
    public void newProcess() throws Exception {
        // Clears the singleton so each test reads the player file again.
        setStatic(User.class, "user", null);
    }

    @Test
    public void thePlayerFileIsReadAndUpdatesReachTheGame() throws Exception {
        write("playerInfo.dat", "refId:abc,syncId:s1,name:Ann,email:ann@mail.test,created:99,gi:g1");
        launch();
        User user = User.get();
        // getPsId answers the file's refId, getRefId its syncId, and the tracking ref id falls
        // back to refId when none is given.
        assertEquals("abc", user.getPsId());
        assertEquals("s1", user.getRefId());
        assertEquals("abc", user.getTrackingRefId());
        Map<String, String> base = User.getBaseMap();
        assertEquals("Ann", base.get("name"));
        assertEquals("99", base.get("createdAt"));
        assertEquals("g1", base.get("gi"));
        // The token is syncId, count and a number, joined by underscores.
        assertTrue(User.getPurchaseToken(3).matches("s1_3_\\d+"));

        user.updateChosenCountry("IN");
        assertEquals("[UnitySendMessage User.updateChosenCountry {\"cc\":\"IN\"}]", unity().toString());
        // Opening privacy starts FlutterViewActivity. Setting that activity up sends the privacy
        // route with the given fields to Dart.
        User.showPrivacy("dark", "abc", "abc", "IN", "", "gdpr");
        Intent opened = startedActivity();
        assertEquals(FlutterViewActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(FlutterViewActivity.class, opened).setup();
        assertTrue(toDart().contains("{\"route\":\"privacy\",\"theme\":\"dark\",\"r\":\"abc\",\"tr\":\"abc\",\"g\":\"18\","
                + "\"c\":\"0\",\"cc\":\"IN\",\"su\":\"\",\"law\":\"gdpr\"}"));
    }

    @Test
    public void missingIdsFallBackAndOddEntriesAreSkipped() throws Exception {
        // The context is set directly, without a launch, so User reads the file on its own.
        User.setContext(context());
        write("playerInfo.dat", "refId:abc,name:,email:a:b,trackingRefId:t9,hobby:x");
        User user = User.get();
        // With no syncId, both syncId and the xpromo id fall back to refId.
        assertEquals("abc", user.getSyncId());
        assertEquals("abc", user.getXpromoId());
        assertEquals("t9", user.getTrackingRefId());
        assertEquals("", user.getName());
        // The email "a:b" holds an extra colon and reads as empty, and the unknown "hobby" key
        // does not stop parsing.
        assertEquals("", user.getEmail());
        assertFalse(User.isFirstLaunch);
        // An empty player file marks a first launch.
        write("playerInfo.dat", "");
        User.get();
        assertTrue(User.isFirstLaunch);
    }
}
