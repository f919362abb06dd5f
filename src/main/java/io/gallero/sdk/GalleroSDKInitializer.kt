/*
 * Collects SDK options in a fluent builder and applies them to global SDK state when initialize is
 * called. Most setters only store a field and return the same instance; setLicenseKey and
 * setCustomSdkFilesDirectory write default shared preferences at once, and the storage setters
 * write PersistenceSettings at once. initialize installs the logger, clears or keeps the stored
 * license key, starts the license manager and marks the SDK initialized. It then queues blob
 * preparation on a shared single-thread dispatcher, prepares TensorFlow, pushes the stored
 * settings into SdkSettings and returns the license status.
 */
package io.gallero.sdk

import android.app.Application
import android.preference.PreferenceManager
import android.util.Log

import license.LicenseErrorHandler
import license.LicenseStatus

import ocr.OcrSettings

import blob.BlobDownloader
import blob.BlobManager
import blob.BlobType

import io.gallero.common.util.NativeLogger
import io.gallero.common.util.TensorFlowUtils
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.ContourDetectorSettings
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.persistence.FileStorageSettings
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.process.ImageProcessorSettings
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.util.log.Logger

import manager.SapManagers

import settings.PersistenceSettings
import settings.SdkSettings

import logging.AndroidLogger
import logging.LoggerFactory
import logging.NoOpLogger

import model.Blob

import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A builder for configuring and initializing the Gallero SDK.
 * A license key might be added using the [setLicenseKey] method.
 *
 * Usage Example:
 * GalleroSDKInitializer()
 * .setLogging(BuildConfig.DEBUG)
 * .setPrepareOcrBlobs(true)
 * .setLicenseKey(application, "Insert your SDK license key")
 * .initialize(application)
 */
class GalleroSDKInitializer {

    /**
     * Each of these three only stores a flag or type; it takes effect when initialize runs.
     */
    fun setGpuEnabled(enable: Boolean) = apply { this.gpuEnabled = enable }
    fun setTensorFlowEnabled(enable: Boolean) = apply { this.tensorFlowEnabled = enable }
    fun setContourDetectorType(type: ContourDetector.Type) = apply { this.contourDetectorType = type }

    private var logEnabled = false
    private var nativeLogging = false
    private var customLogger: Logger? = null
    
    /**
     * Logs a warning whenever useLog is true. With useLog false it also stores a NoOpLogger as
     * customLogger, which initialize then prefers over logEnabled.
     */
    fun setLogging(useLog: Boolean, enableNativeLogging: Boolean = false): GalleroSDKInitializer {
        if (useLog)
            Log.w("Gallero SDK", "Logging enabled in non-debug build, consider switching it off")
        this.logEnabled = useLog
        this.nativeLogging = enableNativeLogging

        if (!useLog) {
            this.customLogger = NoOpLogger()
        }
        return this
    }

    private var licenseErrorHandler: LicenseErrorHandler? = null
    /**
     * The handler may stay null; initialize wraps whatever is stored here, including null,
     * together with the logger.
     */
    fun setLicenseErrorHandler(licenseErrorHandler: LicenseErrorHandler) = apply {
        this.licenseErrorHandler = licenseErrorHandler
    }

    private var licenseKeySet = false

    /**
     * The key goes to default shared preferences immediately, not at initialize. licenseKeySet
     * tells initialize to keep that entry instead of removing it.
     */
    fun setLicenseKey(application: Application, license: String) = apply {
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("GALLERO_SDK_LICENSE_KEY", license).apply()
        licenseKeySet = true
    }

    private var prepareOcrBlobs = false

    fun setPrepareOcrBlobs(prepareOCRLanguagesBlobs: Boolean) = apply { this.prepareOcrBlobs = prepareOCRLanguagesBlobs }

    private var precompileGpuModels = false
    private val scope = MainScope()
    /**
     * Invoked on the main thread after GPU programs are precompiled; it is used only when
     * precompileGpuModels is true.
     */
    private lateinit var precompilingGpuMlModelsCallback: () -> Unit

