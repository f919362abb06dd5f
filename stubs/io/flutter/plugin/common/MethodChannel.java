// Stand-in for the Flutter engine class MethodChannel, written for this project; not the real engine.
package io.flutter.plugin.common;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A named channel for method calls, routed in-process by its {@link BinaryMessenger}.
 *
 * <p>{@link #invokeMethod} delivers the call, on the calling thread, to the handler most recently
 * set by another {@code MethodChannel} object of the same name on the same messenger. A channel
 * never receives its own calls, so both sides of one channel name can set a handler.
 */
public class MethodChannel {
    private static final Result NO_REPLY = new Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        if (messenger == null || name == null) {
            throw new NullPointerException("messenger and name are required");
        }
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler for calls made by other channels of this name; {@code null} removes it. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, this, handler);
    }

    /** Sends a call and ignores the reply. */
    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * Sends a call; the reply goes to {@code callback}. With no handler on the other side the
     * callback gets {@code notImplemented()}. A runtime exception thrown by the handler before it
     * replied becomes {@code error(exception class simple name, message, exception)}.
     *
     * @throws IllegalStateException if the handler replies more than once
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        Result target = callback != null ? callback : NO_REPLY;
        MethodCallHandler handler = messenger.findPeerHandler(name, this);
        if (handler == null) {
            target.notImplemented();
            return;
        }
        SingleReply reply = new SingleReply(name, method, target);
        try {
            // The call runs synchronously on the calling thread, unlike Flutter, which delivers
            // calls asynchronously through the engine.
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            if (reply.sent.get()) {
                throw e;
            }
            // Flutter replies with error code "error" and no exception as details; this stub uses
            // the simple class name and passes the exception.
            reply.error(e.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /** Receives method calls sent to a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Reply to a method call; exactly one of its methods is called once. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Forwards the first reply and rejects any later one. */
    private static final class SingleReply implements Result {
        private final String channel;
        private final String method;
        private final Result target;
        final AtomicBoolean sent = new AtomicBoolean();

        SingleReply(String channel, String method, Result target) {
            this.channel = channel;
            this.method = method;
            this.target = target;
        }

        private void claim() {
            if (!sent.compareAndSet(false, true)) {
                throw new IllegalStateException(
                        "Reply already sent for '" + method + "' on channel '" + channel + "'");
            }
        }

        @Override
        public void success(Object result) {
            claim();
            target.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            claim();
            target.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            claim();
            target.notImplemented();
        }
    }
}
