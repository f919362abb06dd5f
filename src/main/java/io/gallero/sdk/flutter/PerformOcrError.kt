/*
 * Reports an OCR failure to Dart, with the exception's class name as code.
 */
package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodChannel

internal fun performOcrError(result: MethodChannel.Result, throwable: Throwable) =
    result.error(throwable.javaClass.simpleName, throwable.message, null)
