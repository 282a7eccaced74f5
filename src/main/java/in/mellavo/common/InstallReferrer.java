/*
 * Fetches the install referrer, turns its utm parameters into analytics and tracking events, and
 * records in preferences when that work is done. startConnection checks a stored flag and, if it
 * is unset, connects a referrer client with this object as listener. On an OK setup the referrer
 * details go to handleReferrer, and the connection is then closed. handleReferrer parses the
 * decoded referrer and reports it at once. It also schedules timer tasks that later send tracking
 * counters and, for referral links, a referral-code counter. The flag is set only at the end of
 * the delayed tracking task, so any earlier failure lets the next startConnection try again.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InstallReferrer implements InstallReferrerStateListener {

    /**
     * Built in startConnection and read in the setup callback; it stays null when the stored flag
     * makes startConnection return early.
     */
    InstallReferrerClient referrerClient;
    /**
     * Static so the timer tasks scheduled in handleReferrer, which run after that call returns,
     * still see the context passed to startConnection.
     */
    private static Context context;
    /**
     * Loaded in handleReferrer and reloaded in the tracking timer task; it stays null if User.get
     * throws, which the referral-code branch checks before reading the ref id.
     */
    private static User user = null;

    public void startConnection(final Context c){
        InstallReferrer.context = c;
        SharedPreferences prefs = c.getSharedPreferences(PSConstants.PREFS_MISC, Context.MODE_PRIVATE);
        boolean isReferrerDataAlreadyFetched = prefs.getBoolean(PSConstants.PREFS_MISC_INSTALL_REFERRER_KEY, false);

        // The flag is written only by the delayed tracking task in handleReferrer, so a failed
        // setup, a failed decode or an exception before that point leaves it false and the
        // referrer is fetched again on the next call.
        if(isReferrerDataAlreadyFetched){
            Log.d("DestinationSolitaire", "install referrer data: details already fetched");
            return;
        }
        try {
            referrerClient = InstallReferrerClient.newBuilder(c).build();
            // The setup result arrives later in onInstallReferrerSetupFinished, not in this call.
            referrerClient.startConnection(this);
        } catch (RuntimeException e){
            Analytics.logException(e);
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established
                try {
                    Log.v("DestinationSolitaire", "InstallReferrer connected");
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    handleReferrer(response);
                } catch (RemoteException e) {
                    Analytics.logException(e);
                } finally {
                    // The connection is closed once the details are read, whether or not reading
                    // or handling them throws; the timer tasks started by handleReferrer keep
                    // their own copies of the data.
                    referrerClient.endConnection();
                }
                break;
            // Non-OK codes are only logged and leave the stored flag unset, so the next
            // startConnection retries.
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app
                Log.w("DestinationSolitaire", "InstallReferrer not supported");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established
                Log.w("DestinationSolitaire", "Unable to connect to the service");
                break;
            default:
                Log.w("DestinationSolitaire", "responseCode not found.");

        }
    }

    /**
     * No reconnect is attempted here; a later startConnection builds a new client.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    public void handleReferrer(ReferrerDetails response) {
        String installReferrerEncoded=response.getInstallReferrer();
        // Any parameter the referrer lacks keeps its default: utm_source becomes unknown and the
        // other utm values empty strings.
        String utm_source = "unknown";
        String utm_campaign = "";
        String utm_medium = "";
        String utm_term = "";
        String utm_content = "";
        long r_ts = response.getReferrerClickTimestampSeconds();
        long i_ts = response.getInstallBeginTimestampSeconds();
        // Both timestamps are in seconds and are joined with an underscore, e.g. a click at 120
        // and an install start at 150 give 120_150.
        String timestampTracking = r_ts + "_" + i_ts;

        String tracking_event = "install";
        try{
            Controller.setContext(context);
            User.setContext(context);
            Track.setContext(context);
            user = User.get();
            Track.get();

            // A user who already has a ref id is reported as react instead of install; if any
            // setup call throws, the event stays install.
            if(!user.getRefId().equals("")){
                tracking_event = "react";
            }
        }catch (Exception e){
             e.printStackTrace();
        }

        if(installReferrerEncoded!=null) {
            try {
                installReferrerEncoded = URLDecoder.decode(installReferrerEncoded, "UTF-8");
                Log.d("DestinationSolitaire", "install referrer data: referrer decoded: " + installReferrerEncoded);
            } catch (UnsupportedEncodingException e) {
                Analytics.logException(e);
                e.printStackTrace();
                // Returning here skips Analytics.install and the tracking timer, so the stored
                // flag stays unset.
                return;
            } catch (IllegalArgumentException e) {
                // A malformed escape leaves the referrer as it came, and it is split undecoded.
                Analytics.logException(e);
            }


            String[] rawKVPairs = installReferrerEncoded.split("&");
            HashMap<String, String> referrerParams = new HashMap<>();
            for (int i = 0; i < rawKVPairs.length; i++) {
                // Every = splits, so a=b=c keeps b; a pair with no =, or with an empty value such
                // as a= (split drops the trailing empty part), has no kvp[1] and is skipped by the
                // catch. A repeated key keeps its last value.
                String[] kvp = rawKVPairs[i].split("=");
                try {
                    referrerParams.put(kvp[0], kvp[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (referrerParams.containsKey("utm_source"))
                utm_source = referrerParams.get("utm_source");
            if (referrerParams.containsKey("utm_medium"))
                utm_medium = referrerParams.get("utm_medium");
            if (referrerParams.containsKey("utm_term")) {
                utm_term = referrerParams.get("utm_term");
            }
            if (referrerParams.containsKey("utm_content")) {
                utm_content = referrerParams.get("utm_content");
            }
            if(referrerParams.containsKey("utm_campaign")){
                utm_campaign = referrerParams.get("utm_campaign");
            }

            final String referralCode = utm_content;
            // Only a referrer with utm_term equal to ref and a non-empty utm_content, e.g.
            // utm_term=ref&utm_content=AB, schedules the referral-code check, with AB as the code.
            if(utm_term != null && utm_term.equals("ref") && (utm_content != null && !utm_content.equals(""))){
                // Users with no ref id yet, or none loaded, wait 30 s instead of 10 s, giving the
                // user record time to get one before the code is checked.
                int delay = 10000;
                if(user == null || user.getRefId().equals("")){
                    delay = 30000;
                }
                final Timer referralCodeTimer = new Timer();
                referralCodeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // An empty id makes tryRefCode record the code as missing instead of
                        // validating it.
                        tryRefCode( user == null ? "" : user.getRefId(), referralCode);

                    }
                }, delay);
            }
        }

        try {
            Analytics.install(tracking_event, utm_source, utm_medium, utm_term, utm_content, utm_campaign);
            Log.i("DestinationSolitaire", "Install info:" + tracking_event + ";" + utm_source + ";" + utm_medium + ";" + utm_term + ";" + utm_content + ";" + utm_campaign);

            // The utm variables are reassigned above, so the anonymous task needs final copies;
            // timestampTracking is never reassigned and is captured directly.
            final String referrerTypeFinal = tracking_event;
            final String utm_source_final = utm_source;
            final String utm_medium_final = utm_medium;
            final String utm_content_final = utm_content;
            final String utm_campaign_final = utm_campaign;

            // Runs 30 s after the referrer is handled, independently of the referral-code timer.
            int trackingDelay = 30000;
            final Context appContext = context;
            Timer trackingTimer = new Timer();
            trackingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        user = User.get();
                        Track.setContext(appContext);
                        Track.get();
                        String app_dl_type = PSConstants.TRACK_UNKNOWN_DL;
                        boolean installedFromPlayStore = verifyInstallerId(context);
                        if(installedFromPlayStore){
                            app_dl_type = PSConstants.TRACK_PLAY_STORE_DL;
                        }

                        // Users without a ref id go through trackCounter and those with one
                        // through trackCounterImmediate; both send the same fields.
                        if(user.getRefId().equals("")){
                            Track.trackCounter(referrerTypeFinal,
                                    utm_source_final, utm_medium_final, app_dl_type, utm_content_final, utm_campaign_final, timestampTracking, "0", "");
                        }else {
                            Track.trackCounterImmediate(referrerTypeFinal,
                                    utm_source_final, utm_medium_final, app_dl_type, utm_content_final, utm_campaign_final, timestampTracking, "0", "");
                        }
                        Log.i("DestinationSolitaire", "Install - Attempting pending tracking sync:" + user.getRefId());

                        SharedPreferences prefs = context.getSharedPreferences(PSConstants.PREFS_MISC, Context.MODE_PRIVATE);
                        // Written last, so the flag is set only when every call above in this task
                        // returned without throwing.
                        prefs.edit().putBoolean(PSConstants.PREFS_MISC_INSTALL_REFERRER_KEY, true).apply();
                    }
                    catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            }, trackingDelay);

        } catch (Exception e) {
            Analytics.logException(e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns true only when the installer package is one of the two listed names; a null
     * installer or any exception gives false.
     */
    public static boolean verifyInstallerId(Context context) {
        try {
            // A list with valid installers package name
            List<String> validInstallers = new ArrayList<>(
                    Arrays.asList("com.android.vending", "com.google.android.feedback"));

            // The package name of the app that has installed your app
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

            // true if your app has been downloaded from Play Store
            return installer != null && validInstallers.contains(installer);
        }catch (Exception e){
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Only records counters: an empty id logs the code as missing a refid, and any other id logs
     * it as validating on the server. The id itself is never sent.
     */
    private void tryRefCode(String id, String code){
        if (id.equals("")) {
            Track.trackCounter(PSConstants.TRACK_INSTALL, "code", "missing", "refid", code, "", "", "0", "");
            return;
        }
        Track.trackCounter(PSConstants.TRACK_INSTALL, "code", "validating", "server", code, "auto", "", "0", "");
        Log.i("DestinationSolitaire", "Trying refcode:"+code);
    }
}
