package io.gallero.sdk.ui.view.barcode.batch.configuration.json

import android.os.Parcelable
import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import kotlinx.parcelize.Parcelize

/**
 * The batch barcode scanner's settings that only native (Android) callers give; null keeps the
 * default. The filter and the mapper travel as classes and are made anew by the screen.
 */
@Parcelize
class BatchBarcodeScannerNativeConfiguration(
    var msiPlesseyChecksumAlgorithms: List<MSIPlesseyChecksumAlgorithm>? = null,
    var barcodeFilter: Class<out IBarcodeFilter>? = null,
    var cameraZoomRatio: Float? = null,
    var cancelButtonIcon: Int? = null,
    var formattedDataMapper: Class<out FormattedBarcodeDataMapper>? = null,
    var successfulDetectionInterval: Long? = null,
    var delayAfterFocusCompleteMs: Long? = null,
) : Parcelable

/** The native settings that are set, in declaration order. */
internal val BatchBarcodeScannerNativeConfiguration.iterator: List<BatchBarcodeScannerNativeParam>
    get() = listOfNotNull(
        msiPlesseyChecksumAlgorithms?.let { BatchBarcodeScannerNativeParam.MsiPlesseyChecksumAlgorithms(it.toSet()) },
        barcodeFilter?.let { BatchBarcodeScannerNativeParam.BarcodeFilter(it) },
        cameraZoomRatio?.let { BatchBarcodeScannerNativeParam.CameraZoomRatio(it) },
        cancelButtonIcon?.let { BatchBarcodeScannerNativeParam.CancelButtonIcon(it) },
        formattedDataMapper?.let { BatchBarcodeScannerNativeParam.FormattedDataMapper(it) },
        successfulDetectionInterval?.let { BatchBarcodeScannerNativeParam.SuccessfulDetectionInterval(it) },
        delayAfterFocusCompleteMs?.let { BatchBarcodeScannerNativeParam.DelayAfterFocusCompleteMs(it) },
    )
