/*
 * Provides the public batch barcode scanning screen on top of InternalBatchBarcodeScannerActivity.
 * newIntent builds the launch Intent and, when the configuration has one, adds a formatted-data
 * mapper class as an extra. On start, initDependencies reads that extra back, builds the Dagger
 * graph on the SDK component and injects the activity. ResultContract and extractResult turn the
 * returned result code and Intent into a Result data class.
 */
package io.gallero.sdk.ui.view.barcode.batch

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.ui.di.components.DaggerBatchBarcodeCameraComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.modules.BarcodeModule
import io.gallero.sdk.ui.di.modules.BatchBarcodeModule
import io.gallero.sdk.ui.view.GalleroSdkTerminateCondition
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeScannerConfiguration
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.TerminateCondition

/**
 * This is a batch barcode scanning implementation. To use it, simply create a new Intent:
 * BatchBarcodeScannerActivity.newIntent(context, scannerConfiguration)
 * and register a listener for a result, using registerForActivityResult method.
 */
class BatchBarcodeScannerActivity : InternalBatchBarcodeScannerActivity() {

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override fun initDependencies() {
        // The !! makes dependency setup throw if the SDK component is null, so the SDK must be set
        // up before this activity starts.
        val sdkComponent = DaggerSDKUIComponent
            .builder()
            .sdkComponent(
                GalleroSDK(application).getComponent()!!
            )
            .build()

        // The extra exists only when newIntent found a non-null mapper, so a plain launch passes
        // null to BatchBarcodeModule. The cast is unchecked.
        val formattedDataMapper = if (intent.hasExtra(FORMATTED_DATA_MAPPER)) {
            intent.getSerializableExtra(FORMATTED_DATA_MAPPER) as Class<out FormattedBarcodeDataMapper>
        } else {
            null
        }
        // The SDK UI component is built first because the camera component depends on it. Each
        // injection gets a fresh BarcodeScanningSession.
        DaggerBatchBarcodeCameraComponent
            .builder()
            .sDKUIComponent(sdkComponent)
            .batchBarcodeModule(
                BatchBarcodeModule(
                    formattedDataMapper
                )
            )
            .barcodeModule(BarcodeModule(BarcodeScanningSession()))
            .build()
            .inject(this)
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Creation goes through performOnCreate. The annotation silences lint because this
        // override never calls super.onCreate itself.
        performOnCreate(savedInstanceState)
    }

    data class Result(
        override val resultCode: Int,
        override val result: BarcodeScanningResult?,
        override val isLicenseInvalid: Boolean,
        override val sdkIsNotInitialized: Boolean,
        override val isAutoCancelledByTimeout: Boolean
    ) : InternalBatchBarcodeScannerActivity.InternalResult

    /**
     * Gives the base contract this activity class, and instantiateResult packs the parsed fields
     * into Result in the same order.
     */
    class ResultContract : InternalBatchBarcodeScannerActivity.InternalResultContract<Result>(
        BatchBarcodeScannerActivity::class.java
    ) {
        override fun instantiateResult(
            resultCode: Int, result: BarcodeScanningResult?,
            isLicenseInvalid: Boolean,
            sdkIsNotInitialized: Boolean,
            isAutoCancelledByTimeout: Boolean
        ): Result = Result(
            resultCode, result, isLicenseInvalid, sdkIsNotInitialized, isAutoCancelledByTimeout
        )
    }

    companion object : NFBaseActivity.RtuCompanion<Result> {
        /**
         * This key is shared by newIntent, which writes the extra, and initDependencies, which
         * reads it.
         */
        private const val FORMATTED_DATA_MAPPER = "FORMATTED_DATA_MAPPER"

        @JvmStatic
        fun newIntent(context: Context, scannerConfiguration: BatchBarcodeScannerConfiguration) =
            newIntentInternal(context, BatchBarcodeScannerActivity::class.java, scannerConfiguration).apply {
                // The extra is added only for a non-null mapper, which keeps the hasExtra check in
                // initDependencies accurate.
                scannerConfiguration.nativeParams.formattedDataMapper?.let { formattedDataMapper ->
                    putExtra(FORMATTED_DATA_MAPPER, formattedDataMapper)
                }
            }

        @JvmStatic
        fun forceClose(context: Context, attemptAutoCancel: Boolean = false) {
            forceCloseInternal(context, BatchBarcodeScannerActivity::class.java, attemptAutoCancel)
        }

        /**
         * A new ResultContract is built on each call, and parsing is delegated to it.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result =
            ResultContract().parseResult(resultCode, data)
    }
}
