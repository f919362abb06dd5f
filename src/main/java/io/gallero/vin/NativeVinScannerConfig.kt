package io.gallero.vin

/**
 * The settings of the [NativeVinScanner]: [mode] is the minimum number of frames that must read
 * the same VIN, [level] the number of last frames kept for that vote, and [extra] the height in
 * pixels above which the finder is scaled down before the OCR (0 for no limit).
 */
data class NativeVinScannerConfig(val mode: Int, val level: Int, val extra: Int)
