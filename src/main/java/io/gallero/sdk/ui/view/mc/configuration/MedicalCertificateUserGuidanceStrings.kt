package io.gallero.sdk.ui.view.mc.configuration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The hints of the medical certificate screen: before a form is found ([startScanning]), while
 * one is in view ([scanning]), when the picture is being taken ([capturing]) and read
 * ([processing]); null shows no hint.
 */
@Parcelize
data class MedicalCertificateUserGuidanceStrings(
    val startScanning: String? = null,
    val scanning: String? = null,
    val processing: String? = null,
    val capturing: String? = null,
) : Parcelable
