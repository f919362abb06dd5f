/*
 * Sets up the barcode scanner screen on top of InternalBarcodeScannerActivity: it supplies the
 * terminate condition, builds the dependency graph that injects the activity, and gives callers
 * static entry points. The companion starts and force-closes the screen and turns a returned
 * result code and intent into a Result through the same ResultContract that registered launchers
 * use.
 */
package io.gallero.sdk.ui.view.barcode

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.di.components.DaggerBarcodeCameraComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.modules.BarcodeModule
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfiguration
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition

/**
 * The single barcode scanner screen. Start it with [newIntent] (or [ResultContract]); it ends with
 * RESULT_OK and the scanned codes ("rtuResult", with the image paths the configuration asks for),
 * RESULT_CANCELED on cancel (with "CANCELLATION_REASON_TIMEOUT" on auto-cancel), 501 with an
 * invalid licence, 502 when the SDK was not initialised.
 */
class BarcodeScannerActivity : InternalBarcodeScannerActivity() {

    /**
     * A new GalleroSdkTerminateCondition per activity instance; it only reads the initializer's
     * flag.
     */
    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override fun initDependencies() {
        // The SDK-wide component comes from GalleroSDK built on the application; the !! throws
        // NullPointerException if getComponent returns null.
        val sdkUIComponent = DaggerSDKUIComponent.builder()
            .sdkComponent(GalleroSDK(application).getComponent()!!)
            .build()
        // Each call creates a new BarcodeScanningSession and hands it to BarcodeModule before
        // injecting this activity.
        DaggerBarcodeCameraComponent.builder()
            .sDKUIComponent(sdkUIComponent)
            .barcodeModule(BarcodeModule(BarcodeScanningSession()))
            .build()
            .inject(this)
    }

    @SuppressLint("MissingSuperCall") // creation is delegated to performOnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /**
     * Carries every field the contract parses, so a caller can tell success, cancel, timeout,
     * licence and initialisation outcomes apart; as a data class it also gets equals and copy.
     */
    data class Result(
        override val resultCode: Int,
        override val result: BarcodeScanningResult?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
        override val isAutoCancelledByTimeout: Boolean,
        override val barcodeImagePath: String?,
        override val barcodePreviewFramePath: String?,
    ) : InternalResult

    /**
     * Maps the fields parsed by InternalResultContract onto this screen's own Result type, in the
     * same parameter order.
     */
    class ResultContract : InternalResultContract<Result>(BarcodeScannerActivity::class.java) {
        override fun instantiateResult(
            resultCode: Int,
            result: BarcodeScanningResult?,
            isLicenseInvalid: Boolean,
            sdkIsNotInitialized: Boolean,
            isAutoCancelledByTimeout: Boolean,
            barcodeImagePath: String?,
            barcodePreviewFramePath: String?,
        ) = Result(resultCode, result, isLicenseInvalid, sdkIsNotInitialized, isAutoCancelledByTimeout, barcodeImagePath, barcodePreviewFramePath)
    }

    companion object : NFBaseActivity.RtuCompanion<Result> {
        @JvmStatic
        fun newIntent(context: Context, configuration: BarcodeScannerConfiguration): Intent =
            newIntentInternal(context, BarcodeScannerActivity::class.java, configuration)

        @JvmStatic
        fun forceClose(context: Context) {
            forceCloseInternal(context, BarcodeScannerActivity::class.java)
        }

        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result =
            ResultContract().parseResult(resultCode, data)
    }
}
