package io.gallero.sdk.ui.view.barcode.dialog

/** What the confirmation dialog shows of each code: format and text, or the text only. */
enum class BarcodeDialogFormat {
    TYPE_AND_CODE,
    /**
     * Only the code text is shown, without the format.
     */
    CODE,
}
