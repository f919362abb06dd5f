/*
 * Lists the native parameters that are set, wrapping a non-null cancel-button icon, or returns an
 * empty list.
 */
package io.gallero.sdk.ui.view.hic.configuration.json

fun HealthInsuranceCardScannerNativeConfiguration.getIterator(): List<HealthInsuranceCardScannerNativeParam> = listOfNotNull(
    cancelButtonIcon?.let { HealthInsuranceCardScannerNativeParam.CancelButtonIcon(it) }
)
