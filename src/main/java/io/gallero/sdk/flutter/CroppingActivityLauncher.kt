/*
 * Starts the given intent through the plugin's launchIntent and suspends until its awaited result,
 * possibly null, arrives.
 */
package io.gallero.sdk.flutter

import android.app.Activity
import android.content.Intent

internal suspend fun GalleroSdkUiPlugin.launchCroppingScreen(activity: Activity, intent: Intent): ActivityResult? {
    return launchIntent(activity, intent).await()
}
