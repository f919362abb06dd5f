package io.gallero.sdk.ui.view.vin.configuration.json

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 *   Additional configuration parameters that are defined in Integer, Resources, Objects and other native data types of Android development.
 */
@Keep
class VinScannerNativeConfiguration @JvmOverloads constructor(
    /**
     * Cancel button icon; null when not set.
     */
    var cancelButtonIcon: Int? = null
) : Parcelable {

    /**
     * A set icon is written as a 1 flag followed by the value; an unset icon is written as a
     * single 0. Because the argument is evaluated first, the flag always precedes the value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cancelButtonIcon?.let {
            parcel.writeInt(1)
            it
        } ?: 0)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<VinScannerNativeConfiguration> {
        /**
         * Mirrors writeToParcel: a 0 flag means no icon, otherwise the next int is the icon. Both
         * methods must stay in the same order.
         */
        override fun createFromParcel(parcel: Parcel): VinScannerNativeConfiguration {
            return VinScannerNativeConfiguration(
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<VinScannerNativeConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VinScannerNativeConfiguration> = Creator()
    }
}
