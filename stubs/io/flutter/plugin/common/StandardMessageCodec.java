// Stand-in for the Flutter engine class StandardMessageCodec, written for this project; not the real engine.
package io.flutter.plugin.common;

/** The default codec, used as the creation-argument codec of platform view factories. */
public class StandardMessageCodec implements MessageCodec<Object> {
    /** Shared instance. */
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
