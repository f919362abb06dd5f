/*
 * Runs a barcode scanning screen on top of BaseBarcodeScannerActivity and hands the scanned result
 * back to the caller as an Activity result. The caller builds the launch Intent with
 * newIntentInternal, which nests the JSON and native configuration in a Bundle; create unpacks it
 * into the configuration helper before setting up the view and dialog. Navigation events from both
 * the camera and permission view models go to one handler. That handler stops the preview and
 * finishes after a delay and a beep, shows a confirmation dialog, cancels, or asks for camera
 * permission. InternalResultContract reads the extras written by buildResultIntent back into a
 * typed result.
 */
package io.gallero.sdk.ui.view.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeCameraConfigurationHelper
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeScannerConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerNativeConfiguration
import io.gallero.sdk.ui.view.barcode.dialog.BarcodeConfirmationDialog
import io.gallero.sdk.ui.view.barcode.dialog.BarcodeConfirmationDialogConfiguration
import io.gallero.sdk.ui.view.barcode.dialog.BarcodeConfirmationDialogInterface
import io.gallero.sdk.ui.view.barcode.dialog.BarcodeDialogFormat
import io.gallero.sdk.ui.view.base.PermissionEvents
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Suppress("FunctionName")
abstract class InternalBarcodeScannerActivity: BaseBarcodeScannerActivity(), BarcodeConfirmationDialogInterface {

    /**
     * Assigned in create before applyConfiguration and before event collection starts, so the
     * helper and showConfirmationDialog always find it initialized.
     */
    private lateinit var confirmationDialogConfig: BarcodeConfirmationDialogConfiguration

    /**
     * Receives the configuration unpacked in create; its isPlaySuccessBeep flag is read again in
     * onResume.
     */
    private val barcodeCameraConfigurationHelper = BarcodeCameraConfigurationHelper()

    private fun applyConfiguration() {
        // Needs barcodeCameraView and confirmationDialogConfig to be assigned first, which is why
        // create calls it only after both.
        barcodeCameraConfigurationHelper.applyConfigurationValue(cameraViewModel, barcodeCameraView, confirmationDialogConfig)
    }

    /**
     * Null paths are never added, so parseResult's getStringExtra calls return null for them.
     */
    private fun buildResultIntent(result: BarcodeScanningResult, barcodeImagePath: String? = null, barcodePreviewFramePath: String? = null): Intent =
        Intent().apply {
            putExtra("rtuResult", result)
            barcodeImagePath?.let { putExtra(SCANNED_BARCODE_IMAGE_PATH_EXTRA, it) }
            barcodePreviewFramePath?.let { putExtra(SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA, it) }
        }

    private fun finishWithResult(result: BarcodeScanningResult, barcodeImagePath: String? = null, barcodePreviewFramePath: String? = null) {
        // the result is delivered once the beep has completed
        beeper.setOnBeepFinishedCallback {
            returnSuccessResult(result, barcodeImagePath, barcodePreviewFramePath)
            finish()
        }
        beeper.playBeep()
    }

    private fun getBool(context: Context, booleanAttr: Int): Boolean {
        val resources = context.resources
        // Resolves the theme attribute to a resource id first, then reads the value; the
        // TypedArray is recycled in finally even if the lookup throws.
        val a = context.obtainStyledAttributes(intArrayOf(booleanAttr))
        val resId: Int
        try {
            resId = a.getResourceId(0, 0)
        } finally {
            a.recycle()
        }
        return resources.getBoolean(resId)
    }

    private fun getColor(context: Context, colorAttr: Int): Int {
        // Same two-step lookup as getBool, but resolves a color through ContextCompat.
        val a = context.obtainStyledAttributes(intArrayOf(colorAttr))
        val resId: Int
        try {
            resId = a.getResourceId(0, 0)
        } finally {
            a.recycle()
        }
        return ContextCompat.getColor(context, resId)
    }

