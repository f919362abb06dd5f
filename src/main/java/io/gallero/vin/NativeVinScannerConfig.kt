package io.gallero.vin

/**
 * The settings of the [NativeVinScanner]: [minEqualFrames] is the minimum number of frames that
 * must read the same VIN, [maxAccumulatedFrames] the number of last frames kept for that vote, and
 * [maxHeight] the height in pixels above which the finder is scaled down before the OCR (0 for no
 * limit).
 */
data class NativeVinScannerConfig(val minEqualFrames: Int, val maxAccumulatedFrames: Int, val maxHeight: Int)
