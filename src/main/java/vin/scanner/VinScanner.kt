/*
 * Scans an NV21 frame into a VinScanResult or null, and takes three integer tuning options.
 */
package vin.scanner

import android.graphics.Rect

interface VinScanner {
    fun scan(nv21: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect?): VinScanResult?

    fun setLevelOption(value: Int)
    fun setModeOption(value: Int)
    fun setExtraOption(value: Int)
}
