package license

/**
 * A part of the SDK that the licence check is asked about, with the int code that
 * [io.gallero.sap.SDKLicenseErrorHandler] reports it by.
 *
 * [NoSdkFeature] stands for the licence as a whole, not one feature.
 */
enum class LicenseFeature(val code: Int) {
    NoSdkFeature(0),
    Barcode(1),
    OCR(2),
    TextLineRecognition(3);

    companion object {

        /**
         * The feature with [code]; an unknown code gives [NoSdkFeature].
         */
        @JvmStatic
        fun fromCode(code: Int): LicenseFeature = entries.firstOrNull { it.code == code } ?: NoSdkFeature
    }
}
