/*
 * Holds optional tuning values for the barcode scanner, each nullable and starting as null, so
 * null means the value was not set.
 */
package io.gallero.sdk.flutter.camera.config

import androidx.annotation.Keep
import io.gallero.sdk.barcode.entity.Gs1Handling
import io.gallero.sdk.ui.configuration.json.JsonMSIPlesseyChecksumAlgorithm

@Keep
class BarcodeScannerAdditionalConfiguration {
    var msiPlesseyChecksumAlgorithm: JsonMSIPlesseyChecksumAlgorithm? = null
    var gs1HandlingMode: Gs1Handling? = null
    var minimum1DBarcodesQuietZone: Int? = null
    var maximumTextLength: Int? = null
    var minimumTextLength: Int? = null
    var stripCheckDigits: Boolean? = null
}
