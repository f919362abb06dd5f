package io.gallero.sdk.ui.camera

import camera.CameraModule
import camera.CameraOpenCallback
import camera.CameraPreviewMode
import camera.CameraStateCallback
import camera.CameraTakePictureCallback
import camera.CaptureCallback
import camera.FrameHandler
import camera.PictureCallback
import camera.ZoomRange

/**
 * A camera view: it shows the preview, hands preview frames to its [FrameHandler]s and taken
 * pictures to its [PictureCallback]s.
 */
interface IGalleroCameraView {
    fun isFlashEnabled(): Boolean
    fun lockMinFocusDistance(locked: Boolean)
    fun lockToLandscape(force: Boolean)
    fun lockToPortrait(force: Boolean)
    fun unlockOrientation()
    fun setAutoFocusOnTouch(autoFocusOnTouch: Boolean)
    fun setCameraModule(cameraModule: CameraModule)
    fun setCameraOpenCallback(cameraOpenCallback: CameraOpenCallback)
    /**
     * Unlike setCameraOpenCallback, this takes null.
     */
    fun setCaptureCallback(captureCallback: CaptureCallback?)
    /**
     * The delay is in milliseconds.
     */
    fun setDelayAfterFocusCompleteMs(delay: Long)
    fun getDelayAfterFocusCompleteMs(): Long
    fun setSnappingAutoAdjustment(snappingAutoAdjustment: Boolean)
    fun setForceMaxSnappingQuality(forceMaxSnappingQuality: Boolean)
    fun setForceMaxSnappingSize(forceMaxSnappingSize: Boolean)
    fun setPhysicalZoom(zoom: Float)
    fun setPhysicalZoomRange(zoomRange: ZoomRange)
    fun setPreviewMode(previewMode: CameraPreviewMode)
    fun setShutterSound(enabled: Boolean)

    /** Takes a picture, after an auto focus when [doAutoFocus]. */
    fun takePicture(doAutoFocus: Boolean)

    /** Takes a picture; [cropAndRotateByExif] is handed to the picture callbacks with it. */
    fun takePicture(doAutoFocus: Boolean, cropAndRotateByExif: Boolean)
    fun useFlash(enable: Boolean)
    fun usePinchToZoom(value: Boolean)
    /**
     * Each remove takes the same instance that was added.
     */
    fun addCameraStateCallback(cameraStateCallback: CameraStateCallback)
    fun removeCameraStateCallback(cameraStateCallback: CameraStateCallback)
    /**
     * Frame handlers receive preview frames; picture callbacks receive taken pictures.
     */
    fun addFrameHandler(frameHandler: FrameHandler)
    fun removeFrameHandler(frameHandler: FrameHandler)
    fun addPictureCallback(pictureCallback: PictureCallback)
    fun removePictureCallback(pictureCallback: PictureCallback)
    fun addTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback)
    fun removeTakePictureCallback(cameraTakePictureCallback: CameraTakePictureCallback)
    fun autoFocus()
    fun continuousFocus()

    /** The attached frame handler whose class is exactly [cls], or null. */
    fun <T : FrameHandler?> getAttachedFrameHandler(cls: Class<T>): T?
    fun restartPreview()
    /**
     * startPreview and stopPreview pair up; restartPreview is a separate call.
     */
    fun startPreview()
    fun stopPreview()
}
