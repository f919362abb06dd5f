package io.gallero.sdk.persistence.fileio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

/**
 * Reads and writes the SDK's files. With file encryption on, files are encrypted on disk and
 * decrypted when read through this processor.
 */
interface FileIOProcessor : ImageFileIOProcessor {

    /**
     * @return the decoded image, or null if [file] is missing or is not an image
     */
    fun readImage(file: File, options: BitmapFactory.Options? = null): Bitmap?

    /**
     * @return the plain bytes of [file]
     */
    @Throws(IOException::class)
    fun read(file: File): ByteArray
}
