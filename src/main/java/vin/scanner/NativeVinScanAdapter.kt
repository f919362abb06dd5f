/*
 * Adapts NativeVinScanner to VinScanner. scan converts the native NV21 result into a
 * VinScanResult, or null when the native scanner gives none. Each option setter stores its value,
 * then rebuilds the whole native configuration from all three fields.
 */
package vin.scanner

import android.graphics.Rect

import io.gallero.vin.NativeVinScanner
import io.gallero.vin.NativeVinScannerConfig

internal class NativeVinScanAdapter : VinScanner {

    var scanner = NativeVinScanner()
        private set

    /**
     * These defaults reach the scanner only through applyConfiguration, which runs only from the
     * setters.
     */
    var levelOption = 3
        private set

    var modeOption = 2
        private set

    var extraOption = 0
        private set

    override fun scan(nv21: ByteArray, width: Int, height: Int, orientation: Int, finderRect: Rect?): VinScanResult? {
        return scanner.scanNv21(nv21, width, height, orientation, finderRect)?.let { result ->
            VinScanResult(
                rawText = result.rawString,
                confidenceValue = result.confidenceValue,
                validationSuccessful = result.validationSuccessful
            )
        }
    }

    override fun setLevelOption(value: Int) {
        levelOption = value
        applyConfiguration()
    }

    override fun setExtraOption(value: Int) {
        extraOption = value
        applyConfiguration()
    }

    override fun setModeOption(value: Int) {
        modeOption = value
        applyConfiguration()
    }

    private fun applyConfiguration() {
        // Mode feeds minEqualFrames, level feeds maxAccumulatedFrames and extra feeds maxHeight;
        // with the defaults these are 2, 3 and 0.
        val configuration = NativeVinScannerConfig(
            minEqualFrames = modeOption,
            maxAccumulatedFrames = levelOption,
            maxHeight = extraOption
        )
        scanner.setConfiguration(configuration)
    }
}
