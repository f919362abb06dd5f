/*
 * Wraps settings for a text scanner step that fromJson leaves out, such as callback classes and a
 * cancel icon Int, as subtypes of one sealed type.
 */
package io.gallero.sdk.ui.view.generictext.configuration.json

import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep

sealed class TextDataScannerNativeParam {

    class CancelButtonIcon(val value: Int) : TextDataScannerNativeParam()

    /**
     * Holds the callback's class rather than an instance of it.
     */
    class TextValidationCallbackParam(
        val value: Class<out TextDataScannerStep.GenericTextValidationCallback>
    ) : TextDataScannerNativeParam()

    class CleanResultCallback(
        val value: Class<out TextDataScannerStep.CleanRecognitionResultCallback>
    ) : TextDataScannerNativeParam()
}
