/*
 * Carries one recognized card field: its type, the read text and a confidence. It is parcelled as
 * the type's enum name, then the value, then the confidence, and Creator reads the same three back
 * in the same order, so both sides must change together. The Int constructor turns a numeric type
 * code into the enum.
 */
package io.gallero.hicscanner.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class HealthInsuranceCardField(
    val type: HealthInsuranceCardFieldType,
    val value: String,
    val confidence: Double
) : Parcelable {
    /**
     * Codes 1 to 8 map to fixed types; any other code, such as 0 or 9, becomes SURNAME.
     */
    @Keep
    constructor(type: Int, value: String, confidence: Double) : this(
        value = value,
        confidence = confidence,
        type = healthInsuranceCardFieldTypeFromInt(type)
    )

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type.name)
        out.writeString(value)
        out.writeDouble(confidence)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HealthInsuranceCardField> = Creator()

        @JvmStatic
        private fun healthInsuranceCardFieldTypeFromInt(value: Int) = when (value) {
            1 -> HealthInsuranceCardFieldType.GIVEN_NAME
            2 -> HealthInsuranceCardFieldType.DATE_OF_BIRTH
            3 -> HealthInsuranceCardFieldType.PERSONAL_IDENTIFICATION_NUMBER
            4 -> HealthInsuranceCardFieldType.INSTITUTION_NUMBER
            5 -> HealthInsuranceCardFieldType.INSTITUTION_NAME
            6 -> HealthInsuranceCardFieldType.CARD_NUMBER
            7 -> HealthInsuranceCardFieldType.CARD_EXPIRATION_DATE
            8 -> HealthInsuranceCardFieldType.COUNTRY
            else -> HealthInsuranceCardFieldType.SURNAME
        }
    }

    class Creator : Parcelable.Creator<HealthInsuranceCardField> {
        /**
         * A null string in the parcel makes the !! throw instead of yielding a field.
         */
        override fun createFromParcel(parcel: Parcel): HealthInsuranceCardField {
            return HealthInsuranceCardField(
                type = HealthInsuranceCardFieldType.valueOf(parcel.readString()!!),
                value = parcel.readString()!!,
                confidence = parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<HealthInsuranceCardField?> {
            return arrayOfNulls(size)
        }
    }
}
