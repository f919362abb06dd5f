/*
 * Holds the check screen's configuration until applyConfigurationValue pushes it into the view
 * model, the camera view and both of that view's bindings. setConfiguration must come first: apply
 * returns without doing anything while no configuration is stored. Each parameter from
 * config.iterator selects one branch. That branch reads its field with !!, so it throws if a
 * listed parameter's field is null. Some settings go through the view model's state, others
 * straight onto views.
 */
package io.gallero.sdk.ui.view.check.configuration

import android.app.Activity
import android.content.res.ColorStateList
import android.util.TypedValue
import checkstandard.CheckStandard
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import io.gallero.sdk.ui.view.check.CheckCameraView
import io.gallero.sdk.ui.view.check.CheckCameraViewModel
import io.gallero.sdk.ui.view.check.configuration.json.CheckRecognizerJsonConfiguration
import io.gallero.sdk.ui.view.check.configuration.json.CheckScannerNativeConfiguration

/**
 * Applies a [CheckRecognizerJsonConfiguration] (and its native part) to the check screen's view
 * model and camera view; unset values keep the screen's defaults.
 */
class CheckRecognizerConfigurationHelper {

    private var config: CheckRecognizerJsonConfiguration? = null
    private var nativeConfig: CheckScannerNativeConfiguration? = null

    fun setConfiguration(jsonConfig: CheckRecognizerJsonConfiguration, nativeConfig: CheckScannerNativeConfiguration?) {
        this.config = jsonConfig
        this.nativeConfig = nativeConfig
    }

    fun applyConfigurationValue(viewModel: CheckCameraViewModel, cameraView: CheckCameraView, activity: Activity) {
        // With no configuration stored, nothing is applied.
        val config = config ?: return
        val binding = cameraView.binding
        val permission = cameraView.permissionBinding
        config.iterator.forEach { parameter ->
            when (parameter) {
                // Names are compared with CheckStandard entry names. Unknown names are silently
                // dropped, and if none match, an empty list reaches the recognizer.
                CheckRecognizerConfigurationParams.AcceptedCheckStandards -> {
                    val names = config.acceptedCheckStandards!!
                    viewModel.setAcceptedCheckStandards(CheckStandard.entries.filter { it.name in names })
                }
                CheckRecognizerConfigurationParams.CameraModule -> cameraView.setCameraModule(config.cameraModule!!.toSdk())
                CheckRecognizerConfigurationParams.CameraOverlayColor -> binding.finderOverlay.overlayColor = config.cameraOverlayColor!!.toSdk()
                CheckRecognizerConfigurationParams.CameraPreviewMode -> cameraView.setCameraPreviewMode(config.cameraPreviewMode!!.toSdk())
                CheckRecognizerConfigurationParams.CancelButtonTitle -> binding.cancelView.text = config.cancelButtonTitle!!
                CheckRecognizerConfigurationParams.CaptureHighResolutionImage -> viewModel.setCaptureHighResolutionImage(config.captureHighResolutionImage!!)
                CheckRecognizerConfigurationParams.EnableCameraButtonTitle -> permission.enableCameraBtn.text = config.enableCameraButtonTitle
                CheckRecognizerConfigurationParams.EnableCameraExplanationText -> permission.cameraPermissionDescription.text = config.enableCameraExplanationText
                // The finder takes a list of ratios, so the single configured ratio is wrapped in
                // one.
                CheckRecognizerConfigurationParams.FinderAspectRatio -> binding.finderOverlay.setRequiredAspectRatios(listOf(config.finderAspectRatio!!.toSdk()))
                CheckRecognizerConfigurationParams.FinderLineColor -> binding.finderOverlay.strokeColor = config.finderLineColor!!.toSdk()
                // Converts dp to pixels using the activity's display density. For example, 2 dp at
                // a density of 3.0 gives 6 px.
                CheckRecognizerConfigurationParams.FinderLineWidth -> binding.finderOverlay.strokeWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, config.finderLineWidth!!.toFloat(), activity.resources.displayMetrics
                )
                CheckRecognizerConfigurationParams.FlashEnabled -> viewModel.setFlashEnabled(config.flashEnabled!!)
                // NONE maps to null, so no orientation is set and the camera view keeps its
                // current mode.
                CheckRecognizerConfigurationParams.OrientationLockMode -> config.orientationLockMode!!.toSdk()?.let { cameraView.setCameraOrientationMode(it) }
                CheckRecognizerConfigurationParams.TopBarBackgroundColor -> {
                    val color = config.topBarBackgroundColor!!.toSdk()
                    binding.cameraTopToolbar.setBackgroundColor(color)
                    // The permission view gets the same background as the toolbar.
                    permission.cameraPermissionView.setBackgroundColor(color)
                }
                // Both parameters land in this branch, so when both are set it runs twice with the
                // same result.
                CheckRecognizerConfigurationParams.TopBarButtonsActiveColor, CheckRecognizerConfigurationParams.TopBarButtonsInactiveColor -> {
                    // Checked (flash on) in the active colour, else the inactive one.
                    val active = config.topBarButtonsActiveColor?.toSdk() ?: binding.flashIcon.imageTintList?.defaultColor ?: return@forEach
                    val inactive = config.topBarButtonsInactiveColor?.toSdk() ?: active
                    // The first matching state wins: checked gets the active colour, and the empty
                    // state set matches everything else and gets the inactive colour.
                    binding.flashIcon.imageTintList = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(active, inactive)
                    )
                    binding.cancelView.setColorFilter(active, active)
                }
                CheckRecognizerConfigurationParams.TouchToFocusEnabled -> binding.galleroCameraView.setAutoFocusOnTouch(config.touchToFocusEnabled!!)
                CheckRecognizerConfigurationParams.UseButtonsAllCaps -> {
                    // The same all-caps flag goes to the cancel button and the permission button.
                    binding.cancelView.isAllCaps = config.useButtonsAllCaps!!
                    permission.enableCameraBtn.isAllCaps = config.useButtonsAllCaps!!
                }
                CheckRecognizerConfigurationParams.UserGuidanceBackgroundColor -> binding.hint.setBackgroundColor(config.userGuidanceBackgroundColor!!.toSdk())
                // Each hint left null in the configuration keeps the view model's current string.
                // The view model reads hintValues only when it next sets a hint, so a hint already
                // on screen stays until then.
                CheckRecognizerConfigurationParams.UserGuidanceStringValues -> {
                    val strings = config.userGuidanceStringValues!!
                    val defaults = viewModel.hintValues
                    viewModel.hintValues = CheckUserGuidanceStrings(
                        strings.startScanning ?: defaults.startScanning,
                        strings.scanning ?: defaults.scanning,
                        strings.capturing ?: defaults.capturing,
                        strings.processing ?: defaults.processing,
                    )
                }
                CheckRecognizerConfigurationParams.UserGuidanceTextColor -> binding.hint.setTextColor(config.userGuidanceTextColor!!.toSdk())
                // These two parameters identify the configuration and change nothing on screen.
                CheckRecognizerConfigurationParams.Version, CheckRecognizerConfigurationParams.Screen -> {
                    // Nothing to apply for these parameters
                }
            }
        }
    }
}
