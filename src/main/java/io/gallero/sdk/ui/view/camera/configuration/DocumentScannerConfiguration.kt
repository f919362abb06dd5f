package io.gallero.sdk.ui.view.camera.configuration

import assets.AssetReader
import camera.CameraModule
import camera.CameraPreviewMode
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.AspectRatio
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.JsonCapturePhotoQualityPrioritization
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerJsonConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.DocumentScannerNativeConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.JsonDocumentScannerAccessibilityConfiguration
import io.gallero.sdk.ui.view.camera.configuration.json.JsonSize
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import sdkcontext.SdkContext

/**
 * Everything the document scanner screen can be given: the look and the scanning of the screen
 * ([params], starting from the asset DocumentScannerScreen.json) and the native settings
 * ([nativeParams]). Each setter changes [params] in place, for screens started afterwards.
 */
class DocumentScannerConfiguration private constructor(
    val params: DocumentScannerJsonConfiguration,
    val nativeParams: DocumentScannerNativeConfiguration = DocumentScannerNativeConfiguration(),
) {

    /** The defaults of the asset. */
    constructor() : this(loadParams(null))

    fun setAcceptedAngleScore(value: Double) {
        params.acceptedAngleScore = value
    }

    fun setAcceptedSizeScore(value: Double) {
        params.acceptedSizeScore = value
    }

    fun setAutoSnappingButtonHidden(value: Boolean) {
        params.autoSnappingButtonHidden = value
    }

    fun setAutoSnappingButtonTitle(value: String) {
        params.autoSnappingButtonTitle = value
    }

    fun setAutoSnappingEnabled(value: Boolean) {
        params.autoSnappingEnabled = value
    }

    fun setAutoSnappingSensitivity(value: Double) {
        params.autoSnappingSensitivity = value
    }

    fun setBottomBarBackgroundColor(color: Int) {
        params.bottomBarBackgroundColor = color.toJsonColor()
    }

    fun setBottomBarButtonsColor(color: Int) {
        params.bottomBarButtonsColor = color.toJsonColor()
    }

    fun setCameraBackgroundColor(color: Int) {
        params.cameraBackgroundColor = color.toJsonColor()
    }

    fun setCancelButtonTitle(value: String) {
        params.cancelButtonTitle = value
    }

    fun setEnableCameraButtonTitle(value: String) {
        params.enableCameraButtonTitle = value
    }

    fun setEnableCameraExplanationText(value: String) {
        params.enableCameraExplanationText = value
    }

    fun setFlashButtonHidden(value: Boolean) {
        params.flashButtonHidden = value
    }

    fun setFlashButtonTitle(value: String) {
        params.flashButtonTitle = value
    }

    fun setFlashEnabled(value: Boolean) {
        params.flashEnabled = value
    }

    fun setForceUserGuidance(value: Boolean) {
        params.forceUserGuidance = value
    }

    fun setIgnoreBadAspectRatio(value: Boolean) {
        params.ignoreBadAspectRatio = value
    }

    fun setImageScale(value: Double) {
        params.imageScale = value
    }

    fun setMaxNumberOfPages(value: Int) {
        params.maxNumberOfPages = value
    }

    fun setMultiPageButtonHidden(value: Boolean) {
        params.multiPageButtonHidden = value
    }

    fun setMultiPageButtonTitle(value: String) {
        params.multiPageButtonTitle = value
    }

    fun setMultiPageEnabled(value: Boolean) {
        params.multiPageEnabled = value
    }

    fun setPageCounterButtonTitle(value: String) {
        params.pageCounterButtonTitle = value
    }

    fun setPolygonAutoSnapProgressColor(color: Int) {
        params.polygonAutoSnapProgressColor = color.toJsonColor()
    }

    fun setPolygonAutoSnapProgressEnabled(value: Boolean) {
        params.polygonAutoSnapProgressEnabled = value
    }

    fun setPolygonBackgroundColor(color: Int) {
        params.polygonBackgroundColor = color.toJsonColor()
    }

    fun setPolygonBackgroundColorOK(color: Int) {
        params.polygonBackgroundColorOK = color.toJsonColor()
    }

    fun setPolygonColor(color: Int) {
        params.polygonColor = color.toJsonColor()
    }

    fun setPolygonColorOK(color: Int) {
        params.polygonColorOK = color.toJsonColor()
    }

    fun setPolygonCornerRadius(value: Double) {
        params.polygonCornerRadius = value
    }

    fun setShutterButtonAutoInnerColor(color: Int) {
        params.shutterButtonAutoInnerColor = color.toJsonColor()
    }

    fun setShutterButtonAutoOuterColor(color: Int) {
        params.shutterButtonAutoOuterColor = color.toJsonColor()
    }

    fun setShutterButtonHidden(value: Boolean) {
        params.shutterButtonHidden = value
    }

    fun setShutterButtonManualInnerColor(color: Int) {
        params.shutterButtonManualInnerColor = color.toJsonColor()
    }

    fun setShutterButtonManualOuterColor(color: Int) {
        params.shutterButtonManualOuterColor = color.toJsonColor()
    }

    fun setTextHintBadAngles(value: String) {
        params.textHintBadAngles = value
    }

    fun setTextHintBadAspectRatio(value: String) {
        params.textHintBadAspectRatio = value
    }

    fun setTextHintNothingDetected(value: String) {
        params.textHintNothingDetected = value
    }

    fun setTextHintOffCenter(value: String) {
        params.textHintOffCenter = value
    }

    fun setTextHintOK(value: String) {
        params.textHintOK = value
    }

    fun setTextHintTooDark(value: String) {
        params.textHintTooDark = value
    }

    fun setTextHintTooNoisy(value: String) {
        params.textHintTooNoisy = value
    }

    fun setTextHintTooSmall(value: String) {
        params.textHintTooSmall = value
    }

    fun setTopBarBackgroundColor(color: Int) {
        params.topBarBackgroundColor = color.toJsonColor()
    }

    fun setTopBarButtonsActiveColor(color: Int) {
        params.topBarButtonsActiveColor = color.toJsonColor()
    }

    fun setTopBarButtonsInactiveColor(color: Int) {
        params.topBarButtonsInactiveColor = color.toJsonColor()
    }

    fun setUseButtonsAllCaps(value: Boolean) {
        params.useButtonsAllCaps = value
    }

    fun setUserGuidanceBackgroundColor(color: Int) {
        params.userGuidanceBackgroundColor = color.toJsonColor()
    }

    fun setUserGuidanceFontSize(value: Double) {
        params.userGuidanceFontSize = value
    }

    fun setUserGuidanceTextColor(color: Int) {
        params.userGuidanceTextColor = color.toJsonColor()
    }

    fun setTouchToFocusEnabled(value: Boolean) {
        params.touchToFocusEnabled = value
    }

    fun setCameraModule(cameraModule: CameraModule) {
        params.cameraModule = cameraModule.toJson()
    }

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode) {
        params.cameraPreviewMode = cameraPreviewMode.toJson()
    }

    fun setDefaultPageFilter(filter: ImageFilterType) {
        params.defaultPageFilter = filter.toJson()
    }

    fun setOrientationLockMode(orientationMode: CameraOrientationMode) {
        params.orientationLockMode = orientationMode.toJson()
    }

    fun setPhotoQualityPrioritization(prioritization: JsonCapturePhotoQualityPrioritization) {
        params.photoQualityPrioritization = prioritization
    }

    /** Line widths in dp. */
    fun setPolygonLineWidth(widthDp: Int) {
        params.polygonLineWidth = widthDp.toDouble()
    }

    fun setPolygonAutoSnapProgressLineWidth(widthDp: Int) {
        params.polygonAutoSnapProgressLineWidth = widthDp.toDouble()
    }

    fun setDocumentImageSizeLimit(size: PageStorageProcessor.Configuration.Size) {
        params.documentImageSizeLimit = JsonSize(size.width.toDouble(), size.height.toDouble())
    }

    fun setRequiredAspectRatios(ratios: List<AspectRatio>) {
        params.requiredAspectRatios = ratios.map { it.toJson() }
    }

    fun setAccessibilityConfiguration(configuration: JsonDocumentScannerAccessibilityConfiguration) {
        params.accessibilityConfiguration = configuration
    }

    fun setDelayAfterFocusCompleteMs(delayMs: Long) {
        nativeParams.delayAfterFocusCompleteMs = delayMs
    }

    fun setDrawPolygonShadows(enabled: Boolean) {
        nativeParams.drawPolygonShadows = enabled
    }

    fun setForceMaxSnappingSize(enabled: Boolean) {
        nativeParams.forceMaxSnappingSize = enabled
    }

    fun setHardwareSnapButton(keyCode: Int) {
        nativeParams.hardwareSnapButton = keyCode
    }

    fun setShutterSoundEnabled(enabled: Boolean) {
        nativeParams.shutterSoundEnabled = enabled
    }

    companion object {
        private const val assetFileJson = "DocumentScannerScreen.json"

        /** The asset's defaults with the keys of [input] (JSON) laid over them. */
        private fun loadParams(input: String?): DocumentScannerJsonConfiguration {
            val gson = GsonHelper.prepareGson()
            return AssetReader.open(SdkContext.instance.context, assetFileJson).use { reader ->
                val tree: Map<String, Any?> = gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                if (input != null) {
                    val overrides: Map<String, Any?> = gson.fromJson(input, object : TypeToken<Map<String, Any?>?>() {}.type)
                    AssetReader.merge(overrides, tree)
                }
                gson.fromJson(gson.toJsonTree(tree), DocumentScannerJsonConfiguration::class.java)
            }
        }

        @JvmStatic
        fun fromJson(input: String): DocumentScannerConfiguration = DocumentScannerConfiguration(loadParams(input))
    }
}
