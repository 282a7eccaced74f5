/*
 * Drives the native method-call handler the way Dart would, through the harness's call helper, and
 * checks each answer and its side effects: toasts, Unity messages, logs, tracking requests and
 * started activities. The first three tests launch the app so the channels exist. The last two
 * call the game hooks directly and do not launch.
 */
package in.mellavo.common.flutter;

import static in.mellavo.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;

import in.mellavo.GameSpecific;
import in.mellavo.Harness;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSPrivacy;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DartCallsTest {
    @Test
    public void dartCallsReachNativeCodeAndTheGame() throws Exception {
        launch();
        assertEquals("success", call("showNativeToast", "msg", "Saved").outcome);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The battery answer comes from the BatteryManager capacity property, so setting it on the
        // shadow to 42 fixes the expected value.
        shadowOf(context().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals(42, call("getBatteryLevel").value);
        // Each profile update answers 1 and forwards to Unity's User object. The Unity log checked
        // below shows name and email renamed to cn and ce on the way.
        assertEquals(1, call("updateNameEmail", "name", "Ann", "email", "ann@mail.test").value);
        assertEquals(1, call("updateChosenCountry", "cc", "IN").value);
        assertEquals(1, call("updateAgeRange", "cmin", "18", "cmax", "24").value);
        assertEquals(1, call("acceptPrivacyPolicy").value);
        assertEquals("[UnitySendMessage User.updateNameEmail {\"cn\":\"Ann\",\"ce\":\"ann@mail.test\"}, "
                + "UnitySendMessage User.updateChosenCountry {\"cc\":\"IN\"}, "
                + "UnitySendMessage User.updateAgeRange {\"cmin\":\"18\",\"cmax\":\"24\"}, "
                + "UnitySendMessage User.acceptPrivacyPolicy {}]", unity().toString());
        // An experiment the game does not know answers the string '0', not a number.
        assertEquals("0", call("experiment", "name", "unknownExp").value);
        assertEquals(true, call("mopub", "a", "updateMopubConsentStatus", "optedOut", "true", "optReason", "ccpa").value);
        assertEquals(1, call("data_privacy", "law", "gdpr").value);
        assertTrue(logs("GameStudio").contains("Flutter call back to native:{law=gdpr}"));
        // A null outcome means the handler gave no answer of any kind for this method, unlike the
        // unknown name on the next line, which gets notImplemented.
        assertNull(call("LetterRush").outcome);
        assertEquals("notImplemented", call("noSuchMethod").outcome);
        call("initializeCustomView");
        assertEquals(FlutterViewActivity.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void flutterExceptionKeepsTheDartFrameWhenItParses() throws Exception {
        launch();
        // The first frame, '#0 Board.deal (package:game/board.dart:42:7)', becomes the exception's
        // top element Board.deal(game/board.dart:42): the package: prefix and the column 7 are
        // dropped. The whole stack is also logged as given.
        call("logFlutterException", "e", "boom", "s", "#0      Board.deal (package:game/board.dart:42:7)\n#1 main");
        // A stack with no parsable frame, including an empty one, leaves the exception with its
        // Java stack, so its top frame lies in the app's own code.
        call("logFlutterException", "e", "odd", "s", "no frame here");
        call("logFlutterException", "e", "empty", "s", "");
        var crashes = logs("Crashlytics");
        assertTrue(crashes.contains("log #0      Board.deal (package:game/board.dart:42:7)\n#1 main"));
        assertTrue(crashes.contains("recordException java.lang.Exception: boom at Board.deal(game/board.dart:42)"));
        assertTrue(crashes.stream().anyMatch(m -> m.startsWith("recordException java.lang.Exception: odd at in.mellavo")));
        assertTrue(crashes.stream().anyMatch(m -> m.startsWith("recordException java.lang.Exception: empty at in.mellavo")));
    }

    @Test
    public void trackingFromDartFillsItsDefaults() throws Exception {
        // The tracking record's first field, r1, is read from this file, so the file is written
        // before launch.
        Harness.write("playerInfo.dat", "refId:r1");
        launch();
        try (Server server = new Server().forTracking()) {
            call("sendTrackingFlutter", "k", "level_end", "p", "5", "c", "a:b", "o", "x", "f", "y", "g", "z");
            // Polls until the server holds exactly one request, and only then checks it.
            assertTrue(await(() -> server.requests.size() == 1));
            // Traced: refId r1, k level_end, p 5, then c 'a:b' turned into 'a-b' because ':'
            // separates the fields, then o, f and g as given, then the filled defaults: an empty
            // field, 1, a run of digits, an empty field, 1 and '^'.
            assertTrue(server.requests.get(0), server.requests.get(0).matches(
                    "POST /rest data=\\{.*\"tr\":\"r1:level_end:5:a-b:x:y:z::1:\\d+::1:\\^\".*"));
        }
    }

    @Test
    public void consentAndPrivacyReachTheGameHooks() {
        Map<String, Object> optOut = Map.of("a", "updateMopubConsentStatus", "optedOut", "true", "optReason", "r");
        // Both consent hooks accept the call only when its 'a' argument names the consent update.
        // Any other action gives false, as the two asserts below show.
        assertTrue(GameSpecific.handleMopubDartCall(new MethodCall("mopub", optOut)));
        assertTrue(PSPrivacy.handleMoPubDartCall(new MethodCall("mopub", optOut)));
        // The log joins optedOut and optReason with a colon: true:r.
        assertTrue(logs("GameStudio").contains("CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: true:r"));
        assertFalse(GameSpecific.handleMopubDartCall(new MethodCall("mopub", Map.of("a", "other"))));
        assertFalse(PSPrivacy.handleMoPubDartCall(new MethodCall("mopub", Map.of("a", "other"))));
        // The privacy states string is logged exactly as passed in.
        PSPrivacy.sendDataPrivacyStatesToGame("{\"ccpa\":1}");
        assertTrue(logs("GameStudio").contains("Flutter call back to native:{\"ccpa\":1}"));
    }

    @Test
    public void callbacksReachUnity() {
        GameSpecific.sendCallBack("NativeCallbackManager", "onDone", "{\"ok\":1}");
        // A JS callback goes to Unity's Quests object, with the whole dotted name used as the
        // method.
        PSPNGameSpecific.sendJSCallBack("questsObj.refresh", "[]");
        assertEquals("[UnitySendMessage NativeCallbackManager.onDone {\"ok\":1}, UnitySendMessage Quests.questsObj.refresh []]",
                unity().toString());
    }
}
