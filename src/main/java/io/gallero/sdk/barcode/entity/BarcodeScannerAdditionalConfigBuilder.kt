/*
 * Builds a BarcodeScannerAdditionalConfig by replacement: each setter swaps the held config for a
 * copy that differs in one field and returns the builder for chaining, and build returns whatever
 * config is held at that moment. Since the data class fields are read-only, the config given to
 * the constructor is left unchanged by setter calls.
 */
package io.gallero.sdk.barcode.entity

import java.util.EnumSet

class BarcodeScannerAdditionalConfigBuilder(internal var additionalConfig: BarcodeScannerAdditionalConfig) {

    /**
     * Internal, so only code in this module reads the result; calling it twice with no setter in
     * between returns the same instance.
     */
    internal fun build() = additionalConfig

    fun setCodeDensity(codeDensity: BarcodeDensity): BarcodeScannerAdditionalConfigBuilder {
        additionalConfig = additionalConfig.copy(codeDensity = codeDensity)
        return this
    }

    fun setGs1HandlingMode(handling: Gs1Handling): BarcodeScannerAdditionalConfigBuilder {
        additionalConfig = additionalConfig.copy(gs1Handling = handling)
        return this
    }

    fun setLowPowerMode(lowPowerMode: Boolean): BarcodeScannerAdditionalConfigBuilder {
        additionalConfig = additionalConfig.copy(lowPowerMode = lowPowerMode)
        return this
    }

    fun setMaximumTextLength(maximumTextLength: Int): BarcodeScannerAdditionalConfigBuilder {
        additionalConfig = additionalConfig.copy(maximumTextLength = maximumTextLength)
        return this
    }

    fun setMinimum1DQuietZoneSize(minimum1DQuietZoneSize: Int): BarcodeScannerAdditionalConfigBuilder {
        additionalConfig = additionalConfig.copy(minimum1DQuietZoneSize = minimum1DQuietZoneSize)
        return this
    }

    fun setMinimumTextLength(minimumTextLength: Int): BarcodeScannerAdditionalConfigBuilder {
        additionalConfig = additionalConfig.copy(minimumTextLength = minimumTextLength)
        return this
    }

    /**
     * The set is stored as passed, not copied, so later changes the caller makes to it show in the
     * config.
     */
    fun setMsiPlesseyChecksumAlgorithms(msiPlesseyChecksumAlgorithms: EnumSet<MSIPlesseyChecksumAlgorithm>): BarcodeScannerAdditionalConfigBuilder {
        additionalConfig = additionalConfig.copy(msiPlesseyChecksumAlgorithms = msiPlesseyChecksumAlgorithms)
        return this
    }

    fun setStripCheckDigits(stripCheckDigits: Boolean): BarcodeScannerAdditionalConfigBuilder {
        additionalConfig = additionalConfig.copy(stripCheckDigits = stripCheckDigits)
        return this
    }
}
