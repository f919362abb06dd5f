/*
 * Each preview frame is checked against the licence, then detected on and delivered as one
 * ScanResult to every registered handler. detect turns the polygon and swaps the line lists to
 * match the frame's orientation, and turn does the mapping for each point.
 */
package io.gallero.sdk.contourdetector

import android.graphics.PointF
import camera.BaseResultHandler
import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionStatus
import io.gallero.sdk.core.contourdetector.Line2D
import license.LicenseFeature
import license.LicenseStatus
import manager.SapManagers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the contour detector on the camera's preview frames and hands each frame's result to its
 * [ResultHandler]s. Without a valid licence a frame yields a [ScanResult.FailureResult] with the
 * licence status, and nothing is detected.
 */
class ContourDetectorFrameHandler(private val detector: ContourDetector) : FrameHandler() {

    /**
     * A frame's detection: the status and the polygon as fractions of the upright frame (empty when
     * nothing was found), with the lines that the detector saw.
     */
    data class DetectedFrame(
        val detectionStatus: DetectionStatus,
        val polygon: List<PointF>,
        val horizontalLines: List<Line2D>,
        val verticalLines: List<Line2D>,
    )

    fun interface ResultHandler : BaseResultHandler<DetectedFrame, LicenseStatus>

    /**
     * A copy-on-write list lets handlers be added or removed while a frame is being delivered;
     * each delivery walks a snapshot.
     */
    private val handlers = CopyOnWriteArrayList<ResultHandler>()

    fun addResultHandler(handler: ResultHandler) {
        handlers.add(handler)
    }

    fun removeResultHandler(handler: ResultHandler) {
        handlers.remove(handler)
    }

    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        val sapManager = SapManagers.get()
        // The licence is checked on every frame, so a lapsed licence stops detection from the next
        // frame on.
        if (!sapManager.checkLicenseStatus(LicenseFeature.NoSdkFeature)) {
            return deliver(ScanResult.FailureResult(sapManager.licenseStatus))
        }
        return deliver(ScanResult.SuccessResult(detect(previewFrame)))
    }

    /** Detects on the NV21 frame and turns the polygon upright by the frame's orientation. */
    fun detect(previewFrame: PreviewFrame): DetectedFrame {
        val result = detector.detect(previewFrame.nv21, previewFrame.width, previewFrame.height)
        // Brings any orientation into 0..359: -90 becomes 270 and 450 becomes 90.
        val degrees = (previewFrame.orientation % 360 + 360) % 360
        val polygon = result.polygonF.map { turn(it, degrees) }
        // A quarter turn swaps the frame's axes, so the detector's vertical lines are the upright
        // frame's horizontal ones.
        val quarterTurned = degrees == 90 || degrees == 270
        return DetectedFrame(
            result.status,
            polygon,
            if (quarterTurned) result.verticalLines else result.horizontalLines,
            if (quarterTurned) result.horizontalLines else result.verticalLines,
        )
    }

    private fun deliver(result: ScanResult<DetectedFrame, LicenseStatus>): Boolean = processResult {
        var taken = false
        // handle is called before the or, so every handler gets the result even after another has
        // taken it; the frame counts as taken when any handler returned true.
        handlers.forEach { taken = it.handle(result) || taken }
        taken
    }

    companion object {
        /** Turns a point given as fractions of a frame clockwise by [degrees] (a quarter-turn multiple). */
        fun turn(point: PointF, degrees: Int): PointF = when (degrees) {
            // Clockwise: (0.2, 0.1) near the top left goes to (0.9, 0.2) near the top right.
            90 -> PointF(1f - point.y, point.x)
            180 -> PointF(1f - point.x, 1f - point.y)
            270 -> PointF(point.y, 1f - point.x)
            else -> PointF(point.x, point.y)
        }
    }
}
