/*
 * Describes how the barcode confirmation dialog looks and reads, and carries these settings
 * through a Parcel so they can travel in a Bundle. writeToParcel writes each field in a fixed
 * order, and CREATOR.createFromParcel reads them back in that same order, so any field added or
 * reordered must change both methods together. Booleans travel as ints, nullable colors as a
 * presence flag followed by the value, and the text format as its enum name.
 */
package io.gallero.sdk.ui.view.barcode.dialog

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class BarcodeConfirmationDialogConfiguration(
    var resultWithConfirmationEnabled: Boolean,
    var title: String? = null,
    var message: String? = null,
    var confirmButtonTitle: String? = null,
    var retryButtonTitle: String? = null,
    var buttonsAccentColor: Int? = null,
    var isConfirmButtonFilled: Boolean = false,
    var filledConfirmButtonTextColor: Int? = null,
    var dialogTextFormat: BarcodeDialogFormat = BarcodeDialogFormat.TYPE_AND_CODE
) : Parcelable, Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, i: Int) {
        out.apply {
            writeInt(if (resultWithConfirmationEnabled) 1 else 0)
            writeString(title)
            writeString(message)
            writeString(confirmButtonTitle)
            writeString(retryButtonTitle)
            // A null color writes only the flag 0, while a set color writes 1 and then the color,
            // so the reader knows whether a second int follows.
            if (buttonsAccentColor == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(buttonsAccentColor!!)
            }
            writeInt(if (isConfirmButtonFilled) 1 else 0)
            if (filledConfirmButtonTextColor == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(filledConfirmButtonTextColor!!)
            }
            writeString(dialogTextFormat.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<BarcodeConfirmationDialogConfiguration> {
        /**
         * Each presence flag decides whether the next int is consumed, so reading out of order
         * would shift every later field.
         */
        override fun createFromParcel(parcel: Parcel) = BarcodeConfirmationDialogConfiguration(
            resultWithConfirmationEnabled = parcel.readInt() != 0,
            title = parcel.readString(),
            message = parcel.readString(),
            confirmButtonTitle = parcel.readString(),
            retryButtonTitle = parcel.readString(),
            buttonsAccentColor = if (parcel.readInt() == 0) null else parcel.readInt(),
            isConfirmButtonFilled = parcel.readInt() != 0,
            filledConfirmButtonTextColor = if (parcel.readInt() == 0) null else parcel.readInt(),
            dialogTextFormat = BarcodeDialogFormat.valueOf(parcel.readString()!!)
        )

        override fun newArray(i: Int): Array<BarcodeConfirmationDialogConfiguration?> = arrayOfNulls(i)
    }
}
