/*
 * Implements VinScanner with a scan that always returns null and option setters that ignore their
 * values.
 */
package vin.scanner

import android.graphics.Rect

internal class NoOpVinScanner : VinScanner {
    override fun scan(nv21: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect?): VinScanResult? {
        return null
    }

    override fun setLevelOption(value: Int) {}

    override fun setExtraOption(value: Int) {}

    override fun setModeOption(value: Int) {}
}
