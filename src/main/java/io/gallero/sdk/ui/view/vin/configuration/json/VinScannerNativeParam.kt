package io.gallero.sdk.ui.view.vin.configuration.json

/**
 *   Additional configuration parameters that are defined in Integer, Resources, Objects and other native data types of Android development.
 */
sealed class VinScannerNativeParam private constructor() {
    /**
     * Carries the cancel button icon value taken from the native configuration.
     */
    class CancelButtonIcon(val value: Int) : VinScannerNativeParam()
}
