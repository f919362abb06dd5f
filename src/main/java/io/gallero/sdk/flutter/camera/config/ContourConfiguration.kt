package io.gallero.sdk.flutter.camera.config

/**
 * The document view's polygon look, from the platform view's `contourConfiguration` map. Colours
 * are strings for Color.parseColor; sizes are in dp. A null field leaves the view's own value.
 */
class ContourConfiguration {
    var showPolygonInManualMode: Boolean? = null
    var autoSnapProgressEnabled: Boolean? = null
    var fillColor: String? = null
    var fillOkColor: String? = null
    var strokeColor: String? = null
    var strokeOkColor: String? = null
    var autoSnapProgressStrokeColor: String? = null
    /**
     * These are Number rather than a fixed type, as the map may hold an int (2) or a double (2.5)
     * for the same key.
     */
    var cornerRadius: Number? = null
    var autoSnapProgressStrokeWidth: Number? = null
    var strokeWidth: Number? = null
}
