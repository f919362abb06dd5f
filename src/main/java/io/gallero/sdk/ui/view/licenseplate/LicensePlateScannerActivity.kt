/*
 * Hosts the license plate scanner screen and handles its launch and result data. Callers build the
 * launch intent with newIntent or ResultContract.createIntent, which packs both configuration
 * parcelables into one nested bundle. The activity injects itself in initDependencies and runs
 * creation through performOnCreate. On return, parseResult turns the result code and intent into a
 * Result, and extractResult reuses it, so both launch styles yield the same flags.
 */
package io.gallero.sdk.ui.view.licenseplate

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.di.components.DaggerLicensePlateScannerComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.licenseplate.configuration.LicensePlateScannerConfiguration
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

class LicensePlateScannerActivity : BaseLicensePlateScannerActivity() {

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * Builds the SDK UI component from the application-wide GalleroSDK component, then injects
     * this activity through the license plate scanner component.
     */
    override fun initDependencies() {
        // The SDK UI component must be built first because the scanner component below is built on
        // it; if getComponent() returns null, the !! throws here.
        val sdkUiComponent: SDKUIComponent = DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(application).getComponent()!!)
            .build()

        val component = DaggerLicensePlateScannerComponent.builder()
            .sDKUIComponent(sdkUiComponent)
            .build()

        component.inject(this)
    }

    /**
     * Creation is handed to performOnCreate instead of calling super.onCreate here, hence the lint
     * suppression.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    data class Result(
        override val resultCode: Int,
        override val result: LicensePlateScannerResult?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean
    ) : GalleroActivityResult<LicensePlateScannerResult>

    class ResultContract : ActivityResultContract<LicensePlateScannerConfiguration, Result>() {

        override fun createIntent(context: Context, input: LicensePlateScannerConfiguration): Intent {
            return newIntent(context, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            // The extra is read only for RESULT_OK with a non-null intent, and then a missing
            // "rtuResult" extra makes the !! throw; every other case gives a null result.
            val result =
                if (resultCode == Activity.RESULT_OK && intent != null) intent.getParcelableExtra<LicensePlateScannerResult>(
                    "rtuResult"
                )!! else null
            // The flags are exact code matches: 501 sets only isLicenseInvalid, 502 sets only
            // sdkIsNotInitialized, and RESULT_OK (-1) sets neither.
            return Result(
                resultCode = resultCode,
                result = result,
                isLicenseInvalid = resultCode == 501,
                sdkIsNotInitialized = resultCode == 502
            )
        }

    }

    companion object : NFBaseActivity.RtuCompanion<Result> {
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result = ResultContract().parseResult(resultCode, data)

        /**
         * Factory method for fast creation of the intent of the LicensePlate Scanner activity.
         */
        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: LicensePlateScannerConfiguration
        ): Intent {
            val intent = Intent(context, LicensePlateScannerActivity::class.java)
            // Both configurations go into one bundle stored under the "CUSTOM_CONFIGURATION"
            // extra, so params sits under that same key inside the bundle as well.
            val configBundle = Bundle().apply {
                putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration.params)
                putParcelable(
                    "NATIVE_CUSTOM_CONFIGURATION",
                    scannerConfiguration.nativeParams
                )
            }
            intent.putExtra("CUSTOM_CONFIGURATION", configBundle)
            return intent
        }

        @JvmStatic
        fun forceClose(context: Context) {
            // Closing is delegated to the shared base helper, which is given this activity's
            // class.
            NFBaseActivity.forceCloseInternal(context, LicensePlateScannerActivity::class.java)
        }
    }
}
