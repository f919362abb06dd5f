/*
 * Runs barcode detection on camera preview frames and hands each result to the registered result
 * handlers. For each frame, handleFrame first asks frameDebouncer whether to skip. It then checks
 * the Barcode license and, on failure, dispatches a failure result. Otherwise it detects barcodes,
 * inside the finder rect if there is one, and filters them; a result that still holds items
 * activates the debouncer. dispatchResult runs every handler under a lock on the handler set,
 * inside processResult, and combines their return values with OR.
 */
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
 * Please note that this class attaches automatically to the [IGalleroCameraView], and can be
 * "enabled" AND "disabled" by calling `setEnabled(true | false)` appropriately.
 *
 * @see [IGalleroCameraView.addFrameHandler]
 */
open class BarcodeDetectorFrameHandler(internal val barcodeDetector: GalleroBarcodeDetector) : FrameHandler() {

    internal val sapManager = SapManagers.get()
    private val logger = LoggerFactory.getLogger()

    /**
     * Base class for handlers of barcode detection results.
     */
    abstract class BarcodeDetectorResultHandler : ResultHandler

    /**
     * Insertion order sets the order in which handlers are called, and adding the same handler
     * twice has no effect; every access locks on this set.
     */
    private val resultHandlers = LinkedHashSet<ResultHandler>()
    /**
     * Starts with DEFAULT_DETECTION_INTERVAL_MS (10000) converted to Long; setDetectionInterval
     * replaces it.
     */
    private val frameDebouncer = SuccessFrameDebouncer(DEFAULT_DETECTION_INTERVAL_MS.toLong())

    private var barcodeFilter: IBarcodeFilter? = null

    fun setBarcodeFilter(filter: IBarcodeFilter?) {
        barcodeFilter = filter
    }

    private var enabled = true

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Sets the interval in milliseconds between two successive detections.
     * @param millis the interval in milliseconds.
     */
    fun setDetectionInterval(millis : Long) {
        frameDebouncer.interval = millis
        frameDebouncer.reset()
    }

    fun addResultHandler(handler: ResultHandler) {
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
        return processResult {
            synchronized(resultHandlers) {
                // `or` is not short-circuiting, so every handler is called even after one has
                // returned true.
                var ret = false
                for (h in resultHandlers) {
                    ret = ret or h.handle(result)
                }
                ret
            }
        }
    }

    fun applyFilter(scanResult: BarcodeScanningResult?): BarcodeScanningResult? {

        // A null or empty detection becomes null, so handlers receive SuccessResult(null) rather
        // than an empty item list.
        if (scanResult == null || scanResult.barcodeItems.isEmpty()) {
            return null
        }

        val currentBarcodeFilter = barcodeFilter
        // With three detected items and a filter that accepts one, handlers get a new result with
        // that one item, keeping the original timestamp and preview frame. The filtered list may
        // be empty.
        if (currentBarcodeFilter != null) {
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

        // Skipped frames return false and reach no handler.
        if (frameDebouncer.shouldSkip()) {
            return false
        }

        // Without a valid Barcode license, detection does not run. Handlers get a FailureResult
        // carrying the license status description, and the frame returns false.
        if (!sapManager.checkLicenseStatus(LicenseFeature.Barcode)) {
            dispatchResult(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
            return false
        }

        val result = applyFilter(detectFrame(previewFrame))

        // Only a result that still has items after filtering activates the debouncer; a null
        // result does not.
        if (result != null && result.barcodeItems.isNotEmpty()) {
            frameDebouncer.activate()
        }

        return dispatchResult(ScanResult.SuccessResult(result))
    }

    private fun detectFrame(previewFrame: FrameHandler.PreviewFrame): BarcodeScanningResult? {
        // Without a finder rect, the whole frame goes to the detector.
        return if (previewFrame.finderRect == null) {
            barcodeDetector.detectFromNv21(previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation)
        } else {
            barcodeDetector.detectFromNv21(previewFrame.nv21, previewFrame.width, previewFrame.height, previewFrame.orientation, previewFrame.finderRect)
        }
    }

    /**
     * Callback used to notify about barcode detection results from the frame handler
     */
    fun interface ResultHandler : BaseResultHandler<BarcodeScanningResult?, LicenseException>

    companion object {
        const val DEFAULT_DETECTION_INTERVAL_MS : Int = 10000

        /**
         * Attach this [BarcodeDetectorFrameHandler] to a [IGalleroCameraView] in order to scan [barcodes][BarcodeItem].
         *
         * @return the attached frame handler
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, barcodeDetector: GalleroBarcodeDetector): BarcodeDetectorFrameHandler {
            // An already attached handler of this class is reused instead of creating a second
            // one; addFrameHandler is still called either way.
            var frameHandler = cameraView.getAttachedFrameHandler(BarcodeDetectorFrameHandler::class.java)
            if (frameHandler == null) {
                frameHandler = BarcodeDetectorFrameHandler(barcodeDetector)
            }
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