    private fun proceedBarcodeNavEvent(event: Event) {
        when (event) {
            is BarcodeNavigationEvents.BarcodeScanned -> {
                // The preview stops at once so nothing more is scanned while the delayed finish is
                // pending; a null delayAfterScanMs posts with 0 ms.
                barcodeCameraView.cameraBinding.barcodeScannerView.viewController.stopPreview()
                barcodeCameraView.postDelayed(
                    { finishWithResult(event.result, event.barcodeImagePath, event.barcodePreviewFramePath) },
                    event.delayAfterScanMs ?: 0L
                )
            }

            is BarcodeNavigationEvents.BarcodesSelected -> {
                barcodeCameraView.cameraBinding.barcodeScannerView.viewController.stopPreview()
                // Only an automatic selection waits. For example, automaticSelection true with
                // delayAfterScanMs 500 waits 500 ms, while a manual pick or a null delay waits 0
                // ms.
                val timeoutMs = if (event.automaticSelection) event.delayAfterScanMs ?: 0L else 0L
                // The selected barcodes are wrapped in a new BarcodeScanningResult, so this route
                // returns no image or preview-frame paths.
                barcodeCameraView.postDelayed({ finishWithResult(BarcodeScanningResult(event.selected)) }, timeoutMs)
            }

            is BarcodeNavigationEvents.ShowConfirmationDialog -> showConfirmationDialog(event.result)
            // Any event type not listed here falls through the when and does nothing.
            CommonNavigationEvent.Cancel -> cancel()
            CommonNavigationEvent.InvalidLicense -> cancelWithInvalidLicense()
            BarcodeNavigationEvents.SnappingTimeOut -> onSnappingTimeout()
            PermissionEvents.RequestCameraPermission -> tryAskCameraPermission()
            PermissionEvents.ShowCameraPermissionSetting -> activateCameraPermission()
        }
    }

    /**
     * Only sets the result; finishWithResult's beep callback does the finishing.
     */
    private fun returnSuccessResult(result: BarcodeScanningResult, barcodeImagePath: String?, barcodePreviewFramePath: String?): Unit =
        setResult(Activity.RESULT_OK, buildResultIntent(result, barcodeImagePath, barcodePreviewFramePath))

    private fun showConfirmationDialog(result: BarcodeScanningResult) {
        // The dialog reports the user's choice back through onBarcodeConfirmed or
        // onBarcodeRejected, which this activity implements.
        runOnUiThread {
            // notifying VM that the result awaits confirmation
            cameraViewModel.onResultConfirmationPending()

            BarcodeConfirmationDialog.newInstance(confirmationDialogConfig, result)
                .show(supportFragmentManager, CONFIRMATION_DIALOG_TAG)
        }
    }

    override fun create(bundle: Bundle?) {
        // The configuration must reach the helper before super.onCreate and the view setup. If the
        // outer bundle or its JSON entry is missing, nothing is set; nativeConfig may be null and
        // is passed on as is.
        intent.getBundleExtra("CUSTOM_CONFIGURATION")?.let { extra ->
            val customConfig = extra.getParcelable<BarcodeScannerJsonConfiguration>("CUSTOM_CONFIGURATION")
            if (customConfig != null) {
                val nativeConfig = extra.getParcelable<BarcodeScannerNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")
                barcodeCameraConfigurationHelper.setConfiguration(customConfig, nativeConfig)
            }
        }
        super.onCreate(bundle)

        // The layout from provideLayoutId must contain a BarcodeCameraView with this id, or the
        // cast throws.
        barcodeCameraView = findViewById<View>(R.id.barcodeCameraView) as BarcodeCameraView
        barcodeCameraView.initCameraView(cameraUiSettings)

        // Built from string resources and theme attributes, then passed with the custom
        // configuration into applyConfiguration.
        confirmationDialogConfig = BarcodeConfirmationDialogConfiguration(
            false,
            getString(R.string.barcode_confirmation_dialog_title),
            null,
            getString(R.string.barcode_confirmation_dialog_confirm),
            getString(R.string.barcode_confirmation_dialog_retry),
            getColor(this, R.attr.barcode_confirmation_dialog_accent_color),
            getBool(this, R.attr.barcode_confirmation_dialog_confirm_button_filled),
            getColor(this, R.attr.barcode_confirmation_dialog_confirm_button_filled_text_color),
            BarcodeDialogFormat.TYPE_AND_CODE
        )
        applyConfiguration()

        // Both flows feed the same handler and are collected in lifecycleScope, so collection ends
        // with the activity's lifecycle.
        cameraViewModel.navEvents.onEach(::proceedBarcodeNavEvent).launchIn(lifecycleScope)
        permissionViewModel.navEvents.onEach(::proceedBarcodeNavEvent).launchIn(lifecycleScope)
    }

