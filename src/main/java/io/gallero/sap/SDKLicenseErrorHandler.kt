package io.gallero.sap

/**
 * Told by [SapManager] when a licence check fails, with the codes of
 * [license.LicenseStatusCode] and [license.LicenseFeature] and the status message.
 */
interface SDKLicenseErrorHandler {

    /**
     * SapManager calls this synchronously on each failed check, on the checking thread.
     */
    fun handle(status: Int, feature: Int, errorMessage: String)
}
