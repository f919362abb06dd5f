// Stand-in for the Flutter engine class EventChannel, written for this project; not the real engine.
package io.flutter.plugin.common;

/**
 * A named channel for a stream of events. The stream handler is registered on the
 * {@link BinaryMessenger}; a listener attaches with {@link BinaryMessenger#listen}.
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        if (messenger == null || name == null) {
            throw new NullPointerException("messenger and name are required");
        }
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler that serves listeners of this channel; {@code null} removes it. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }

    /** Produces the events of a channel while someone listens. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Receives the events of a channel. */
    public interface EventSink {
        /**
         * Flutter's EventSink also has error and endOfStream; this stub has only success.
         */
        void success(Object event);
    }
}
