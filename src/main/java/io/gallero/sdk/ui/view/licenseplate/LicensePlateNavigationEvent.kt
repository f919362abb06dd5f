/*
 * Navigation events for the license plate flow; a scan carries its converted scanner result.
 */
package io.gallero.sdk.ui.view.licenseplate

import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

sealed class LicensePlateNavigationEvent : Event {
    data class LicensePlateScanned(val rtuResult: LicensePlateScannerResult) : LicensePlateNavigationEvent()
}
