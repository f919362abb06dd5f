package io.gallero.sdk.ui.view.generictext.entity

import io.gallero.sdk.AspectRatio
import io.gallero.sdk.ui.view.camera.configuration.json.toSdk
import io.gallero.sdk.ui.view.camera.configuration.json.toJson
import io.gallero.sdk.ui.view.generictext.configuration.json.JsonTextDataScannerStep

data class TextDataScannerStep(
    val stepTag: String,
    val title: String,
    val guidanceText: String,
    val pattern: String? = null,
    val shouldMatchSubstring: Boolean = false,
    val validationCallback: GenericTextValidationCallback? = null,
    val cleanRecognitionResultCallback: CleanRecognitionResultCallback? = null,
    val preferredZoom: Float = 1.4f,
    val aspectRatio: AspectRatio = AspectRatio(4.0, 1.0),
    val unzoomedFinderHeight: Float = DEFAULT_FINDER_HEIGHT,
    val allowedSymbols: Set<Char> = emptySet(),
    val significantShakeDelay: Long = SIGNIFICANT_DELAY_DEFAULT,
) {

    interface GenericTextValidationCallback {
        /**
         * @param text is the string recognized within the finder
         * @return true if the recognized text is valid
         */
        fun validate(text: String): Boolean
    }

    interface CleanRecognitionResultCallback {
        /**
         * @param rawText is the string recognized within the finder
         * @return the cleaned-up text
         */
        fun process(rawText: String): String
    }

    companion object {
        const val DEFAULT_FINDER_HEIGHT = 40f
        const val SIGNIFICANT_DELAY_DEFAULT = 0L

        /**
         * Builds a step from JSON with both callbacks left null, since they can't come from JSON.
         * Tag and title are fixed placeholders. A missing finder height becomes
         * DEFAULT_FINDER_HEIGHT, and missing substring and delay fall back to false and 0.
         */
        fun fromJson(jsonConfig: JsonTextDataScannerStep): TextDataScannerStep = TextDataScannerStep(
            stepTag = "stepFromJson",
            title = "stepFromJson",
            guidanceText = jsonConfig.guidanceText,
            pattern = jsonConfig.pattern,
            shouldMatchSubstring = jsonConfig.shouldMatchSubstring ?: false,
            preferredZoom = jsonConfig.preferredZoom.toFloat(),
            aspectRatio = jsonConfig.aspectRatio.toSdk(),
            unzoomedFinderHeight = jsonConfig.unzoomedFinderHeight?.toFloat() ?: DEFAULT_FINDER_HEIGHT,
            allowedSymbols = jsonConfig.allowedSymbols?.toCharArray()?.toSet() ?: emptySet(),
            significantShakeDelay = jsonConfig.significantShakeDelay ?: SIGNIFICANT_DELAY_DEFAULT,
            validationCallback = null,
            cleanRecognitionResultCallback = null,
        )

        /**
         * Only the JSON-representable fields are written; stepTag, title and both callbacks are
         * dropped, so a fromJson round trip won't restore them. Float values widen to Double here.
         */
        fun TextDataScannerStep.toJson(): JsonTextDataScannerStep = JsonTextDataScannerStep(
            guidanceText = guidanceText,
            pattern = pattern,
            shouldMatchSubstring = shouldMatchSubstring,
            preferredZoom = preferredZoom.toDouble(),
            aspectRatio = aspectRatio.toJson(),
            unzoomedFinderHeight = unzoomedFinderHeight.toDouble(),
            allowedSymbols = String(allowedSymbols.toCharArray()),
            significantShakeDelay = significantShakeDelay,
        )
    }
}
