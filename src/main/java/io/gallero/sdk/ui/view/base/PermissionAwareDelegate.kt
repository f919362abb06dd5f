/*
 * Carries out camera permission actions for one activity, set through init, which must be called
 * before any other method. It uses ActivityCompat's rationale flag to choose between asking again
 * and sending the user to this app's system settings page.
 */
package io.gallero.sdk.ui.view.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat

class PermissionAwareDelegate : PermissionAware {

    private lateinit var activity: Activity

    override fun activateCameraPermission() {
        // The rationale flag is false both before the first request and after a permanent denial,
        // so in those cases this opens settings instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            requestCameraPermission()
        } else {
            openPermissionSettings()
        }
    }

    override fun init(activity: Activity) {
        this.activity = activity
    }

    override fun openPermissionSettings() {
        // The "package" scheme with this app's package name points the settings screen at this
        // app's details page.
        val uri = Uri.fromParts(PACKAGE_SCHEME_NAME, activity.packageName, null)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
        // Needed because the intent is started with an activity context that may sit in any task
        // state.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    override fun tryAskCameraPermission() {
        // Asks only when no rationale is due; otherwise the call does nothing.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            requestCameraPermission()
        }
    }

    private fun requestCameraPermission() {
        // The answer comes back to the activity's onRequestPermissionsResult with request code
        // 2726.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 2726)
    }

    companion object {
        private const val PACKAGE_SCHEME_NAME = "package"
    }
}
