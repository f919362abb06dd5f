package io.gallero.sdk.process

/**
 * Filters that can be applied to a page's document image.
 *
 * @param filterName the name used in the file names of the page's filtered previews
 */
enum class ImageFilterType(val filterName: String) {
    /**
     * The image as it is.
     */
    NONE("none"),

    /**
     * Black and white by a threshold taken from each pixel's neighbourhood, so faint strokes and
     * unevenly lit pages keep their text.
     */
    SENSITIVE_BINARIZATION("sensitive_binarization");
}