    override fun provideLayoutId(): Int = R.layout.gallero_sdk_activity_barcode_camera

    override fun onBarcodeConfirmed(result: BarcodeScanningResult) {
        // The dialog's confirm choice is forwarded to the view model, which emits the next
        // navigation event.
        cameraViewModel.onResultConfirmed(result)
    }

    override fun onBarcodeRejected() {
        // On rejection the view model is told to resume scanning.
        cameraViewModel.onRestartScanning()
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 2726 triggers a permission recheck; other codes are only passed to
        // super.
        if (requestCode == 2726) {
            permissionViewModel.cameraPermissionChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // This only switches the beep on; when the flag is false, the beeper's state is left
        // unchanged.
        if (barcodeCameraConfigurationHelper.isPlaySuccessBeep) {
            beeper.setBeepEnabled(true)
        }
    }

    /**
     * The paths are non-null only when the BarcodeScanned route supplied them.
     */
    interface InternalResult : GalleroActivityResult<BarcodeScanningResult>, BaseBarcodeScannerActivity.AutoCancellableResult {
        val barcodeImagePath: String?
        val barcodePreviewFramePath: String?
    }

    /**
     * activityClass is the concrete screen that createIntent launches.
     */
    abstract class InternalResultContract<R : InternalResult>(
        private val activityClass: Class<*>
    ) : ActivityResultContract<BarcodeScannerConfiguration, R>() {

        override fun createIntent(context: Context, input: BarcodeScannerConfiguration): Intent =
            newIntentInternal(context, activityClass, input)

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // A RESULT_OK intent must carry "rtuResult", or the !! throws; any other code or a
            // null intent gives a null result.
            val result = if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getParcelableExtra<BarcodeScanningResult>("rtuResult")!!
            } else {
                null
            }
            // For example, resultCode 501 sets only isLicenseInvalid and 502 sets only
            // sdkIsNotInitialized; other codes leave both false.
            val isLicenseInvalid = resultCode == 501
            val sdkIsNotInitialized = resultCode == 502
            // The timeout flag counts only together with RESULT_CANCELED; a RESULT_OK intent
            // carrying the flag still reports false.
            val canceledByTimeout = intent?.getBooleanExtra("CANCELLATION_REASON_TIMEOUT", false) ?: false

            return instantiateResult(
                resultCode = resultCode,
                result = result,
                isLicenseInvalid = isLicenseInvalid,
                sdkIsNotInitialized = sdkIsNotInitialized,
                isAutoCancelledByTimeout = canceledByTimeout && resultCode == Activity.RESULT_CANCELED,
                barcodeImagePath = intent?.getStringExtra(SCANNED_BARCODE_IMAGE_PATH_EXTRA),
                barcodePreviewFramePath = intent?.getStringExtra(SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA)
            )
        }

        /**
         * Subclasses build their concrete result type from the values that parseResult has already
         * extracted.
         */
        @Suppress("LongParameterList")
        protected abstract fun instantiateResult(
            resultCode: Int,
            result: BarcodeScanningResult?,
            isLicenseInvalid: Boolean,
            sdkIsNotInitialized: Boolean,
            isAutoCancelledByTimeout: Boolean,
            barcodeImagePath: String?,
            barcodePreviewFramePath: String?
        ): R
    }

    companion object {
        /**
         * These keys are shared by buildResultIntent for writing and parseResult for reading.
         */
        const val SCANNED_BARCODE_PREVIEW_FRAME_PATH_EXTRA = "scannedBarcodePreviewFramePath"
        const val SCANNED_BARCODE_IMAGE_PATH_EXTRA = "scannedBarcodeImagePath"
        private const val CONFIRMATION_DIALOG_TAG = "BarcodeConfirmationFragmentTAG"

        @JvmStatic
        fun <A> newIntentInternal(context: Context, activityClass: Class<A>, scannerConfiguration: BarcodeScannerConfiguration): Intent {
            // The outer and inner keys share the name "CUSTOM_CONFIGURATION"; create reads the
            // outer bundle, then the inner parcelable under that name and
            // "NATIVE_CUSTOM_CONFIGURATION".
            return Intent(context, activityClass).putExtra("CUSTOM_CONFIGURATION", Bundle().apply {
                putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration.params)
                putParcelable("NATIVE_CUSTOM_CONFIGURATION", scannerConfiguration.nativeParams)
            })
        }
    }
}
