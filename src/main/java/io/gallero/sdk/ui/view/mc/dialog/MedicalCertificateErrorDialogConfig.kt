/*
 * Carries the dialog's texts and colours as a Parcelable so they can be kept in fragment
 * arguments. writeToParcel and Creator must write and read the six fields in the same order.
 */
package io.gallero.sdk.ui.view.mc.dialog

import android.os.Parcel
import android.os.Parcelable

data class MedicalCertificateErrorDialogConfig(
    var dialogTitle: String,
    var dialogMessage: String,
    var okButtonText: String,
    var accentColor: Int,
    var isButtonFilled: Boolean,
    var filledButtonTextColor: Int
) : Parcelable {


    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(dialogTitle)
        out.writeString(dialogMessage)
        out.writeString(okButtonText)
        out.writeInt(accentColor)
        // The boolean is written as an int, 1 or 0, and the reader treats any nonzero value as
        // true.
        out.writeInt(if (isButtonFilled) 1 else 0)
        out.writeInt(filledButtonTextColor)
    }

    class Creator : Parcelable.Creator<MedicalCertificateErrorDialogConfig> {
        override fun createFromParcel(parcel: Parcel) = MedicalCertificateErrorDialogConfig(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<MedicalCertificateErrorDialogConfig?>(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MedicalCertificateErrorDialogConfig> = Creator()
    }
}
