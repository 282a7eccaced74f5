/*
 * Checks the contact book sent to the game, and the permission request made when reading contacts
 * is not allowed. It also checks the dial-code lookup and a few cross-promotion helpers. Each test
 * runs with AsyncTasks inline, the SIM country set to India and the app launched. That way
 * background work is done when a call returns, and local numbers get code 91.
 */
package in.mellavo.pspn;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import in.mellavo.AppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The launched activity, kept so the test can read the permission request it made.
     */
    private AppActivity app;

    /**
     * The SIM country set on the shadow TelephonyManager is what GetCountryZipCode reads first.
     */
    private static void simCountry(String iso) {
        shadowOf(context().getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    @Before
    public void launchInIndia() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        simCountry("in");
        app = launch().get();
    }

    @Test
    public void grantedContactsReachTheGameWithTheDialCodeAndTheirPhotos() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The contacts provider answers the phone query with two numbers. Any other query gets a
        // photo cursor, which has a row only for contact 1.
        Provider.at(ContactsContract.AUTHORITY).rows = uri -> {
            if (uri.equals(Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE,
                        Phone.DISPLAY_NAME, Phone.STARRED});
                phones.addRow(new Object[]{"1", "555-1234", Phone.TYPE_MOBILE, "Ann", "1"});
                phones.addRow(new Object[]{"2", "+44 7700 900123", Phone.TYPE_HOME, "Bob", "0"});
                return phones;
            }
            MatrixCursor photo = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO});
            if (uri.toString().contains("/contacts/1/")) {
                photo.addRow(new Object[]{new byte[]{7, 8}});
            }
            return photo;
        };
        XPromoUtil.showContactBook();
        String sent = unity().get(0);
        assertTrue(sent, sent.startsWith("UnitySendMessage Quests.contactBookObj.showContactBook {"));
        JSONObject book = new JSONObject(sent.substring(sent.indexOf('{')));
        // 555-1234 has no leading +, so its dash is dropped and the SIM's code 91 is prefixed:
        // +915551234. The second number keeps its own code and loses its spaces.
        assertEquals("+915551234", book.getJSONObject("1").getString("NUMBER"));
        assertEquals("Ann", book.getJSONObject("1").getString("NAME"));
        assertEquals("+447700900123", book.getJSONObject("2").getString("NUMBER"));
        File files = context().getFilesDir();
        // Photos are saved in the files directory, named by the formatted number plus .png.
        // Contact 2 had no photo row, so no file is written for it.
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(files, "+915551234.png").toPath()));
        assertFalse(new File(files, "+447700900123.png").exists());
    }

    @Test
    public void withoutThePermissionItIsAskedForAndTheGameGetsNothing() {
        XPromoUtil.showContactBook();
        // Without the permission, the game still gets a message, with an empty body, and the app
        // asks for READ_CONTACTS under CONTACTS_REQUEST_ID.
        assertEquals("[UnitySendMessage Quests.contactBookObj.showContactBook ]", unity().toString());
        PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(XPromoConstants.CONTACTS_REQUEST_ID, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
    }

    @Test
    public void theDialCodeFollowsTheSimCountryElseTheLocale() {
        assertEquals("91", XPromoUtil.GetCountryZipCode());
        simCountry("gb");
        assertEquals("44", XPromoUtil.GetCountryZipCode());
        // An empty SIM country falls back to the default locale, France, which gives 33.
        simCountry("");
        Locale.setDefault(Locale.FRANCE);
        assertEquals("33", XPromoUtil.GetCountryZipCode());
    }

    @Test
    public void smsOpensAndInstalledAppsAndAttributionAnswer() {
        assertTrue(XPromoUtil.openSmsWithContact("Play with me", "+915551234"));
        Intent sms = startedActivity();
        // The SMS intent carries the number and text as extras, not in its sms: data.
        assertEquals("sms:", sms.getDataString());
        assertEquals("+915551234", sms.getStringExtra("address"));
        assertEquals("Play with me", sms.getStringExtra("sms_body"));
        // The list is split on '^', and one installed name is enough for true.
        assertTrue(XPromoUtil.areAnyOfTheAppsInstalled("no.such.app^in.mellavo.destinationsolitaire"));
        assertFalse(XPromoUtil.areAnyOfTheAppsInstalled("no.such.app"));
        assertEquals("{}", XPromoUtil.getAdjustAttributionInformation());
    }
}
