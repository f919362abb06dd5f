package io.gallero.pdf.model

import android.os.Parcel
import android.os.Parcelable

/**
 * PdfConfig contains various configuration and customization settings to render and create a PDF document.
 *
 * @param[pdfAttributes] the PdfAttributes describe the metadata of the final PDF.
 * @param[pageSize] the PageSize describes the dimensions used to render every single page of the PDF.
 * @param[pageDirection] the PageDirection describes in which direction every page is rendered.
 */
data class PdfConfig(
        val pdfAttributes: PdfAttributes,
        val pageSize: PageSize,
        val pageDirection: PageDirection
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The attributes are written inline, not as a nested parcelable, so Creator must read them
        // first with PdfAttributes.CREATOR before the two enum names.
        pdfAttributes.writeToParcel(out, flags)
        // Enums travel by name, so renaming a PageSize or PageDirection constant breaks reading
        // parcels written with the old name.
        out.writeString(pageSize.name)
        out.writeString(pageDirection.name)
    }

    class Creator : Parcelable.Creator<PdfConfig> {

        override fun createFromParcel(parcel: Parcel): PdfConfig = PdfConfig(
                PdfAttributes.CREATOR.createFromParcel(parcel),
                PageSize.valueOf(parcel.readString()!!),
                PageDirection.valueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int): Array<PdfConfig?> = arrayOfNulls(size)
    }

    companion object {

        /**
         * Creates a default PdfConfig object with empty PdfAttributes and CUSTOM PageSize.
         *
         * @return The created default PdfConfig.
         */
        @JvmStatic
        fun default(): PdfConfig =
                PdfConfig(PdfAttributes.createDefault(), PageSize.CUSTOM, PageDirection.AUTO)

        @JvmField
        val CREATOR: Parcelable.Creator<PdfConfig> = Creator()
    }
}
