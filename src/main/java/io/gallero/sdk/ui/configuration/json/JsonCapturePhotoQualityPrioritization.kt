package io.gallero.sdk.ui.configuration.json

/** What the camera favours when it takes a picture; QUALITY takes the largest, best pictures. */
enum class JsonCapturePhotoQualityPrioritization {
    /**
     * Gson reads these by constant name, so a rename changes the JSON accepted.
     */
    SPEED,
    BALANCED,
    QUALITY,
}
