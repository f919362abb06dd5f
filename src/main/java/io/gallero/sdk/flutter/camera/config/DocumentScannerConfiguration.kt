package io.gallero.sdk.flutter.camera.config

import io.gallero.sdk.AspectRatio
import io.gallero.sdk.persistence.PageStorageProcessor

/**
 * The document detector's settings from the platform view's `scannerConfiguration` map. A null
 * field leaves the view's own value; scores are 0..100, size limits in pixels.
 */
class DocumentScannerConfiguration {
    /**
     * These are Number as Dart may send either an int or a double.
     */
    var acceptedAngleScore: Number? = null
    var acceptedSizeScore: Number? = null
    var autoSnapSensitivity: Number? = null
    var requiredAspectRatios: List<AspectRatio>? = null
    var ignoreBadAspectRatio: Boolean? = null
    var autoSnapEnabled: Boolean? = null
    /**
     * A side missing from the map reads as 0 through readSize, and 0 means no limit in
     * Configuration.Size.
     */
    var originalImageSizeLimit: PageStorageProcessor.Configuration.Size? = null
    var documentImageSizeLimit: PageStorageProcessor.Configuration.Size? = null
    var detectDocumentAfterSnap: Boolean? = null
}
