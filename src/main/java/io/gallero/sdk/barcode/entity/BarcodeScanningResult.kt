/*
 * Holds the barcodes found in one scan, with a capture time in epoch milliseconds, and can be
 * passed through a Parcel. Writing stores the item count, then each item, then the timestamp, and
 * CREATOR reads them back in that same order; the preview bitmap is left out, so a result rebuilt
 * from a parcel has a null previewFrame.
 */
package io.gallero.sdk.barcode.entity

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class BarcodeScanningResult(
    val barcodeItems: List<BarcodeItem>,
    val timestamp: Long = System.currentTimeMillis(),
) : Parcelable {

    // The preview frame is not written to the parcel.
    @Transient
    var previewFrame: Bitmap? = null

    /**
     * Lets a caller attach the preview bitmap at creation; the timestamp still defaults to the
     * current time.
     */
    constructor(
        barcodeItems: List<BarcodeItem>,
        timestamp: Long = System.currentTimeMillis(),
        previewFrame: Bitmap?,
    ) : this(barcodeItems, timestamp) {
        this.previewFrame = previewFrame
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(barcodeItems.size)
        barcodeItems.forEach { it.writeToParcel(out, flags) }
        out.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeScanningResult> = object : Parcelable.Creator<BarcodeScanningResult> {
            override fun createFromParcel(source: Parcel): BarcodeScanningResult {
                val numberOfBarcodeResults = source.readInt()
                val barcodeItems = ArrayList<BarcodeItem>(numberOfBarcodeResults)
                for (i in 0 until numberOfBarcodeResults) {
                    barcodeItems.add(BarcodeItem.CREATOR.createFromParcel(source))
                }

                val timestamp = source.readLong()
                return BarcodeScanningResult(barcodeItems, timestamp)
            }

            override fun newArray(size: Int) = arrayOfNulls<BarcodeScanningResult>(size)
        }
    }
}
