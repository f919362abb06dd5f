/*
 * Opens the generic-document recognizer screen through its Intent under Robolectric and drives it
 * without a camera, by handing scan results straight to its camera view. One test feeds a front
 * and a back reading and waits until the field list shows two items with submit enabled. It then
 * submits and expects RESULT_OK with ids that the SDK's result repository resolves back to the two
 * documents. The other tests check that the collapsed field sheet shows submit whole on a 360 x
 * 640 dp screen, that a licence failure finishes with a code extractResult reports as
 * licence-invalid, and that cancel finishes with RESULT_CANCELED.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.app.Activity
import android.app.Application
import android.os.Looper
import camera.ScanResult
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.RootDocumentType
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.LicenseException
import io.gallero.sdk.ui.view.barcode.idleUntil
import io.gallero.sdk.ui.view.genericdocument.configuration.GenericDocumentRecognizerConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GenericDocumentRecognizerActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initialiseSdk() {
        GalleroSDKInitializer().initialize(app)
    }

    /**
     * setup takes the activity through create, start and resume, and idling the main looper
     * afterwards runs the work it posted, so views and bindings are ready before a test touches
     * them.
     */
    private fun open(): GenericDocumentRecognizerActivity = Robolectric.buildActivity(
        GenericDocumentRecognizerActivity::class.java,
        GenericDocumentRecognizerActivity.newIntent(app, GenericDocumentRecognizerConfiguration())
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun submitAfterFrontAndBackEndsWithTheDocumentIdsThatTheRepositoryResolves() {
        val activity = open()
        // reading comes from the scanning session test in this package. The back uses an Address
        // field, so the two documents differ in field as well as in type.
        val front = reading(RootDocumentType.DeIdCardFront, "SONNENBERG")
        val back = reading(RootDocumentType.DeIdCardBack, "BERGSTRASSE 5", field = "Address")

        // Behind the licence check: the frame handler's result handler receives the two readings.
        activity.cameraView.handle(ScanResult.SuccessResult(front))
        activity.cameraView.handle(ScanResult.SuccessResult(back))
        val list = activity.fieldListView.binding
        // Both conditions must hold in the same check: two rows in the list and an enabled submit
        // button.
        assertTrue(idleUntil { list.genericDocumentSubmitButton.isEnabled && list.genericDocumentVerticalRecyclerView.adapter!!.itemCount == 2 })
        activity.fieldListView.binding.genericDocumentSubmitButton.performClick()

        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val ids = GenericDocumentRecognizerActivity.extractResult(Activity.RESULT_OK, shadowOf(activity).resultIntent).result!!
        val repository = GalleroSDK(app).resultRepositoryForClass(GenericDocument::class.java)
        // The ids are compared as a set, so their order does not matter. Each id must resolve in
        // the repository to a document equal to one of the two readings.
        assertEquals(setOf(front.document, back.document), ids.map { repository.getResult(it.resultId) }.toSet())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theCollapsedSheetShowsSubmitWholeOnTheScreen() {
        val submit = open().fieldListView.binding.genericDocumentSubmitButton
        // getLocationOnScreen fills [x, y]; index 1 is the button's top edge in screen pixels.
        val top = IntArray(2).also { submit.getLocationOnScreen(it) }[1]

        // The button's bottom edge, top plus height, must not pass the root view's height.
        assertTrue(top + submit.height <= submit.rootView.height)
    }

    @Test
    fun aLicenceFailureEndsWith501AndCancelWithRESULT_CANCELED() {
        val unlicensed = open()
        // A failure result carrying a LicenseException takes the place of a frame that failed the
        // licence check.
        unlicensed.cameraView.handle(ScanResult.FailureResult(LicenseException("no licence")))
        assertTrue(idleUntil { unlicensed.isFinishing })
        // Only the result code and a null intent are passed, so the licence-invalid flag comes
        // from the code alone.
        assertTrue(GenericDocumentRecognizerActivity.extractResult(shadowOf(unlicensed).resultCode, null).isLicenseInvalid)

        val cancelled = open()
        cancelled.findViewById<android.view.View>(io.gallero.sdk.ui.base.R.id.cancel_btn)!!.performClick()
        assertTrue(idleUntil { cancelled.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
    }
}