    /**
     * Runs on the shared single-thread dispatcher, so two initializers' tasks run one after the
     * other, not in parallel.
     */
    inner class PrepareBlobsTask constructor(private val application: Application) {

        /**
         * Each removal sits in its own try, so an IOException from one getter or delete does not
         * stop the remaining files and directories from being removed.
         */
        private fun deleteBlobFiles(blobManager: BlobManager) {
            try { blobManager.getMainBlobFile().delete() } catch (e: IOException) {/* ignore */}
            try { blobManager.getFontFile().delete() } catch (e: IOException) {/* ignore */}
            try { blobManager.getVersionFile().delete() } catch (e: IOException) {/* ignore */}
            try { blobManager.getChecksumFile().delete() } catch (e: IOException) {/* ignore */}
            try { blobManager.getTempFile().delete() } catch (e: IOException) {/* ignore */}
            try { blobManager.getLockFile().delete() } catch (e: IOException) {/* ignore */}
            try { blobManager.getOcrDirectory().deleteRecursively() } catch (e: IOException) {/* ignore */}
            try { blobManager.getFontsDirectory().deleteRecursively() } catch (e: IOException) {/* ignore */}
            try { blobManager.getTensorFlowDirectory().deleteRecursively() } catch (e: IOException) {/* ignore */}
            try { blobManager.getIndexFile().delete() } catch (e: IOException) {/* ignore */}
            try { blobManager.getMetaFile().delete() } catch (e: IOException) {/* ignore */}
            try { blobManager.getArchiveFile().delete() } catch (e: IOException) {/* ignore */}
            try { blobManager.getGpuModelsDirectory().deleteRecursively() } catch (e: IOException) {/* ignore */}
        }

        /**
         * A failure on one blob is logged with its local and remote paths, and the loop moves on
         * to the next blob.
         */
        private fun fetchBlobs(blobs: Collection<Blob>, blobManager: BlobManager, logger: Logger) {
            for (blob in blobs) {
                try {
                    blobManager.fetchBlob(blob)
                } catch (e: IOException) {
                    logger.logException(e)
                    logger.error("PrepareBlobsTask", "Could not fetch blob! /n Blob local path: ${blob.localPath} /n Blob remote path: ${blob.remotePath}")
                }
            }
        }

        /**
         * Lists for all types are gathered before any download. A type whose listing throws is
         * logged and skipped, so the blobs of the other types are still fetched.
         */
        private fun collectBlobs(
                blobTypes: List<BlobType>,
                blobDownloader: BlobDownloader,
                blobManager: BlobManager,
                logger: Logger) {
            val blobs = arrayListOf<Blob>()
            for (blobType in blobTypes) {
                try {
                    blobs.addAll(blobDownloader.getBlobs(blobType))
                } catch (e: IOException) {
                    logger.logException(e)
                    logger.error("PrepareBlobsTask", "Could not fetch $blobType blobs!")
                }
            }
            fetchBlobs(blobs, blobManager, logger)
        }

        /**
         * Builds a fresh GalleroSDK for the application to reach the blob manager and downloader.
         * The !! throws if getComponent returns null. OCR and PDF font blobs are fetched only when
         * setPrepareOcrBlobs(true) was called. deleteBlobFiles runs on every execute, after any
         * fetch.
         */
        fun execute() {
            val galleroSDK = GalleroSDK(application)
            val blobManager = galleroSDK.getTextRecognizer()
            val blobDownloader = galleroSDK.getComponent()!!.blobDownloader()
            val logger = LoggerFactory.getLogger()
            if (prepareOcrBlobs) {
                collectBlobs(arrayListOf(BlobType.OCR_BLOBS, BlobType.PDF_FONT), blobDownloader, blobManager, logger)
            }
            deleteBlobFiles(blobManager)
        }
    }

    /**
     * Default OCR settings, built once per initializer and handed to SdkSettings in initialize.
     */
    private var ocrSettings: OcrSettings = OcrSettings.Builder().build()

    /**
     * Camera UI is on unless setCameraUiEnabled(false) replaces this value.
     */
    private var cameraUiSettings = CameraUiSettings(true)
    fun setCameraUiEnabled(enable: Boolean) = apply {
        this.cameraUiSettings = CameraUiSettings(enable)
    }

    private var tensorFlowEnabled = true // uses tensor flow unless false
    private var gpuEnabled = true // uses GPU mode for tensor flow unless false

    /**
     * Wrapped into ContourDetectorSettings by initialize; imageProcessorType below is wrapped into
     * ImageProcessorSettings the same way.
     */
    private var contourDetectorType = ContourDetector.Type.ML_BASED

    private var imageProcessorType = ImageProcessor.Type.BASE

    /**
     * Throws IOException only when the directory is missing and mkdirs fails. On success its path
     * is stored at once under CUSTOM_SDK_FILES_PATH.
     */
    @Throws(IOException::class)
    fun setCustomSdkFilesDirectory(application: Application, sdkFilesDirectory: File): GalleroSDKInitializer {

        if (!sdkFilesDirectory.exists() && !sdkFilesDirectory.mkdirs()) {
            throw IOException("Can't create custom SDK files directory, please provide the absolute path by using either the File(getFilesDir(), \"custom_dir/path\") or File(getExternalFilesDir(null), \"custom_dir/path\"")
        }
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("CUSTOM_SDK_FILES_PATH", sdkFilesDirectory.path).apply()

        return this
    }

