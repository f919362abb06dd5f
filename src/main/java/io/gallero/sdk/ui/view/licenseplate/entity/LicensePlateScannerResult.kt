package io.gallero.sdk.ui.view.licenseplate.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import licenseplate.LicensePlateScanner

/**
 * What the licence plate scanner screen returns in "rtuResult": the plate's [countryCode] (such
 * as "D") and the [licensePlate] itself (such as "B MW 1234").
 */
@Parcelize
data class LicensePlateScannerResult(
    val countryCode: String,
    val licensePlate: String,
) : Parcelable

/** The screen's result of a scanner reading. */
fun LicensePlateScanner.Result.toRtuResult(): LicensePlateScannerResult =
    LicensePlateScannerResult(countryCode, licensePlate)
