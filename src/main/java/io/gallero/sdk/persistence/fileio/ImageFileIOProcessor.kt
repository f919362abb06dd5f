package io.gallero.sdk.persistence.fileio

import android.graphics.Bitmap
import java.io.File
import java.io.IOException

/**
 * Writes image files, encrypted or not as the implementation does.
 */
interface ImageFileIOProcessor {

    /**
     * Encodes [image] and writes it to [file], creating its directory.
     */
    @Throws(IOException::class)
    fun writeImage(image: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, file: File)

    /**
     * Writes already encoded image bytes to [file] as they are, creating its directory.
     */
    @Throws(IOException::class)
    fun writeImage(image: ByteArray, file: File)
}
