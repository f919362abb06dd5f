package io.gallero.sdk.ui.view.mc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import model.MedicalCertificateResult
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.di.components.DaggerMedicalCertificateRecognizerComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition
import io.gallero.sdk.ui.view.mc.configuration.MedicalCertificateRecognizerConfiguration

class MedicalCertificateRecognizerActivity : BaseMedicalCertificateRecognizerActivity() {

    /**
     * Activity result contract, can be used to launch the activity with predefined behavior and parse result
     */
    class ResultContract : ActivityResultContract<MedicalCertificateRecognizerConfiguration, Result>() {

        /**
         * Creates an Intent to start new [MedicalCertificateRecognizerActivity]
         * call [MedicalCertificateRecognizerActivity.forceClose] for forcibly close current RTU
         */
        override fun createIntent(context: Context, input: MedicalCertificateRecognizerConfiguration): Intent =
            newIntent(context, input)

        /**
         * Parses the result from the [ActivityResult] data
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            // Any code other than RESULT_OK, or a missing intent, gives a null result; the other
            // fields still report why.
            val result = if (resultCode == RESULT_OK && intent != null) {
                // A RESULT_OK intent must carry "rtuResult", otherwise the non-null assertion
                // throws.
                intent.getParcelableExtra<ResultWrapper<MedicalCertificateResult>>("rtuResult")!!
            } else {
                null
            }
            return Result(
                resultCode,
                result,
                isLicenseInvalid = resultCode == 501,
                sdkIsNotInitialized = resultCode == 502,
            )
        }
    }

    /**
     * Recognizer result
     */
    data class Result(
        override val resultCode: Int,
        override val result: ResultWrapper<MedicalCertificateResult>?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
    ) : GalleroActivityResult<ResultWrapper<MedicalCertificateResult>>

    companion object : NFBaseActivity.RtuCompanion<Result> {
        /**
         * Extracts RTU result from [onActivityResult] data. This is not suitable for [ActivityResultContract]
         * For [ActivityResultContract] please use [ResultContract.parseResult]
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result =
            ResultContract().parseResult(resultCode, data)


        /**
         * Forcibly stop any Activity of this class. Needs to be called for instance once
         * the application goes to background.
         */
        @JvmStatic
        fun forceClose(context: Context) =
            NFBaseActivity.forceCloseInternal(context, MedicalCertificateRecognizerActivity::class.java)

        /**
         * Creates an Intent, which you can use to launch [MedicalCertificateRecognizerActivity] to run
         * the medical certificate recognizer.
         */
        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: MedicalCertificateRecognizerConfiguration): Intent {
            val intent = Intent(context, MedicalCertificateRecognizerActivity::class.java)

            // Both configuration parts travel in one nested bundle under "CUSTOM_CONFIGURATION";
            // the keys must match the ones the base activity reads.
            val customConfigurationBundle = Bundle()
            customConfigurationBundle.putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration.params)
            customConfigurationBundle.putParcelable("NATIVE_CUSTOM_CONFIGURATION", scannerConfiguration.nativeParams)
            intent.putExtra("CUSTOM_CONFIGURATION", customConfigurationBundle)
            return intent
        }
    }

    /**
     * The super call is left out on purpose; performOnCreate is expected to do the base setup
     * instead.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /**
     * The UI component is built on the SDK component of GalleroSDK, so the SDK graph must be
     * available before injection.
     */
    override fun initDependencies() {
        val uiComponent = DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(application).getComponent()!!)
            .build()
        DaggerMedicalCertificateRecognizerComponent.builder()
            .sDKUIComponent(uiComponent)
            .build()
            .inject(this)
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

}
