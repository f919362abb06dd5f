package io.gallero.sdk.ui.view.barcode

import android.graphics.Color
import io.gallero.sdk.barcode.ui.BarcodeOverlayTextFormat

/**
 * The selection overlay of the barcode screens: the codes of the live frame drawn over the
 * preview, each with a label. With [overlayEnabled] a tap on a code returns it (the scanning does
 * not stop at the first code); with [automaticSelectionEnabled] the codes found return by
 * themselves. Highlighted colours left null keep the overlay's own.
 */
data class SelectionOverlayConfiguration(
    val overlayEnabled: Boolean = false,
    val automaticSelectionEnabled: Boolean = false,
    val textColor: Int = Color.WHITE,
    val textContainerColor: Int = Color.BLACK,
    val polygonColor: Int = Color.WHITE,
    val textFormat: BarcodeOverlayTextFormat = BarcodeOverlayTextFormat.CODE,
    val highlightedTextColor: Int? = null,
    val highlightedTextContainerColor: Int? = null,
    val highlightedPolygonColor: Int? = null,
)
