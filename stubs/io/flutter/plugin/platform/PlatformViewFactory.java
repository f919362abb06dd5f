// Stand-in for the Flutter engine class PlatformViewFactory, written for this project; not the real engine.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

/** Creates the platform views of one view type. */
public abstract class PlatformViewFactory {
    /**
     * @param createArgsCodec codec of the creation arguments; accepted for source compatibility,
     *     unused because creation arguments are handed over in-process as objects
     */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    /** Creates the view with the given id; {@code args} are the creation arguments or null. */
    public abstract PlatformView create(Context context, int viewId, Object args);
}
