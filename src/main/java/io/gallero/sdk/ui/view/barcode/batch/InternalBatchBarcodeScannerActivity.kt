/*
 * Runs a batch barcode scanner screen that keeps scanning and collects many barcodes, then returns
 * them to the caller as a `BarcodeScanningResult`. A caller launches it through
 * `InternalResultContract`, which builds the intent with `newIntentInternal`. `create` unpacks the
 * configuration bundle from that intent, wires the camera view and list view to their view models,
 * and then applies the configuration. Navigation events from the list, camera and permission view
 * models are collected on `lifecycleScope` and turned into actions. When the list view model
 * reports that scanning has finished, its barcodes go back under "rtuResult", which `parseResult`
 * reads; subclasses choose the concrete result type.
 */
package io.gallero.sdk.ui.view.barcode.batch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.camera.FinderOverlayView
import io.gallero.sdk.ui.camera.setViewAsBottomSafeArea
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.barcode.BarcodeCameraView
import io.gallero.sdk.ui.view.barcode.BarcodeNavigationEvents
import io.gallero.sdk.ui.view.barcode.BaseBarcodeScannerActivity
import io.gallero.sdk.ui.view.barcode.BatchBarcodeNavEvent
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeCameraConfigurationHelper
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeScannerConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerNativeConfiguration
import io.gallero.sdk.ui.view.base.PermissionEvents
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class InternalBatchBarcodeScannerActivity : BaseBarcodeScannerActivity() {
    interface InternalResult : GalleroActivityResult<BarcodeScanningResult>, AutoCancellableResult

    abstract class InternalResultContract<R : InternalResult>(
        private val activityClass: Class<*>
    ) : ActivityResultContract<BatchBarcodeScannerConfiguration, R?>() {
        override fun createIntent(context: Context, input: BatchBarcodeScannerConfiguration) =
            newIntentInternal(context, activityClass, input)

        /**
         * The result is read only when the code is `RESULT_OK` and an intent exists, and the `!!`
         * throws if "rtuResult" is missing. The codes 501 and 502 become the license and
         * initialization flags. For example, code 501 gives a null result with `isLicenseInvalid`
         * true. The timeout flag is false when there is no intent.
         */
        override fun parseResult(resultCode: Int, intent: Intent?) = instantiateResult(
            resultCode,
            if (resultCode == Activity.RESULT_OK && intent != null) intent.getParcelableExtra<BarcodeScanningResult>("rtuResult")!! else null,
            resultCode == 501,
            resultCode == 502,
            intent?.getBooleanExtra("CANCELLATION_REASON_TIMEOUT", false) == true
        )

        protected abstract fun instantiateResult(
            resultCode: Int,
            result: BarcodeScanningResult?,
            isLicenseInvalid: Boolean,
            sdkIsNotInitialized: Boolean,
            isAutoCancelledByTimeout: Boolean
        ): R
    }

    companion object {
        const val FORMATTED_DATA_MAPPER = "FORMATTED_DATA_MAPPER"

        const val DISABLED_SUBMIT_ALPHA = 100
        /**
         * An interval of zero is set by `applyDefaultConfiguration` before the helper applies its
         * values, so the helper's settings are applied after it.
         */
        private const val BATCH_BARCODE_DEFAULT_DETECTION_INTERVAL = 0L

        @JvmStatic
        fun <A : Any> newIntentInternal(
            context: Context,
            activityClass: Class<A>,
            scannerConfiguration: BatchBarcodeScannerConfiguration
        ): Intent = Intent(context, activityClass).apply {
            // `create` reads both keys back from this same nested bundle, so the key names here
            // and there must match.
            putExtra("CUSTOM_CONFIGURATION", bundleOf(
                "CUSTOM_CONFIGURATION" to scannerConfiguration.params,
                "NATIVE_CUSTOM_CONFIGURATION" to scannerConfiguration.nativeParams
            ).apply {
                // putExtra resolves to the enclosing Intent, not the Bundle
                scannerConfiguration.nativeParams.formattedDataMapper?.let {
                    putExtra(FORMATTED_DATA_MAPPER, it)
                }
            })
        }
    }

    private val batchBarcodeCameraConfigurationHelper = BatchBarcodeCameraConfigurationHelper()

    private lateinit var batchBarcodeListView: BatchBarcodeListView
    private val batchBarcodeListViewModel: BatchBarcodeListViewModel by viewModels(factoryProducer = { factory })

    override fun provideLayoutId() = R.layout.gallero_sdk_activity_batch_barcode_camera

    override fun create(savedInstanceState: Bundle?) {
        // The configuration is parsed before the views are set up. If the bundle or the JSON
        // configuration is absent, `setConfiguration` is never called and the helper keeps its
        // initial state. The native configuration may be null.
        intent.getBundleExtra("CUSTOM_CONFIGURATION")?.let { bundle ->
            bundle.getParcelable<BatchBarcodeScannerJsonConfiguration>("CUSTOM_CONFIGURATION")
                ?.let {
                    batchBarcodeCameraConfigurationHelper.setConfiguration(
                        it,
                        bundle.getParcelable<BatchBarcodeScannerNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")
                    )
                }
        }

        super.onCreate(savedInstanceState)
        // The `!!` makes a layout that lacks one of these views fail at startup instead of later.
        barcodeCameraView = findViewById<BarcodeCameraView>(R.id.barcodeCameraView)!!
        batchBarcodeListView = findViewById<BatchBarcodeListView>(R.id.batchBarcodeListView)!!
        barcodeCameraView.initCameraView(cameraUiSettings)

        val finderOverlayView = findViewById<FinderOverlayView>(R.id.finder_overlay)!!
        finderOverlayView.setViewAsBottomSafeArea(batchBarcodeListView.listBinding.batchBarcodeBottomSheet)

        // This must follow both lateinit assignments, because the helper receives
        // `barcodeCameraView` and `batchBarcodeListView`, and reading them unassigned would throw.
        applyConfiguration()
        // Auto-stop is turned off so the camera keeps detecting after each success, which lets
        // barcodes pile up in the list.
        cameraViewModel.setAutoStopOnSuccess(false)
        barcodeCameraView.setBarcodeHighlightedDelegate(batchBarcodeListViewModel.highlightDelegate)

        batchBarcodeListView.attachViewModel(batchBarcodeListViewModel)
        // Each collector is tied to `lifecycleScope` and ends with the activity. Camera and
        // permission events share the same handler.
        batchBarcodeListViewModel.navEvents.onEach { it.proceedBatchBarcodeNavEvent() }.launchIn(lifecycleScope)
        cameraViewModel.navEvents.onEach { it.proceedBarcodeNavEvent() }.launchIn(lifecycleScope)
        permissionViewModel.navEvents.onEach { it.proceedBarcodeNavEvent() }.launchIn(lifecycleScope)
    }

    /**
     * The base state is finished first, then the list view model is told.
     */
    override fun finishCurrentState() {
        super.finishCurrentState()
        batchBarcodeListViewModel.onFinishCurrentState()
    }

    override fun onBackPressed() {
        // A true return means the list view handled the back press itself, and the activity stays
        // open.
        if (!batchBarcodeListView.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 2726 refreshes the camera permission state; other codes stop after the
        // base handling.
        if (requestCode != 2726) return

        permissionViewModel.cameraPermissionChanged()
    }

    override fun onResume() {
        super.onResume()
        // The beep is only ever enabled here, never disabled, so a false setting leaves the beeper
        // as it already was.
        if (batchBarcodeCameraConfigurationHelper.isPlaySuccessBeep) {
            beeper.setBeepEnabled(true)
        }
    }

    private fun applyConfiguration() {
        applyDefaultConfiguration()

        batchBarcodeCameraConfigurationHelper.applyConfigurationValue(
            barcodeCameraView,
            cameraViewModel,
            batchBarcodeListViewModel,
            batchBarcodeListView,
            this
        )
    }

    private fun applyDefaultConfiguration() {
        barcodeCameraView.setSuccessfulDetectionInterval(BATCH_BARCODE_DEFAULT_DETECTION_INTERVAL)
    }

    /**
     * The result goes under "rtuResult" with `RESULT_OK`, which is exactly what `parseResult`
     * requires before reading it.
     */
    private fun finishWithResult(list: List<BarcodeItem>) {
        setResult(Activity.RESULT_OK, buildResultIntent(list))
        finish()
    }

    private fun buildResultIntent(list: List<BarcodeItem>) = Intent().apply {
        putExtra("rtuResult", BarcodeScanningResult(list))
    }

    /**
     * A single scan is ignored here, while a selection is forwarded with its automatic flag so the
     * list view model can tell user picks from automatic ones. Any event not listed falls to
     * `Unit`.
     */
    private fun Event.proceedBarcodeNavEvent() {
        when (this) {
            is BarcodeNavigationEvents.BarcodeScanned -> Unit
            is BarcodeNavigationEvents.BarcodesSelected -> batchBarcodeListViewModel.onBarcodeSelected(
                selected,
                automaticSelection
            )

            CommonNavigationEvent.Cancel -> onCancelScanning()
            CommonNavigationEvent.InvalidLicense -> onCancelScanningLicenseInvalid()
            PermissionEvents.RequestCameraPermission -> tryAskCameraPermission()
            PermissionEvents.ShowCameraPermissionSetting -> activateCameraPermission()
            BarcodeNavigationEvents.SnappingTimeOut -> onSnappingTimeout()
            else -> Unit
        }
    }

    /**
     * `NewBarcodesProcessed` plays the beep; whether it is heard depends on what `onResume`
     * enabled.
     */
    private fun Event.proceedBatchBarcodeNavEvent() {
        when (this) {
            is BatchBarcodeNavEvent.BarcodesScanFinished -> finishWithResult(list = barcodes)
            BatchBarcodeNavEvent.NewBarcodesProcessed -> beeper.playBeep()
            else -> Unit
        }
    }
}
