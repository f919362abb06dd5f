package io.gallero.sdk.barcode.entity

/**
 * How the scanner treats GS1 data; [value] is the scanner's code for it.
 */
enum class Gs1Handling(val value: Int) {
    /**
     * GS1 element strings are parsed.
     */
    PARSE(0)
}
