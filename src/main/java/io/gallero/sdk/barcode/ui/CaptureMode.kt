package io.gallero.sdk.barcode.ui

/**
 * How [BarcodeScanAndCountView] gets the image it counts: the next preview frame ([FRAME]) or a
 * picture taken with the camera ([CAMERA]).
 */
enum class CaptureMode {
    /**
     * Needs no picture: the count runs on the next preview frame.
     */
    FRAME,
    CAMERA,
}
