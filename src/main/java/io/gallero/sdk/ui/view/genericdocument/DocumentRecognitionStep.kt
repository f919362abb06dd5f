package io.gallero.sdk.ui.view.genericdocument

/**
 * Where a scanning session stands: not ready (no camera permission yet), ready with nothing read
 * (INITIAL), reading or done with the front and back of a pack, or done with the whole pack.
 */
enum class DocumentRecognitionStep {
    /**
     * Holds until the camera permission is given; INITIAL follows.
     */
    NOT_READY,
    INITIAL,
    SCANNING_FRONT,
    FRONT_DONE,
    SCANNING_BACK,
    BACK_DONE,
    ALL_DONE
}
