package io.gallero.sdk.ui.view.mrz.configuration.json

/**
 * Holds at most one entry, present only when cancelButtonIcon is set.
 */
internal val MrzScannerNativeConfiguration.iterator: List<MrzScannerNativeParam>
    get() {
        return listOfNotNull(
            cancelButtonIcon?.let { value -> MrzScannerNativeParam.CancelButtonIcon(value) }
        )
    }
