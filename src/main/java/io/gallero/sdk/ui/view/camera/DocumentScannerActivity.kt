/*
 * Starts the document scanner and carries its results. ResultContract (or newIntent) puts the
 * configuration's two parcelables into a Bundle stored under "CUSTOM_CONFIGURATION". The base
 * activity then runs the screen through performOnCreate, initDependencies and closeSnapping.
 * closeSnapping packs the pages and settings into the result Intent, and parseResult turns the
 * result code and that Intent back into a Result. The dependency component is built lazily from
 * the SDK's own component.
 */
package io.gallero.sdk.ui.view.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerDocumentScannerComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration
import kotlinx.parcelize.Parcelize

/**
 * The document scanner screen: camera, live polygon, manual or automatic snapping, one or more
 * pages. It ends with RESULT_OK and the snapped pages ("rtuResult") and settings ("rtuSettings"),
 * RESULT_CANCELED on cancel, 501 with an invalid licence, 502 when the SDK was not initialised.
 */
class DocumentScannerActivity : BaseDocumentScannerActivity(), HasComponent<SDKUIComponent> {

    /**
     * Built on first access from component, which initDependencies reads; the !! throws
     * NullPointerException when the SDK returns no component.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(this.application).getComponent()!!)
            .build()
    }

    /**
     * Because the backing field is lazy, every read returns the same instance.
     */
    override val component: SDKUIComponent
        get() = sdkUIComponent

    /**
     * Checked in onCreate to decide whether the screen ends at once with the not-initialised
     * result.
     */
    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    data class Result(
        override val resultCode: Int,
        override val result: List<Page>?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
        val settings: DocumentScannerSettings,
    ) : GalleroActivityResult<List<Page>>

    /** The settings the screen ended with, for the next start. */
    @Parcelize
    data class DocumentScannerSettings(
        val flashEnabled: Boolean,
        val multiPageEnabled: Boolean,
        val autoSnappingEnabled: Boolean,
    ) : Parcelable

    /**
     * The same key names the outer extra and one entry of the inner Bundle; the native
     * configuration sits beside it under its own key.
     */
    class ResultContract : ActivityResultContract<DocumentScannerConfiguration, Result>() {
        override fun createIntent(context: Context, input: DocumentScannerConfiguration) =
            Intent(context, DocumentScannerActivity::class.java).apply {
                putExtra("CUSTOM_CONFIGURATION", Bundle().apply {
                    putParcelable("CUSTOM_CONFIGURATION", input.params)
                    putParcelable("NATIVE_CUSTOM_CONFIGURATION", input.nativeParams)
                })
            }

        /**
         * Pages are read only on RESULT_OK, so any other code gives a null result. 501 and 502 set
         * the two flags. Settings are read whatever the code is; when missing, as on a cancel with
         * no Intent, they fall back to flash off, multi-page off and auto snapping on.
         */
        override fun parseResult(resultCode: Int, intent: Intent?) = Result(
            resultCode = resultCode,
            result = intent?.takeIf { resultCode == Activity.RESULT_OK }
                ?.getParcelableArrayExtra("rtuResult")
                ?.map { it as Page },
            isLicenseInvalid = resultCode == 501,
            sdkIsNotInitialized = resultCode == 502,
            settings = intent?.getParcelableExtra("rtuSettings")
                ?: DocumentScannerSettings(flashEnabled = false, multiPageEnabled = false, autoSnappingEnabled = true),
        )
    }

    /**
     * Reading component here builds the lazy SDK UI component before the document scanner
     * component injects this activity.
     */
    override fun initDependencies() {
        DaggerDocumentScannerComponent.builder()
            .sDKUIComponent(component)
            .build()
            .inject(this)
    }

    /**
     * The pages go in as an array because parseResult reads a parcelable array extra and casts
     * each element to Page.
     */
    override fun closeSnapping(event: DocumentScannerNavigationEvent.CloseSnapping) {
        val data = Intent()
        data.putExtra("rtuResult", event.snappedPages.toTypedArray())
        data.putExtra(
            "rtuSettings",
            DocumentScannerSettings(event.flashEnabled, event.multiPageEnabled, event.autoSnappingEnabled),
        )
        // setResult comes before finish, so the caller receives the pages and settings.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object : NFBaseActivity.RtuCompanion<Result> {
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result =
            ResultContract().parseResult(resultCode, data)

        /** The Intent that starts the screen with [configuration]. */
        @JvmStatic
        fun newIntent(context: Context, configuration: DocumentScannerConfiguration): Intent =
            ResultContract().createIntent(context, configuration)

        /** Ends a running screen; with [keepResult] it returns the pages snapped so far. */
        @JvmStatic
        fun forceClose(context: Context, keepResult: Boolean) {
            // Passing this class makes the shared close act on this screen only.
            forceCloseInternal(context, DocumentScannerActivity::class.java, keepResult)
        }
    }

    @SuppressLint("MissingSuperCall") // creation is delegated to performOnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }
}
