/*
 * Bundles extra barcode scanner settings into one immutable value. Most defaults come from
 * BarcodeScannerAdditionalConfig constants, and the rest are fixed literals. Callers pass only the
 * named arguments they want to change.
 */
package io.gallero.sdk.ui.view.barcode.configuration

import io.gallero.sdk.barcode.entity.BarcodeDensity
import io.gallero.sdk.barcode.entity.BarcodeScannerAdditionalConfig
import io.gallero.sdk.barcode.entity.Gs1Handling
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import java.util.EnumSet

/**
 * Being a data class, equals, hashCode and copy use all eight properties, so two configurations
 * with the same settings are equal.
 */
data class BarcodeScannerAdditionalConfiguration(
    val minimumTextLength: Int = BarcodeScannerAdditionalConfig.DEFAULT_MIN_TEXT_LENGTH,
    val maximumTextLength: Int = BarcodeScannerAdditionalConfig.DEFAULT_MAX_TEXT_LENGTH,
    val minimum1DQuietZoneSize: Int = BarcodeScannerAdditionalConfig.DEFAULT_MIN_1D_QUIET_ZONE_SIZE,
    val gs1HandlingMode: Gs1Handling = Gs1Handling.PARSE,
    val msiPlesseyChecksumAlgorithms: EnumSet<MSIPlesseyChecksumAlgorithm> = BarcodeScannerAdditionalConfig.DEFAULT_MSI_PLESSEY_CHECKSUM_ALGORITHMS,
    val stripCheckDigits: Boolean = false,
    val lowPowerMode: Boolean = false,
    val codeDensity: BarcodeDensity = BarcodeDensity.LOW
)
