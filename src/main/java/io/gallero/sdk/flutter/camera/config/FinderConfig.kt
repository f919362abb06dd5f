package io.gallero.sdk.flutter.camera.config

import io.gallero.sdk.AspectRatio

/**
 * The finder from the platform view's `finder` map: its aspect ratio and its insets in dp, each
 * side null when not given.
 */
class FinderConfig {
    var finderAspectRatio: AspectRatio? = null
    var finderInsets: FinderInsets? = null

    /**
     * A null side means not given, which differs from an inset of 0.
     */
    class FinderInsets {
        var left: Number? = null
        var top: Number? = null
        var right: Number? = null
        var bottom: Number? = null
    }
}
