/*
 * Navigation events from the VIN scanner; VinScanned carries the scanned result.
 */
package io.gallero.sdk.ui.view.vin

import io.gallero.sdk.ui.utils.Event
import vin.scanner.VinScanResult

sealed class VinScannerNavigationEvent: Event {
    data class VinScanned(val result: VinScanResult): VinScannerNavigationEvent()
}
