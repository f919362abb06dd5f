/*
 * Each method is a parameterless accessor that returns one core object. They range from the
 * Android Context and Application, through page and draft-page storage and processing, to the
 * scanners, recognizers, BlobManager and SapManager. The modules in this document take several of
 * these same types as parameters of their provider methods, for example ContourDetector,
 * PageFileStorage, PageProcessor and the set of result repositories.
 */
package io.gallero.sdk.ui.di.components

import android.app.Application
import android.content.Context
import blob.BlobManager
import io.gallero.sap.SapManager
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.docprocessing.DraftPageProcessor
import io.gallero.sdk.docprocessing.PageProcessor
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
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.ui.camera.CameraUiSettings
import io.gallero.sdk.ui.di.SDKUISingleton
import io.gallero.sdk.ui.result.ResultRepository
import licenseplate.LicensePlateScanner
import check.CheckRecognizer
import textrecognition.GenericTextRecognizer
import vin.scanner.VinScanner
import medicalcertificate.MedicalCertificateScanner
import recognizer.GenericDocumentRecognizer

/**
 * UI component contract that is used to take dependencies from
 * the SDK core.
 */
@SDKUISingleton
interface SDKUIComponent {

    /**
     * Both the Context and the Application are exposed, so a consumer can ask for whichever of the
     * two types it needs.
     */
    fun provideContext(): Context

    fun provideApplication(): Application

    fun provideCleaner(): Cleaner

    fun cameraUiSettings(): CameraUiSettings

    fun contourDetector(): ContourDetector

    fun draftPageFileStorage(): DraftPageFileStorage

    fun draftPageStorageProcessor(): DraftPageStorageProcessor

    fun draftPageProcessor(): DraftPageProcessor

    fun pageStorage(): PageStorage

    fun pageFileStorage(): PageFileStorage

    fun pageProcessor(): PageProcessor

    fun pageStorageProcessor(): PageStorageProcessor

    fun fileIOProcessor(): FileIOProcessor

    fun barcodeDetector(): GalleroBarcodeDetector

    fun mrzScanner(): MRZScanner
    fun mcScanner(): MedicalCertificateScanner

    fun barcodeFileStorage(): BarcodeFileStorage

    fun licensePlateScanner(): LicensePlateScanner
    fun ehicScanner(): HealthInsuranceCardScanner

    fun blobManager(): BlobManager

    fun imageFileIOProcessor(): ImageFileIOProcessor

    fun imageProcessor(): ImageProcessor

    fun pageStorageSettings(): PageStorageSettings

    fun genericTextRecognizer(): GenericTextRecognizer

    fun vinScanner(): VinScanner
    fun genericDocumentRecognizer(): GenericDocumentRecognizer

    /**
     * JvmSuppressWildcards keeps the element type exactly ResultRepository<Any> in the JVM
     * signature instead of a wildcard form. CheckModule and GenericDocumentModule request the set
     * with the same annotation, and each picks one element from it by its acceptedType.
     */
    fun resultRepositories(): Set<@JvmSuppressWildcards ResultRepository<Any>>

    fun sapManager(): SapManager

    fun checkRecognizer(): CheckRecognizer
}
