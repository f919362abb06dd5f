package io.gallero.pdf.model

/**
 * Whether a PDF's pages stand upright or lie on their side.
 */
enum class PageDirection {
    /**
     * Every page stands upright, whatever its image's shape.
     */
    PORTRAIT,
    LANDSCAPE,

    /** Each page lies like its image: landscape when the image is wider than tall. */
    AUTO
}
