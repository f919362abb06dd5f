package medicalcertificate

import camera.BaseResultHandler
import camera.RecognizerFrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature
import model.MedicalCertificateResult

/**
 * Looks for a medical certificate on each preview frame of the camera view it is attached to
 * ([create]) and hands its result handlers a [MedicalCertificateResult] (successful when the form
 * was found well placed, with its corners), or, while the licence is not valid, a
 * [LicenseException]. The form itself is read from the snapped picture
 * ([MedicalCertificateScanner.scan]).
 */
class MedicalCertificateFrameHandler(private val scanner: MedicalCertificateScanner) :
    RecognizerFrameHandler<MedicalCertificateResult>(LicenseFeature.NoSdkFeature) {

    @Volatile
    private var captureEnabled = false

    @Volatile
    private var recognizeBarcode = true

    @Volatile
    private var recognizePatientInfo = true

    /**
     * Whether a frame on which the form is found is also read (patient information and barcode as
     * switched below) rather than only found; off by default, as the screens read the snapped picture.
     */
    fun setCaptureEnabled(enabled: Boolean) {
        captureEnabled = enabled
    }

    fun setRecognizeBarcode(recognize: Boolean) {
        recognizeBarcode = recognize
    }

    fun setRecognizePatientInfo(recognize: Boolean) {
        recognizePatientInfo = recognize
    }

    /** The one handler set here, beside the handlers added by [addResultHandler]. */
    fun setResultCallback(handler: ResultHandler?) = setCallback(handler)

    fun addResultHandler(handler: ResultHandler) = addHandler(handler)

    override fun recognize(previewFrame: PreviewFrame): MedicalCertificateResult {
        // detect works on the frame as the sensor gives it, with no turn applied.
        val found = scanner.detect(previewFrame.nv21, previewFrame.width, previewFrame.height)
        // Without capture, or without the form, the finding is the whole result. The costly read
        // runs only on frames where the form was found.
        if (!captureEnabled || !found.success) return found
        // The frame is encoded to JPEG because scan takes an encoded picture, and its orientation
        // lets scan turn it upright. If scan can't decode it (null), the finding is returned
        // instead.
        return scanner.scan(CameraImageUtils.nv21ToJpeg(previewFrame.nv21, previewFrame.width, previewFrame.height, JPEG_QUALITY),
            previewFrame.orientation, false, recognizePatientInfo, recognizeBarcode) ?: found
    }

    fun interface ResultHandler : BaseResultHandler<MedicalCertificateResult, LicenseException>

    companion object {
        /**
         * Quality of the JPEG handed to scan.
         */
        private const val JPEG_QUALITY = 90

        /** A frame handler over [scanner], added to [cameraView]. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, scanner: MedicalCertificateScanner): MedicalCertificateFrameHandler =
            MedicalCertificateFrameHandler(scanner).also { cameraView.addFrameHandler(it) }
    }
}
