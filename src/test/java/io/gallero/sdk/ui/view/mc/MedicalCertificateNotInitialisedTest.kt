/*
 * Starts the medical certificate screen with a plain Intent in a sandbox where the SDK initialiser
 * has not run. The screen must finish at once with result code 502.
 */
package io.gallero.sdk.ui.view.mc

import android.content.Intent
import io.gallero.sdk.GalleroSDKInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Its own instrumented package gives this class a sandbox where the SDK is never initialised. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["io.gallero.sdk.ui.view.mc"])
class MedicalCertificateNotInitialisedTest {

    @Test
    fun theScreenEndsWith502WhenTheSdkWasNotInitialised() {
        // The precondition is checked first, so initialisation leaking into this sandbox fails the
        // test here instead of giving a misleading result.
        assertFalse(GalleroSDKInitializer.isInitialized)
        val intent = Intent(RuntimeEnvironment.getApplication(), MedicalCertificateRecognizerActivity::class.java)
        // setup runs create through resume; the result code and finish must already be set when it
        // returns.
        val activity = Robolectric.buildActivity(MedicalCertificateRecognizerActivity::class.java, intent).setup().get()
        assertEquals(502, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
