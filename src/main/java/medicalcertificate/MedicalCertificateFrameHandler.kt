package medicalcertificate

import camera.BaseResultHandler
import camera.FrameHandler
import camera.ScanResult
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.camera.util.CameraImageUtils
import io.gallero.sdk.ui.camera.IGalleroCameraView
import license.LicenseFeature
import manager.SapManagers
import model.MedicalCertificateResult

/**
 * Looks for a medical certificate on each preview frame of the camera view it is attached to
 * ([create]) and hands its result handlers a [MedicalCertificateResult] (successful when the form
 * was found well placed, with its corners), or, while the licence is not valid, a
 * [LicenseException]. The form itself is read from the snapped picture
 * ([MedicalCertificateScanner.scan]).
 */
class MedicalCertificateFrameHandler(private val scanner: MedicalCertificateScanner) : FrameHandler() {

    private val sapManager = SapManagers.get()
    private val resultHandlers = LinkedHashSet<ResultHandler>()
    private var resultCallback: ResultHandler? = null

    /** The screen's one handler; replaces the one set before. */
    fun setResultCallback(handler: ResultHandler?) {
        synchronized(resultHandlers) {
            resultCallback?.let { resultHandlers.remove(it) }
            resultCallback = handler?.also { resultHandlers.add(it) }
        }
    }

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

    fun addResultHandler(handler: ResultHandler) {
        synchronized(resultHandlers) { resultHandlers.add(handler) }
    }

    override fun handleFrame(previewFrame: PreviewFrame): Boolean {
        if (!sapManager.checkLicenseStatus(LicenseFeature.NoSdkFeature)) {
            dispatch(ScanResult.FailureResult(LicenseException(sapManager.licenseStatus.description)))
            return false
        }
        val found = scanner.detect(previewFrame.nv21, previewFrame.width, previewFrame.height)
        val result = if (captureEnabled && found.success) {
            scanner.scan(CameraImageUtils.nv21ToJpeg(previewFrame.nv21, previewFrame.width, previewFrame.height, JPEG_QUALITY),
                previewFrame.orientation, false, recognizePatientInfo, recognizeBarcode) ?: found
        } else found
        return dispatch(ScanResult.SuccessResult(result))
    }

    private fun dispatch(result: ScanResult<MedicalCertificateResult, LicenseException>): Boolean = processResult {
        synchronized(resultHandlers) { resultHandlers.toList() }.fold(false) { taken, h -> h.handle(result) or taken }
    }

    /** Receives the frame handler's results. */
    fun interface ResultHandler : BaseResultHandler<MedicalCertificateResult, LicenseException>

    companion object {
        private const val JPEG_QUALITY = 90

        /** A frame handler over [scanner], attached to [cameraView]. */
        @JvmStatic
        fun create(cameraView: IGalleroCameraView, scanner: MedicalCertificateScanner): MedicalCertificateFrameHandler =
            MedicalCertificateFrameHandler(scanner).also { cameraView.addFrameHandler(it) }
    }
}
