/*
 * Carries an optional cancel-button icon resource across a Parcel, using a presence flag before
 * the value.
 */
package io.gallero.sdk.ui.view.hic.configuration.json

import android.os.Parcel
import android.os.Parcelable

class HealthInsuranceCardScannerNativeConfiguration(
    var cancelButtonIcon: Int? = null
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The let block writes flag 1 before its result is written, giving [1, icon]. A null icon
        // writes only [0], and icon 0 still gives [1, 0].
        out.writeInt(cancelButtonIcon?.let {
            out.writeInt(1)
            it
        } ?: 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HealthInsuranceCardScannerNativeConfiguration> = Creator()
    }

    class Creator: Parcelable.Creator<HealthInsuranceCardScannerNativeConfiguration> {
        /**
         * Reads the flag first and the icon only after a nonzero flag, matching the write order.
         */
        override fun createFromParcel(parcel: Parcel) = HealthInsuranceCardScannerNativeConfiguration(
            if (parcel.readInt() == 0) null else parcel.readInt()
        )

        override fun newArray(size: Int): Array<HealthInsuranceCardScannerNativeConfiguration?> = arrayOfNulls(size)
    }
}
