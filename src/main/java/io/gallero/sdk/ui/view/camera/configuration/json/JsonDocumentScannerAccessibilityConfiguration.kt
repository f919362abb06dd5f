package io.gallero.sdk.ui.view.camera.configuration.json

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Accessibility labels and hints of the document scanner's buttons.
 */
@Parcelize
data class JsonDocumentScannerAccessibilityConfiguration(
    val cancelButtonAccessibilityLabel: String = "",
    val cancelButtonAccessibilityHint: String = "",
    val pageCounterButtonAccessibilityLabel: String = "",
    val pageCounterAccessibilityHint: String = "",
    val flashButtonAccessibilityLabel: String = "",
    val flashButtonAccessibilityHint: String = "",
    val multiPageButtonAccessibilityLabel: String = "",
    val multiPageButtonAccessibilityHint: String = "",
    val autoSnappingButtonAccessibilityLabel: String = "",
    val autoSnappingButtonAccessibilityHint: String = "",
    val shutterButtonAccessibilityLabel: String = "",
    val shutterButtonAccessibilityHint: String = "",
) : Parcelable
