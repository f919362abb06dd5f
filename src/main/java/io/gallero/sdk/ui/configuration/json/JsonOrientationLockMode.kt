package io.gallero.sdk.ui.configuration.json

/** The orientation lock of a screen in the JSON configurations; NONE leaves it free. */
enum class JsonOrientationLockMode {
    /**
     * Gson matches these by constant name, so a rename changes the JSON accepted.
     */
    PORTRAIT,
    LANDSCAPE,
    NONE,
}
