package io.gallero.sdk.ui

/**
 * Marks a view that draws polygons over the camera preview; the camera view centres it over the
 * part of the container that the preview frame covers.
 */
interface BasePolygonView
