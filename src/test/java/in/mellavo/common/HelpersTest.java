/*
 * Checks the device and app helpers in PSUtil and Util: country, version, ids, installed apps, the
 * tablet check, sound, toasts and alerts, and the five-second cache on the network check.
 */
package in.mellavo.common;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import in.mellavo.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void deviceAndAppHelpersAnswer() throws Exception {
        // The SIM country is set before launch, so the helpers see it from the start.
        shadowOf(context().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        launch();
        assertEquals("in", PSUtil.getCountry());
        assertEquals("in", Util.getCountry());
        assertEquals(1, PSUtil.getVersionCode());
        assertEquals("1.0", PSUtil.getBuildVersion());
        // Both helpers must give the same device id.
        assertEquals(PSUtil.getDeviceId(), Util.getDeviceId());
        assertFalse(PSUtil.getAdvertiserId().isEmpty());
        assertNull(PSUtil.getAdjustId());
        assertTrue(PSUtil.isAppInstalled("in.mellavo.destinationsolitaire"));
        assertFalse(PSUtil.isAppInstalled("no.such.app"));
        assertFalse(PSUtil.launchAnotherGame("no.such.app"));
        // The same instance comes back each time, so the request queue is built once and reused.
        assertSame(PSUtil.getmRequestQueue(), PSUtil.getmRequestQueue());
        // A 624 dp wide screen counts as a tablet.
        RuntimeEnvironment.setQualifiers("w624dp-h784dp-mdpi");
        assertTrue(PSUtil.isTablet());

        AudioManager audio = context().getSystemService(AudioManager.class);
        // Silent ringer mode makes sound unplayable, and normal mode makes it playable again.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(PSUtil.isSoundPlayable());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(PSUtil.isSoundPlayable());

        PSUtil.showMessage("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        PSUtil.showAlert("Oops", "No network");
        // The latest alert must already be showing, with the second argument as its message.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("No network", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void theNetworkCheckIsCachedForFiveSeconds() throws Exception {
        launch();
        // Launch has just cached a check, so dropping the network still reads online.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(PSUtil.isOnline());
        // Moving the last check five units back, the five seconds of the cache, makes the next
        // call look again and see no network.
        setStatic(PSUtil.class, "lastNetworkCheck", PSUtil.getCurrentTimestamp() - 5);
        assertFalse(PSUtil.isOnline());
    }
}
