/*
 * Carries a PDF's author, creator, title, subject and keywords through an Android Parcel.
 * writeToParcel writes the five strings in a fixed order and Creator reads them back in that same
 * order, so the two must change together.
 */
package io.gallero.pdf.model

import android.os.Parcel
import android.os.Parcelable

data class PdfAttributes(val author: String,
                         val creator: String,
                         val title: String,
                         val subject: String,
                         val keywords: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(author)
        out.writeString(creator)
        out.writeString(title)
        out.writeString(subject)
        out.writeString(keywords)
    }

    class Creator : Parcelable.Creator<PdfAttributes> {

        /**
         * Arguments follow the write order, and each !! throws if the parcel yields a null string.
         */
        override fun createFromParcel(parcel: Parcel): PdfAttributes = PdfAttributes(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
        )

        override fun newArray(size: Int): Array<PdfAttributes?> = arrayOfNulls(size)
    }

    companion object {

        /**
         * Creates a default PdfAttributes object with empty fields.
         *
         * @return The created default PdfAttributes.
         */
        fun createDefault(): PdfAttributes = PdfAttributes("", "", "", "", "")

        @JvmField
        val CREATOR: Parcelable.Creator<PdfAttributes> = Creator()
    }
}
