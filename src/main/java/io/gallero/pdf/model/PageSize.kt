package io.gallero.pdf.model

/**
 * The size of a PDF's pages, in PostScript points (1/72 inch), given upright: width <= height.
 * [PageDirection] decides whether a page is turned to landscape.
 */
enum class PageSize(val width: Int, val height: Int) {
    /**
     * At 72 points per inch, 612 x 792 is 8.5 x 11 inches.
     */
    LETTER(612, 792),
    LEGAL(612, 1008),
    EXECUTIVE(522, 756),
    A3(842, 1191),
    A4(595, 842),
    A5(420, 595),
    B4(709, 1001),
    B5(499, 709),

    /** Each page takes its image's size, one point per pixel. */
    CUSTOM(0, 0)
}
