/*
 * Builds the SDK's storage chain. The preferences feed the blob and document store strategies. The
 * page storage settings and one file processor feed the page and draft page storages, and those
 * feed their processors, the file storages, the page processor, the cleaner and the renderers.
 * Which page storage class is used depends on whether the preferences hold a non-empty custom
 * files path when the storage is made. Every function makes a fresh object and takes its
 * dependencies as arguments, so any sharing comes from the caller.
 */
package di

import android.app.Application
import android.content.SharedPreferences

import app.ocr.DefaultPdfOcrProcessor
import app.ocr.PdfOcrProcessor

import blob.BlobDownloader
import blob.BlobManager

import io.gallero.sap.SapManager
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.CustomDraftPageStorage
import io.gallero.sdk.persistence.CustomPageStorage
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.DraftPageFileStorage
import io.gallero.sdk.persistence.DraftPageStorage
import io.gallero.sdk.persistence.DraftPageStorageProcessor
import io.gallero.sdk.persistence.InternalDraftPageStorage
import io.gallero.sdk.persistence.InternalPageStorage
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.process.DefaultPDFRenderer
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.process.PDFRenderer

import processing.PageImages

import rendering.PdfRenderer2

import settings.PersistenceSettings
import settings.SdkSettings

/**
 * Provisions of the SDK's files: blobs, pages (in the custom SDK files directory when
 * `GalleroSDKInitializer.setCustomSdkFilesDirectory` named one, else in the app's files), their
 * processing and the PDF renderer, with the [PersistenceSettings] set at start.
 */
class FileModule(private val application: Application) {

    /**
     * Both the blob manager and the blob downloader take the strategy made here; the component
     * passes them one shared instance.
     */
    fun provideBlobStoreStrategy(preferences: SharedPreferences) = BlobStoreStrategy(application, preferences)

    fun provideBlobManager(blobStoreStrategy: BlobStoreStrategy) = BlobManager(application.assets, blobStoreStrategy)

    fun provideBlobDownloader(blobStoreStrategy: BlobStoreStrategy) = BlobDownloader(application.assets, blobStoreStrategy)

    /**
     * Returns whatever page storage settings the persistence settings hold when this is called.
     */
    fun providePageStorageSettings(): PageStorageSettings = PersistenceSettings.getPageStorageSettings()

    fun provideFileIOProcessor(): FileIOProcessor =
        DefaultFileIOProcessor.create(application, PersistenceSettings.getFileStorageSettings())

    /**
     * Images are written through the same processor as every other file, so they are encrypted
     * alike.
     */
    fun provideImageFileIOProcessor(fileIOProcessor: FileIOProcessor): ImageFileIOProcessor = fileIOProcessor

    /**
     * The custom directory check runs on each call, so the choice is fixed when the component
     * first makes the storage, and a path stored later does not change a storage already made.
     * With no path stored, the internal storage is chosen.
     */
    fun providePageStorage(preferences: SharedPreferences, settings: PageStorageSettings): PageStorage =
        if (hasCustomFilesDirectory(preferences)) CustomPageStorage(application, settings) else InternalPageStorage(application, settings)

    fun provideDraftPageStorage(preferences: SharedPreferences, settings: PageStorageSettings): DraftPageStorage =
        if (hasCustomFilesDirectory(preferences)) CustomDraftPageStorage(application, settings) else InternalDraftPageStorage(application, settings)

    /**
     * The processor gets the same storage, settings and file processor that the page file storage
     * below is built on.
     */
    fun providePageStorageProcessor(
        contourDetector: ContourDetector,
        pageStorage: PageStorage,
        settings: PageStorageSettings,
        imageProcessor: ImageProcessor,
        fileIOProcessor: FileIOProcessor
    ) = PageStorageProcessor(contourDetector, pageStorage, settings, imageProcessor, fileIOProcessor)

    /**
     * Draft pages are kept in the draft storage until finalised into the main [pageStorage].
     */
    fun provideDraftPageStorageProcessor(
        contourDetector: ContourDetector,
        draftPageStorage: DraftPageStorage,
        pageStorage: PageStorage,
        settings: PageStorageSettings,
        imageProcessor: ImageProcessor,
        imageFileIOProcessor: ImageFileIOProcessor
    ) = DraftPageStorageProcessor(contourDetector, draftPageStorage, pageStorage, settings, imageProcessor, imageFileIOProcessor)

    /**
     * The draft file storage gets the full file processor, while the draft processor was given the
     * same object in its image form.
     */
    fun provideDraftPageFileStorage(processor: DraftPageStorageProcessor, draftPageStorage: DraftPageStorage, fileIOProcessor: FileIOProcessor) =
        DraftPageFileStorage(processor, draftPageStorage, fileIOProcessor)

    fun providePageFileStorage(processor: PageStorageProcessor, pageStorage: PageStorage, fileIOProcessor: FileIOProcessor) =
        PageFileStorage(processor, pageStorage, fileIOProcessor)

    fun providePageProcessor(pageFileStorage: PageFileStorage) = PageProcessor(pageFileStorage)

    fun provideCleaner(pageStorage: PageStorage, draftPageStorage: DraftPageStorage) = Cleaner(pageStorage, draftPageStorage)

    /**
     * Makes its own document store strategy on each call, so the OCR processor below, which makes
     * another from the same preferences, holds a separate instance.
     */
    fun providePdfRenderer(pageFileStorage: PageFileStorage, fileIOProcessor: FileIOProcessor, preferences: SharedPreferences): PDFRenderer =
        DefaultPDFRenderer(pageFileStorage, fileIOProcessor, DocumentStoreStrategy(application, preferences))

    /**
     * OCR of stored pages into the document store, with the OCR data of the blob store.
     */
    fun providePdfOcrProcessor(
        blobManager: BlobManager,
        blobStoreStrategy: BlobStoreStrategy,
        sapManager: SapManager,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        preferences: SharedPreferences
    ): PdfOcrProcessor {
        // One strategy and one page image reader are passed to both the second PDF renderer and
        // the composer built below, so the two get the same instances.
        val documentStoreStrategy = DocumentStoreStrategy(application, preferences)
        val pageImages = PageImages(pageFileStorage, fileIOProcessor)
        // The bitmap binarizer is made new here, and the OCR settings are read from the SDK
        // settings at the moment of this call.
        return DefaultPdfOcrProcessor(
            application, blobManager, sapManager, PdfRenderer2(pageImages, blobStoreStrategy, documentStoreStrategy),
            documentStoreStrategy, SimpleComposer(pageImages, documentStoreStrategy), blobStoreStrategy, pageFileStorage,
            fileIOProcessor, SdkSettings.getOcrSettings(), PdfRenderer2.BitmapBinarizer()
        )
    }

    /**
     * Takes only the application, not the file processor or the custom directory check.
     */
    fun provideBarcodeFileStorage() = BarcodeFileStorage(application)

    /** The health insurance card scanner, its recognizer reading the OCR data from the blob store's OCR data directory. */
    fun provideHealthInsuranceCardScanner(blobManager: BlobManager) =
        io.gallero.sdk.hicscanner.HealthInsuranceCardScanner(io.gallero.hicscanner.HICRecognizer(blobManager.blobDirectory.path))

    /**
     * A missing key reads as the empty default, so both a null and an empty value count as no
     * custom directory. Any other string, even a single space, counts as one.
     */
    private fun hasCustomFilesDirectory(preferences: SharedPreferences) =
        !preferences.getString("CUSTOM_SDK_FILES_PATH", "").isNullOrEmpty()
}
