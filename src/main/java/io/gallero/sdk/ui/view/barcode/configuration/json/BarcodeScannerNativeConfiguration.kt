package io.gallero.sdk.ui.view.barcode.configuration.json

import android.os.Parcelable
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import kotlinx.parcelize.Parcelize

/**
 * The barcode scanner's settings that only native (Android) callers give; null keeps the default.
 * The filter travels as its class and is made anew (no-argument constructor) by the screen.
 */
@Parcelize
class BarcodeScannerNativeConfiguration(
    var cancelButtonIcon: Int? = null,
    var cameraZoomRatio: Float? = null,
    var msiPlesseyChecksumAlgorithms: MutableList<MSIPlesseyChecksumAlgorithm>? = null,
    var delayAfterFocusCompleteMs: Long? = null,
    var barcodeFilter: Class<out IBarcodeFilter>? = null,
) : Parcelable

/** One native setting with its value. */
sealed class BarcodeScannerNativeParam {
    /**
     * Each subclass wraps one field of BarcodeScannerNativeConfiguration, and iterator builds it
     * only when that field is non-null. A new field needs both a subclass and an iterator entry,
     * or it is never handed on.
     */
    class BarcodeFilter(val value: Class<out IBarcodeFilter>) : BarcodeScannerNativeParam()
    class CancelButtonIcon(val value: Int) : BarcodeScannerNativeParam()
    class DelayAfterFocusCompleteMs(val value: Long) : BarcodeScannerNativeParam()
    /**
     * iterator passes the configuration's list itself, so later changes to that list show up in
     * this param.
     */
    class MsiPlesseyChecksumAlgorithms(val value: Collection<MSIPlesseyChecksumAlgorithm>) : BarcodeScannerNativeParam()
    class CameraZoomRatio(val value: Float) : BarcodeScannerNativeParam()
}

/** The native settings that are set, in declaration order. */
val BarcodeScannerNativeConfiguration.iterator: List<BarcodeScannerNativeParam>
    get() = listOfNotNull(
        cancelButtonIcon?.let { BarcodeScannerNativeParam.CancelButtonIcon(it) },
        cameraZoomRatio?.let { BarcodeScannerNativeParam.CameraZoomRatio(it) },
        msiPlesseyChecksumAlgorithms?.let { BarcodeScannerNativeParam.MsiPlesseyChecksumAlgorithms(it) },
        delayAfterFocusCompleteMs?.let { BarcodeScannerNativeParam.DelayAfterFocusCompleteMs(it) },
        barcodeFilter?.let { BarcodeScannerNativeParam.BarcodeFilter(it) },
    )
