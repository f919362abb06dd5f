package io.gallero.sdk.ui.camera

import android.graphics.ImageFormat

import androidx.camera.core.ImageProxy

import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.camera.util.PreviewImageUtil

import java.util.concurrent.Executor

/**
 * Turns a captured [image] into JPEG bytes (a JPEG image's own bytes, a YUV_420_888 image
 * encoded at [quality]) and hands them with the image's rotation to [callback] through
 * [callbackExecutor]. The image is always closed.
 */
class JPEGImageSaver @JvmOverloads constructor(
    private val image: ImageProxy,
    private val callbackExecutor: Executor,
    private val callback: OnImageProcessedCallback,
    private val quality: Int = DEFAULT_QUALITY,
) : Runnable {

    enum class SaveError {
        /** The image's format is neither JPEG nor YUV_420_888. */
        UNSUPPORTED_FORMAT,

        /** The image could not be read or encoded. */
        ENCODE_FAILED,
    }

    interface OnImageProcessedCallback {
        fun onError(error: SaveError?, message: String?, throwable: Throwable?)
        fun onImageSaved(outputImage: ByteArray, imageOrientation: Int)
    }

    override fun run() {
        // Only the callback is chosen inside the try and run after finally. The image is therefore
        // closed before any callback, and a throwing callback is never reported as ENCODE_FAILED.
        val result: () -> Unit = try {
            val rotation = image.imageInfo.rotationDegrees
            when (image.format) {
                ImageFormat.JPEG -> {
                    // The duplicate is rewound so the whole buffer is read without moving the
                    // plane buffer's own position.
                    val buffer = image.planes[0].buffer.duplicate().apply { rewind() }
                    val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
                    ({ callback.onImageSaved(bytes, rotation) })
                }
                ImageFormat.YUV_420_888 -> {
                    // YUV_420_888 is first repacked to NV21 for the JPEG encoder.
                    val nv21 = PreviewImageUtil.convertYUV420toNV21(image)
                    val bytes = CameraImageUtils.nv21ToJpeg(nv21, image.width, image.height, quality)
                    ({ callback.onImageSaved(bytes, rotation) })
                }
                else -> {
                    val message = "Unsupported image format ${image.format}"
                    ({ callback.onError(SaveError.UNSUPPORTED_FORMAT, message, null) })
                }
            }
        } catch (e: Exception) {
            ({ callback.onError(SaveError.ENCODE_FAILED, e.message, e) })
        } finally {
            image.close()
        }
        // Exactly one of onImageSaved or onError runs, on callbackExecutor.
        callbackExecutor.execute(result)
    }

    private companion object {
        /**
         * Used only when encoding YUV images; JPEG images keep their own bytes.
         */
        const val DEFAULT_QUALITY = 100
    }
}
