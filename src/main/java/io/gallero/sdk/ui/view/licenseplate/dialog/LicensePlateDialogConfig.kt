/*
 * Holds the confirmation dialog's texts, accent colour and confirm-button style. It implements
 * Parcelable by hand so it can travel in a fragment's arguments bundle. writeToParcel and
 * Creator.createFromParcel must keep the same field order and types.
 */
package io.gallero.sdk.ui.view.licenseplate.dialog

import android.os.Parcel
import android.os.Parcelable

data class LicensePlateDialogConfig(
    var dialogTitle: String,
    var dialogMessage: String,
    var confirmButtonText: String,
    var retryButtonText: String,
    var accentColor: Int,
    var isButtonFilled: Boolean,
    var filledButtonTextColor: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The write order is four strings, the accent colour, the flag, then the filled text colour.
     * createFromParcel reads in exactly this order, so adding a field means changing both.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(dialogTitle)
        out.writeString(dialogMessage)
        out.writeString(confirmButtonText)
        out.writeString(retryButtonText)
        out.writeInt(accentColor)
        // The flag is stored as 1 or 0, and any nonzero value reads back as true.
        out.writeInt(if (isButtonFilled) 1 else 0)
        out.writeInt(filledButtonTextColor)
    }

    class Creator : Parcelable.Creator<LicensePlateDialogConfig> {
        override fun createFromParcel(parcel: Parcel): LicensePlateDialogConfig {
            return LicensePlateDialogConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<LicensePlateDialogConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LicensePlateDialogConfig> = Creator()
    }
}
