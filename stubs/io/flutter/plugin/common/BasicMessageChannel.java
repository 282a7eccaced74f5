// Stand-in for the Flutter engine's message channel: each message sent goes to the messenger.
package io.flutter.plugin.common;

public class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, StringCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message) {
        messenger.send(name, message);
    }
}
