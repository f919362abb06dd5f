package license

/**
 * The licence status that [io.gallero.sap.SapManager] reads: its [code] and a [message] saying why it is not valid.
 */
class LicenseStatus(val code: LicenseStatusCode, val message: String) {

    /**
     * The status name and the message in one line, as a [io.gallero.sdk.LicenseException] carries it.
     */
    val description: String
        get() = "Licence status ${code.name}: $message"

    /**
     * Only Valid passes; Missing and Invalid both fail.
     */
    fun isValid(): Boolean = code == LicenseStatusCode.Valid
}
