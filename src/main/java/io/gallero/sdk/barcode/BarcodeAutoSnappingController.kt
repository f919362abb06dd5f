package io.gallero.sdk.barcode

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import camera.CameraStateCallback
import camera.CaptureInfo
import camera.FrameHandler
import camera.PictureCallback
import camera.ScanResult
import camera.CameraTakePictureCallback
import io.gallero.sdk.LicenseException
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import logging.LoggerFactory

/**
 * This class controls automatic snapping of photos when the user has scanned a barcode.
 * It automatically subscribes to the [BarcodeDetectorFrameHandler] to listen to barcode detection result in real time,
 * and the [taking picture][IGalleroCameraView.takePicture] happens asynchronously.
 * Please note that this class attaches automatically to the [IGalleroCameraView].
 *
 * @param cameraView the camera view to use.
 * @param frameHandler the frame handler to attach to the camera view.
 */
class BarcodeAutoSnappingController(val cameraView: IGalleroCameraView, frameHandler: FrameHandler) {

    /**
     * This callback is called, whenever the controller is about to snap.
     * If implementation of this callback returns false, the controller continues with its own "snap" logic.
     * If the implementation returns true, the controller stops with its "snap" logic and considers the job done
     * -> take the picture. You'll have to take the picture or decide, whether and when you want, somewhere
     * else.
     */
    interface AutoSnappingCallback {
        fun onAutoSnapping(): Boolean
    }

    private val logger: Logger = LoggerFactory.getLogger()
    private val resumed = AtomicBoolean(false)
    private val snapPending = AtomicBoolean(false)
    /**
     * Interval in milliseconds that must elapse between qualifying detections before a snap is
     * posted.
     */
    private val snapIntervalMs = AtomicLong(DEFAULT_SNAP_INTERVAL_MS)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val useFlash = false

    /**
     * This flag allows to enable/disable automatic picture capturing when a barcode is detected.
     * By default autosnapping is enabled.
     */
    var isEnabled = true

    private var autoSnappingCallback: AutoSnappingCallback? = null

    /**
     * Allows an arbitrary callback to be called upon snap. See documentation of the [AutoSnappingCallback] interface.
     */
    fun setAutoSnappingCallback(callback: AutoSnappingCallback?) {
        logger.logMethod()
        autoSnappingCallback = callback
    }

    @JvmField
    var lastSnapTime: Long = 0

    init {
        cameraView.addFrameHandler(frameHandler)

        cameraView.addPictureCallback(PictureTakenCallback())
        cameraView.addCameraStateCallback(CameraStateListener())
        cameraView.addTakePictureCallback(TakePictureListener())
    }

    /**
     * Constructor.
     * Use this constructor, if you have a variable, which holds the handler instance, which
     * was used to attach this instance of [BarcodeAutoSnappingController].
     * @param cameraView the camera view to use.
     * @param barcodeDetectorFrameHandler the barcode detector frame handler to use.
     */
    constructor(cameraView: IGalleroCameraView, barcodeDetectorFrameHandler: BarcodeDetectorFrameHandler) : this(cameraView, barcodeDetectorFrameHandler as FrameHandler) {
        barcodeDetectorFrameHandler.addResultHandler(AutoSnapResultHandler())
    }

    /**
     * snapPending keeps at most one snap queued; it is cleared when a picture arrives, the capture
     * is cancelled, the camera pauses, or snapping is disabled.
     */
    private fun scheduleSnap() {
        if (!snapPending.get()) {
            snapPending.set(true)
            mainHandler.post(snapRunnable)
        }
    }

    private val snapRunnable = Runnable {
        takeAutoSnap(this@BarcodeAutoSnappingController)
    }

    inner class CameraStateListener : CameraStateCallback {
        override fun onPause() {
            // Pausing clears the pending flag and resets lastSnapTime to 0, so after resume the
            // next detection only re-arms the timer and does not snap.
            snapPending.set(false)
            resumed.set(false)
            lastSnapTime = 0
        }

        override fun onResume() {
            resumed.set(true)
        }
    }

    inner class TakePictureListener : CameraTakePictureCallback {
        fun onTakePictureRequested() {}
        override fun onTakePictureCancelled() {
            // Removing every message on the main handler also drops snap requests that were posted
            // but have not run yet.
            mainHandler.removeCallbacksAndMessages(null)
            snapPending.set(false)
        }
    }

