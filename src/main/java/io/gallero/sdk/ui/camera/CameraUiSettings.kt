package io.gallero.sdk.ui.camera

/**
 * Camera settings of the ready-to-use screens: whether their camera views run on CameraX.
 */
data class CameraUiSettings(val useCameraX: Boolean)
