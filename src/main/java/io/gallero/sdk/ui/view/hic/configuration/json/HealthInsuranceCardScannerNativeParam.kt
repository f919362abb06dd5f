/*
 * Sealed set of natively supplied scanner parameters, each carrying its own value.
 */
package io.gallero.sdk.ui.view.hic.configuration.json

sealed class HealthInsuranceCardScannerNativeParam {
    class CancelButtonIcon(val value: Int): HealthInsuranceCardScannerNativeParam()
}
