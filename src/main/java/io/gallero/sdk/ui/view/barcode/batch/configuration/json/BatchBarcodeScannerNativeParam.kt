/*
 * Holds typed parameter values for the batch barcode scanner. Each kind of value gets its own
 * subclass of one sealed class, so a `when` over it can cover every case without an else branch.
 */
package io.gallero.sdk.ui.view.barcode.batch.configuration.json

import io.gallero.sdk.barcode.IBarcodeFilter
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm

internal sealed class BatchBarcodeScannerNativeParam {
    class DelayAfterFocusCompleteMs(val value: Long) : BatchBarcodeScannerNativeParam()
    class SuccessfulDetectionInterval(val value: Long) : BatchBarcodeScannerNativeParam()
    class MsiPlesseyChecksumAlgorithms(val value: Set<MSIPlesseyChecksumAlgorithm>) : BatchBarcodeScannerNativeParam()
    class CancelButtonIcon(val value: Int) : BatchBarcodeScannerNativeParam()
    /**
     * Stores a class reference rather than an instance, and accepts any type that implements
     * IBarcodeFilter.
     */
    class BarcodeFilter(val value: Class<out IBarcodeFilter>): BatchBarcodeScannerNativeParam()
    class FormattedDataMapper(val value: Class<out FormattedBarcodeDataMapper>) : BatchBarcodeScannerNativeParam()
    class CameraZoomRatio(val value: Float): BatchBarcodeScannerNativeParam()
}
