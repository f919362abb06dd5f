package io.gallero.sdk.ui.view.mc.configuration.json

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

/**
 * The medical certificate screen's settings that only native (Android) callers give: the icon of
 * the Cancel button (a drawable resource id, shown before its title); null keeps the default.
 */
@Parcelize
class MedicalCertificateScannerNativeConfiguration(
    @DrawableRes var cancelButtonIcon: Int? = null,
) : Parcelable
