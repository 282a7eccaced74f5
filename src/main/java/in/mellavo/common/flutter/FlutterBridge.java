/*
 * Connects the Android app to a Flutter engine. setActivity creates, pre-warms and caches one
 * engine per activity and binds two channels: a method channel whose handler answers Dart calls by
 * passing them to user, tracking, analytics, experiment and privacy code, and a string message
 * channel for pushing data to Dart. Outgoing data goes through the sendDataToFlutterModule
 * overloads, which either open the Flutter activity or post a message, and which drop anything
 * sent before the channels exist unless it is marked critical. Critical messages wait in a static
 * list that, once channels are bound, is sent one item per second behind a config message placed
 * at its head.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import in.mellavo.GameSpecific;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * All state is static and tied to the latest activity given to setActivity, so every send depends
 * on that call having run first.
 */
public class FlutterBridge {

    // ############# Flutter New Flow #############
    public static final String TAG = "FlutterBridge";

    /**
     * Key under which setActivity stores the engine in FlutterEngineCache and under which
     * initializeChannels reads it back; it is package-visible, so other classes in this package
     * can find the same engine.
     */
    static final String FLUTTER_ENGINE_ID = "ps_flutter_engine";
    /**
     * These names must match the channel names registered on the Dart side, or the two ends never
     * connect.
     */
    private static final String FLUTTER_MESSAGE_CHANNEL = "in.mellavo.flutter.message";
    private static final String FLUTTER_METHOD_CHANNEL = "in.mellavo.flutter.method";

    /**
     * Serves as the engine's context, as the parent for FlutterViewActivity and as the UI-thread
     * poster; it is only used after _channelsInitialized is true, which cannot happen before
     * setActivity assigns it.
     */
    public static Activity activity = null;
    public static FlutterEngine flutterEngine = null;
    private static BasicMessageChannel<String> _messageChannel;
    private static MethodChannel _methodChannel;
    /**
     * Set to true only at the end of initializeChannels and set back to false when setActivity
     * replaces the engine; the send overloads read it to choose between sending, queuing and
     * dropping.
     */
    private static Boolean _channelsInitialized = false;

    // Critical Queue for calls to flutter
    private static ArrayList<FlutterCriticalQueue> criticalQueue = null;

    /**
     * Replaces any existing engine, starts Dart's default entrypoint so the engine is already
     * running before a Flutter screen opens, caches it, then binds the channels, which also starts
     * sending the critical queue.
     */
    public static void setActivity(Activity act) {
        // Instantiate a FlutterEngine.
        Log.i(TAG, "flutter - engine is initialized from Java");
        activity = act;
        // A recreated activity gets a new engine: the old one is destroyed and the channels are
        // bound again to the new one, with a new queue so that the old queue's timer keeps its own.
        if (flutterEngine != null) {
            flutterEngine.destroy();
            _channelsInitialized = false;
            criticalQueue = null;
        }
        flutterEngine = new FlutterEngine(activity);

        // Start executing Dart code to pre-warm the FlutterEngine.
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault());

        // Cache the FlutterEngine to be used by FlutterActivity.
        FlutterEngineCache
                .getInstance()
                .put(FLUTTER_ENGINE_ID, flutterEngine);

