package io.gallero.sdk.ui.view.generictext.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @param text is the string recognized within the finder
 */
@Parcelize
data class TextDataScannerStepResult(
    val tag: String,
    val text: String,
    val confidence: Double,
) : Parcelable
