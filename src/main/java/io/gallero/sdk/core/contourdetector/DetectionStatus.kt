package io.gallero.sdk.core.contourdetector

/**
 * What the contour detection found on a frame; the scanner screens show a hint for each.
 */
enum class DetectionStatus {
    /**
     * The scanner view auto-snaps only on OK, or on OK_BUT_BAD_ASPECT_RATIO when it is ignored.
     */
    OK,
    OK_BUT_BAD_ANGLES,
    OK_BUT_TOO_SMALL,
    OK_BUT_BAD_ASPECT_RATIO,
    OK_OFF_CENTER,
    ERROR_NOTHING_DETECTED,
    ERROR_TOO_DARK,
    ERROR_TOO_NOISY,
}
