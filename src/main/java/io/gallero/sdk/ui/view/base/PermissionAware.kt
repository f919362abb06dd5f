package io.gallero.sdk.ui.view.base

import android.app.Activity

/**
 * Asks for the camera permission on behalf of an activity, given by [init] first.
 */
interface PermissionAware {
    /**
     * Call this before the other methods, which all act on this activity.
     */
    fun init(activity: Activity)

    /**
     * Asks again when the system allows it, else opens the app's settings.
     */
    fun activateCameraPermission()

    fun openPermissionSettings()

    /**
     * Requests the camera permission unless a rationale is due.
     */
    fun tryAskCameraPermission()
}
