package io.gallero.sdk.barcode.ui

/**
 * What the label of a code in [BarcodePolygonsView] shows: nothing, the text, or the format and
 * the text.
 */
enum class BarcodeOverlayTextFormat {
    NONE,
    /**
     * Only the code's text, without its format.
     */
    CODE,
    CODE_AND_TYPE,
}
