package io.gallero.sdk.ui.view.barcode.configuration

/**
 * Which image a barcode screen returns with its result: none, the preview frame the code was
 * found on (VIDEO_FRAME), or a picture snapped after the code was found (CAPTURED_IMAGE).
 */
enum class BarcodeImageGenerationType {
    /**
     * Names must match JsonBarcodeImageGenerationType's, since conversion goes by name.
     */
    NONE,
    VIDEO_FRAME,
    CAPTURED_IMAGE,
}
