package io.gallero.sdk

import android.app.Application
import android.content.Context

import blob.BlobManager

import app.ocr.PdfOcrProcessor

import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.StorageSpaceAware
import io.gallero.sdk.persistence.StorageSpaceAwareImpl
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor as ImageStore
import io.gallero.sdk.process.DocumentQualityAnalyzer
import io.gallero.sdk.process.PDFRenderer
import io.gallero.sdk.ui.result.ResultRepository

import license.LicenseStatusInfo

import medicalcertificate.MedicalCertificateScanner
import result.storage.StorageResultRepository as ResultStore

import di.ApplicationModule
import di.ConfigModule
import di.FileModule
import di.SdkComponent
import di.SdkComponentFactory

/**
 * Master class for using the Gallero SDK.
 *
 * The main class of the SDK provides access to storage capacities and image processing classes.
 */
class GalleroSDK : StorageSpaceAware {
    private val storageSpaceAware: StorageSpaceAwareImpl

    /**
     * Delegates to the Context constructor; both paths share the same initialization.
     */
    constructor(application: Application) : this(application as Context)

    /**
     * Only the first instance builds the component; later instances reuse it from the companion,
     * so the context given to later constructors is used only for storage space queries.
     */
    constructor(context: Context) {
        storageSpaceAware = StorageSpaceAwareImpl(context)
        // The null check and assignment run under one lock: initialize's background blob task
        // builds a GalleroSDK too, and two components must not be made.
        synchronized(Companion) {
            if (sdkComponent == null) {
                // The application context is used for the modules so the shared component never holds
                // on to an Activity passed in as context.
                val application = context.applicationContext as Application
                sdkComponent = SdkComponentFactory.builder()
                    .applicationModule(ApplicationModule(application))
                    .fileModule(FileModule(application))
                    .configModule(ConfigModule())
                    .build()
            }
        }
        // Init SAP manager here
        sdkComponent!!.sapManager()
    }

    /**
     * Get an instace of `GalleroBarcodeDetector` which can be used to detect barcodes
     * (but without providing any UI).
     *
     * @return The proper instance of this class
     */
    fun getBarcodeDetector(): GalleroBarcodeDetector = sdkComponent!!.barcodeDetector()

    /**
     * Get an instace of `BarcodeFileStorage` which can be used to store and serialize
     * detected barcodes to files.
     *
     * @return The proper instance of this class
     */
    fun getBarcodeFileStorage(): BarcodeFileStorage = sdkComponent!!.barcodeFileStorage()

    /**
     * Provides access to the image store instance held by the SDK component.
     *
     * @return The proper instance of this class
     */
    fun getImageStore(): ImageStore = sdkComponent!!.imageFileIOProcessor()

    /**
     * Returns the component's BlobManager.
     */
    fun getTextRecognizer(): BlobManager = sdkComponent!!.blobManager()

    /**
     * Get an instance of the `ContourDetector` which can be used to detect contour of a document
     * image.
     *
     * @return The proper instance of this class
     */
    fun getContourDetector(): ContourDetector = sdkComponent!!.contourDetector()

    /**
     * Get an instance of the `DocumentQualityAnalyzer` which can be used to analyze the
     * quality of a document image.
     *
     * @return The proper instance of this class
     */
    fun getDocumentQualityAnalyzer(): DocumentQualityAnalyzer = sdkComponent!!.documentQualityAnalyzer()

    /**
     * Get an instance of the `MedicalCertificateScanner`.
     *
     * @return The proper instance of this class
     */
    fun getDocumentStore(): MedicalCertificateScanner = sdkComponent!!.medicalCertificateScanner()

    /**
     * Gets the amount of free disk space available in the file partition of the file store.
     *
     * @return The amount of available disk space in bytes
     */
    override fun getAvailableDiskSpace(): Long = storageSpaceAware.getAvailableDiskSpace()

    /**
     * Gets the amount of total disk space available in the file partition of the file store.
     *
     * @return The amount of total disk space in bytes
     */
    override fun getTotalDiskSpace(): Long = storageSpaceAware.getTotalDiskSpace()

    /**
     * Gets the amount of disk space used by the file store.
     *
     * @return The amount of space used by the file store in bytes
     */
    override fun getUsedDiskSpace(): Long = storageSpaceAware.getUsedDiskSpace()

    /**
     * Returns a proper instance of `PdfOcrProcessor`.
     *
     * @return The proper instance of this class
     */
    fun getPageStore(): PdfOcrProcessor = sdkComponent!!.pdfOcrProcessor()

    /**
     * Returns a proper instance of `PageFileStorage`.
     * Using this class can be used to manage pages.
     *
     * @return The proper instance of this class
     */
    fun getPageFileStorage(): PageFileStorage = sdkComponent!!.pageFileStorage()

    /**
     * Returns a proper instance of `PageProcessor`.
     * Using this class can be used to process pages.
     *
     * @return The proper instance of this class
     */
    fun getPageProcessor(): PageProcessor = sdkComponent!!.pageProcessor()

    /**
     * Returns a proper instance of `PDFRenderer`.
     *
     * @return The proper instance of this class
     */
    fun getPdfRenderer(): PDFRenderer = sdkComponent!!.pdfRenderer()

    /**
     * Returns a proper instance of `ResultStore`.
     *
     * @return The proper instance of this class
     */
    fun getResultStore(): ResultStore = sdkComponent!!.resultStore()

    /**
     * Returns the component's FileIOProcessor.
     */
    fun getFileIOProcessor(): FileIOProcessor = sdkComponent!!.fileIOProcessor()

    /**
     * Gets the current license status.
     *
     * @return The current license status
     */
    fun getLicenseStatus(): LicenseStatusInfo = sdkComponent!!.sapManager().licenseStatus

    /**
     * Nullable here, unlike the other getters, but non-null once any instance has been
     * constructed.
     */
    fun getComponent(): SdkComponent? = sdkComponent

    @Suppress("UNCHECKED_CAST")
    fun <T> resultRepositoryForClass(clazz: Class<T>): ResultRepository<T> {
        val resultRepositories = sdkComponent!!.resultRepositories()
        return resultRepositories.first {
            // The cast is unchecked and erased at runtime; it only lets acceptedType be read, and
            // correctness rests on the equality check.
            val repository = it as ResultRepository<T>
            clazz == repository.acceptedType
        } as ResultRepository<T>
    }

    companion object {
        /**
         * Shared by all instances and kept for the life of the process, so every GalleroSDK object
         * hands out instances from the same component.
         */
        @Volatile
        private var sdkComponent: SdkComponent? = null
    }
}
