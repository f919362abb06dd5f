/*
 * Holds the finder document scanner's native-only settings as nullable fields that can be
 * parcelled. getIterator turns the fields that are set into FinderDocumentScannerNativeParameter
 * instances in a fixed order, so a caller can apply each one with a when. Because it is a
 * function, each call builds a new list, and that list is empty when no field is set.
 */
package io.gallero.sdk.ui.view.camera.configuration.json

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The finder document scanner's settings that only native (Android) callers give; null keeps the default.
 */
@Parcelize
class FinderDocumentScannerNativeConfiguration(
    var delayAfterFocusCompleteMs: Long? = null,
    var drawPolygonShadows: Boolean? = null,
    var forceMaxSnappingSize: Boolean? = null,
    var hardwareSnapButton: Int? = null,
    var shutterSoundEnabled: Boolean? = null,
) : Parcelable

/** One native setting with its value. */
sealed class FinderDocumentScannerNativeParameter {
    /**
     * Wraps the non-null Long taken from delayAfterFocusCompleteMs when getIterator finds it set.
     */
    class DelayAfterFocusCompleteMs(val value: Long) : FinderDocumentScannerNativeParameter()
    class DrawPolygonShadows(val value: Boolean) : FinderDocumentScannerNativeParameter()
    class ForceMaxSnappingSize(val value: Boolean) : FinderDocumentScannerNativeParameter()
    class HardwareSnapButton(val value: Int) : FinderDocumentScannerNativeParameter()
    class ShutterSoundEnabled(val value: Boolean) : FinderDocumentScannerNativeParameter()
}

/** The native settings that are set, in declaration order. */
fun FinderDocumentScannerNativeConfiguration.getIterator(): List<FinderDocumentScannerNativeParameter> = listOfNotNull(
    delayAfterFocusCompleteMs?.let { FinderDocumentScannerNativeParameter.DelayAfterFocusCompleteMs(it) },
    drawPolygonShadows?.let { FinderDocumentScannerNativeParameter.DrawPolygonShadows(it) },
    forceMaxSnappingSize?.let { FinderDocumentScannerNativeParameter.ForceMaxSnappingSize(it) },
    hardwareSnapButton?.let { FinderDocumentScannerNativeParameter.HardwareSnapButton(it) },
    shutterSoundEnabled?.let { FinderDocumentScannerNativeParameter.ShutterSoundEnabled(it) },
)
