package io.gallero.sdk.ui.view.base.configuration

/**
 * The orientation a non-camera screen (such as cropping) is locked to.
 */
enum class OrientationMode {
    /**
     * Same constants as CameraOrientationMode, but a distinct type for non-camera screens.
     */
    PORTRAIT,
    LANDSCAPE,
}
