package io.gallero.sdk.barcode

import camera.BaseResultHandler
import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature
import logging.LoggerFactory
import manager.SapManagers

/**
 * This class processes preview frames from the [IGalleroCameraView] and detects barcodes on them.
 * A detection runs on the next preview frame after [performSingleShotDetection] has been called;
 * the handler disables itself again for every handled frame.
 *
 * @see [IGalleroCameraView.addFrameHandler]
 */
open class BarcodeCounterFrameHandler(internal val barcodeDetector: GalleroBarcodeDetector) : FrameHandler() {

    internal val sapManager = SapManagers.get()
    private val logger = LoggerFactory.getLogger()

    /**
     * Base class for handlers of barcode detection results.
     */
    abstract class BarcodeCounterResultHandler : ResultHandler

    private val resultHandlers = LinkedHashSet<ResultHandler>()

    var viewHandler: ResultHandler? = null

    private var barcodeFilter: IBarcodeFilter? = null

    fun setBarcodeFilter(filter: IBarcodeFilter?) {
        barcodeFilter = filter
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    private var enabled: Boolean = false

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun performSingleShotDetection() {
        setEnabled(true)
    }

    fun addResultHandler(handler: ResultHandler) {
        // Handlers are kept in insertion order, and adding the same handler twice has no effect.
        synchronized(resultHandlers) {
            resultHandlers.add(handler)
        }
    }

    fun removeResultHandler(handler: ResultHandler) {
        synchronized(resultHandlers) {
            resultHandlers.remove(handler)
        }
    }

    protected fun dispatchResult(result: ScanResult<BarcodeScanningResult?, LicenseException>): Boolean {
        var ret = false
        synchronized(resultHandlers) {
            // The view handler is told first and its return value is ignored; only the registered
            // result handlers decide the returned value.
            viewHandler?.handle(result)

            for (h in resultHandlers) {
                ret = ret or h.handle(result)
            }
        }
        return ret
    }

    fun resetViewState() {
        // An empty result, stamped with the current time, makes the view handler clear what it is
        // currently showing.
        viewHandler?.handle(ScanResult.SuccessResult(BarcodeScanningResult(emptyList(), System.currentTimeMillis())))
    }

    fun applyFilter(scanResult: BarcodeScanningResult?): BarcodeScanningResult? {

        // An empty detection is turned into null, so handlers receive a success result whose value
        // may be null.
        if (scanResult == null || scanResult.barcodeItems.isEmpty()) {
            return null
        }

        val currentBarcodeFilter = barcodeFilter
        if (currentBarcodeFilter != null) {
            // After filtering, the list may be empty even though the input was not; the timestamp
            // and preview frame are kept.
            val goodBarcodes = scanResult.barcodeItems.filter { barcode ->
                currentBarcodeFilter.acceptsBarcode(barcode)
            }
            return BarcodeScanningResult(goodBarcodes, scanResult.timestamp, scanResult.previewFrame)
        }

        return scanResult
    }

    @Synchronized
    override fun handleFrame(previewFrame: FrameHandler.PreviewFrame): Boolean {
        logger.logMethod()
        // Disabling before any work means each performSingleShotDetection call handles exactly one
        // frame, even when the license check fails.
        setEnabled(false) // next frame is blocked already!
        if (!sapManager.checkLicenseStatus(LicenseFeature.Barcode)) {
            dispatchResult(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
            return false
        }

        var filteredResult: BarcodeScanningResult? = applyFilter(detectFrame(previewFrame))

        return dispatchResult(ScanResult.SuccessResult(filteredResult))
    }

    private fun detectFrame(previewFrame: FrameHandler.PreviewFrame): BarcodeScanningResult? {
        return if (previewFrame.finderRect == null) {
            barcodeDetector.detectFromNv21(previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation, null, false)
        } else {
            barcodeDetector.detectFromNv21(previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation, previewFrame.finderRect, false)
        }
    }

    /**
     * Callback used to notify about barcode detection results from the frame handler
     */
    fun interface ResultHandler : BaseResultHandler<BarcodeScanningResult?, LicenseException>

    companion object {

        /**
         * Attach this [BarcodeCounterFrameHandler] to a [IGalleroCameraView] in order to scan [barcodes][BarcodeItem].
         *
         * @return the attached frame handler
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, barcodeDetector: GalleroBarcodeDetector): BarcodeCounterFrameHandler {
            // Reuses an already attached handler of this class, so repeated attach calls share one
            // instance and its result handlers.
            var frameHandler = cameraView.getAttachedFrameHandler(BarcodeCounterFrameHandler::class.java)
            if (frameHandler == null) {
                frameHandler = BarcodeCounterFrameHandler(barcodeDetector)
            }
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
