/*
 * Provides the launchable scanning activity and the contract for starting it and reading its
 * outcome. Its Dagger UI component is built lazily from the GalleroSDK component, and the camera
 * component that injects this activity is built on top of it. newIntent nests both configuration
 * parcelables in one bundle stored under a single extra. ResultContract turns the returned code
 * and intent into a Result, and the companion's extractResult uses the same parsing.
 */
package io.gallero.sdk.ui.view.hic

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerHealthInsuranceCardCameraComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfiguration

/**
 * RTU UI screen for detecting health insurance card and returning the extracted result of the detected health insurance card
 *
 *
 * Result of the screen ([Result]) should be retrieved in the following way:
 *
 * ```
 * class YourActivity : AppCompatActivity() {
 *     val healthInsuranceCardScannerLauncher = registerForActivityResult(
 *         HealthInsuranceCardScannerActivity.ResultContract()
 *     ) { it: HealthInsuranceCardScannerActivity.Result ->
 *         when {
 *              // you can have further result processing based on provided result code
 *              it.resultCode == Activity.RESULT_OK -> {
 *                  // processing delivered health insurance card scanning result
 *                  Toast.makeText(this, it.result?.status.toString(), Toast.LENGTH_LONG).show()
 *              }
 *              it.sdkIsNotInitialized -> {
 *                  // processing SDK init failure result
 *                  Toast.makeText(this, "Gallero SDK is not initialized", Toast.LENGTH_LONG).show()
 *              }
 *         }
 *     }
 *
 *    fun startScanning() {
 *         // simply call this line anywhere in your code to launch screen with provided configuration
 *         healthInsuranceCardScannerLauncher.launch(HealthInsuranceCardScannerConfiguration())
 *    }
 * }
 * ```
 */
class HealthInsuranceCardScannerActivity : BaseHealthInsuranceCardScannerActivity(),
    HasComponent<SDKUIComponent> {

    /**
     * Built on first access, which happens when initDependencies reads component; the !! throws if
     * the SDK component is null.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(this.application).getComponent()!!)
            .build()
    }

    override val component: SDKUIComponent
        get() = sdkUIComponent

    /**
     * Reads component, which triggers the lazy build above before injection runs.
     */
    override fun initDependencies() {
        DaggerHealthInsuranceCardCameraComponent.builder()
            .sDKUIComponent(component)
            .build()
            .inject(this)
    }

    /**
     * super.onCreate is not called here; creation is handed entirely to performOnCreate, so the
     * lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    companion object : NFBaseActivity.RtuCompanion<Result> {
        // Creates a new ResultContract each time, so callers that use this get the same parsing as
        // the registered launcher.
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result =
            ResultContract().parseResult(resultCode, data)

        @JvmStatic
        fun forceClose(context: Context) {
            NFBaseActivity.forceCloseInternal(context, HealthInsuranceCardScannerActivity::class.java)
        }

        @JvmStatic
        public fun newIntent(
            context: Context,
            scannerConfiguration: HealthInsuranceCardScannerConfiguration
        ): Intent {
            // Both parcelables go into one nested bundle, and that bundle is stored under the
            // CUSTOM_CONFIGURATION extra key. A reader must therefore get the bundle first and
            // then read each key from it.
            val intent = Intent(context, HealthInsuranceCardScannerActivity::class.java)

            val customBundle = Bundle()
            customBundle.putParcelable(
                "CUSTOM_CONFIGURATION",
                scannerConfiguration.params
            )
            customBundle.putParcelable(
                "NATIVE_CUSTOM_CONFIGURATION",
                scannerConfiguration.nativeParams
            )
            intent.putExtra("CUSTOM_CONFIGURATION", customBundle)

            return intent
        }
    }

    class ResultContract :
        ActivityResultContract<HealthInsuranceCardScannerConfiguration, Result>() {
        /**
         * Used by the launcher, so launching with a configuration builds the same intent as
         * calling newIntent directly.
         */
        override fun createIntent(
            context: Context,
            input: HealthInsuranceCardScannerConfiguration,
        ): Intent = newIntent(context, input)

        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            // The rtuResult extra is only read when the code is RESULT_OK and an intent came back;
            // in that case the !! throws if the extra is missing. Every other code gives a null
            // result.
            val result = if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getParcelableExtra<HealthInsuranceCardRecognitionResult>(
                    "rtuResult"
                )!!
            } else {
                null
            }
            // The flags come only from the code. For example, 501 gives isLicenseInvalid true and
            // sdkIsNotInitialized false, 502 gives the reverse, and RESULT_OK gives false for
            // both.
            return Result(
                resultCode,
                result,
                resultCode == 501,
                resultCode == 502,
            )
        }
    }

    /**
     * Value returned to the caller's launcher callback; result is only non-null when the code is
     * RESULT_OK.
     */
    data class Result(
        override val resultCode: Int,
        override val result: HealthInsuranceCardRecognitionResult?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean
    ) : GalleroActivityResult<HealthInsuranceCardRecognitionResult>
}
