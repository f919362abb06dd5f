/*
 * Hosts the MRZ scanning screen and gives callers a way to launch it and read its result. On
 * creation it builds the UI dependency component and injects the camera component into itself,
 * with a new scanning session each time. The companion packs the scanner configuration into the
 * launch intent and turns a returned code and intent into a `Result`. `ResultContract` offers the
 * same two steps through the Activity Result API. Return codes 501 and 502 become the
 * license-invalid and SDK-not-initialized flags.
 */
package io.gallero.sdk.ui.view.mrz

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerMRZCameraComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.MrzModule
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfiguration

class MRZScannerActivity : BaseMRZScannerActivity(), HasComponent<SDKUIComponent> {

    // dependency injection
    private val sdkUIComponent: SDKUIComponent by lazy {
        // Built on first access only; the `!!` throws if the SDK returns no component.
        DaggerSDKUIComponent.builder().sdkComponent(GalleroSDK(application).getComponent()!!).build()
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * Each call creates a new `MrzScanningSession` and hands it to the camera component through
     * `MrzModule`.
     */
    override fun initDependencies() {
        DaggerMRZCameraComponent
            .builder()
            .sDKUIComponent(sdkUIComponent)
            .mrzModule(MrzModule(MrzScanningSession()))
            .build()
            .inject(this)
    }

    /**
     * Returns the same lazily built instance that `initDependencies` uses, so both share one
     * component.
     */
    override val component: SDKUIComponent get() = sdkUIComponent
    /**
     * `super.onCreate` is not called here, so the lint check is suppressed; all creation work goes
     * through `performOnCreate`.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    companion object : NFBaseActivity.RtuCompanion<Result> {

        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: MRZScannerConfiguration
        ): Intent {
            return Intent(context, MRZScannerActivity::class.java).apply {
                // The configuration goes in a nested Bundle stored under "CUSTOM_CONFIGURATION",
                // with params and native params under their own keys; whatever reads it must use
                // the same keys.
                putExtra("CUSTOM_CONFIGURATION", Bundle().apply {
                    putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration.params)
                    putParcelable("NATIVE_CUSTOM_CONFIGURATION", scannerConfiguration.nativeParams)
                })
            }
        }

        @JvmStatic
        fun forceClose(context: Context) = forceCloseInternal(context, MRZScannerActivity::class.java)

        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result =
            ResultContract().parseResult(resultCode, data)
    }

    data class Result(
        override val resultCode: Int,
        override val result: MRZGenericDocument?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean
    ) : GalleroActivityResult<MRZGenericDocument>

    class ResultContract : ActivityResultContract<MRZScannerConfiguration, Result>() {
        override fun createIntent(context: Context, input: MRZScannerConfiguration): Intent =
            newIntent(context, input)

        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            // A document is read only on `RESULT_OK` with an intent present. The `!!` throws if
            // "rtuResult" is missing, and the cast fails if that extra is not an
            // `MRZGenericDocument`.
            val result = if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getParcelableExtra<Parcelable>("rtuResult")!! as MRZGenericDocument
            } else null
            // For example, code 501 gives a null result, `isLicenseInvalid` true and
            // `sdkIsNotInitialized` false, because a document is read only on `RESULT_OK`.
            return Result(resultCode, result,
                resultCode == 501,
                resultCode == 502
            )
        }
    }
}
