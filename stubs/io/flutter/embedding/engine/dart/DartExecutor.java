// Stand-in for the Flutter engine's Dart executor and messenger. No Dart runs here: a run plays the
// Dart side by calling invokeMethod (a Dart call to the native handler) and reading messagesOn (what
// native code sent to Dart). Each message to Dart is logged too.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    public static final String TAG = "Dart";
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<Object>> received = new HashMap<>();

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        Log.i(TAG, "running entrypoint " + entrypoint.name);
    }

    @Override
    public void send(String channel, Object message) {
        Log.i(TAG, "received on " + channel + ": " + message);
        received.computeIfAbsent(channel, k -> new ArrayList<>()).add(message);
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** What native code has sent to Dart on this channel, oldest first. */
    public List<Object> messagesOn(String channel) {
        return received.computeIfAbsent(channel, k -> new ArrayList<>());
    }

    /** Dart calls a native method; the reply tells what the handler answered. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    public static class Reply implements MethodChannel.Result {
        public String outcome;
        public Object value;

        @Override
        public void success(Object result) {
            outcome = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            outcome = "error";
            value = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            outcome = "notImplemented";
        }
    }

    public static class DartEntrypoint {
        final String name;

        DartEntrypoint(String name) {
            this.name = name;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
