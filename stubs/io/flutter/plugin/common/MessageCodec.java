// Stand-in for the Flutter engine class MessageCodec, written for this project; not the real engine.
package io.flutter.plugin.common;

/**
 * Marks the codec a {@code PlatformViewFactory} is built with. Messages stay in-process here, so
 * nothing is encoded and the type has no members.
 */
public interface MessageCodec<T> {
}
