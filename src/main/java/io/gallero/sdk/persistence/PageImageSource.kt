package io.gallero.sdk.persistence

/**
 * Where a page's image came from.
 */
enum class PageImageSource {
    /**
     * Not given, e.g. an image added through [PageFileStorage.add] without a source.
     */
    UNDEFINED,

    /**
     * A picture taken by the user with the shutter button.
     */
    MANUAL_SNAP,

    /**
     * A picture taken by the camera's auto-snapping.
     */
    AUTOSNAPPING,

    /**
     * A camera preview frame.
     */
    CAMERA_FRAME;
}
