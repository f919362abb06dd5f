/*
 * Runs the finder document scanner screen and returns its outcome to the caller. The launch intent
 * comes from ResultContract or newIntent, which pack the configuration's two parameter objects
 * into a bundle extra. onCreate hands start-up to performOnCreate, and initDependencies injects
 * this activity through a Dagger graph. closeSnapping writes the snapped pages and flash state
 * into the result intent, and parseResult, also reached through extractResult, turns that intent
 * back into a Result.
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
import io.gallero.sdk.ui.di.components.DaggerFinderDocumentScannerComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.camera.configuration.FinderDocumentScannerConfiguration

import kotlinx.parcelize.Parcelize

class FinderDocumentScannerActivity : BaseFinderDocumentScannerActivity(), HasComponent<SDKUIComponent> {

    // the sdk component is created lazily, on first access
    private val sdkUIComponent: SDKUIComponent by lazy {
        // The !! throws a NullPointerException if getComponent returns null, so the SDK component
        // must exist before this is first read.
        DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(this.application).getComponent()!!)
            .build()
    }

    override val component: SDKUIComponent
        get() = sdkUIComponent

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    data class Result(
        override val resultCode: Int,
        override val result: Page?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
        val settings: FinderDocumentScannerSettings
    ) : GalleroActivityResult<Page>

    class ResultContract : ActivityResultContract<FinderDocumentScannerConfiguration, Result>() {
        override fun createIntent(context: Context, input: FinderDocumentScannerConfiguration) =
            Intent(context, FinderDocumentScannerActivity::class.java).apply {
                // The outer extra and the inner bundle key share the name "CUSTOM_CONFIGURATION",
                // and the native parameters sit beside it in the same bundle.
                putExtra("CUSTOM_CONFIGURATION", Bundle().apply {
                    putParcelable("CUSTOM_CONFIGURATION", input.params)
                    putParcelable("NATIVE_CUSTOM_CONFIGURATION", input.nativeParams)
                })
            }

        // A page is read only when resultCode is RESULT_OK and the intent is non-null. In that
        // case the "rtuResult" array must be present, or !! throws. Only the first element is
        // kept, so three snapped pages yield the first page and an empty array yields null. Codes
        // 501 and 502 set the two flags. When "rtuSettings" is missing, for example with a null
        // intent, the settings fall back to flash off.
        override fun parseResult(resultCode: Int, intent: Intent?) = Result(
            resultCode = resultCode,
            result = intent?.takeIf { resultCode == Activity.RESULT_OK }
                ?.let { it.getParcelableArrayExtra("rtuResult")!! }
                ?.map { it as Page }
                ?.firstOrNull(),
            isLicenseInvalid = resultCode == 501,
            sdkIsNotInitialized = resultCode == 502,
            settings = intent?.getParcelableExtra("rtuSettings")
                ?: FinderDocumentScannerSettings(flashEnabled = false)
        )
    }

    /**
     * Builds its own SDK UI component, apart from the lazy one behind component, and uses it to
     * inject this activity.
     */
    override fun initDependencies() {
        val sdkComponent = DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(this.application).getComponent()!!)
            .build()

        DaggerFinderDocumentScannerComponent.builder()
            .sDKUIComponent(sdkComponent)
            .build()
            .inject(this)
    }

    /**
     * Writes the keys that parseResult reads: the pages go in as an array under "rtuResult" and
     * the flash state as settings under "rtuSettings". The activity then reports RESULT_OK and
     * finishes.
     */
    override fun closeSnapping(closeSnapping: DocumentScannerNavigationEvent.CloseSnapping) {
        val data = Intent()
        val result = closeSnapping.snappedPages.toTypedArray()
        data.putExtra("rtuResult", result)
        data.putExtra(
            "rtuSettings",
            FinderDocumentScannerSettings(flashEnabled = closeSnapping.flashEnabled)
        )
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    @Parcelize
    data class FinderDocumentScannerSettings(val flashEnabled: Boolean) : Parcelable

    companion object: NFBaseActivity.RtuCompanion<Result>{
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?):Result {
            return ResultContract().parseResult(resultCode, data)
        }
        /**
         * Creates an intent to launch the activity using [FinderDocumentScannerConfiguration].
         * Please use [startActivityForResult] to launch it if used in activity
         *
         * @param context Android context
         * @param documentScannerConfiguration FinderDocumentScannerConfiguration
         */
        @JvmStatic
        fun newIntent(context: Context, documentScannerConfiguration: FinderDocumentScannerConfiguration): Intent {
            return ResultContract().createIntent(context, documentScannerConfiguration)
        }

        @JvmStatic
        fun forceClose(context: Context, shouldForce: Boolean) {
            forceCloseInternal(context, FinderDocumentScannerActivity::class.java, shouldForce)
        }
    }

    @SuppressLint("MissingSuperCall")// creation is delegated to performOnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

}
