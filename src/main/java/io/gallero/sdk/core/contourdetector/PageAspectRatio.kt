package io.gallero.sdk.core.contourdetector

/**
 * An aspect ratio that a detected page must have, as the detector's configuration holds it.
 */
data class PageAspectRatio(val width: Double, val height: Double)
