package io.gallero.sdk.barcode.entity

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.barcodescanner.model.BarCodeFormattedResult
import kotlinx.parcelize.parcelableCreator

/**
 * Represents a complete barcode item result that was found in the input image.
 */
@Keep
class BarcodeItem(
    /**
     * Raw text of barcode content.
     */
    val text: String,

    /**
     * Raw bytes of content of the barcode. You can use [text]
     * in order to get decoded barcode content as string.
     */
    val rawBytes: ByteArray,

    /**
     * Number of valid bits in the raw byte array
     */
    val numBits: Int,

    /**
     * Barcode's result points (corners for example)
     */
    var resultPoints: Array<ResultPoint> = emptyArray(),

    /**
     * format of barcode
     */
    val barcodeFormat: BarcodeFormat,

    /**
     * Formatted result of parsed string extracted from payload of (supported) barcode.
     */
    val formattedResult: BarCodeFormattedResult? = null,

    /**
     * The formatted data that was extracted from the barcode content text.
     */
    val formattedData: BarcodeFormattedData? = null,

    /**
     * Map of extra data for each barcode. For example:
     * [BarcodeMetadataKey.UpcEanExtension] - extra value of EAN/UPC barcodes
     */
    val metadata: Map<BarcodeMetadataKey, String>
) : Parcelable {

    /**
     * The image snapshot of the barcode original from the source frame.
     */
    @Transient
    var image: Bitmap? = null

    /**
     * When the UPC/EAN extension is present the text and extension are joined by one space, e.g.
     * text "012345678905" with extension "12" gives "012345678905 12".
     */
    val textWithExtension: String
        get() = if (metadata.containsKey(BarcodeMetadataKey.UpcEanExtension)) {
            "$text ${metadata[BarcodeMetadataKey.UpcEanExtension]}"
        } else {
            text
        }

    constructor(
        text: String,
        rawBytes: ByteArray,
        numBits: Int,
        resultPoints: Array<ResultPoint> = emptyArray(),
        barcodeFormat: BarcodeFormat,
        formattedResult: BarCodeFormattedResult? = null,
        formattedData: BarcodeFormattedData? = null,
        image: Bitmap? = null,
        metadata: Map<BarcodeMetadataKey, String>
    ) : this(text, rawBytes, numBits, resultPoints, barcodeFormat, formattedResult, formattedData, metadata) {
        // The primary constructor has no image parameter, so image is set only after delegation,
        // and a parcel round trip never restores it.
        this.image = image
    }

    /**
     * Appends points rather than replacing them; the array is rebuilt because Kotlin arrays have a
     * fixed size.
     */
    fun addResultPoints(newPoints: Array<ResultPoint>) {
        val oldPoints = resultPoints
        // An empty current array is replaced by newPoints directly, so both then share one array
        // instance.
        if (oldPoints.isEmpty()) {
            resultPoints = newPoints
        } else if (newPoints.isNotEmpty()) {
            // Every slot is filled by the two copies below, so the unchecked cast to a non-null
            // element type holds.
            val combinedPoints = arrayOfNulls<ResultPoint>(oldPoints.size + newPoints.size)
            System.arraycopy(oldPoints, 0, combinedPoints, 0, oldPoints.size)
            System.arraycopy(newPoints, 0, combinedPoints, oldPoints.size, newPoints.size)
            @Suppress("UNCHECKED_CAST")
            resultPoints = combinedPoints as Array<ResultPoint>
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write this barcode item as parcelable object
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Field order here must match createFromParcel exactly; Parcel has no field names, so
        // reordering either side breaks reading.
        dest.writeString(text)
        dest.writeByteArray(rawBytes)
        dest.writeInt(numBits)
        // The count is written before the points so the reader knows how many ResultPoint entries
        // to consume.
        dest.writeInt(resultPoints.size)
        resultPoints.forEach { it.writeToParcel(dest, flags) }
        // Enums travel by name and are read back with valueOf, so renaming a BarcodeFormat
        // constant breaks reading of older parcels.
        dest.writeString(barcodeFormat.name)
        dest.writeParcelable(formattedResult, flags)
        // A 0/1 flag marks whether formattedData follows, since its writeToParcel is called
        // directly without null handling.
        if (formattedData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            formattedData.writeToParcel(dest, flags)
        }
        // The entry count comes first, then alternating key name and value strings.
        dest.writeInt(metadata.size)
        metadata.forEach { e ->
            dest.writeString(e.key.name)
            dest.writeString(e.value)
        }
    }

    /**
     * Internal use only!
     */
    constructor(
        text: String,
        rawBytes: ByteArray,
        resultPoints: Array<ResultPoint>,
        format: BarcodeFormat,
        formattedResult: BarCodeFormattedResult? = null,
        formattedData: BarcodeFormattedData? = null,
        image: Bitmap? = null,
        metadata: Map<BarcodeMetadataKey, String>
    ) : this(text, rawBytes, rawBytes.size * 8, resultPoints, format, formattedResult, formattedData, image, metadata)

    /**
     * Internal use only!
     */
    constructor(
        text: String,
        rawBytes: ByteArray,
        resultPoints: Array<ResultPoint>,
        format: BarcodeFormat,
        formattedResult: BarCodeFormattedResult?,
        formattedData: BarcodeFormattedData?,
        metadata: Map<BarcodeMetadataKey, String>
    ) : this(text, rawBytes, resultPoints, format, formattedResult, formattedData, null, metadata)

    /**
     * Internal use only!
     */
    constructor(
        text: String,
        rawBytes: ByteArray,
        resultPoints: Array<ResultPoint>,
        format: BarcodeFormat,
        formattedResult: BarCodeFormattedResult?,
        metadata: Map<BarcodeMetadataKey, String>
    ) : this(text, rawBytes, resultPoints, format, formattedResult, null, null, metadata)

    /**
     * Internal use only!
     */
    constructor(
        text: String,
        rawBytes: ByteArray,
        resultPoints: Array<ResultPoint>,
        format: BarcodeFormat,
        metadata: Map<BarcodeMetadataKey, String>
    ) : this(text, rawBytes, resultPoints, format, null, null, null, metadata)


    /**
     * Copies every field of item but takes formattedData from the argument, so leaving it out
     * drops the original's formattedData.
     */
    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("")
    constructor(item: BarcodeItem, formattedData: BarcodeFormattedData? = null) : this(
        item.text,
        item.rawBytes,
        item.numBits,
        item.resultPoints,
        item.barcodeFormat,
        item.formattedResult,
        formattedData,
        item.image,
        item.metadata
    )

    class Creator : Parcelable.Creator<BarcodeItem> {
        override fun createFromParcel(source: Parcel): BarcodeItem {
            // The non-null assertions follow from writeToParcel always writing these values, never
            // nulls.
            val text = source.readString()!!
            val rawBytes = source.createByteArray()!!
            val numBits = source.readInt()
            val resultPoints = Array(source.readInt()) {
                ResultPoint.CREATOR.createFromParcel(source)
            }
            val barcodeFormat = BarcodeFormat.valueOf(source.readString()!!)
            val formattedResult = source.readParcelable<BarCodeFormattedResult>(BarcodeItem::class.java.classLoader)
            // The flag read here must match the 0/1 marker written for formattedData.
            val formattedData = if (source.readInt() == 0) null else parcelableCreator<BarcodeFormattedData>().createFromParcel(source)

            val metaSize = source.readInt()
            // LinkedHashMap keeps the written entry order and is presized to the stored count.
            val metadata = LinkedHashMap<BarcodeMetadataKey, String>(metaSize)
            repeat(metaSize) {
                // valueOf throws if the stored key name is not a current BarcodeMetadataKey
                // constant.
                metadata[BarcodeMetadataKey.valueOf(source.readString()!!)] = source.readString()!!
            }

            // No image is passed, so the rebuilt item always has a null image.
            return BarcodeItem(
                text, rawBytes, numBits, resultPoints, barcodeFormat, formattedResult, formattedData, metadata
            )
        }

        override fun newArray(size: Int): Array<BarcodeItem?> = arrayOfNulls(size)
    }

    companion object {

        /**
         * CREATOR object used to construct BarcodeItem from parcel.
         * All constructs from parcel should be done using CREATOR instance.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeItem> = Creator()
    }
}
