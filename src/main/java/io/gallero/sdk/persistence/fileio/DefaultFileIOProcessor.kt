/*
 * Writes and reads image files, encrypting on write and decrypting on read with one optional
 * AesFileCipher, so both directions need the same key. Bitmaps are compressed in memory and then
 * take the byte-array write path; reads load the whole file, decrypt and decode. create prefers an
 * app-supplied processor.
 */
package io.gallero.sdk.persistence.fileio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.gallero.sdk.persistence.FileStorageSettings
import logging.LoggerFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException

/**
 * The SDK's file processor: plain files, or AES-encrypted ones when [cipher] is given.
 */
class DefaultFileIOProcessor(private val cipher: AesFileCipher? = null) : FileIOProcessor {

    private val logger = LoggerFactory.getLogger()

    override fun writeImage(image: Bitmap, compressFormat: Bitmap.CompressFormat, quality: Int, file: File) {
        val bytes = ByteArrayOutputStream()
        // compress reports failure through its return value; throwing here means nothing gets
        // written.
        if (!image.compress(compressFormat, quality, bytes)) {
            throw IOException("Can't encode the image as $compressFormat")
        }
        writeImage(bytes.toByteArray(), file)
    }

    override fun writeImage(image: ByteArray, file: File) {
        file.parentFile?.mkdirs()
        // Overwrites any existing file; without a cipher the bytes are stored unchanged.
        file.writeBytes(cipher?.encrypt(image) ?: image)
    }

    override fun readImage(file: File, options: BitmapFactory.Options?): Bitmap? {
        // Missing files and directories give null before anything is read.
        if (!file.isFile) return null
        return try {
            val bytes = read(file)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        } catch (e: IOException) {
            logger.logException(e)
            null
        }
    }

    override fun read(file: File): ByteArray {
        val bytes = file.readBytes()
        return try {
            cipher?.decrypt(bytes) ?: bytes
        } catch (e: GeneralSecurityException) {
            // A wrong key or altered file surfaces as IOException, so callers handle one exception
            // type.
            throw IOException("Can't decrypt ${file.path}", e)
        }
    }

    companion object {
        /**
         * @return the app's custom processor of [settings] if it has one, else this processor,
         * encrypting with the app's key when [FileStorageSettings.encryptionEnabled]
         */
        @JvmStatic
        fun create(context: Context, settings: FileStorageSettings): FileIOProcessor =
            settings.customFileIOProcessor
                ?: DefaultFileIOProcessor(if (settings.encryptionEnabled) AesFileCipher(AesFileCipher.appKey(context)) else null)
    }
}
