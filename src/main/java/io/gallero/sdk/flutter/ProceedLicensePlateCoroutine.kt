/*
 * Runs one license-plate scan for a Flutter method call and replies to it. The configuration is
 * parsed from the call, the scanner activity is launched through the plugin on the main thread,
 * and the coroutine suspends until the activity result arrives. Each path ends in a single reply
 * and a return.
 */
package io.gallero.sdk.flutter

import android.app.Activity
import com.google.gson.JsonObject
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.ui.view.licenseplate.LicensePlateScannerActivity
import io.gallero.sdk.ui.view.licenseplate.configuration.LicensePlateScannerConfiguration
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ProceedLicensePlateCoroutine(
    private val call: MethodCall,
    private val activity: Activity,
    private val result: MethodChannel.Result,
    private val plugin: GalleroSdkUiPlugin,
) {

    suspend operator fun invoke() {
        val configuration: LicensePlateScannerConfiguration = try {
            readLicensePlateScannerConfiguration(call)
        } catch (t: Throwable) {
            // Any parse failure ends the call here, replying on the main thread.
            withContext(Dispatchers.Main) {
                result.error("ParseConfigException", "", null)
            }
            return
        }

        val intent = LicensePlateScannerActivity.newIntent(activity, configuration)
        val captured: ActivityResult? =
            withContext(Dispatchers.Main) {
                plugin.launchIntent(activity, intent).await()
            }

        if (captured == null) {
            // No activity result available: report the call as not implemented
            withContext(Dispatchers.Main) {
                result.notImplemented()
            }
            return
        }

        // Any code other than RESULT_OK goes to the plugin's cancel handling.
        if (captured.resultCode != Activity.RESULT_OK) {
            plugin.dispatchCanceled(result)
            return
        }

        val data = captured.data
        // A missing intent or "rtuResult" extra gives null.
        val scannerResult: LicensePlateScannerResult? = data?.getParcelableExtra(
            "rtuResult"
        )

        if (scannerResult == null) {
            plugin.returnEmptyResult(result)
            return
        }

        // The JSON tree is serialized again, so Flutter receives a string.
        val json = GalleroSdkUiPlugin.gson.toJsonTree(scannerResult) as JsonObject

        withContext(Dispatchers.Main) {
            result.success(GalleroSdkUiPlugin.gson.toJson(json))
        }
    }

}