    inner class AutoSnapResultHandler : BarcodeDetectorFrameHandler.ResultHandler {

        override fun handle(result: ScanResult<BarcodeScanningResult?, LicenseException>): Boolean {
            logger.logMethod()
            if (result is ScanResult.SuccessResult) {
                val barcodeScanningResult = result.value
                if (resumed.get() && barcodeScanningResult != null && barcodeScanningResult.barcodeItems.isNotEmpty()) {
                    // The first qualifying detection after a pause only arms the timer; a snap is
                    // posted only once lastSnapTime is non-zero and the interval has passed again,
                    // so at least two detections are needed.
                    if (SystemClock.elapsedRealtime() - lastSnapTime > snapIntervalMs.get()) {
                        if (lastSnapTime != 0L) {
                            postSnap()
                        }
                        lastSnapTime = SystemClock.elapsedRealtime()
                    }
                }
            }

            // Returning false never claims the frame, so other result handlers still see it.
            return false
        }

        private fun postSnap() {
            // Posting to the main handler keeps scheduleSnap and the snapPending check on one
            // thread, since frame results arrive from the detection thread.
            mainHandler.post { snapFromHandler(this@BarcodeAutoSnappingController) }
        }

        private fun snapFromHandler(controller: BarcodeAutoSnappingController) {
            controller.scheduleSnap()
        }
    }

    inner class PictureTakenCallback : PictureCallback() {
        override fun onPictureTaken(image: ByteArray, captureInfo: CaptureInfo) {
            // Remove all posted snap requests.
            mainHandler.removeCallbacksAndMessages(null)
            // Finally, unset the flag.
            snapPending.set(false)
        }
    }

    companion object {

        const val DEFAULT_SNAP_INTERVAL_MS = 1_000L
        const val MAX_SNAP_INTERVAL_MS = 3_000L


        /**
         * Attach this [BarcodeAutoSnappingController] to a [IGalleroCameraView] in order to take pictures automatically.
         * Note, that auto snapping will only work if [barcodes][BarcodeItem] have been scanned and processed
         * by the given [BarcodeDetectorFrameHandler].
         *
         * @return the new instance of the [BarcodeAutoSnappingController].
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, barcodeDetectorFrameHandler: BarcodeDetectorFrameHandler)
                : BarcodeAutoSnappingController {

            return BarcodeAutoSnappingController(cameraView, barcodeDetectorFrameHandler)
        }

        /**
         * Reuses a BarcodeDetectorFrameHandler already attached to the view and only creates one
         * when none is found.
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, barcodeDetector: GalleroBarcodeDetector)
                : BarcodeAutoSnappingController {
            var frameHandler = cameraView.getAttachedFrameHandler(BarcodeDetectorFrameHandler::class.java)
            if (frameHandler == null) {
                frameHandler = BarcodeDetectorFrameHandler(barcodeDetector)
            }
            cameraView.addFrameHandler(frameHandler)
            return attach(cameraView, frameHandler)
        }

        /**
         * Takes a picture, unless auto snapping is disabled or the [AutoSnappingCallback] handled the snap itself.
         */
        @JvmStatic
        private fun takeAutoSnap(controller: BarcodeAutoSnappingController) {

            // Clearing the flag here matters because no picture will be taken, so no picture
            // callback would clear it later.
            if (!(controller.isEnabled)) {
                controller.snapPending.set(false)
                return
            }

            val callback = controller.autoSnappingCallback

            // Use callback and check, whether to proceed with own logic:
            val shouldSnap: Boolean = if (callback != null) {
                callback.onAutoSnapping()
            } else {
                false
            }

            // Take the picture.
            if (!shouldSnap) {
                controller.cameraView.takePicture(controller.useFlash, true)
            } else {
                controller.snapPending.set(false)
            }
        }
    }

    /**
     * Controls how often the auto snapping does its thing.
     *
     * @param sensitivity A value from 1.0 (responsive) to 0.0 (least responsive)
     */
    fun setSensitivity(sensitivity: Float) {
        logger.logMethod()
        // Sensitivity is inverted and clamped: 1.0 gives a 0 ms interval, 0.0 gives
        // MAX_SNAP_INTERVAL_MS, and 0.75 gives (1 - 0.75) * 3000 = 750 ms.
        val invertedSensitivity = 1.0f - sensitivity.coerceIn(0.0f, 1.0f)
        snapIntervalMs.set((invertedSensitivity * MAX_SNAP_INTERVAL_MS).toLong())
    }
}
