package io.gallero.sdk.ui.view.licenseplate.configuration.json

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

/** The licence plate scanner's settings that only native (Android) callers give; null keeps the default. */
@Parcelize
class LicensePlateScannerNativeConfiguration(
    @DrawableRes var cancelButtonIcon: Int? = null,
) : Parcelable

/** One native setting with its value. */
sealed class LicensePlateScannerNativeParam {
    /**
     * There is one subclass per field of LicensePlateScannerNativeConfiguration, carrying its
     * value. A new field needs a subclass here and a line in iterator.
     */
    class CancelButtonIcon(@DrawableRes val value: Int) : LicensePlateScannerNativeParam()
}

/** The native settings that are set. */
val LicensePlateScannerNativeConfiguration.iterator: List<LicensePlateScannerNativeParam>
    get() = listOfNotNull(cancelButtonIcon?.let { LicensePlateScannerNativeParam.CancelButtonIcon(it) })
