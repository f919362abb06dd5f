/*
 * Supplies the concrete cropping activity, along with the contract and companion helpers that
 * callers use to start it and read its outcome. newIntent nests the JSON and native configurations
 * in a bundle. initDependencies builds an EditPolygonComponent around the native configuration's
 * page and injects it. The base class reads the same keys in create. Result codes come back
 * through ResultContract.parseResult, which turns them into the Result fields.
 */
package io.gallero.sdk.ui.view.edit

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
import io.gallero.sdk.ui.di.components.DaggerEditPolygonComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.EditPolygonComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.EditPolygonModule
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingNativeConfiguration

/**
 * Presents a new activity with the document cropping UI.
 *
 * @see [CroppingConfiguration]
 */
class CroppingActivity : BaseCroppingActivity(), HasComponent<SDKUIComponent> {

    /**
     * @see GalleroActivityResult
     */
    data class Result(
        override val resultCode: Int,
        override val result: Page?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean
    ) : GalleroActivityResult<Page?>

    class ResultContract : ActivityResultContract<CroppingConfiguration, Result>() {
        override fun createIntent(context: Context, input: CroppingConfiguration): Intent {
            return newIntent(context, input)
        }

        /**
         * With RESULT_OK and an intent, the page is read from "rtuResult", and the !! throws if
         * that extra is missing. Code 501 sets isLicenseInvalid and 502 sets sdkIsNotInitialized.
         * RESULT_CANCELED gives a null page with both flags false.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            return Result(
                resultCode,
                if (resultCode == Activity.RESULT_OK && intent != null) intent.getParcelableExtra<Parcelable>("rtuResult")!! as Page else null,
                resultCode == 501,
                resultCode == 502
            )
        }
    }

    /**
     * It is built once, on first use through component or initDependencies.
     */
    private val sdkUIComponent by lazy {
        // The !! throws when GalleroSDK returns no component.
        DaggerSDKUIComponent.builder().sdkComponent(GalleroSDK(application).getComponent()!!).build()
    }
    override val component: SDKUIComponent
        get() = sdkUIComponent

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()
    private lateinit var editPolygonComponent: EditPolygonComponent

    /**
     * Injection happens only when the native configuration carries a page. Without one, factory
     * and sapManager stay uninitialized and create ends the screen with RESULT_CANCELED.
     */
    override fun initDependencies() {
        intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<CroppingNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")
            ?.page
            ?.let { page ->
                editPolygonComponent = DaggerEditPolygonComponent.builder()
                    .editPolygonModule(EditPolygonModule(page))
                    .sDKUIComponent(sdkUIComponent)
                    .build()
                // After this call, factory and sapManager are set, which lets create pass its
                // isInitialized check.
                editPolygonComponent.inject(this)
            }
    }

    /**
     * Lint's missing-super warning is suppressed because onCreate hands off to performOnCreate
     * instead of calling super directly.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /**
     * Creates intents that start the cropping UI and reads its results.
     */
    companion object : NFBaseActivity.RtuCompanion<Result> {
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result {
            // It reuses ResultContract, so launching through the contract or through the companion
            // maps result codes the same way.
            return ResultContract().parseResult(resultCode, data)
        }

        @JvmStatic
        fun newIntent(context: Context, croppingConfiguration: CroppingConfiguration): Intent {
            return Intent(context, CroppingActivity::class.java).apply {
                // The outer extra and the inner parcelable share the key "CUSTOM_CONFIGURATION";
                // both create and initDependencies look them up under these exact names.
                putExtra("CUSTOM_CONFIGURATION", Bundle().apply {
                    putParcelable("CUSTOM_CONFIGURATION", croppingConfiguration.params)
                    putParcelable("NATIVE_CUSTOM_CONFIGURATION", croppingConfiguration.nativeParams)
                })
            }
        }

        @JvmStatic
        fun forceClose(context: Context) {
            NFBaseActivity.forceCloseInternal(context, CroppingActivity::class.java)
        }
    }
}
