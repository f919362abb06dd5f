package io.gallero.sdk.ui.view.generictext.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.view.camera.configuration.json.JsonAspectRatio
import kotlinx.parcelize.Parcelize

/**
 * The text data scanner's step as its JSON holds it (see TextDataScannerStep): the guidance below
 * the finder, the pattern (`#` a digit, `?` any character, others themselves) and whether it may
 * match a part of the text, the zoom, the finder's aspect ratio and unzoomed height (dp), the
 * characters the OCR may read, and the delay (ms) after a shake before results count again.
 */
@Parcelize
class JsonTextDataScannerStep(
    var guidanceText: String,
    var pattern: String? = null,
    var shouldMatchSubstring: Boolean? = null,
    var preferredZoom: Double,
    var aspectRatio: JsonAspectRatio,
    var unzoomedFinderHeight: Double? = null,
    var allowedSymbols: String? = null,
    var significantShakeDelay: Long? = null,
) : Parcelable
