/*
 * Holds optional tuning values for the barcode scanner in an immutable data class; every field
 * defaults to a constant from the companion object, so callers, or the builder through copy,
 * override only the fields they set.
 */
package io.gallero.sdk.barcode.entity

import java.util.EnumSet

data class BarcodeScannerAdditionalConfig(
        val minimumTextLength: Int = DEFAULT_MIN_TEXT_LENGTH,
        val maximumTextLength: Int = DEFAULT_MAX_TEXT_LENGTH,
        val minimum1DQuietZoneSize: Int = DEFAULT_MIN_1D_QUIET_ZONE_SIZE,
        val gs1Handling: Gs1Handling = DEFAULT_GS1_DECODING_HANDLING,
        val msiPlesseyChecksumAlgorithms: EnumSet<MSIPlesseyChecksumAlgorithm> = DEFAULT_MSI_PLESSEY_CHECKSUM_ALGORITHMS,
        val stripCheckDigits: Boolean = DEFAULT_STRIP_CHECK_DIGITS,
        val lowPowerMode: Boolean = DEFAULT_LOW_POWER_MODE,
        val codeDensity: BarcodeDensity = DEFAULT_CODE_DENSITY
) {
    companion object {
        /**
         * JvmStatic exposes these defaults to Java as static getters on the class, next to the
         * const values.
         */
        @JvmStatic
        val DEFAULT_GS1_DECODING_HANDLING: Gs1Handling = Gs1Handling.PARSE

        /**
         * Every config that keeps this default holds this one EnumSet instance, since the
         * constructor stores it without copying.
         */
        @JvmStatic
        val DEFAULT_MSI_PLESSEY_CHECKSUM_ALGORITHMS: EnumSet<MSIPlesseyChecksumAlgorithm> = EnumSet.of(MSIPlesseyChecksumAlgorithm.Mod10)

        @JvmStatic
        val DEFAULT_CODE_DENSITY: BarcodeDensity = BarcodeDensity.LOW

        const val DEFAULT_MIN_TEXT_LENGTH = 0

        const val DEFAULT_MAX_TEXT_LENGTH = 0

        const val DEFAULT_MIN_1D_QUIET_ZONE_SIZE = 10

        const val DEFAULT_USE_IATA_2_OF_5_CHECKSUM = true

        const val DEFAULT_STRIP_CHECK_DIGITS = false

        const val DEFAULT_LOW_POWER_MODE = false
    }
}
