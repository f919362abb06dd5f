/*
 * Runs VIN recognition on camera preview frames behind a license check and fans each success or
 * license failure out to registered handlers. attachTo builds the handler and registers it with a
 * camera view, and handleFrame, synchronized on the instance, checks the license, scans and
 * dispatches. The handler set is locked both when adding and when iterating.
 */
package vin.scanner

import io.gallero.sap.SapManager
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.IGalleroCameraView

import manager.SapManagers

import camera.BaseResultHandler as ResultHandler
import camera.FrameHandler
import camera.ScanResult

import license.LicenseFeature

import java.util.LinkedHashSet

internal class VinScanFrameHandler(private val vinScanner: VinScanner) : FrameHandler() {
    /**
     * Insertion-ordered, so handlers run in registration order, and a handler added twice runs
     * once.
     */
    private val resultHandlers = LinkedHashSet<VinResultHandler>()
    private val sapManager: SapManager = SapManagers.get()

    fun handleResult(result: ScanResult<VinScanResult, LicenseException>): Boolean {
        return processResult {
            var success = false
            synchronized(resultHandlers) {
                for (handler in resultHandlers) {
                    // The non-short-circuit or calls every handler even after one succeeds; the
                    // result is true if any handler returned true, and false with no handlers.
                    success = success or handler.handle(result)
                }
            }
            success
        }
    }

    fun addResultHandler(resultHandler: VinResultHandler) {
        synchronized(resultHandlers) {
            resultHandlers.add(resultHandler)
        }
    }

    interface VinResultHandler : ResultHandler<VinScanResult, LicenseException>

    @Synchronized
    override fun handleFrame(previewFrame: FrameHandler.PreviewFrame): Boolean {
        if (!sapManager.checkLicenseStatus(LicenseFeature.TextLineRecognition)) {
            val license = sapManager.licenseStatus
            val licenseException = LicenseException(license.description)
            handleResult(ScanResult.FailureResult(licenseException))
            return false
        }

        val nv21 = previewFrame.nv21
        val result = vinScanner.scan(
            nv21,
            previewFrame.width,
            previewFrame.height,
            previewFrame.orientation,
            previewFrame.finderRect
        )

        /**
         * A frame with no VIN returns true; otherwise the handlers' combined success is returned.
         */
        return result?.let { handleResult(ScanResult.SuccessResult(it)) } ?: true
    }

    companion object {
        fun attachTo(cameraView: IGalleroCameraView, vinScanner: VinScanner): VinScanFrameHandler {
            val frameHandler = VinScanFrameHandler(vinScanner)
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
