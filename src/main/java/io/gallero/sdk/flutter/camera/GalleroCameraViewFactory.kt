package io.gallero.sdk.flutter.camera

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Makes the camera platform views; Flutter hands [create] a MutableContextWrapper around the
 * activity and the view's creation parameters as a map.
 */
internal class GalleroCameraViewFactory(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * StandardMessageCodec decodes Dart's map as a HashMap, and args is null without creation
     * parameters. The cast is unchecked, so a value of the wrong type fails only where it is read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        GalleroCameraPlatformView(context, messenger, viewId, args as HashMap<String, Any>?)
}
