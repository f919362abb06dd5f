/*
 * Holds a width and height as doubles that can travel in an Android Parcel or through Java
 * serialization.
 */
package io.gallero.sdk

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

open class AspectRatio(@JvmField val width: Double, @JvmField val height: Double) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(width)
        out.writeDouble(height)
    }

    class Creator : Parcelable.Creator<AspectRatio> {

        /**
         * Reads width first, then height, matching the order writeToParcel wrote them.
         */
        override fun createFromParcel(parcel: Parcel): AspectRatio = AspectRatio(
                parcel.readDouble(),
                parcel.readDouble()
        )

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<AspectRatio?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AspectRatio> = Creator()
    }
}
