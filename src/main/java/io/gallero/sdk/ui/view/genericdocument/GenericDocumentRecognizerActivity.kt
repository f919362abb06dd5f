/*
 * Launches the generic document recognizer screen and turns its outcome into a typed Result.
 * Callers build the launch intent from a configuration through newIntent or
 * ResultContract.createIntent, and the configuration's params and nativeParams travel inside one
 * nested bundle. On start the activity lazily builds its Dagger UI component from the SDK
 * component, injects itself in initDependencies and passes creation to performOnCreate. When the
 * screen returns, parseResult or extractResult maps the result code and the returned document list
 * into a Result.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContract

import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerGenericDocumentComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.genericdocument.configuration.GenericDocumentRecognizerConfiguration

class GenericDocumentRecognizerActivity : BaseGenericDocumentRecognizerActivity(),
    HasComponent<SDKUIComponent> {
    /**
     * Built once, on first access from either component or initDependencies; the !! makes a null
     * SDK component throw at that point.
     */
    private val sdkUIComponent by lazy {
        DaggerSDKUIComponent.builder().sdkComponent(GalleroSDK(application).getComponent()!!).build()
    }
    override val component: SDKUIComponent
        get() = sdkUIComponent

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override fun initDependencies() {
        // Builds a document-level component on top of the same UI component instance and injects
        // this activity's dependencies from it.
        DaggerGenericDocumentComponent.builder().sDKUIComponent(sdkUIComponent).build()
            .inject(this)
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Setup is delegated to performOnCreate instead of super.onCreate.
        performOnCreate(savedInstanceState)
    }

    companion object : NFBaseActivity.RtuCompanion<Result> {
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result {
            // Uses the same mapping as ResultContract.parseResult, for callers that receive a raw
            // result code and intent.
            return ResultContract().parseResult(resultCode, data)
        }

        @JvmStatic
        fun forceClose(context: Context) {
            // Delegates to the base helper, passing this activity's class as the target.
            forceCloseInternal(context, GenericDocumentRecognizerActivity::class.java)
        }

        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: GenericDocumentRecognizerConfiguration
        ): Intent {
            val intent = Intent(context, GenericDocumentRecognizerActivity::class.java)
            // Both parcelables go into one bundle, which is then stored under the
            // CUSTOM_CONFIGURATION extra, so the configuration arrives as a single nested bundle
            // rather than as two top-level extras.
            val bundle = Bundle().apply {
                this.putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration.params)
                this.putParcelable(
                    "NATIVE_CUSTOM_CONFIGURATION",
                    scannerConfiguration.nativeParams
                )
            }
            intent.putExtra("CUSTOM_CONFIGURATION", bundle)
            return intent
        }
    }

    /**
     * Outcome of one recognizer run; result is non-null only when the run ended with RESULT_OK and
     * returned an intent.
     */
    data class Result(
        override val resultCode: Int,
        override val result: List<ResultWrapper<GenericDocument>>?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean
    ) : GalleroActivityResult<List<ResultWrapper<GenericDocument>>>

    class ResultContract() :
        ActivityResultContract<GenericDocumentRecognizerConfiguration, Result>() {
        override fun createIntent(
            context: Context,
            input: GenericDocumentRecognizerConfiguration
        ): Intent {
            return GenericDocumentRecognizerActivity.newIntent(context, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            // Only an OK code together with an intent yields a list, and such an intent must carry
            // the rtuResult list or the !! throws. Any other code, such as RESULT_CANCELED, gives
            // a null result.
            val result = if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getParcelableArrayListExtra<ResultWrapper<GenericDocument>>("rtuResult")!!
            } else {
                null
            }

            // The flags come straight from the code. For example, code 501 gives result null,
            // isLicenseInvalid true and sdkIsNotInitialized false, while code 502 sets only
            // sdkIsNotInitialized.
            return Result(
                resultCode = resultCode,
                result = result,
                isLicenseInvalid = resultCode == 501,
                sdkIsNotInitialized = resultCode == 502
            )
        }
    }
}
