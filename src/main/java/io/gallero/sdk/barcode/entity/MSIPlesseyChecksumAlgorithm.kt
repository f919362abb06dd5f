package io.gallero.sdk.barcode.entity

/**
 * Checksum algorithms of MSI-Plessey codes; [value] is a bit, OR-ed together for the scanner.
 */
enum class MSIPlesseyChecksumAlgorithm(val value: Int) {
    /**
     * One modulo 10 check digit.
     */
    Mod10(1)
}
