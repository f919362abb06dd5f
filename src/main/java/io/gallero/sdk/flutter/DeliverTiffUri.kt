/*
 * Answers a Flutter method call successfully with the given file as a file: URI string.
 */
package io.gallero.sdk.flutter

import android.net.Uri
import io.flutter.plugin.common.MethodChannel
import java.io.File

class DeliverTiffUri(private val result: MethodChannel.Result, private val file: File) {
    fun deliver() {
        result.success(Uri.fromFile(file).toString())
    }
}
