package license

/**
 * Told by [io.gallero.sdk.MainThreadLicenseErrorHandler], on the main thread, when a licence check fails.
 */
fun interface LicenseStatusListener {

    /**
     * feature names the part that failed, or NoSdkFeature for the licence as a whole.
     */
    fun onStatus(status: LicenseStatusCode, feature: LicenseFeature, message: String)
}
