/*
 * Hosts VIN scanning as an activity that is launched with a VinScannerConfiguration and returns a
 * parsed Result. A lazily built UI dependency graph, created from the SDK's component, serves as
 * this activity's component. The same graph feeds the VIN scanner component that injects the
 * activity in initDependencies. Callers build the launch Intent through newIntent or
 * ResultContract and read the outcome through parseResult, to which the companion's extractResult
 * also delegates.
 */
package io.gallero.sdk.ui.view.vin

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
import io.gallero.sdk.ui.di.components.DaggerVinScannerComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.vin.configuration.VinScannerConfiguration
import vin.scanner.VinScanResult

class VinScannerActivity : BaseVinScannerActivity(), HasComponent<SDKUIComponent> {

    /**
     * Built on first access, so the SDK component is created from the application only when
     * component or initDependencies first needs it.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(application).getComponent())
            .build()
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override val component: SDKUIComponent
        get() = sdkUIComponent

    override fun initDependencies() {
        DaggerVinScannerComponent.builder()
            .sDKUIComponent(sdkUIComponent)
            .build()
            .inject(this)
    }

    /**
     * All creation work is delegated to performOnCreate, so the missing-super-call lint check is
     * suppressed on this override.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    class ResultContract : ActivityResultContract<VinScannerConfiguration, Result>() {
        override fun createIntent(context: Context, input: VinScannerConfiguration): Intent =
            newIntent(context, input)

        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            // The scan payload is read only for RESULT_OK with a non-null intent. Any other code,
            // such as RESULT_CANCELED, yields result = null.
            val result = if(resultCode == Activity.RESULT_OK && intent != null) {
                intent.getParcelableExtra<VinScanResult>("rtuResult")
            } else {
                null
            }

            // Both flags come only from the raw code: 501 sets isLicenseInvalid and 502 sets
            // sdkIsNotInitialized. Both stay false for any other code, including RESULT_OK.
            return Result(
                resultCode = resultCode,
                result = result,
                isLicenseInvalid = resultCode == 501,
                sdkIsNotInitialized = resultCode == 502
            )
        }
    }

    data class Result(
        override val resultCode: Int,
        override val result: VinScanResult?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean
    ): GalleroActivityResult<VinScanResult>

    companion object : NFBaseActivity.RtuCompanion<Result> {

        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result = ResultContract().parseResult(resultCode, data)

        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: VinScannerConfiguration): Intent =
            Intent(context, VinScannerActivity::class.java).apply {
                // Both parameter sets travel inside one nested Bundle, which is stored under the
                // same CUSTOM_CONFIGURATION key that names one of its own entries.
                val bundle = Bundle().apply {
                    putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration.params)
                    putParcelable("NATIVE_CUSTOM_CONFIGURATION", scannerConfiguration.nativeParams)
                }
                putExtra("CUSTOM_CONFIGURATION", bundle)
            }

        @JvmStatic
        fun forceClose(context: Context) {
            NFBaseActivity.forceCloseInternal(context, VinScannerActivity::class.java)
        }
    }
}
