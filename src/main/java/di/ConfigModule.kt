/*
 * Supplies the camera settings, the contour detector and image processor of the configured types,
 * the quality analyzer, and the barcode, MRZ, text, VIN and medical certificate scanners. Each
 * function makes a new object on every call. Caching is left to the component that calls them, so
 * the module itself holds no state.
 */
package di

import textrecognition.GenericTextRecognizer
import vin.scanner.NativeVinScanAdapter
import vin.scanner.VinScanner

import io.gallero.sdk.barcode.DefaultGalleroBarcodeDetector
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.process.DocumentQualityAnalyzer
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.ui.camera.CameraUiSettings

import medicalcertificate.MedicalCertificateScanner

import settings.SdkSettings

/**
 * Provisions configured by the [SdkSettings] that `GalleroSDKInitializer.initialize` set.
 */
class ConfigModule {

    fun provideCameraUiSettings(): CameraUiSettings = SdkSettings.getCameraUiSettings()

    /**
     * Reads the detector type from the settings at call time; the component makes this call only
     * on first use.
     */
    fun provideContourDetector(): ContourDetector = ContourDetector(SdkSettings.getContourDetectorSettings().type)

    fun provideImageProcessor(): ImageProcessor = ImageProcessor(SdkSettings.getImageProcessorSettings().type)

    fun provideDocumentQualityAnalyzer(): DocumentQualityAnalyzer = DocumentQualityAnalyzer()

    fun provideBarcodeDetector(): GalleroBarcodeDetector = DefaultGalleroBarcodeDetector()

    fun provideMrzScanner(): MRZScanner = MRZScanner()
    fun provideGenericTextRecognizer(): GenericTextRecognizer = GenericTextRecognizer()

    fun provideVinScanner(): VinScanner = NativeVinScanAdapter()
    /**
     * Takes the detector and processor as arguments rather than making them, so the component can
     * pass in its shared instances.
     */
    fun provideMedicalCertificateScanner(contourDetector: ContourDetector, imageProcessor: ImageProcessor): MedicalCertificateScanner =
        MedicalCertificateScanner(contourDetector, imageProcessor)
}
