/*
 * Holds the selection overlay settings as a mutable data class, with colors kept as strings and
 * stroke width and corner radius as integers.
 */
package io.gallero.sdk.flutter.camera.config

import io.gallero.sdk.barcode.ui.BarcodeOverlayTextFormat

data class SelectionOverlayConfiguration(
    var overlayEnabled: Boolean,
    var automaticSelectionEnabled: Boolean,
    var polygonColor: String,
    var textColor: String,
    var textContainerColor: String,
    var textFormat: BarcodeOverlayTextFormat,
    var polygonStrokeWidth: Int,
    var polygonCornerRadius: Int
)
