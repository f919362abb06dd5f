package io.gallero.sdk.barcode.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parsed barcode text.
 */
@Parcelize
data class BarcodeFormattedData(val title: String, val subtitle: String) : Parcelable
