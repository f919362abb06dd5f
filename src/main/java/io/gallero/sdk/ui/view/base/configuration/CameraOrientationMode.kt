package io.gallero.sdk.ui.view.base.configuration

/**
 * The orientation a camera screen or view locks the camera to.
 */
enum class CameraOrientationMode {
    /**
     * There is no unlocked value here; JsonOrientationLockMode.NONE maps to null instead.
     */
    PORTRAIT,
    LANDSCAPE,
}
