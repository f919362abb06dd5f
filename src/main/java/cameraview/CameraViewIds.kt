package cameraview

import res.R

/** Ids of the camera view's own children that hosts look up. */
object CameraViewIds {
    /** The camera view's PreviewView. */
    @JvmField
    val previewView: Int = R.id.camera_preview_view
}
