/*
 * Forwards license errors to an optional listener and a logger, always on the main thread.
 */
package io.gallero.sdk

import android.os.Handler
import android.os.Looper

import license.LicenseFeature
import license.LicenseStatusCode
import license.LicenseStatusListener

import io.gallero.sap.SDKLicenseErrorHandler
import io.gallero.sdk.util.log.Logger

class MainThreadLicenseErrorHandler(
        private val handler: LicenseStatusListener?,
        private val logger: Logger) : SDKLicenseErrorHandler {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Code conversion, the listener call and logging all run later inside the posted block, so
     * handle returns without waiting.
     */
    override fun handle(status: Int, feature: Int, errorMessage: String) {
        // Report the license state on the main thread
        mainHandler.post {
            val s = LicenseStatusCode.fromCode(status)
            val f = LicenseFeature.fromCode(feature)
            handler?.onStatus(s, f, errorMessage)
            logger.log("GalleroSDK", "license status:" + s.name + " message:" + errorMessage)
            // A second line is logged only when the status names a feature other than
            // NoSdkFeature.
            if (f != LicenseFeature.NoSdkFeature) {
                logger.log("GalleroSDK", "feature not available:" + f.name)
            }
        }
    }
}
