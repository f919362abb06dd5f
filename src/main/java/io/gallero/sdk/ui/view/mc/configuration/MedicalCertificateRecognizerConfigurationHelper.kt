/*
 * Keeps the two configurations from setConfiguration until applyConfigurationValue copies every
 * non-null value onto the screen's views, view model and dialog config. Values are read at apply
 * time, so setting a new configuration changes nothing on screen until it is applied again.
 */
package io.gallero.sdk.ui.view.mc.configuration

import android.app.Activity
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import io.gallero.sdk.ui.view.mc.MedicalCertificateCameraView
import io.gallero.sdk.ui.view.mc.MedicalCertificateCameraViewModel
import io.gallero.sdk.ui.view.mc.configuration.json.MedicalCertificateRecognizerJsonConfiguration
import io.gallero.sdk.ui.view.mc.configuration.json.MedicalCertificateScannerNativeConfiguration
import io.gallero.sdk.ui.view.mc.dialog.MedicalCertificateErrorDialogConfig
import medicalcertificate.MedicalCertificateScanner

/**
 * Holds the JSON and native configurations of the medical certificate screen and applies them
 * ([applyConfigurationValue]) to its camera view, view model and error dialog; an unset value
 * keeps what the screen has.
 */
class MedicalCertificateRecognizerConfigurationHelper {

    private var config: MedicalCertificateRecognizerJsonConfiguration? = null
    private var nativeConfig: MedicalCertificateScannerNativeConfiguration? = null

    /** Stores the configurations; null clears one. */
    fun setConfiguration(
        jsonConfig: MedicalCertificateRecognizerJsonConfiguration?,
        nativeConfig: MedicalCertificateScannerNativeConfiguration?,
    ) {
        // Clearing with null only stops later applies from setting those values; what was applied
        // before stays on the views.
        this.config = jsonConfig
        this.nativeConfig = nativeConfig
    }

    /**
     * Applies the stored values. The scanner ([rtuScanner]) has nothing to set: what it reads is
     * asked per picture by the view model.
     */
    @Suppress("UNUSED_PARAMETER")
    fun applyConfigurationValue(
        viewModel: MedicalCertificateCameraViewModel,
        cameraView: MedicalCertificateCameraView,
        rtuScanner: MedicalCertificateScanner,
        activity: Activity,
        dialogConfig: MedicalCertificateErrorDialogConfig,
    ) {
        // Both bindings are read once: permission texts go to the permission layout, the rest to
        // the camera layout.
        val binding = cameraView.binding
        val permission = cameraView.permissionBinding
        // Each value is applied only when it is set, so an empty JSON configuration leaves every
        // default in place.
        config?.run {
            cameraOverlayColor?.let { binding.finderOverlay.overlayColor = it.toSdk() }
            finderLineColor?.let { binding.finderOverlay.strokeColor = it.toSdk() }
            cancelButtonTitle?.let { binding.cancelBtn.text = it }
            enableCameraButtonTitle?.let { permission.enableCameraBtn.text = it }
            enableCameraExplanationText?.let { permission.cameraPermissionDescription.text = it }
            topBarBackgroundColor?.let { binding.cameraTopToolbar.setBackgroundColor(it.toSdk()) }
            // One color tints both the cancel text and the flash icon.
            topBarButtonsColor?.let {
                binding.cancelBtn.setTextColor(it.toSdk())
                binding.flashIcon.setColorFilter(it.toSdk())
            }
            userGuidanceTextColor?.let { binding.hint.setTextColor(it.toSdk()) }
            // A null from toSdk leaves the camera's orientation mode as it is.
            orientationLockMode?.toSdk()?.let { cameraView.setCameraOrientationMode(it) }
            flashEnabled?.let { viewModel.setFlashEnabled(it) }
            returnCroppedDocument?.let { viewModel.returnCroppedDocument = it }
            recognizePatientInfo?.let { viewModel.recognizePatientInfo = it }
            // Strings are merged one by one: a configuration that sets only scanning keeps the
            // current start, processing and capturing hints.
            userGuidanceStrings?.let { strings ->
                val hints = viewModel.hintValues
                viewModel.hintValues = MedicalCertificateUserGuidanceStrings(
                    startScanning = strings.startScanning ?: hints.startScanning,
                    scanning = strings.scanning ?: hints.scanning,
                    processing = strings.processing ?: hints.processing,
                    capturing = strings.capturing ?: hints.capturing,
                )
            }
            // The dialog settings change the given config object in place; nothing is shown here.
            errorDialogTitle?.let { dialogConfig.dialogTitle = it }
            errorDialogMessage?.let { dialogConfig.dialogMessage = it }
            errorDialogButtonTitle?.let { dialogConfig.okButtonText = it }
            errorDialogAccentColor?.let { dialogConfig.accentColor = it.toSdk() }
            errorDialogButtonFilled?.let { dialogConfig.isButtonFilled = it }
            errorDialogFilledButtonTextColor?.let { dialogConfig.filledButtonTextColor = it.toSdk() }
        }
        // Applied even without a JSON configuration. The icon is a resource id placed on the start
        // side, and the zeros leave the other three sides without a drawable.
        nativeConfig?.cancelButtonIcon?.let {
            binding.cancelBtn.setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0)
        }
    }
}
