/*
 * Holds the document scanner's native-only settings as nullable fields in a Parcelable object. The
 * iterator property turns each field that is set into an instance of one
 * DocumentScannerNativeParam subclass, so a consumer can handle the settings with a when over the
 * sealed class. Despite its name, iterator is a List that is built anew on every read. It is empty
 * when no field is set.
 */
package io.gallero.sdk.ui.view.camera.configuration.json

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The document scanner's settings that only native (Android) callers give; null keeps the default.
 */
@Parcelize
class DocumentScannerNativeConfiguration(
    var delayAfterFocusCompleteMs: Long? = null,
    var drawPolygonShadows: Boolean? = null,
    var forceMaxSnappingSize: Boolean? = null,
    var hardwareSnapButton: Int? = null,
    var shutterSoundEnabled: Boolean? = null,
) : Parcelable

/** One native setting with its value. */
sealed class DocumentScannerNativeParam {
    /**
     * Carries a non-null Long; the iterator creates it only when the matching field is set.
     */
    class DelayAfterFocusCompleteMs(val value: Long) : DocumentScannerNativeParam()
    class DrawPolygonShadows(val value: Boolean) : DocumentScannerNativeParam()
    class ForceMaxSnappingSize(val value: Boolean) : DocumentScannerNativeParam()
    class HardwareSnapButton(val value: Int) : DocumentScannerNativeParam()
    class ShutterSoundEnabled(val value: Boolean) : DocumentScannerNativeParam()
}

/** The native settings that are set, in declaration order. */
val DocumentScannerNativeConfiguration.iterator: List<DocumentScannerNativeParam>
    get() = listOfNotNull(
        delayAfterFocusCompleteMs?.let { DocumentScannerNativeParam.DelayAfterFocusCompleteMs(it) },
        drawPolygonShadows?.let { DocumentScannerNativeParam.DrawPolygonShadows(it) },
        forceMaxSnappingSize?.let { DocumentScannerNativeParam.ForceMaxSnappingSize(it) },
        hardwareSnapButton?.let { DocumentScannerNativeParam.HardwareSnapButton(it) },
        shutterSoundEnabled?.let { DocumentScannerNativeParam.ShutterSoundEnabled(it) },
    )
