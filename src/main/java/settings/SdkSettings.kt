/*
 * Keeps one process-wide value per SDK setting: each setter replaces the stored object whole and
 * each getter returns the latest one. Until a setter runs, the values are the defaults built here,
 * so a read that comes before a setter gets the default. The fields are volatile, so a value set
 * on one thread is seen by reads on others.
 */
package settings

import io.gallero.sdk.core.contourdetector.ContourDetectorSettings
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.process.ImageProcessorSettings
import io.gallero.sdk.ui.camera.CameraUiSettings

import ocr.OcrSettings

/**
 * The settings that `GalleroSDKInitializer.initialize` sets, read when the SDK component makes the
 * objects they configure.
 */
object SdkSettings {

    /**
     * Null until setDraftExtractor stores an extractor.
     */
    @Volatile
    private var draftExtractor: DocumentDraftExtractor? = null

    @Volatile
    private var ocrSettings = OcrSettings.Builder().build()

    @Volatile
    private var cameraUiSettings = CameraUiSettings(true)

    @Volatile
    private var contourDetectorSettings = ContourDetectorSettings.Builder().build()

    @Volatile
    private var imageProcessorSettings = ImageProcessorSettings.Builder().build()

    @Volatile
    private var pdfImagesExtractorSettings = PdfImagesExtractorSettings(PdfImagesExtractor.Type.ANDROID_PDF_WRITER)

    /**
     * Null is accepted and leaves no extractor stored.
     */
    @JvmStatic
    fun setDraftExtractor(extractor: DocumentDraftExtractor?) {
        draftExtractor = extractor
    }

    @JvmStatic
    fun setOcrSettings(settings: OcrSettings) {
        ocrSettings = settings
    }

    /**
     * Gives the OcrSettings stored last, or the builder's default when none was set.
     */
    @JvmStatic
    fun getOcrSettings(): OcrSettings = ocrSettings

    @JvmStatic
    fun setCameraUiSettings(settings: CameraUiSettings) {
        cameraUiSettings = settings
    }

    @JvmStatic
    fun getCameraUiSettings(): CameraUiSettings = cameraUiSettings

    @JvmStatic
    fun setContourDetectorSettings(settings: ContourDetectorSettings) {
        contourDetectorSettings = settings
    }

    @JvmStatic
    fun getContourDetectorSettings(): ContourDetectorSettings = contourDetectorSettings

    @JvmStatic
    fun setImageProcessorSettings(settings: ImageProcessorSettings) {
        imageProcessorSettings = settings
    }

    @JvmStatic
    fun getImageProcessorSettings(): ImageProcessorSettings = imageProcessorSettings

    /**
     * Replaces the default, which uses the ANDROID_PDF_WRITER extractor type.
     */
    @JvmStatic
    fun setPdfImagesExtractorSettings(settings: PdfImagesExtractorSettings) {
        pdfImagesExtractorSettings = settings
    }
}
