/*
 * Holds one VIN reading (text, confidence and validation flag) and moves it through an Android
 * Parcel.
 */
package vin.scanner

import android.os.Parcel
import android.os.Parcelable

data class VinScanResult(
    val rawText: String,
    val confidenceValue: Double,
    val validationSuccessful: Boolean
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(rawText)
        dest.writeDouble(confidenceValue)
        // Fields go out as string, double and int, and createFromParcel reads them back in that
        // order; the flag is written as 1 or 0, and any nonzero value reads as true.
        dest.writeInt(if (validationSuccessful) 1 else 0)
    }
    companion object CREATOR : Parcelable.Creator<VinScanResult> {
        override fun createFromParcel(src: Parcel) = VinScanResult(
            src.readString()!!,
            src.readDouble(),
            src.readInt() != 0
        )
        override fun newArray(size: Int): Array<VinScanResult?> = arrayOfNulls(size)
    }
}
