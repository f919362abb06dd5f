/*
 * Wraps the cancel-button icon in a native parameter, giving an empty list when it is null.
 */
package io.gallero.sdk.ui.view.mrz.configuration.json

internal fun MrzScannerNativeConfiguration.getIterator(): List<MrzScannerNativeParam>
    {
        return listOfNotNull(
            cancelButtonIcon?.let { value -> MrzScannerNativeParam.CancelButtonIcon(value) }
        )
    }
