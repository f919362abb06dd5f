// Stand-in for the Flutter engine class BinaryMessenger, written for this project; not the real engine.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-process message hub that connects {@link MethodChannel} and {@link EventChannel} objects by
 * channel name. Create one with {@code new BinaryMessenger()} and share it between the plugin and
 * the host side. Nothing is encoded: arguments and replies are passed as objects.
 */
public class BinaryMessenger {
    /** Per channel name: the handler set by each channel object, in order of setting. */
    private final Map<String, LinkedHashMap<MethodChannel, MethodChannel.MethodCallHandler>>
            methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    synchronized void setMethodCallHandler(
            String name, MethodChannel owner, MethodChannel.MethodCallHandler handler) {
        LinkedHashMap<MethodChannel, MethodChannel.MethodCallHandler> byOwner =
                methodHandlers.get(name);
        if (byOwner == null) {
            if (handler == null) {
                return;
            }
            byOwner = new LinkedHashMap<>();
            methodHandlers.put(name, byOwner);
        }
        // Flutter keeps one handler per channel name; this stub keeps one per channel object, so
        // several channels of one name can each hold a handler.
        byOwner.remove(owner);
        if (handler != null) {
            byOwner.put(owner, handler);
        } else if (byOwner.isEmpty()) {
            methodHandlers.remove(name);
        }
    }

    /** The handler most recently set on {@code name} by a channel object other than caller. */
    synchronized MethodChannel.MethodCallHandler findPeerHandler(String name, MethodChannel caller) {
        LinkedHashMap<MethodChannel, MethodChannel.MethodCallHandler> byOwner =
                methodHandlers.get(name);
        MethodChannel.MethodCallHandler found = null;
        if (byOwner != null) {
            for (Map.Entry<MethodChannel, MethodChannel.MethodCallHandler> e : byOwner.entrySet()) {
                if (e.getKey() != caller) {
                    found = e.getValue();
                }
            }
        }
        return found;
    }

    synchronized void setStreamHandler(String name, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(name);
        } else {
            streamHandlers.put(name, handler);
        }
    }

    /**
     * Host side: starts listening to event channel {@code name}, calling its stream handler's
     * {@code onListen(arguments, events)}.
     *
     * @return false if no stream handler is set for the channel
     */
    public boolean listen(String name, Object arguments, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler;
        synchronized (this) {
            handler = streamHandlers.get(name);
        }
        if (handler == null) {
            return false;
        }
        handler.onListen(arguments, events);
        return true;
    }
}
