/*
 * Bundles the fields read from a card with a detection status so that it can be passed through a
 * Parcel. debugImage sits outside the primary constructor, so equals, hashCode and copy ignore it.
 * It is also not parcelled, so a result rebuilt by Creator always has a null debugImage.
 */
package io.gallero.hicscanner.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class HealthInsuranceCardRecognitionResult(
    val fields: List<HealthInsuranceCardField>,
    val status: HealthInsuranceCardDetectionStatus,
) : Parcelable {
    var debugImage: Bitmap? = null

    /**
     * Status codes map as follows: 0 gives SUCCESS, 2 gives INCOMPLETE_VALIDATION, and any other
     * value, 1 included, gives FAILED_DETECTION.
     */
    @Keep
    constructor(
        fields: List<HealthInsuranceCardField>,
        status: Int,
        debugImage: Bitmap?
    ) : this(
        fields = fields,
        status = healthInsuranceCardDetectionStatusFromInt(status)
    ) {
        this.debugImage = debugImage
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count goes first because the reader needs it to know how many fields to read before
        // the status name.
        out.writeInt(fields.size)
        fields.forEach { it.writeToParcel(out, flags) }
        out.writeString(status.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HealthInsuranceCardRecognitionResult> = Creator()

        @JvmStatic
        private fun healthInsuranceCardDetectionStatusFromInt(value: Int) = when (value) {
            0 -> HealthInsuranceCardDetectionStatus.SUCCESS
            2 -> HealthInsuranceCardDetectionStatus.INCOMPLETE_VALIDATION
            else -> HealthInsuranceCardDetectionStatus.FAILED_DETECTION
        }
    }

    class Creator : Parcelable.Creator<HealthInsuranceCardRecognitionResult> {
        override fun createFromParcel(parcel: Parcel): HealthInsuranceCardRecognitionResult {
            return HealthInsuranceCardRecognitionResult(
                fields = (0 until parcel.readInt()).map {
                    HealthInsuranceCardField.CREATOR.createFromParcel(parcel)
                },
                status = HealthInsuranceCardDetectionStatus.valueOf(parcel.readString()!!),
            )
        }

        override fun newArray(size: Int): Array<HealthInsuranceCardRecognitionResult?> {
            return arrayOfNulls(size)
        }
    }
}
