package blob

import android.content.res.AssetManager

import io.gallero.sdk.persistence.BlobStoreStrategy

import io.gallero.sdk.exceptions.files.blobManager.BlobsDirectoryException

import model.Blob
import model.OcrLanguage

import java.io.File
import java.io.IOException

/**
 * Copies blobs from the app's assets to the SDK's files ([fetchBlob]), and names the files that
 * blob preparation leaves in the SDK files directory, which `GalleroSDKInitializer` removes once
 * the blobs are in place.
 */
class BlobManager(private val assets: AssetManager, private val blobStoreStrategy: BlobStoreStrategy) {

    /**
     * The parent of the binaries directory; the !! throws when it has none.
     */
    private val sdkFilesDirectory: File
        get() = blobStoreStrategy.binariesDirectory.parentFile!!

    /**
     * Writes to a temporary file first, so an interrupted copy never leaves a partial blob under
     * the blob's own name.
     */
    @Throws(IOException::class)
    fun fetchBlob(blob: Blob) {
        val target = File(blob.localPath)
        // The result of mkdirs is not checked; a directory that can't be made fails when the
        // stream is opened.
        target.parentFile?.mkdirs()
        // The temporary file sits beside the target, so the rename stays within one directory.
        val partial = File(target.path + ".part")
        assets.open(blob.remotePath).use { input -> partial.outputStream().use { input.copyTo(it) } }
        // renameTo reports failure by returning false, not by throwing. The partial file is
        // removed so that no leftover remains.
        if (!partial.renameTo(target)) {
            partial.delete()
            throw IOException("Can't write blob ${target.path}")
        }
    }

    /**
     * The OCR data directory (the blob store's `tessdata`), where the OCR blobs are copied and
     * Tesseract reads them from; made if missing.
     */
    val blobDirectory: File
        @Throws(BlobsDirectoryException::class)
        get() {
            val directory = blobStoreStrategy.ocrDataDirectory
            // An existing directory is returned as is; mkdirs runs only when it is missing.
            if (!directory.isDirectory && !directory.mkdirs()) {
                throw BlobsDirectoryException("Can't create the OCR blobs directory ${directory.path}")
            }
            return directory
        }

    /**
     * The languages whose `<tag>.traineddata` is in the OCR data directory now.
     */
    val availableLanguages: Set<OcrLanguage>
        get() = blobStoreStrategy.ocrDataDirectory.listFiles().orEmpty()
            .filter { it.isFile && it.name.endsWith(TRAINED_DATA) && it.length() > 0 }
            .mapNotNull { OcrLanguage.fromBlobTag(it.name.removeSuffix(TRAINED_DATA)) }
            .toSet()

    /**
     * These only name files and folders in the SDK files directory; nothing is created or checked
     * here.
     */
    fun getMainBlobFile() = sdkFilesDirectory.resolve("blob")
    fun getFontFile() = sdkFilesDirectory.resolve("blob.font")
    fun getVersionFile() = sdkFilesDirectory.resolve("blob.version")
    fun getChecksumFile() = sdkFilesDirectory.resolve("blob.checksum")
    fun getTempFile() = sdkFilesDirectory.resolve("blob.tmp")
    fun getLockFile() = sdkFilesDirectory.resolve("blob.lock")
    fun getIndexFile() = sdkFilesDirectory.resolve("blob.index")
    fun getMetaFile() = sdkFilesDirectory.resolve("blob.meta")
    fun getArchiveFile() = sdkFilesDirectory.resolve("blob.archive")
    fun getOcrDirectory() = sdkFilesDirectory.resolve("ocr")
    fun getFontsDirectory() = sdkFilesDirectory.resolve("fonts")
    fun getTensorFlowDirectory() = sdkFilesDirectory.resolve("tensorflow")
    fun getGpuModelsDirectory() = sdkFilesDirectory.resolve("gpu_models")

    private companion object {
        // Stripped to get the blob tag, e.g. xyz.traineddata gives xyz.
        const val TRAINED_DATA = ".traineddata"
    }
}
