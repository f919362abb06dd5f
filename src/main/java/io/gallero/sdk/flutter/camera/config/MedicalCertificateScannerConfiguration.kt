package io.gallero.sdk.flutter.camera.config

/**
 * The medical certificate detector's settings from the platform view's `scannerConfiguration`
 * map; a null field leaves the frame handler's own value.
 */
class MedicalCertificateScannerConfiguration {
    /**
     * Null differs from false: only a non-null value replaces the frame handler's own.
     */
    var captureHighResolutionImage: Boolean? = null
    var recognizeBarcode: Boolean? = null
    var recognizePatientInfo: Boolean? = null
}
