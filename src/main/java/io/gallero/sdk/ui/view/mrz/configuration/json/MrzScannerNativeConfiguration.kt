/*
 * Holds native-only MRZ scanner options and carries them across a Parcel by writing an optional
 * integer as a presence flag followed by the value.
 */
package io.gallero.sdk.ui.view.mrz.configuration.json

import android.os.Parcel
import android.os.Parcelable

class MrzScannerNativeConfiguration(
    var cancelButtonIcon: Int? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MrzScannerNativeConfiguration> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A leading flag tells whether the icon value follows
        val icon = cancelButtonIcon
        if (icon == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(icon)
        }
    }

    internal class Creator : Parcelable.Creator<MrzScannerNativeConfiguration> {

        override fun createFromParcel(parcel: Parcel): MrzScannerNativeConfiguration {
            // The read order mirrors writeToParcel. An icon of 5 is written as 1 then 5 and read
            // back as 5, while null is written as a single 0 and read back without consuming a
            // second int.
            return MrzScannerNativeConfiguration(if(parcel.readInt() != 0) parcel.readInt() else null)
        }

        override fun newArray(size: Int): Array<MrzScannerNativeConfiguration?> {
            return arrayOfNulls(size)
        }
    }

}
