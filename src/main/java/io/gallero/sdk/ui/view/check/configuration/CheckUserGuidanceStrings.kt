package io.gallero.sdk.ui.view.check.configuration

/**
 * The hints the check screen shows: before a check is found, while it is held in view, while the
 * picture is taken and while it is recognized.
 */
data class CheckUserGuidanceStrings(
    val startScanning: String? = null,
    val scanning: String? = null,
    val capturing: String? = null,
    val processing: String? = null,
)
