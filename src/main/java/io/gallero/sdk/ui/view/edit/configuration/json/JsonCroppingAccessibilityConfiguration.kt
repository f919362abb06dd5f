package io.gallero.sdk.ui.view.edit.configuration.json

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Accessibility labels and hints of the cropping screen's buttons; a key missing in the JSON
 * reads as "".
 */
@Parcelize
data class JsonCroppingAccessibilityConfiguration(
    val cancelButtonAccessibilityLabel: String = "",
    val cancelButtonAccessibilityHint: String = "",
    val doneButtonAccessibilityLabel: String = "",
    val doneButtonAccessibilityHint: String = "",
    val detectButtonAccessibilityLabel: String = "",
    val detectButtonAccessibilityHint: String = "",
    val resetButtonAccessibilityLabel: String = "",
    val resetButtonAccessibilityHint: String = "",
    val rotateButtonAccessibilityLabel: String = "",
    val rotateButtonAccessibilityHint: String = "",
) : Parcelable