    private var draftExtractor: DocumentDraftExtractor? = null

    private var pdfImagesExtractorSettings = PdfImagesExtractorSettings(PdfImagesExtractor.Type.ANDROID_PDF_WRITER)

    /**
     * Writes the global PersistenceSettings immediately, so the value applies even before
     * initialize.
     */
    fun setPageStorageSettings(pageStorageSettings: PageStorageSettings): GalleroSDKInitializer {
        PersistenceSettings.setPageStorageSettings(pageStorageSettings)
        return this
    }

    /**
     * Encryption is always set from the flag; a custom FileIOProcessor is added only when one is
     * passed.
     */
    fun configureFileStorage(enableFileEncryption: Boolean, fileIOProcessor: FileIOProcessor?): GalleroSDKInitializer {
        val builder = FileStorageSettings.Builder().useFileEncryption(enableFileEncryption)

        if (fileIOProcessor != null) {
            builder.useCustomFileIOProcessor(fileIOProcessor)
        }

        PersistenceSettings.setFileStorageSettings(builder.build())
        return this
    }

    /**
     * Initializes SDK.
     *
     * @param application the Application context, should not be null
     * @return [LicenseStatus] which indicates whether the SDK
     * has a valid licence or not
     */
    fun initialize(application: Application): LicenseStatus {

        // A stored customLogger wins; otherwise logEnabled chooses between AndroidLogger and
        // NoOpLogger.
        val configuredLogger = customLogger ?: if (logEnabled) {
            AndroidLogger(application)
        } else {
            NoOpLogger()
        }

        // The logger is installed first, so every later step, including the background blob task,
        // gets it from LoggerFactory.
        LoggerFactory.setLogger(configuredLogger)

        // Without setLicenseKey on this builder, a key saved by an earlier run is removed, so a
        // stale key is not reused.
        if (!licenseKeySet) {
            PreferenceManager.getDefaultSharedPreferences(application)
                    .edit()
                    .remove("GALLERO_SDK_LICENSE_KEY")
                    .apply()
        }

        val logger = LoggerFactory.getLogger()

        // Native code is routed to the same logger only when setLogging was called with
        // enableNativeLogging true.
        if (nativeLogging) {
            NativeLogger.setNativeLogger(logger)
        }

        SapManagers.init(application)
        sdkcontext.SdkContext.instance.context = application
        val sapManager = SapManagers.get()

        sapManager.setLicenceErrorHandler(MainThreadLicenseErrorHandler(licenseErrorHandler, logger))

        // The flag is set before blob and TensorFlow preparation start, so isInitialized reads
        // true while that background work may still be running.
        initialized = true

        prepareBlobs(application)

        prepareTensorFlow(application)

        // Read after blob preparation was only queued, so the status does not wait for downloads.
        val licenseStatus = sapManager.licenseStatus

        logger.debug("GalleroSDKInitializer", licenseStatus.message)

        SdkSettings.setDraftExtractor(draftExtractor)
        SdkSettings.setOcrSettings(ocrSettings)
        SdkSettings.setCameraUiSettings(cameraUiSettings)
        SdkSettings.setContourDetectorSettings(
                ContourDetectorSettings.Builder()
                        .useType(contourDetectorType)
                        .build()
        )
        SdkSettings.setImageProcessorSettings(
                ImageProcessorSettings.Builder()
                        .useType(imageProcessorType)
                        .build()
        )
        SdkSettings.setPdfImagesExtractorSettings(pdfImagesExtractorSettings)

        return licenseStatus
    }

    private fun prepareBlobs(application: Application) {
        // MainScope supplies the job, but the work runs on the single-thread executor, off the
        // main thread.
        scope.launch(singleThreadDispatcher) {
            PrepareBlobsTask(application).execute()
        }
    }

    /**
     * TensorFlow setup with the two flags runs synchronously on the calling thread; only GPU
     * precompilation is deferred.
     */
    private fun prepareTensorFlow(application: Application) {
        TensorFlowUtils.prepareTensorFlow(tensorFlowEnabled, gpuEnabled)
        if (precompileGpuModels) {
            scope.launch(singleThreadDispatcher) {
                TensorFlowUtils.precompilePrograms(application.codeCacheDir.absolutePath)
                // The callback is switched to the main thread after precompilation ends on the
                // worker thread.
                withContext(Dispatchers.Main) {
                    precompilingGpuMlModelsCallback.invoke()
                }
            }
        }
    }

    companion object {
        /**
         * Shared by all initializers for the whole process; tasks queued on it run strictly in
         * submission order.
         */
        private val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        /**
         * Reports the process-wide flag set by any initializer's initialize call.
         */
        val isInitialized get() = initialized
        private var initialized = false
    }
}
