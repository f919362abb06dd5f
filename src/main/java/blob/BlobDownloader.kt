package blob

import android.content.res.AssetManager

import io.gallero.sdk.persistence.BlobStoreStrategy

import model.Blob

import java.io.IOException

/**
 * Lists the blobs of a [BlobType] that the app ships in its assets under [ASSETS_DIR]: the OCR
 * language files in its `tessdata` folder, the PDF font as [BlobType.PDF_FONT]'s file name. Blobs
 * are never fetched from the network.
 */
class BlobDownloader(private val assets: AssetManager, private val blobStoreStrategy: BlobStoreStrategy) {

    @Throws(IOException::class)
    fun getBlobs(blobType: BlobType): Collection<Blob> {
        // For OCR blobs this is their folder, and each blob keeps its asset name inside it.
        val localFile = blobStoreStrategy.getLocalFileFor(blobType)
        return if (blobType.isOcrBlob) {
            // Every file in the OCR assets folder becomes one blob. A missing folder gives no
            // blobs.
            assets.list("$ASSETS_DIR/$OCR_ASSETS_DIR").orEmpty().map { name ->
                Blob(localFile.resolve(name).path, "$ASSETS_DIR/$OCR_ASSETS_DIR/$name")
            }
        } else {
            // Other types give one blob only when their file name is among the assets, else an
            // empty list.
            listOfNotNull(
                blobType.filename.takeIf { it in assets.list(ASSETS_DIR).orEmpty() }?.let { name ->
                    Blob(localFile.path, "$ASSETS_DIR/$name")
                }
            )
        }
    }

    companion object {
        const val ASSETS_DIR = "gallero-sdk-blobs"
        private const val OCR_ASSETS_DIR = "tessdata"
    }
}
