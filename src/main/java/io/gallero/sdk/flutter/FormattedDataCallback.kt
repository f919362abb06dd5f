/*
 * Bridges a channel reply into a suspended coroutine: the callback is handed over as a
 * MethodChannel.Result and resumes its stored continuation when the reply arrives. A success map
 * becomes BarcodeFormattedData, while notImplemented and error resume the continuation with an
 * IllegalStateException instead.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.barcode.entity.BarcodeFormattedData
import io.gallero.sdk.barcode.entity.BarcodeItem
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The suppression covers the unchecked cast of the success payload to a string-keyed map.
 */
@Suppress("UNCHECKED_CAST")
class FormattedDataCallback(
    private val barcodeItem: BarcodeItem,
    private val continuation: Continuation<BarcodeFormattedData>
) : MethodChannel.Result {

    override fun success(result: Any?) {
        val resultMap = result as HashMap<String, Any>
        // Missing or non-string entries fall back to the barcode's format name and text.
        val title = (resultMap["title"] as? String) ?: barcodeItem.barcodeFormat.name
        // For example, a map holding only title "A" yields title "A" with the barcode's text as
        // subtitle.
        val subtitle = (resultMap["subtitle"] as? String) ?: barcodeItem.text
        continuation.resume(BarcodeFormattedData(title, subtitle))
    }

    override fun notImplemented() {
        continuation.resumeWithException(IllegalStateException("Not yet implemented"))
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        // The error code and details are dropped; only the message, which may be null, reaches the
        // exception.
        continuation.resumeWithException(IllegalStateException(errorMessage))
    }

}
