/*
 * Hosts the text data scanner screen and defines how callers start it and read its outcome. The
 * companion's newIntent packs the scanner configuration into the launch intent, and ResultContract
 * or extractResult turns the returned code and intent into a Result. Dependencies come from a
 * lazily built SDKUIComponent. initDependencies injects this activity from it, and the component
 * getter exposes it, so both share one instance.
 */
package io.gallero.sdk.ui.view.generictext

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.DaggerTextDataScannerComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfiguration
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStepResult

/**
 * [BaseTextDataScannerActivity] implementation
 */
class TextDataScannerActivity : BaseTextDataScannerActivity(), HasComponent<SDKUIComponent> {

    /**
     * Each activity instance gets its own GalleroSdkTerminateCondition to satisfy the base class's
     * terminateCondition contract.
     */
    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * Creates dagger component
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        // Built on first access from the application's SDK component and then reused, so
        // initDependencies and the component getter see the same graph.
        DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(application).getComponent())
            .build()
    }

    override val component: SDKUIComponent
        get() = sdkUIComponent

    override fun initDependencies() {
        DaggerTextDataScannerComponent.builder()
            .sDKUIComponent(sdkUIComponent)
            .build()
            .inject(this)
    }

    /**
     * The body calls only performOnCreate and never super.onCreate itself, which is why the
     * missing-super-call lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /**
     * Result class
     *
     * @param result - [TextDataScannerStepResult] list of the scanned steps, or null if the screen did not finish with [Activity.RESULT_OK].
     */
    data class Result(
        override val resultCode: Int,
        override val result: List<TextDataScannerStepResult>?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean
    ) : GalleroActivityResult<List<TextDataScannerStepResult>>

    class ResultContract : ActivityResultContract<TextDataScannerConfiguration, Result>() {
        override fun createIntent(context: Context, configuration: TextDataScannerConfiguration): Intent =
            newIntent(context, configuration)

        // Result code 501 marks an invalid license, 502 an uninitialized SDK
        override fun parseResult(resultCode: Int, intent: Intent?): Result = when {
            // Only an OK code with a data intent yields a step list; that intent must carry a
            // parcelable array under rtuResult, and each element is cast to
            // TextDataScannerStepResult. Any other case gives a null list: a cancelled screen
            // (code 0) gives null with both flags false, while code 501 gives null with
            // isLicenseInvalid true.
            resultCode == Activity.RESULT_OK && intent != null -> {
                Result(
                    resultCode,
                    intent.getParcelableArrayExtra("rtuResult")!!
                        .map { it as TextDataScannerStepResult }.toList(),
                    resultCode == 501,
                    resultCode == 502
                )
            }
            else -> Result(
                resultCode,
                null,
                resultCode == 501,
                resultCode == 502
            )
        }
    }

    /**
     * Callers that use onActivityResult instead of the contract API get the same parsing, since
     * extractResult delegates to a new ResultContract.
     */
    companion object : NFBaseActivity.RtuCompanion<Result> {
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result =
            ResultContract().parseResult(resultCode, data)

        @JvmStatic
        fun forceClose(context: Context) {
            NFBaseActivity.forceCloseInternal(context, TextDataScannerActivity::class.java)
        }

        /**
         * Configures and creates the Intent for the [TextDataScannerActivity]
         */
        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: TextDataScannerConfiguration): Intent {
            val intent = Intent(context, TextDataScannerActivity::class.java)

            // The configuration travels as a nested Bundle stored under the same
            // CUSTOM_CONFIGURATION key that is used inside it for the config parcelable, so
            // readers must unwrap the bundle before reading either entry.
            val configurationBundle = Bundle()
            configurationBundle.putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration.config)
            configurationBundle.putParcelable("NATIVE_CUSTOM_CONFIGURATION", scannerConfiguration.nativeConfig)
            intent.putExtra("CUSTOM_CONFIGURATION", configurationBundle)

            return intent
        }
    }
}
