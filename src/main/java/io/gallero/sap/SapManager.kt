package io.gallero.sap

import android.app.Application
import android.preference.PreferenceManager

import license.LicenseFeature
import license.LicenseStatus
import license.LicenseStatusCode

/**
 * The SDK's licence check, over the key that `GalleroSDKInitializer.setLicenseKey` stores in the default
 * shared preferences. The SDK has no way to verify a key, so no key makes the licence valid: the status is
 * [LicenseStatusCode.Missing] without a key and [LicenseStatusCode.Invalid] with one, and every check
 * fails and is reported to the installed [SDKLicenseErrorHandler]. [manager.SapManagers] holds the one in use.
 */
class SapManager(application: Application) {

    /**
     * The application whose preferences hold the key; [manager.SapManagers.init] points it at the
     * application of each start.
     */
    @Volatile
    internal var application: Application = application


    /**
     * Null until set; a failing check then shows only in its return value.
     */
    @Volatile
    private var errorHandler: SDKLicenseErrorHandler? = null

    /**
     * The status of the key stored now; also readable as [getLicenseStatus].
     */
    val licenseStatus: LicenseStatus
        /**
         * Renamed on the JVM so this getter doesn't clash with getLicenseStatus below.
         */
        @JvmName("readLicenseStatus")
        get() {
            @Suppress("DEPRECATION")
            val key = PreferenceManager.getDefaultSharedPreferences(application).getString(KEY_PREFERENCE, null)
            // A blank key counts as missing, the same as no key.
            return if (key.isNullOrBlank()) {
                LicenseStatus(LicenseStatusCode.Missing, "No licence key is set: call GalleroSDKInitializer.setLicenseKey before initialize.")
            } else {
                LicenseStatus(LicenseStatusCode.Invalid, "The licence key can't be verified.")
            }
        }

    fun getLicenseStatus(): LicenseStatus = licenseStatus

    /**
     * Replaces any earlier handler; only the last one set is told.
     */
    fun setLicenceErrorHandler(handler: SDKLicenseErrorHandler) {
        errorHandler = handler
    }

    /**
     * Whether [feature] may run; when not, the status code, the feature code and the message go to the error
     * handler.
     */
    fun checkLicenseStatus(feature: LicenseFeature): Boolean {
        // Read once so the handler and the return value use the same status.
        val status = licenseStatus
        if (!status.isValid()) {
            errorHandler?.handle(status.code.code, feature.code, status.message)
        }
        return status.isValid()
    }

    private companion object {
        const val KEY_PREFERENCE = "GALLERO_SDK_LICENSE_KEY"
    }
}
