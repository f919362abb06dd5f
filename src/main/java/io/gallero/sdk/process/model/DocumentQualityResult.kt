package io.gallero.sdk.process.model

/**
 * The quality of a document image.
 *
 * @param quality the grade
 * @param sharpness the variance of the Laplacian of the grey levels (0..255 scale): high when edges are crisp
 * @param contrast the standard deviation of the grey levels (0..255 scale)
 */
data class DocumentQualityResult(
    val quality: DocumentQuality,
    val sharpness: Double,
    val contrast: Double
)
