package io.gallero.sdk.flutter.camera

/**
 * The detector that a camera platform view runs, named as `scannerConfiguration.detectorType`
 * gives it.
 */
@Suppress("EnumEntryName")
enum class DetectorType {
    /**
     * The entries are lowercase to match the strings Dart sends. A renamed entry no longer matches
     * its string.
     */
    barcode, mrz, ehic, payform, document, mc
}
