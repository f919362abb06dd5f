package io.gallero.sdk.ui.view.camera.configuration.json

import android.os.Parcelable
import camera.CameraModule
import camera.CameraPreviewMode
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import kotlinx.parcelize.Parcelize

/** The camera of the camera screens in the JSON configurations. */
enum class JsonCameraModule { FRONT, BACK }

/** How the preview fills the camera view in the JSON configurations. */
enum class JsonCameraPreviewMode { FIT_IN, FILL_IN }

/** The filter of the snapped pages in the JSON configurations (the names of [ImageFilterType]). */
enum class JsonImageFilterType { NONE, SENSITIVE_BINARIZATION }

/** A size in pixels; 0 on a side means no limit there. */
@Parcelize
data class JsonSize(val width: Double, val height: Double) : Parcelable

/** An aspect ratio width : height. */
@Parcelize
data class JsonAspectRatio(val width: Double, val height: Double) : Parcelable

/**
 * These conversions go by constant name, so the JSON and SDK enums must keep the same names. A
 * name missing on the other side throws IllegalArgumentException at runtime.
 */
fun JsonCameraModule.toSdk(): CameraModule = CameraModule.valueOf(name)

fun CameraModule.toJson(): JsonCameraModule = JsonCameraModule.valueOf(name)

fun JsonCameraPreviewMode.toSdk(): CameraPreviewMode = CameraPreviewMode.valueOf(name)

fun CameraPreviewMode.toJson(): JsonCameraPreviewMode = JsonCameraPreviewMode.valueOf(name)

/**
 * Throws IllegalArgumentException for any name that JsonImageFilterType lacks.
 */
fun JsonImageFilterType.toSdk(): ImageFilterType = ImageFilterType.valueOf(name)

fun ImageFilterType.toJson(): JsonImageFilterType = JsonImageFilterType.valueOf(name)

/**
 * A plain field copy; no check is made that width or height is positive.
 */
fun JsonAspectRatio.toSdk(): AspectRatio = AspectRatio(width, height)

fun AspectRatio.toJson(): JsonAspectRatio = JsonAspectRatio(width, height)

/** NONE gives null: the screen's orientation is not locked. */
fun JsonOrientationLockMode.toSdk(): CameraOrientationMode? = when (this) {
    JsonOrientationLockMode.PORTRAIT -> CameraOrientationMode.PORTRAIT
    JsonOrientationLockMode.LANDSCAPE -> CameraOrientationMode.LANDSCAPE
    JsonOrientationLockMode.NONE -> null
}

/**
 * There is no NONE case: a camera mode always maps to a locking value, so toSdk(toJson(x)) gives x
 * back.
 */
fun CameraOrientationMode.toJson(): JsonOrientationLockMode = when (this) {
    CameraOrientationMode.PORTRAIT -> JsonOrientationLockMode.PORTRAIT
    CameraOrientationMode.LANDSCAPE -> JsonOrientationLockMode.LANDSCAPE
}
