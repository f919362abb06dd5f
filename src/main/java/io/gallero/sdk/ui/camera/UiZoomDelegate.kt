package io.gallero.sdk.ui.camera

/** Takes the zoom level that zoom controls of a screen ask for. */
interface UiZoomDelegate {
    /**
     * Takes the level exactly as the controls give it; no range is checked on this side.
     */
    fun setUiZoomLevel(zoom: Float)
}
