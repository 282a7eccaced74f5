// Stand-in for the Flutter engine's messenger between native code and Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native to Dart: what a channel sends. */
    void send(String channel, Object message);

    /** Dart to native: the handler that a method channel registers. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
