/*
 * Checks how install referrers are handled: query parsing into source, medium, term, content and
 * campaign, the Firebase events, delayed tracking requests to a local server, the fetched flag in
 * prefs_misc, and the connection ending on success and failure. A hand-made client lets the tests
 * call the setup callback directly.
 */
package in.mellavo.common;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import com.adjust.sdk.SharedPreferencesManager;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private static ReferrerDetails referrer(String query) {
        // The query is URL-encoded before use, the form the referrer string arrives in.
        return raw(URLEncoder.encode(query, StandardCharsets.UTF_8));
    }

    /**
     * Puts the string in as it is, so malformed percent escapes reach the code unchanged.
     */
    private static ReferrerDetails raw(String installReferrer) {
        Bundle details = new Bundle();
        details.putString("install_referrer", installReferrer);
        // Fixed click and install times. The tracked line joins them as 1700000000_1700000050.
        details.putLong("referrer_click_timestamp_seconds", 1700000000L);
        details.putLong("install_begin_timestamp_seconds", 1700000050L);
        return new ReferrerDetails(details);
    }

    /** A connected referrer service that gives these details, or fails when they are null. */
    private static InstallReferrerClient client(ReferrerDetails details, List<String> ended) {
        // Reports ready, and startConnection does nothing, so a test calls
        // onInstallReferrerSetupFinished itself.
        return new InstallReferrerClient() {
            public boolean isReady() {
                return true;
            }

            public void startConnection(InstallReferrerStateListener listener) {
            }

            public void endConnection() {
                // Each end is recorded, so a test can count how many connections closed.
                ended.add("ended");
            }

            public ReferrerDetails getInstallReferrer() throws RemoteException {
                // Null details throw RemoteException to take the failure path.
                if (details == null) {
                    throw new RemoteException("service died");
                }
                return details;
            }
        };
    }

    @Test
    public void theReferrerIsParsedTrackedAfterItsDelayAndMarkedFetched() throws Exception {
        // A player file with refId r1 is written before launch, so the tracked lines carry r1.
        write("playerInfo.dat", "refId:r1");
        // The installer is set to the Play Store package. The second test shows another installer
        // fails verifyInstallerId.
        context().getPackageManager().setInstallerPackageName(context().getPackageName(), "com.android.vending");
        launch();
        SharedPreferences misc = context().getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
        try (Server server = new Server().forTracking()) {
            new InstallReferrer().handleReferrer(
                    referrer("utm_source=google&utm_medium=cpc&utm_term=ref&utm_content=CODE1&utm_campaign=spring"));
            // With a player on file this referrer logs a "react" event, and each parsed field
            // appears in it.
            String react = firebase("react").get(0);
            assertTrue(react, react.contains("source=google, ") && react.contains("medium=cpc") && react.contains("term=ref")
                    && react.contains("content=CODE1") && react.contains("campaign=spring"));
            // The flag is still unset right after handling. It is set only once tracking has gone
            // out.
            assertFalse(misc.getBoolean("install_referrer", false));

            // Two tracked lines are expected: a code-validation entry with CODE1, and the react
            // entry with source, medium, content, campaign and the joined timestamps.
            String code = ".*r1:install:code:validating:server:CODE1:auto::1:\\d+::0:\\^.*";
            String install = ".*r1:react:google:cpc:playstore_dl:CODE1:spring:1700000000_1700000050:1:\\d+::0:\\^.*";
            // Up to 40 seconds, since these requests are sent only after a delay.
            assertTrue(await(40, () -> server.requests.stream().anyMatch(r -> r.matches(code))
                    && server.requests.stream().anyMatch(r -> r.matches(install))));
            assertTrue(await(() -> misc.getBoolean("install_referrer", false)));
        }
    }

    @Test
    public void aFreshInstallWithoutSourceIsUnknownAndTheFetchedFlagStopsTheNextFetch() throws Exception {
        // Clearing the User singleton leaves no player to load.
        setStatic(User.class, "user", null);
        launch();
        // The bare "broken" part, which has no "=", does not stop the other fields from being
        // read, and the missing source is logged as unknown.
        new InstallReferrer().handleReferrer(referrer("utm_medium=banner&broken"));
        String install = firebase("install").get(0);
        assertTrue(install, install.contains("medium=banner") && install.contains("source=unknown"));

        context().getPackageManager().setInstallerPackageName(context().getPackageName(), "com.other.store");
        assertFalse(InstallReferrer.verifyInstallerId(context()));

        // commit writes the flag before startConnection reads it, so the fetch is skipped and
        // logged.
        context().getSharedPreferences("prefs_misc", Context.MODE_PRIVATE).edit().putBoolean("install_referrer", true).commit();
        new InstallReferrer().startConnection(context());
        assertTrue(logs("DestinationSolitaire").contains("install referrer data: details already fetched"));
    }

    @Test
    public void theConnectionEndsAndAMalformedReferrerIsTrackedUndecoded() throws Exception {
        launch();
        List<String> ended = new ArrayList<>();
        InstallReferrer malformed = new InstallReferrer();
        // "100%zz" is not a valid percent escape. The logged medium keeps it undecoded.
        malformed.referrerClient = client(raw("utm_source=mail&utm_medium=100%zz"), ended);
        malformed.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK);
        String install = firebase("install").get(0);
        assertTrue(install, install.contains("source=mail") && install.contains("medium=100%zz"));

        InstallReferrer failing = new InstallReferrer();
        failing.referrerClient = client(null, ended);
        failing.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK);
        // The connection is ended once on success and once when getInstallReferrer throws.
        assertEquals(2, ended.size());
    }

    @Test
    public void aReferralCodeIsTrackedWhenNoUserCanBeLoaded() throws Exception {
        launch();
        // Clearing the static context and user means no user can be loaded, yet the referral code
        // is still logged.
        setStatic(InstallReferrer.class, "context", null);
        setStatic(InstallReferrer.class, "user", null);
        new InstallReferrer().handleReferrer(referrer("utm_source=friend&utm_term=ref&utm_content=CODE2"));
        String install = firebase("install").get(0);
        assertTrue(install, install.contains("content=CODE2"));
    }

    @Test
    public void theInstallBroadcastReachesAdjust() {
        // The broadcast names the app's package, so it reaches the app's receiver. idle(0) runs
        // delivery, and Adjust's stored raw referrers then hold the query.
        context().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context().getPackageName()).putExtra("referrer", "utm_source=partner"));
        idle(0);
        assertTrue(SharedPreferencesManager.getDefaultInstance(context()).getRawReferrerArray().toString()
                .contains("utm_source=partner"));
    }
}
