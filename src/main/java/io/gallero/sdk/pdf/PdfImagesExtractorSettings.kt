/*
 * Holds the selected PdfImagesExtractor.Type as a data-class value.
 */
package io.gallero.sdk.pdf

data class PdfImagesExtractorSettings(
        private val extractorType: PdfImagesExtractor.Type
)
