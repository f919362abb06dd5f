package io.gallero.sdk.flutter

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Реализации этого интерфейса рулят одним намеренно простым методом:
 * onMethodCall() должен отвечать true, если он обработал данный call.
 *
 *
 * Этот процесс пингует список подключенных к нему плагинов и возвращает true при первом
 * присланном ответе `true`.
 */
interface ISdkSubplugin {

    /**
     * Returns true only if this subplugin handled the call and answered the result.
     */
    suspend fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}
