/*
 * Routes game telemetry to Firebase Analytics events, Crashlytics custom keys and log lines,
 * Adjust events and the Facebook app events logger, all through static methods that share static
 * state. One of the init overloads must run first, since most methods use the analytics or
 * crashlytics field directly, and only install and setUserProperty check the analytics field for
 * null. Only the Activity overload stores the activity, which purchase, the once-only Adjust
 * events and the app instance id fetch need. Once-only events are guarded by boolean flags in the
 * "GamePrefs" preferences file, and the fetched app instance id is kept in a public field and
 * handed back to the game through GameSpecific.sendCallBack.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class Analytics {
    private static final String CLASS_NAME = "Analytics";

    /**
     * Set by either init overload and null until then.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set alongside the analytics field; setUserId, the level methods and sendReport call it
     * without a null check.
     */
    private static FirebaseCrashlytics crashlytics = null;

    /**
     * Stays empty until a fetch started by fetchFirebaseAppInstanceId completes successfully.
     */
    public static String firebaseAppInstanceId = "";

    /**
     * Set only by init(Activity); the Context overload leaves it null.
     */
    private static Activity activity = null;

    /**
     * A failed lookup is swallowed, leaving both fields unchanged, but the activity is still
     * stored.
     */
    public static void init(Activity act) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
            crashlytics = FirebaseCrashlytics.getInstance();
        } catch (Exception e) {

        }
        activity = act;
    }


    /**
     * Same lookups as the Activity overload, without storing an activity, so the activity-based
     * methods still need init(Activity).
     */
    public static void init(Context context) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            crashlytics = FirebaseCrashlytics.getInstance();
        } catch (Exception e) {

        }
    }

    /**
     * Looks up Crashlytics directly instead of using the cached field, so it does not depend on
     * init, and any failure is swallowed so reporting never throws.
     */
    public static void logException(Exception e) {
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        }catch (Exception e1){

        }
    }

    public static void setAppOpen() {
        mFirebaseAnalytics.logEvent("app_open", new Bundle());
    }

    /**
     * The id becomes both the Crashlytics user id and the "rid" custom key, so later crash reports
     * carry it.
     */
    public static void setUserId(String userId) {
        crashlytics.setUserId(userId);
        crashlytics.setCustomKey("rid",userId);
    }

    public static void setDeviceInfo(String cpuArch, String deviceWidth, String deviceHeight, String deviceModel, String deviceId, String country, String isOnline) {
        crashlytics.setCustomKey("cpu_arch", cpuArch);
        // String concatenation turns a null argument into the text "null" instead of passing null.
        crashlytics.setCustomKey("device_width", ""+deviceWidth);
        crashlytics.setCustomKey("device_height", ""+deviceHeight);
        crashlytics.setCustomKey("device_model", deviceModel);
        crashlytics.setCustomKey("country", country);
        crashlytics.setCustomKey("online", ""+isOnline);
    }

    /**
     * The "screen" key is overwritten on each call, so a crash report shows the last screen
     * viewed.
     */
    public static void screenView(String screenName) {
        crashlytics.setCustomKey("screen", screenName);
        Bundle b = new Bundle();
        b.putString("item_name", screenName);
        mFirebaseAnalytics.logEvent("view_item", b);
    }

    public static void purchase(boolean success, float price, String currency, String itemName, String itemType, String itemId, String orderId, String data, String signature) {
        // Nothing at all is sent when success is false.
        if(success) {
            AdjustEvent event = new AdjustEvent("ulj8xp");
            // The same price and currency go to Adjust as revenue, to Firebase as an
            // ecommerce_purchase, and to Facebook below.
            event.setRevenue(price, currency);
            Adjust.trackEvent(event);
            Bundle b = new Bundle();
            // The float is widened to double, so 0.99f is sent as 0.9900000095367432;
            // BigDecimal.valueOf below sees the same widened value.
            b.putDouble("value",price);
            b.putString("currency",currency);
            b.putString("transaction_id",orderId);
            mFirebaseAnalytics.logEvent("ecommerce_purchase", b);

            // Needs the activity from init(Activity); Currency.getInstance throws for a code that
            // is not ISO 4217, after Adjust and Firebase have already logged the purchase.
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
        }
    }

    public static void purchaseBegin(float price, String currency, String itemName, String itemType, String itemId) {
        Bundle b = new Bundle();
        b.putDouble("value",price);
        b.putString("currency",currency);
        mFirebaseAnalytics.logEvent("begin_checkout", b);
    }

    public static void updateVirtualCurrency(String item, int val, String trackClass, String order) {

    }

    public static void share(String method, String name, String type, String id) {
        Bundle b = new Bundle();
        b.putString("method",method);
        b.putString("item_name",name);
        b.putString("content_type",type);
        b.putString("item_id",id);
        mFirebaseAnalytics.logEvent("share", b);
    }

    public static void rating(int rating, String name) {
        Bundle b = new Bundle();
        b.putInt("rate",rating);
        b.putString("item_name",name);
        mFirebaseAnalytics.logEvent("rating", b);
    }

    public static void signUp(String method, String rid, boolean success) {
        Bundle b = new Bundle();
        b.putString("method",method);
        b.putString("rid",rid);
        b.putBoolean("success",success);
        mFirebaseAnalytics.logEvent("sign_up", b);
    }

    public static void login(String method, String screen, boolean success) {
        Bundle b = new Bundle();
        b.putString("screen",screen);
        b.putBoolean("success",success);
        mFirebaseAnalytics.logEvent("login", b);
    }

    public static void invite(String method, String screen, int count) {
        Bundle b = new Bundle();
        b.putString("method",method);
        b.putString("screen",screen);
        b.putInt("count",count);
        mFirebaseAnalytics.logEvent("invite", b);
    }
    public static void levelStart(String level, String bucket, String puzId) {
        // Paired with the "level_end" key in levelEnd, so a crash report shows whether the last
        // started level had also ended.
        crashlytics.setCustomKey("level_start", level);
        Bundle b = new Bundle();
        b.putString("level",level);
        mFirebaseAnalytics.logEvent("level_start", b);
    }

    public static void levelEnd(String level, String bucket, String puzId, int score, boolean success) {
        crashlytics.setCustomKey("level_end", level);
        Bundle b = new Bundle();
        b.putString("level",level);
        b.putInt("score",score);
        b.putBoolean("success",success);
        mFirebaseAnalytics.logEvent("level_end", b);
    }

    /**
     * Joins all ten values with semicolons into one Crashlytics log line instead of an analytics
     * event; for example, a count of 3 appears as ";3;" and null fields appear as "null".
     */
    public static void customEvent(String refId, String kind, String product, String category, String origin, String flavor, String group, String status, int count, String oppId) {
        String crumb = refId+";"+kind+";"+product+";"+category+";"+origin+";"+flavor+";"+group+";"+status+";"+count+";"+oppId;
        sendReport(crumb);
    }

    /**
     * Crashlytics log lines are attached to the next crash or non-fatal report, not sent on their
     * own.
     */
    public static void sendReport(String crumb) {
        crashlytics.log(crumb);
    }

    public static void install(final String eventName, String utm_source, String utm_medium, String utm_term, String utm_content, String utm_campaign) {
        // Without a source the call returns early; the other null UTM fields become empty strings
        // so every key is present in the bundle.
        if (utm_source == null)
            return;
        utm_medium = (utm_medium == null) ? "" : utm_medium;
        utm_term = (utm_term == null) ? "" : utm_term;
        utm_content = (utm_content == null) ? "" : utm_content;
        utm_campaign = (utm_campaign == null) ? "" : utm_campaign;
        try {
            // Unlike most methods here, this tolerates a missing init by logging and returning.
            if (mFirebaseAnalytics == null) {
                Log.i("DestinationSolitaire", "Null objects while tracking installs");
                return;
            }
            Bundle b = new Bundle();
            b.putString("source", utm_source);
            b.putString("medium", utm_medium);
            b.putString("term", utm_term);
            b.putString("content", utm_content);
            b.putString("campaign", utm_campaign);
            mFirebaseAnalytics.logEvent(eventName, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userSyncStart(boolean hasRefId) {
        Bundle b = new Bundle();
        b.putBoolean("hasRefId", hasRefId);
        mFirebaseAnalytics.logEvent("SyncStartUser", b);
    }


    public static void userSyncEnd(boolean hasRefId, String action, boolean success) {
        Bundle b = new Bundle();
        b.putBoolean("hasRefId", hasRefId);
        b.putString("action", action);
        b.putBoolean("success", success);
        mFirebaseAnalytics.logEvent("SyncEndUser", b);

    }

    public static void refIdMissing(int level) {
        Bundle b = new Bundle();
        b.putInt("level", level);
        b.putBoolean("online", PSUtil.isOnline());
        mFirebaseAnalytics.logEvent("RefIdMissing", b);
    }

    /**
     * Fires the Adjust install event once per syncId. The event type is "logout" when any stored
     * preference key contains the event token, as keys written by triggerAdjustCustomEvent for
     * that token would, and "install" otherwise.
     */
    public static void installEvent(String refId, String syncId) {
        //only fire install event once for fresh installs
        SharedPreferences pref = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // For example, syncId "42" gives the flag "install_42", so each new syncId fires the event
        // again.
        String installPref = "install_" + syncId;

        String trackInfo = "install";

        // Scans every stored key and stops at the first match.
        Map<String, ?> spMap = pref.getAll();
        for (Map.Entry<String, ?> entry : spMap.entrySet()) {
            if (entry.getKey().contains("yhf394")) {
                trackInfo = "logout";
                break;
            }
        }

        if (pref != null && !pref.getBoolean(installPref, false)) {
            AdjustEvent event = new AdjustEvent("yhf394");
            event.addPartnerParameter("refid", refId);
            event.addPartnerParameter("gid", "" + Constants.GAME_ID);
            event.addPartnerParameter("cli", "" + Constants.CLIENT);
            event.addPartnerParameter("b", "" + PSUtil.getVersionCode());
            event.addPartnerParameter("evty", trackInfo);
            event.addPartnerParameter("syncid", syncId);
            Adjust.trackEvent(event);
            Log.i("DestinationSolitaire", "firing custom install event with refid::" + refId);


            // The flag is written only after trackEvent; apply updates the in-memory preferences
            // at once and writes to disk in the background.
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(installPref, true);
            editor.apply();

        }
    }

    public static void incentLevelComplete(String refId, String duration) {
        // Once-only per refId, through the flag kept by triggerAdjustCustomEvent.
        triggerAdjustCustomEvent(refId, "wy2mbk8", duration);
    }


    public static void triggerAdjustCustomEvent(String refId, String eventName, String duration) {
        //This event needs to fire only once per user
        SharedPreferences pref = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // For example, event "abc" and refId "7" give the key "abc_7", so each event fires once
        // for each distinct refId.
        String incentPref = eventName + "_" + refId;

        //if event has not been fired for this refid
        if (pref != null && !pref.getBoolean(incentPref, false)) {
            //fire event first
            triggerAdjustEvent(refId, eventName, duration);
            //then set pref flag
            SharedPreferences.Editor editor = pref.edit();
            // Because the flag is written after firing, an exception thrown while tracking leaves
            // it unset and the next call tries again.
            editor.putBoolean(incentPref, true);
            editor.apply();
        }


    }

    /**
     * Has no once-only guard; use triggerAdjustCustomEvent for that.
     */
    public static void triggerAdjustEvent(String refId, String eventName, String duration) {

        AdjustEvent event = new AdjustEvent(eventName);
        event.addPartnerParameter("refid", refId);
        event.addPartnerParameter("gid", "" + Constants.GAME_ID);
        event.addPartnerParameter("cli", "" + Constants.CLIENT);
        event.addPartnerParameter("b", "" + PSUtil.getVersionCode());
        // Duration goes out as "ts" both as an Adjust callback parameter and as a partner
        // parameter.
        event.addCallbackParameter("ts", duration);
        event.addPartnerParameter("ts", duration);
        Adjust.trackEvent(event);
        Log.i("DestinationSolitaire", "firing adjust event with refid::" + refId);
    }

    public static void syncFabricEvent(String eventName, String status) {

    }



    public static void crashEvent(String name, String reason, final String version) {
        // Counts the crash through Track.trackCounter, not through Firebase or Crashlytics.
        Track.trackCounter("crash", name, reason, version, "", "", "", "1","");
    }

    public static void alarmErrorEvent(String alarmType) {
        Bundle b = new Bundle();
        b.putString("type",alarmType);
        mFirebaseAnalytics.logEvent("alarm_error", b);
    }

    public static void alarmEvent(String alarmType) {
        Bundle b = new Bundle();
        b.putString("type",alarmType);
        mFirebaseAnalytics.logEvent("alarm", b);
    }

    public static void alarmEventFor(String trackDay, String alarmType) {
        Bundle b = new Bundle();
        b.putString("day", trackDay);
        b.putString("type",alarmType);
        // Shares the "alarm" event name with alarmEvent and adds the day.
        mFirebaseAnalytics.logEvent("alarm", b);
    }

    public static void notifSentEventFor(String trackDay, String alarmType, String notifName, String textOrImage) {
        Bundle b = new Bundle();
        b.putString("day",trackDay);
        b.putString("type",alarmType);
        b.putString("name",notifName);
        b.putString("graphic",textOrImage);
        mFirebaseAnalytics.logEvent("alarm_sent_", b);
    }

    public static void notifNotSentEventFor(String trackDay, String alarmType, String reason) {
        Bundle b = new Bundle();
        b.putString("day",trackDay);
        b.putString("type",alarmType);
        b.putString("reason",reason);
        mFirebaseAnalytics.logEvent("alarm_not_sent_", b);
    }

    public static void bannerEventFor(String status) {
        Bundle b = new Bundle();
        b.putString("status",status);
        mFirebaseAnalytics.logEvent("BannerAds", b);
    }

    public static void interstitialEventFor(String status) {
        Bundle b = new Bundle();
        b.putString("status",status);
        mFirebaseAnalytics.logEvent("interstitialAds", b);
    }

    public static void videoEventFor(String status) {
        Bundle b = new Bundle();
        b.putString("status",status);
        mFirebaseAnalytics.logEvent("videoAds", b);
    }

    public static void offerwallEventFor(String status, String offerwallType) {
        Bundle b = new Bundle();
        b.putString("status",status);
        b.putString("offerwallType",offerwallType);
        mFirebaseAnalytics.logEvent("offerwallAds", b);
    }

    /**
     * The caller chooses the event name, so it must meet Firebase's event-name rules or the event
     * is not recorded.
     */
    public static void sendFirebaseErrorEvents(String eventName,String spriteName) {
        Bundle b = new Bundle();
        b.putString("SpriteName",spriteName);
        mFirebaseAnalytics.logEvent(eventName, b);
    }

    public static void sendFirebasePositionEvents(String eventName,String screenName) {
        Bundle b = new Bundle();
        b.putString("ScreenName",screenName);
        mFirebaseAnalytics.logEvent(eventName, b);
    }

    public static void sendFirebaseScreenErrorEvent(String screen) {
        Bundle b = new Bundle();
        b.putString("Updating",screen);
        mFirebaseAnalytics.logEvent("ScreenUpdateError", b);
    }

   /**
    * Sends the same ids as triggerAdjustEvent's partner parameters, but as ints instead of
    * strings.
    */
   public static void sendFirebaseCustomEvent(String eventName, String refId){
        Bundle b = new Bundle();
        b.putString("refid",refId);
        b.putInt("gid",Constants.GAME_ID);
        b.putInt("cli",Constants.CLIENT);
        b.putInt("b",PSUtil.getVersionCode());
        mFirebaseAnalytics.logEvent(eventName, b);
   }

    /**
     * Carries the game, client and version ids but no refid or ts, and has no once-only guard.
     */
    public static void triggerAdsAdjustEvents(String eventName) {
        AdjustEvent event = new AdjustEvent(eventName);
        event.addPartnerParameter("gid", "" + Constants.GAME_ID);
        event.addPartnerParameter("cli", "" + Constants.CLIENT);
        event.addPartnerParameter("b", "" + PSUtil.getVersionCode());

        Adjust.trackEvent(event);
    }

    public static void setUserProperty(String property, String value){
        if(mFirebaseAnalytics == null) {
            Log.i("DestinationSolitaire","setUserProperty: firebase analytics not initialized");
            return;
        }
        mFirebaseAnalytics.setUserProperty(property, value);
    }

    //AppinStanceID collection
    public static void fetchFirebaseAppInstanceId() {
        try {
            mFirebaseAnalytics.getAppInstanceId()
                    .addOnCompleteListener(activity, new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            try {
                                // getResult throws if the task failed; catching it leaves the
                                // stored id unchanged and sends no callback.
                                setFirebaseAppInstanceId(task.getResult());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFirebaseAppInstanceId(String id) {
        firebaseAppInstanceId = id;
        // Pushes the id to the game with this class's name and the method name as routing labels.
        GameSpecific.sendCallBack(CLASS_NAME, "setFirebaseAppInstanceId", firebaseAppInstanceId);
        Log.d("DestinationSolitaire","Checking Firebase id setted -"+firebaseAppInstanceId);
    }

    /**
     * Returns nothing; the id reaches the game later through the callback in
     * setFirebaseAppInstanceId.
     */
    public static void getFirebaseAppInstanceId(){
        fetchFirebaseAppInstanceId();

        return;
    }


}
