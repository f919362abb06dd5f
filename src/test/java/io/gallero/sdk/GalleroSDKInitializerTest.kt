/*
 * Runs the public initializer chain with a key it refuses. It then checks that the SDK still
 * counts as initialized and that GalleroSDK objects report the invalid status and share one page
 * file storage. Finally, barcode detection on a blank bitmap must return null and send an Invalid
 * report for the Barcode feature to the registered handler.
 */
package io.gallero.sdk

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import license.LicenseFeature
import license.LicenseStatusCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleroSDKInitializerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun initializeRefusesTheKeyAndTheSdkReportsALicensedCheckToTheHandler() {
        val reports = mutableListOf<Pair<LicenseStatusCode, LicenseFeature>>()

        val status = GalleroSDKInitializer()
            .setLicenseKey(app, "any key")
            .setLogging(true)
            .setLicenseErrorHandler { code, feature, _ -> reports.add(code to feature) }
            .initialize(app)

        assertFalse(status.isValid())
        assertTrue(GalleroSDKInitializer.isInitialized)
        val sdk = GalleroSDK(app)
        assertFalse(sdk.getLicenseStatus().isValid())
        // Two separate GalleroSDK objects must hand out the very same storage object.
        assertSame(sdk.getPageFileStorage(), GalleroSDK(app).getPageFileStorage())
        assertNull(sdk.getBarcodeDetector().detectFromBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0))
        // The report is expected only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(LicenseStatusCode.Invalid to LicenseFeature.Barcode), reports)
    }
}
