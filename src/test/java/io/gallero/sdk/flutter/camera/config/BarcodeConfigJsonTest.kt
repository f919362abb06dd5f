/*
 * Parses the barcode camera settings with plain Gson. A map shaped the way the Flutter side sends
 * it becomes JSON text through JSONObject and is read into BarcodeScannerConfiguration. A separate
 * overlay JSON string is read into SelectionOverlayConfiguration. The checks cover enum names
 * becoming enum values, a nested parameters object, the toSdk conversion of the checksum
 * algorithm, and a key that was never sent staying null.
 */
package io.gallero.sdk.flutter.camera.config

import com.google.gson.Gson
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.MSIPlesseyChecksumAlgorithm
import io.gallero.sdk.barcode.ui.BarcodeOverlayTextFormat
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeImageGenerationType
import io.gallero.sdk.ui.view.barcode.configuration.json.toSdk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The barcode camera's settings as the Flutter side sends them, read with Gson. */
@RunWith(RobolectricTestRunner::class)
class BarcodeConfigJsonTest {

    @Test
    fun barcodeScannerConfigurationGivesWhatTheDetectorReads() {
        val params = hashMapOf<String, Any>(
            "barcodeFormats" to listOf("QR_CODE", "EAN_13"),
            "barcodeImageGenerationType" to "VIDEO_FRAME",
            "additionalParameters" to hashMapOf("msiPlesseyChecksumAlgorithm" to "Mod10", "minimumTextLength" to 3),
        )
        // JSONObject turns the map, including its nested map and list, into JSON text that Gson
        // can read.
        val config = Gson().fromJson(JSONObject(params as Map<*, *>).toString(), BarcodeScannerConfiguration::class.java)

        assertEquals(listOf(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13), config.barcodeFormats)
        assertEquals(BarcodeImageGenerationType.VIDEO_FRAME, config.barcodeImageGenerationType)
        // The parsed value has the configuration's own type; toSdk converts it to the SDK enum.
        assertEquals(MSIPlesseyChecksumAlgorithm.Mod10, config.additionalParameters!!.msiPlesseyChecksumAlgorithm!!.toSdk())
        assertEquals(3, config.additionalParameters!!.minimumTextLength)
        assertNull(config.engineMode)

        val overlay = Gson().fromJson(
            """{"overlayEnabled":true,"automaticSelectionEnabled":false,"polygonColor":"#FF0000","textColor":"#FFFFFF",
               "textContainerColor":"#000000","textFormat":"CODE_AND_TYPE","polygonStrokeWidth":3,"polygonCornerRadius":4}""",
            SelectionOverlayConfiguration::class.java
        )
        // Colours stay as the strings sent; only textFormat becomes an enum.
        assertEquals(BarcodeOverlayTextFormat.CODE_AND_TYPE, overlay.textFormat)
        assertEquals("#FF0000", overlay.polygonColor)
    }
}
