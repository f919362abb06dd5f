/*
 * Checks how the licence manager treats a stored key and an absent one: the status read after
 * init, the refused feature check and the error report. Preferences are written with commit before
 * SapManagers.init, so init sees the stored state. A check made off the main thread reaches the
 * callback through MainThreadLicenseErrorHandler only once the main looper runs.
 */
package io.gallero.sap

import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import io.gallero.sdk.MainThreadLicenseErrorHandler
import kotlin.concurrent.thread
import license.LicenseFeature
import license.LicenseStatusCode
import logging.NoOpLogger
import manager.SapManagers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SapManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Suppress("DEPRECATION")
    private val preferences = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun aStoredKeyIsNotValidAndAFailedCheckIsReportedOnTheMainThread() {
        preferences.edit().putString("GALLERO_SDK_LICENSE_KEY", "GALLERO-KEY-1234").commit()
        SapManagers.init(app)
        val sapManager = SapManagers.get()
        val reports = mutableListOf<List<Any>>()
        // Each report holds the callback's status, feature and message, plus whether it ran on the
        // main looper.
        sapManager.setLicenceErrorHandler(MainThreadLicenseErrorHandler({ status, feature, message ->
            reports += listOf(status, feature, message, Looper.myLooper() == Looper.getMainLooper())
        }, NoOpLogger()))

        val status = sapManager.licenseStatus
        assertFalse(status.isValid())
        assertEquals("The licence key can't be verified.", status.message)

        // Starting at true means the false asserted below must come from the call itself.
        var passed = true
        // join waits for the worker thread, so the result and the empty report list are read after
        // the check has finished.
        thread { passed = sapManager.checkLicenseStatus(LicenseFeature.Barcode) }.join()
        assertFalse(passed)
        assertTrue(reports.isEmpty())
        // Robolectric's main looper runs posted work only when idled, so the report arrives here
        // and not during the check.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(listOf(LicenseStatusCode.Invalid, LicenseFeature.Barcode, status.message, true)), reports)
    }

    @Test
    fun withoutAKeyTheStatusSaysNoKeyIsSet() {
        preferences.edit().remove("GALLERO_SDK_LICENSE_KEY").commit()
        SapManagers.init(app)

        val status = SapManagers.get().getLicenseStatus()
        assertEquals(LicenseStatusCode.Missing, status.code)
        assertEquals("No licence key is set: call GalleroSDKInitializer.setLicenseKey before initialize.", status.message)
        // With no key, a check for the OCR feature is refused as well.
        assertFalse(SapManagers.get().checkLicenseStatus(LicenseFeature.OCR))
    }
}
