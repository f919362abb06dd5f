/*
 * Holds the VIN scanner screen settings as a JSON-backed parameter object plus a separate native
 * one. Both ways of building an instance start from the bundled `VinScreen.json` asset, read
 * through `SdkContext.instance.context`. `fromJson` overlays caller JSON on those defaults. The
 * setters then mutate the same `params` in place, converting Android ints, enums and aspect ratios
 * into their JSON forms first. Each setter overwrites only its own field and can be called in any
 * order.
 */
package io.gallero.sdk.ui.view.vin.configuration

import android.util.DisplayMetrics
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.vin.configuration.json.VinScannerJsonConfiguration
import io.gallero.sdk.ui.view.vin.configuration.json.VinScannerNativeConfiguration
import camera.CameraModule
import camera.CameraPreviewMode
import sdkcontext.SdkContext
import assets.AssetReader
import kotlin.math.roundToInt

/**
 * The constructor is private, so instances come only from the no-argument constructor or from
 * `fromJson`; both get a fresh default `nativeParams`.
 */
class VinScannerConfiguration private constructor(
    val params: VinScannerJsonConfiguration,
    val nativeParams: VinScannerNativeConfiguration = VinScannerNativeConfiguration()
) {

    constructor() : this(readDefaultParams())

    companion object {
        private const val assetFileJson = "VinScreen.json"

        // The asset is parsed into an untyped map and then turned back into a JSON tree to build
        // the typed config. These are the same steps `fromJson` uses, minus the merge.
        private fun readDefaultParams(): VinScannerJsonConfiguration {
            val gson = GsonHelper.prepareGson()
            return AssetReader.open(SdkContext.instance.context, assetFileJson)
                .use { reader ->
                    val defaultsNode = gson.fromJson<Map<String, Any>>(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                    gson.fromJson(gson.toJsonTree(defaultsNode), VinScannerJsonConfiguration::class.java)
                }
        }

        fun fromJson(input: String): VinScannerConfiguration {
            val gson = GsonHelper.prepareGson()
            val params = AssetReader.open(SdkContext.instance.context, assetFileJson)
                .use { reader ->
                    val defaultsNode = gson.fromJson<Map<String, Any>>(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                    // A malformed caller string fails here, inside `use`, so the asset reader is
                    // still closed.
                    val customNode = gson.fromJson<Map<String, Any>>(input, object : TypeToken<Map<String, Any>?>() {}.type)
                    // The return value of `merge` is ignored and `defaultsNode` is serialized
                    // next. The caller's values therefore take effect only through changes `merge`
                    // makes to `defaultsNode` itself.
                    AssetReader.merge(customNode, defaultsNode)
                    gson.fromJson(gson.toJsonTree(defaultsNode), VinScannerJsonConfiguration::class.java)
                }
            return VinScannerConfiguration(params)
        }
    }

    fun setFinderTextHintColor(finderTextHintColor: Int) {
        // Every color setter converts its `Int` with `toJsonColor` before storing it.
        params.finderTextHintColor = finderTextHintColor.toJsonColor()
    }

    fun setCameraOverlayColor(cameraOverlayColor: Int) {
        params.cameraOverlayColor = cameraOverlayColor.toJsonColor()
    }

    fun setFinderLineColor(finderLineColor: Int) {
        params.finderLineColor = finderLineColor.toJsonColor()
    }

    fun setFinderLineWidth(finderLineWidth: Int) {
        // Converts the width using `xdpi / 160`. For example, 6 at an `xdpi` of 480 gives 6 / 3 =
        // 2.0. With no context, the field is set to null.
        params.finderLineWidth = SdkContext.instance.context?.let {
            (finderLineWidth / (it.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt().toDouble()
        }
    }

    fun setTopBarBackgroundColor(color: Int) {
        params.topBarBackgroundColor = color.toJsonColor()
    }

    fun setTopBarButtonsColor(color: Int) {
        // This writes the active color; the inactive color has its own setter.
        params.topBarButtonsActiveColor = color.toJsonColor()
    }

    fun setTopBarButtonsInactiveColor(color: Int) {
        params.topBarButtonsInactiveColor = color.toJsonColor()
    }

    fun setMinimumNumberOfRequiredFramesWithEqualRecognitionResult(num: Int) {
        params.minimumNumberOfRequiredFramesWithEqualRecognitionResult = num
    }

    fun setTouchToFocusEnabled(enabled: Boolean) {
        params.touchToFocusEnabled = enabled
    }

    fun setFlashEnabled(enabled: Boolean) {
        params.flashEnabled = enabled
    }

    fun setMaximumNumberOfAccumulatedFrames(number: Int) {
        params.maximumNumberOfAccumulatedFrames = number
    }

    fun setGuidanceText(guidanceText: String) {
        params.guidanceText = guidanceText
    }

    fun setFinderAspectRatio(finderAspectRatio: AspectRatio) {
        // `toJson` turns the Kotlin value into its JSON representation, as in the preview mode,
        // camera module and orientation setters below.
        params.aspectRatio = finderAspectRatio.toJson()
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        params.cameraPreviewMode = cameraPreviewMode.toJson()
    }

    fun setCameraModule(cameraModule: CameraModule) {
        params.cameraModule = cameraModule.toJson()
    }

    fun setOrientationLockMode(cameraOrientationMode: CameraOrientationMode) {
        params.orientationLockMode = cameraOrientationMode.toJson()
    }

    fun setSignificantShakeDelay(significantShakeDelay: Long) {
        params.significantShakeDelay = significantShakeDelay
    }

    fun setOcrResolutionLimit(resolution: Int) {
        // The `Int` is widened to the `Long` the JSON field holds.
        params.ocrResolutionLimit = resolution.toLong()
    }

    fun setUseButtonsAllCaps(enabled: Boolean) {
        params.useButtonsAllCaps = enabled
    }

    fun setCancelButtonIcon(image: Int) {
        // This is the one setter that writes `nativeParams` rather than the JSON-backed `params`.
        nativeParams.cancelButtonIcon = image
    }

    fun setEnableCameraButtonTitle(enableCameraButtonTitle: String) {
        params.enableCameraButtonTitle = enableCameraButtonTitle
    }

    fun setCancelButtonTitle(cancelButtonTitle: String) {
        params.cancelButtonTitle = cancelButtonTitle
    }

    fun setEnableCameraExplanationText(enableCameraExplanationText: String) {
        params.enableCameraExplanationText = enableCameraExplanationText
    }
}
