/*
 * Drives the app under Robolectric for the test classes: it launches AppActivity through the
 * activity lifecycle, moves the paused main looper on, and reads back what the app produced
 * through captured log lines, messages recorded on the Dart executor, and started intents. A test
 * usually calls launch first, then acts, then uses idle or await so that queued main-thread work
 * runs before it asserts. setStatic swaps or clears static fields by reflection. The nested
 * Provider and Server record each query or HTTP request they get, so a test can check what the app
 * sent.
 */
package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import in.mellavo.common.Controller;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays Android, Dart and the game servers around the app for the tests. */
public final class Harness {
    /**
     * call and toDart reach Dart traffic only through these two channel names.
     */
    public static final String METHOD_CHANNEL = "in.mellavo.flutter.method";
    public static final String MESSAGE_CHANNEL = "in.mellavo.flutter.message";

    /** Launches AppActivity as Android does and runs past the Flutter delay and the config send. */
    public static ActivityController<AppActivity> launch() throws Exception {
        // a new process would start with no channels
        setStatic(FlutterBridge.class, "_channelsInitialized", false);
        // create, start and resume run in that order, the way Android brings an activity to the
        // foreground.
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        // 4000 ms of looper time runs past the delayed Flutter start and the config send.
        // LaunchTest shows the engine still null at 1400 ms and the config message present at 4000
        // ms.
        idle(4000);
        return app;
    }

    /**
     * Moves the main looper's clock on by the given time and runs each task that falls due within
     * it, so idle(0) runs only what is already due.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A file in the game's local storage, as the game writes it. */
    public static void write(String file, String data) throws IOException {
        // The name resolves under the app's internal files directory. writeString truncates an
        // existing file, so a second write replaces the earlier data instead of adding to it.
        Files.writeString(new File(context().getFilesDir(), file).toPath(), data);
    }

    public static Intent startedActivity() {
        // Takes the next recorded started intent off the list, so each call returns a different
        // one, and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static DartExecutor dart() {
        // Usable only once the bridge's engine exists, which launch waits for.
        return FlutterBridge.flutterEngine.getDartExecutor();
    }

    /** What native code sent to Dart on the message channel. */
    public static List<String> toDart() {
        // Messages are turned into text with String.valueOf and kept in the order they were sent,
        // so tests compare JSON strings by position.
        return dart().messagesOn(MESSAGE_CHANNEL).stream().map(String::valueOf).collect(Collectors.toList());
    }

    /** Dart calls a native method with key, value, key, value... arguments. */
    public static DartExecutor.Reply call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments pair up as key then value: call("experiment", "name", "deal") gives
        // {name=deal}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a
        // key that is not a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The returned Reply holds the native answer, and SettingsTest reads its value field.
        return dart().invokeMethod(METHOD_CHANNEL, method, args);
    }

    public static List<String> logs(String tag) {
        // Only the message text is kept. Within one test the captured entries build up, so later
        // calls also see earlier lines.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The Firebase events of that name that were logged. */
    public static List<String> firebase(String event) {
        // The space after the event name keeps "install" from also matching a line such as
        // "logEvent install_x ...".
        return logs("FirebaseAnalytics").stream().filter(m -> m.startsWith("logEvent " + event + " ")).collect(Collectors.toList());
    }

    /** What the Unity game received. */
    public static List<String> unity() {
        return logs("Unity");
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones.
        // setAccessible lifts the private check, and the null target works only because the field
        // is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits, running the main looper, until the condition holds or ten seconds pass. */
    public static boolean await(Supplier<Boolean> condition) throws InterruptedException {
        return await(10, condition);
    }

    public static boolean await(int seconds, Supplier<Boolean> condition) throws InterruptedException {
        // Each round runs the main-looper tasks that are due and then sleeps 20 ms, so 50 rounds
        // make about a second and await(40, ...) polls up to 2000 times. Idling is what runs
        // callbacks that background threads post to the main thread.
        for (int i = 0; i < seconds * 50 && !condition.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so the result shows the final state
        // even when time ran out.
        return condition.get();
    }

    /** Another app's content provider, or the contacts provider: answers each query with its rows. */
    public static class Provider extends ContentProvider {
        /**
         * Each query is recorded as "uri selection [args]". The copy-on-write list lets a test
         * read it while another thread adds to it.
         */
        public final List<String> queries = new CopyOnWriteArrayList<>();
        /**
         * Tests swap in a function that answers each URI with rows. By default every query returns
         * a null cursor.
         */
        public Function<Uri, Cursor> rows = uri -> null;

        public static Provider at(String authority) {
            // Registers a new instance under the authority, so content-resolver queries for that
            // authority reach it.
            return Robolectric.buildContentProvider(Provider.class).create(authority).get();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            queries.add(uri + " " + selection + " " + Arrays.toString(args));
            return rows.apply(uri);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only query does anything: getType and insert return null, and delete and update
            // report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A game or tracking server on 127.0.0.1 that records each request and gives a set reply. */
    public static class Server implements AutoCloseable {
        /**
         * Each entry is method, URI and decoded body, joined by spaces. A GET with no body leaves
         * a trailing space, as in "GET /rest?id=7 ".
         */
        public final List<String> requests = new CopyOnWriteArrayList<>();
        /**
         * volatile because the handler thread reads status and reply while the test thread may
         * change them between requests.
         */
        public volatile int status = 200;
        public volatile String reply = "ok";
        private final HttpServer http;

        public Server() throws IOException {
            // Port 0 lets the system choose a free port, which url() reads back. A backlog of 0
            // means the system default.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // One context at "/" catches every path the app requests.
            http.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + URLDecoder.decode(body, StandardCharsets.UTF_8));
                // The content length is the reply's UTF-8 byte count, not its character count, so
                // non-ASCII replies still match their header.
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            http.start();
        }

        public String url() {
            // The path is fixed as /rest, which is why recorded requests read "POST /rest ...".
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/rest";
        }

        /** Points Track's tracking requests at this server. */
        public Server forTracking() throws Exception {
            // The context is set before the Controller is built. The static tracking controller is
            // then replaced, so Track's requests reach this server until the field is set again.
            Controller.setContext(context());
            setStatic(Track.class, "trackController", new Controller(url()));
            return this;
        }

        @Override
        public void close() {
            // A delay of 0 stops the server at once, without waiting for exchanges still in
            // progress.
            http.stop(0);
        }
    }
}
