package io.gallero.sdk.barcode.entity

/**
 * How densely codes are printed; [value] is the scanner's code for it.
 */
enum class BarcodeDensity(val value: Int) {
    /**
     * The only density; the scanner receives its value, 0.
     */
    LOW(0)
}
