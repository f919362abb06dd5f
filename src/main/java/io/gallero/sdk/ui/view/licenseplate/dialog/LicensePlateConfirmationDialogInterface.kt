package io.gallero.sdk.ui.view.licenseplate.dialog

import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

/**
 * What the host of a [LicensePlateConfirmationDialog] hears: the user confirmed the shown plate,
 * or rejected it (Retry, back, a tap outside).
 */
interface LicensePlateConfirmationDialogInterface {
    fun onLicensePlateConfirmed(result: LicensePlateScannerResult)
    /**
     * This is called for Retry, back and a tap outside alike, so the host can't tell them apart.
     */
    fun onLicensePlateRejected()
}
