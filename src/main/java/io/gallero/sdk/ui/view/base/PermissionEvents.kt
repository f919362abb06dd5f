/*
 * Two singleton events for camera permission: show the settings or request the permission.
 */
package io.gallero.sdk.ui.view.base

import io.gallero.sdk.ui.utils.Event

sealed class PermissionEvents : Event {
        object ShowCameraPermissionSetting : PermissionEvents()
        object RequestCameraPermission : PermissionEvents()
    }
