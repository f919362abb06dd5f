/*
 * Hosts the check recognition screen and gives callers two ways to start it and read its answer.
 * Callers can build the launch intent with newIntent, or use ResultContract, whose createIntent
 * calls newIntent. The returned intent is turned into a Result by ResultContract.parseResult,
 * which extractResult also calls. The screen's dependencies come from a Dagger component that is
 * built on top of the lazily created sdkUIComponent.
 */
package io.gallero.sdk.ui.view.check

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.di.components.DaggerCheckRecognizerComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.check.configuration.CheckRecognizerConfiguration
import check.CheckResult
import androidx.activity.result.contract.ActivityResultContract

class CheckRecognizerActivity : BaseCheckRecognizerActivity()  {

    /**
     * Built the first time it is read; the !! throws NullPointerException if the SDK returns no
     * component.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(application).getComponent()!!)
            .build()
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override fun initDependencies() {
        // Injects this activity's fields from a component that depends on sdkUIComponent, so
        // reading that property here triggers its lazy build.
        DaggerCheckRecognizerComponent.builder().sDKUIComponent(sdkUIComponent).build().inject(this)
    }

    // The base activity performs the creation steps itself
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    companion object : NFBaseActivity.RtuCompanion<Result> {

        @JvmStatic
        fun newIntent(
            context: Context,
            recognizerConfiguration: CheckRecognizerConfiguration
        ): Intent {
            val intent = Intent(context, CheckRecognizerActivity::class.java)
            // Both configuration parcelables are nested in one Bundle, stored under the extra key
            // "CUSTOM_CONFIGURATION". Whoever reads them must unwrap that Bundle first, then read
            // params under "CUSTOM_CONFIGURATION" and nativeParams under
            // "NATIVE_CUSTOM_CONFIGURATION".
            intent.putExtra(
                "CUSTOM_CONFIGURATION", Bundle().apply {
                    putParcelable("CUSTOM_CONFIGURATION", recognizerConfiguration.params)
                    putParcelable("NATIVE_CUSTOM_CONFIGURATION", recognizerConfiguration.nativeParams)
                }
            )
            return intent
        }

        @JvmStatic
        fun forceClose(context: Context) {
            NFBaseActivity.forceCloseInternal(context, CheckRecognizerActivity::class.java)
        }

        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result? {
            // Uses the same parsing as the contract API, so both ways of reading a result give
            // identical Result values.
            return ResultContract().parseResult(resultCode, data)
        }
    }

    data class Result(
        override val resultCode: Int,
        override val result: ResultWrapper<CheckResult>?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
    ) : GalleroActivityResult<ResultWrapper<CheckResult>>

    class ResultContract : ActivityResultContract<CheckRecognizerConfiguration, Result>() {

        override fun createIntent(context: Context, input: CheckRecognizerConfiguration): Intent {
            return newIntent(context, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            // The payload is read only when the code is RESULT_OK and an intent is present; every
            // other case yields a null result.
            val result = if (resultCode == Activity.RESULT_OK && intent != null) {
                // The !! throws if an OK intent lacks a "rtuResult" extra.
                intent.getParcelableExtra<ResultWrapper<CheckResult>>("rtuResult")!!
            } else {
                null
            }
            // Flags come only from the code. For example, code 501 gives result null,
            // isLicenseInvalid true and sdkIsNotInitialized false, because 501 is not RESULT_OK.
            return Result(
                resultCode,
                result,
                resultCode == 501,
                resultCode == 502
            )
        }
    }
}
