/*
 * Sealed set of native-only options, with one variant holding an integer.
 */
package io.gallero.sdk.ui.view.mrz.configuration.json

internal sealed class MrzScannerNativeParam {

    class CancelButtonIcon(val value: Int) : MrzScannerNativeParam()
}
