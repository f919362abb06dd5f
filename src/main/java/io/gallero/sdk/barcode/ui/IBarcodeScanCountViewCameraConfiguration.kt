/*
 * Sets up the camera behind a scan-and-count view: focus, camera module, orientation, preview
 * mode, snapping quality and size, zoom and shutter sound. Among these, only the delay after focus
 * completes can also be read back.
 */
package io.gallero.sdk.barcode.ui

import camera.CameraModule
import camera.CameraPreviewMode
import camera.ZoomRange
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * The camera settings of a scan-and-count view.
 */
interface IBarcodeScanCountViewCameraConfiguration {
    fun getDelayAfterFocusCompleteMs(): Long

    fun setDelayAfterFocusCompleteMs(value: Long)

    fun lockMinFocusDistance(value: Boolean)

    fun setAutoFocusOnTouch(value: Boolean)

    fun setCameraModule(cameraModule: CameraModule)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)

    fun setForceMaxSnappingQuality(value: Boolean)

    fun setForceMaxSnappingSize(value: Boolean)

    fun setPhysicalZoomRange(zoomRange: ZoomRange)

    fun setPhysicalZoomRatio(ratio: Float)

    fun setShutterSound(value: Boolean)
}
