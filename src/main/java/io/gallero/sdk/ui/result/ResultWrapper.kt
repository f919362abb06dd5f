/*
 * Carries a result reference, an id plus the result's Class, through a Parcel so it can travel in
 * intents or saved state; writeToParcel and Creator must keep the same field order.
 */
package io.gallero.sdk.ui.result

import android.os.Parcel
import android.os.Parcelable

data class ResultWrapper<T : Any>(
    val resultId: String,
    val clazz: Class<T>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(resultId)
        // Class is Serializable, so the type goes through writeSerializable; the reader expects
        // the string first and this value second.
        writeSerializable(clazz)
    }

    companion object {
        /**
         * Android finds the creator through a static field named CREATOR, and JvmField turns the
         * companion property into that static field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ResultWrapper<*>> = Creator()
    }

    class Creator() : Parcelable.Creator<ResultWrapper<*>> {
        override fun createFromParcel(parcel: Parcel): ResultWrapper<*> {
            return ResultWrapper(
                resultId = parcel.readString()!!,
                clazz = parcel.readSerializable() as Class<Any>
            )
        }

        override fun newArray(size: Int): Array<ResultWrapper<*>?> {
            return arrayOfNulls(size)
        }
    }
}
