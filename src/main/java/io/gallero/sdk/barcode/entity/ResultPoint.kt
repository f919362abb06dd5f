/*
 * A barcode corner point that can travel in a Parcel as two ints, x then y.
 */
package io.gallero.sdk.barcode.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A barcode's point (a corner) in pixels of the scanned frame.
 */
class ResultPoint(val x: Int, val y: Int) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(x)
        dest.writeInt(y)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultPoint> = object : Parcelable.Creator<ResultPoint> {
            // Kotlin evaluates arguments left to right, so the first readInt gives x and the
            // second y, the same order writeToParcel wrote them.
            override fun createFromParcel(source: Parcel) = ResultPoint(source.readInt(), source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<ResultPoint>(size)
        }
    }
}
