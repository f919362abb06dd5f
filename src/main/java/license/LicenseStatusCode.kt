package license

/**
 * The state of the licence, with the int code that [io.gallero.sap.SDKLicenseErrorHandler] reports it by:
 * [Missing] when no key is set, [Invalid] when a key is set but does not make the licence valid.
 */
enum class LicenseStatusCode(val code: Int) {
    Valid(0),
    Missing(1),
    Invalid(2);

    companion object {

        /**
         * The status with [code]; an unknown code gives [Invalid].
         */
        @JvmStatic
        fun fromCode(code: Int): LicenseStatusCode = entries.firstOrNull { it.code == code } ?: Invalid
    }
}