        initializeChannels();
    }

    /**
     * Nothing is queued here, so a message passed in before the channels are bound is only logged
     * and then lost.
     */
    public static void sendDataToFlutterModule(String params, boolean isActivity) {
        // Unless the four-argument overload is running, opening an activity clears the banner
        // flag, so a page opens without a banner by default.
        if (shouldResetBannerStatus && isActivity) {
            shouldShowBanner = false;
        }
        if (!_channelsInitialized) {
            Log.i(TAG, "Channels not yet initialized. Message not sent. Message=" + params);
            return;
        }
        if (isActivity) {
            // We are opening flutter modules directly
            FlutterViewActivity.startActivity(activity, params);
        } else {
            // The send is posted to the UI thread because Flutter platform channels must be used
            // from the platform thread; this lets callers on other threads use this method.
            activity.runOnUiThread(() -> _messageChannel.send(params));
        }
    }

    /**
     * This is the only overload that queues: a critical message sent before the channels exist is
     * kept and replayed later, while a non-critical one falls through and is dropped.
     */
    public static void sendDataToFlutterModule(String params, boolean isActivity, boolean isCritical) {
        if (shouldResetBannerStatus && isActivity) {
            shouldShowBanner = false;
        }
        if (isCritical && !_channelsInitialized) {
            // add to critical queue
            addToCriticalQueue(params, isActivity, false);
            return;
        }

        sendDataToFlutterModule(params, isActivity);
    }

    /**
     * toShowBanner param tells the flutter module whether to show a banner on the page
     */
    public static void sendDataToFlutterModule(String params, boolean isActivity, boolean isCritical, boolean toShowBanner) {
        // Switching the reset off keeps the chosen banner value when isActivity is true, and it is
        // switched back on afterwards, so only this call keeps the value. A queued critical
        // message does not store this flag; its replay uses whatever shouldShowBanner holds at
        // that time.
        shouldShowBanner = toShowBanner;
        shouldResetBannerStatus = false;
        sendDataToFlutterModule(params, isActivity, isCritical);
        shouldResetBannerStatus = true;
    }

    /**
     * Sends route, action and whether any app activity is in front as a non-critical message, so
     * this state is lost if the channels are not yet bound.
     */
    public static void sendStateToFlutterModule(String controller, String action) {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", controller);
            msgInfo.put("action", action);
            msgInfo.put("appActive", PSUtil.isOnAnyAppActivity());
        } catch (Exception e) {
        }
        sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Builds and sends the same message, in the same way, as sendStateToFlutterModule.
     */
    public static void sendFlutterStateToFlutterModule(String controller, String action) {
        JSONObject msgInfo = new JSONObject();
        try {
            msgInfo.put("route", controller);
            msgInfo.put("action", action);
            msgInfo.put("appActive", PSUtil.isOnAnyAppActivity());
        } catch (Exception e) {
        }
        sendDataToFlutterModule(msgInfo.toString(), false);
    }

    /**
     * Each timer callback sends at most one item, so queued messages reach Flutter about one
     * second apart, in list order.
     */
    private static void processCriticalQueue() {
        if (criticalQueue != null && criticalQueue.size() > 0) {
            // The window allows one second per item plus five spare seconds; with three items it
            // runs 8000 ms, which leaves enough ticks for every item even though the first tick is
            // skipped.
            long totalTime = (criticalQueue.size() + 5) * 1000; // adding 5 seconds for first time
            // The iterator is bound to the list that exists at this moment, and iter.remove takes
            // each sent item out of it, so each item is sent only once.
            Iterator<FlutterCriticalQueue> iter = criticalQueue.iterator();
            new CountDownTimer(totalTime, 1000) {
                // Because the first onTick does nothing, the first item goes out about one second
                // after the timer starts.
                private boolean firstTick = false;

                public void onTick(long millisUntilFinished) {
                    if (firstTick) {
                        action();
                    }
                    firstTick = true;
                }

                // When the window ends, one more item is sent if any remain; once the list is
                // empty, the ticks that are left do nothing.
                public void onFinish() {
                    action();
                }

                private void action() {
                    if (iter.hasNext()) {
                        FlutterCriticalQueue obj = iter.next();
                        // call flutter module
                        Log.i(TAG, "Processing Critical Queue params=" + obj.params);
                        // The item is sent as not critical, so that it is not queued again, and
                        // with the banner flag as it stands.
                        sendDataToFlutterModule(obj.params, obj.isActivity, false, shouldShowBanner);
                        iter.remove();
                    }
                }
            }.start();
        }
    }

    /**
     * Returns false when there is no engine and true at once when the channels are already bound.
     * Otherwise it binds both channels, registers the Dart call handler, marks the channels ready
     * and starts sending the queue, with a config message first.
     */
    private static Boolean initializeChannels() {

        if (flutterEngine == null) {
            Log.e(TAG, "Channels being initialized before FlutterEngine, ensure FlutterBridge.setActivity is called first");
            return false;
        }

        Log.i(TAG, "Attempting to initialize flutter channels");

        if (_channelsInitialized) {
            return true;
        }

        // This reads back the same engine that setActivity put in the cache just before this call.
        BinaryMessenger messenger = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID).getDartExecutor();

        _methodChannel = new MethodChannel(messenger, FLUTTER_METHOD_CHANNEL);
        _messageChannel = new BasicMessageChannel<String>(messenger, FLUTTER_MESSAGE_CHANNEL, StringCodec.INSTANCE);

        // Each Dart call is answered through result: success with a value, error with a code and a
        // message, or notImplemented.
        _methodChannel.setMethodCallHandler(
                (call, result) -> {
                    String method = call.method;
                    Log.i(TAG, "On method call triggered:" + method);
                    switch (method) {
                        case "initializeCustomView":
                            FlutterViewActivity.startActivity(activity, "");
                            result.success(null);
                            break;
                        case "showNativeToast":
                            String msg = call.argument("msg");
                            PSUtil.showMessage(msg);
                            result.success(null);
                            break;
                        case "getBatteryLevel":
                            int batteryLevel = PSUtil.getBatteryLevel();
                            // A reading of -1 means no battery level is available, and it is
                            // reported to Dart as an UNAVAILABLE error instead of a number.
                            if (batteryLevel != -1) {
                                result.success(batteryLevel);
                            } else {
                                result.error("UNAVAILABLE", "Battery level not available.", null);
                            }
                            break;
                        // This case and the next three user updates go through User.get, which
                        // throws when User has no context yet; Dart then gets an error carrying
                        // the exception message. Success is reported as 1.
                        case "updateNameEmail":
                            String name = call.argument("name");
                            String email = call.argument("email");
                            try {
                                User user = User.get();
                                user.updateNameEmail(name, email);
                                result.success(1);
                            } catch (Exception e) {
                                result.error("Exception", e.getMessage(), null);
                            }
                            break;
                        case "updateChosenCountry":
                            String chosenCountry = call.argument("cc");
                            try {
                                User user = User.get();
                                user.updateChosenCountry(chosenCountry);
                                result.success(1);
                            } catch (Exception e) {
                                result.error("Exception", e.getMessage(), null);
                            }
                            break;
                        case "updateAgeRange":
                            String cmin = call.argument("cmin");
                            String cmax = call.argument("cmax");
                            try {
                                User user = User.get();
                                user.updateAgeRange(cmin, cmax);
                                result.success(1);
                            } catch (Exception e) {
                                result.error("Exception", e.getMessage(), null);
                            }
                            break;
                        case "acceptPrivacyPolicy":
                            try {
                                User user = User.get();
                                user.acceptPrivacyPolicy();
                                result.success(1);
                            } catch (Exception e) {
                                result.error("Exception", e.getMessage(), null);
                            }
                            break;
                        case "sendTrackingFlutter":
                            String k = call.argument("k");
                            String p = call.argument("p");
                            String c = call.argument("c");
                            String o = call.argument("o");
                            String f = call.argument("f");
                            String g = call.argument("g");
                            String sp = call.argument("s");
                            String co = call.argument("co");
                            String app = call.argument("app");
                            // A missing s or app becomes an empty string and a missing or empty co
                            // becomes 1; the other arguments are passed on as received, nulls
                            // included.
                            if (sp == null) {
                                sp = "";
                            }
                            try {
                                if (co == null || co.equals("")) {
                                    co = "1";
                                }
                                if (app == null) {
                                    app = "";
                                }
                                Track.trackCounter(k, p, c, o, f, g, sp, co, app);
                                result.success(1);
                            } catch (Exception e) {
                                result.error("Exception", e.getMessage(), null);
                            }
                            break;
                        case "mopub":
                            boolean handled = GameSpecific.handleMopubDartCall(call);
                            Log.i(TAG, "Handling dart call for mopub:" + handled);
                            result.success(handled);
                            break;
                        case "logFlutterException":
                            String expMessage = call.argument("e");
                            String expStack = call.argument("s");
                            Analytics.sendReport(expStack);
                            Exception exp = new Exception(expMessage);
                            try {
                                if (expStack.length() > 0) {
                                    String[] parts = expStack.split("\n")[0].replace("#0", "").replace(" ", "").split("[\\(\\)\\:]+");
                                    // If there are fewer than four parts, the name has no dot, or
                                    // the line number is not a number, the exception keeps its own
                                    // Java trace; parse errors are caught below.
                                    if (parts.length >= 4) {
                                        String[] subparts = parts[0].split("\\.");
                                        if (subparts.length >= 2) {
                                            StackTraceElement[] trace = new StackTraceElement[]{
                                                    new StackTraceElement(subparts[0], subparts[1], parts[2], Integer.parseInt(parts[3])),
                                            };
                                            exp.setStackTrace(trace);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            Analytics.logException(exp);
                            result.success(1);
                            break;
                        case "experiment":
                            String name_exp = call.argument("name");
                            // The chosen variant string is returned to Dart unchanged.
                            String variant = Experiment.getChosenVariant(name_exp);
                            Log.i(TAG, "Handling dart call for experiment variant:" + variant);
                            result.success(variant);
                            break;
                        case "data_privacy":
                            try {
                                // The privacy states are passed on as the toString form of the
                                // call arguments.
                                PSPrivacy.sendDataPrivacyStatesToGame(call.arguments.toString());
                                result.success(1);
                            } catch (Exception e) {
                                result.error("Exception", e.getMessage(), null);
                            }
                            break;
                        case "LetterRush":
                        case "Boggle":
                        case "PSContent":
                        case "LetterHunt":
                            // These calls are ignored here
                            break;
                        default:
                            // Calls not matched above are offered to PSPNFlutterBridge, which
                            // reports whether it handled them; only calls it does not handle are
                            // answered as not implemented.
                            if (PSPNFlutterBridge.handleDartCall(call, result)) {
                                break;
                            }
                            result.notImplemented();
                            break;
                    }
                });

        // From here on, critical sends go straight out instead of joining the queue.
        _channelsInitialized = true;

        // first process config route
        JSONObject config = new JSONObject();
        try {
            config.put("route", "config");
            config.put("g", "18");
            config.put("c", "0");
        } catch (Exception e) {
        }
        // Inserting at index 0 puts config ahead of critical messages queued while the channels
        // were down: a queue holding only a privacy route from User.showPrivacy becomes config,
        // then privacy.
        addToCriticalQueue(config.toString(), false, true);
        processCriticalQueue();

        return true;
    }

    /**
     * Creates the list on first use; atStart places the item ahead of all others, otherwise items
     * keep their arrival order.
     */
    private static void addToCriticalQueue(String params, boolean isActivity, boolean atStart) {
        FlutterCriticalQueue obj = new FlutterCriticalQueue(params, isActivity);
        if (criticalQueue == null) {
            criticalQueue = new ArrayList<FlutterCriticalQueue>();
        }
        if (atStart) {
            criticalQueue.add(0, obj);
        } else {
            criticalQueue.add(obj);
        }
    }

    private static boolean shouldShowBanner = false;
    /**
     * Is false only while the four-argument overload runs, which stops the inner overloads from
     * clearing shouldShowBanner.
     */
    private static boolean shouldResetBannerStatus = true;

    public static boolean getShouldShowBanner() {
        return shouldShowBanner;
    }

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private static boolean flutterBannerPositionTop = false;

    public static void setFlutterBannerPositionTop(boolean val) {
        flutterBannerPositionTop = val;
    }

    public static boolean getFlutterBannerPositionTop() {
        return flutterBannerPositionTop;
    }

    /**
     * One pending message: its JSON params and whether replaying it opens FlutterViewActivity
     * instead of posting on the string channel.
     */
    public static class FlutterCriticalQueue {
        public String params;
        public boolean isActivity;

        FlutterCriticalQueue(String params, Boolean isActivity) {
            this.params = params;
            this.isActivity = isActivity;
        }
    }

}
