package io.gallero.sdk.process.model

/**
 * The grade of a document image, from worst to best: nothing to read (a flat image), then by its
 * sharpness and contrast.
 */
enum class DocumentQuality {
    /**
     * Keep the worst-to-best order; each constant's ordinal follows it.
     */
    NO_DOCUMENT,
    VERY_POOR,
    POOR,
    REASONABLE,
    GOOD,
    EXCELLENT
}
