package io.gallero.sdk.ui.configuration.json

import camera.ZoomRange

/** Which EAN/UPC codes the barcode screens keep: only those with an add-on, or only those without. */
enum class JsonBarcodesExtensionFilter {
    /**
     * Gson matches these by constant name, so a rename changes the accepted JSON.
     */
    ONLY_WITH_EXTENSIONS,
    ONLY_WITHOUT_EXTENSIONS,
}

/** The MSI-Plessey checksum algorithms in the JSON configurations (the names of the SDK's). */
enum class JsonMSIPlesseyChecksumAlgorithm {
    /**
     * The constant's name is the JSON value, so a rename changes what is read.
     */
    Mod10,
}

/** The camera's zoom range in the JSON configurations; a missing bound keeps the camera's. */
@kotlinx.parcelize.Parcelize
data class JsonCameraZoomRange(val minZoom: Double? = null, val maxZoom: Double? = null) : android.os.Parcelable

/**
 * Both bounds are always set, so a round trip keeps them.
 */
fun ZoomRange.toJson(): JsonCameraZoomRange = JsonCameraZoomRange(minZoom.toDouble(), maxZoom.toDouble())

/**
 * A missing minimum becomes 1 and a missing maximum 12.
 */
fun JsonCameraZoomRange.toSdk(): ZoomRange = ZoomRange(minZoom?.toFloat() ?: 1f, maxZoom?.toFloat() ?: 12f)
