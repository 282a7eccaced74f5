// Stand-in for the Flutter engine's string codec; messages stay strings.
package io.flutter.plugin.common;

public final class StringCodec {
    public static final StringCodec INSTANCE = new StringCodec();
}
