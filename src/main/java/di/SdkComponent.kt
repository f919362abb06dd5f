/*
 * Lists the objects that SDK code can pull from the graph. Getters may be called in any order,
 * since a getter builds whatever its object needs on first use. The draft page storage and the
 * blob store strategy are built inside the graph but have no getter here, so they are reached only
 * through the objects made from them.
 */
package di

import android.app.Application
import android.content.Context

import app.ocr.PdfOcrProcessor

import blob.BlobDownloader
import blob.BlobManager

import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.DraftPageFileStorage
import io.gallero.sdk.persistence.DraftPageStorageProcessor
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.process.DocumentQualityAnalyzer
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.process.PDFRenderer
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.result.ResultRepository
import licenseplate.LicensePlateScanner

import check.CheckRecognizer
import textrecognition.GenericTextRecognizer
import vin.scanner.VinScanner

import medicalcertificate.MedicalCertificateScanner

import recognizer.GenericDocumentRecognizer

import result.storage.StorageResultRepository

/**
 * The SDK's one object graph, made by [SdkComponentFactory] when the first `GalleroSDK` is built;
 * each getter hands out the process-wide instance.
 */
interface SdkComponent {
    /**
     * Both context getters return the application object itself, so they need no caching.
     */
    fun provideContext(): Context
    fun provideApplication(): Application
    /**
     * The OCR processor getter needs this SapManager, so it fails in the same way when the manager
     * cannot be had.
     */
    fun sapManager(): SapManager
    fun cameraUiSettings(): CameraUiSettings
    fun contourDetector(): ContourDetector
    fun imageProcessor(): ImageProcessor
    fun documentQualityAnalyzer(): DocumentQualityAnalyzer
    fun blobManager(): BlobManager
    fun blobDownloader(): BlobDownloader
    fun pageStorageSettings(): PageStorageSettings
    fun fileIOProcessor(): FileIOProcessor
    /**
     * The same instance as the file IO processor, returned under its image type.
     */
    fun imageFileIOProcessor(): ImageFileIOProcessor
    fun pageStorage(): PageStorage
    fun pageStorageProcessor(): PageStorageProcessor
    fun pageFileStorage(): PageFileStorage
    fun draftPageStorageProcessor(): DraftPageStorageProcessor
    fun draftPageFileStorage(): DraftPageFileStorage
    fun pageProcessor(): PageProcessor
    fun provideCleaner(): Cleaner
    fun pdfRenderer(): PDFRenderer
    fun pdfOcrProcessor(): PdfOcrProcessor
    fun barcodeFileStorage(): BarcodeFileStorage
    fun barcodeDetector(): GalleroBarcodeDetector
    /**
     * Made straight from its constructor rather than through a module.
     */
    fun licensePlateScanner(): LicensePlateScanner
    fun mrzScanner(): MRZScanner
    fun genericTextRecognizer(): GenericTextRecognizer
    fun vinScanner(): VinScanner
    fun medicalCertificateScanner(): MedicalCertificateScanner
    fun ehicScanner(): HealthInsuranceCardScanner
    /**
     * Its first repository is the same object that the result store getter returns.
     */
    fun resultRepositories(): Set<ResultRepository<Any>>
    /**
     * Made from its constructor with the graph's shared contour detector and image processor.
     */
    fun checkRecognizer(): CheckRecognizer
    fun resultStore(): StorageResultRepository
    fun genericDocumentRecognizer(): GenericDocumentRecognizer
}
