/*
 * Turns a set cancel icon into a one-element parameter list, otherwise an empty one.
 */
@file:JvmName("VinScannerNativeConfigurationKt")

package io.gallero.sdk.ui.view.vin.configuration.json

fun VinScannerNativeConfiguration.getIterator():
        List<VinScannerNativeParam> = listOfNotNull(
    cancelButtonIcon?.let { VinScannerNativeParam.CancelButtonIcon(it) }
)
