/*
 * Reads document scanner and finder settings, given as maps like those the Flutter codec produces.
 * JSONObject turns each map into JSON text, and Gson reads that text into the configuration
 * classes. The checks cover integers and doubles landing in number fields, nested size and
 * aspect-ratio objects, and keys that were never sent staying null.
 */
package io.gallero.sdk.flutter.camera.config

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import io.gallero.sdk.persistence.PageStorageProcessor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Maps as the Flutter codec hands them over, read the way ObjectMapper reads them. */
@RunWith(RobolectricTestRunner::class)
class CameraConfigJsonTest {

    /**
     * IDENTITY naming keeps JSON keys equal to field names, which is also Gson's default.
     */
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create()

    private fun <T> HashMap<String, Any>.read(type: Class<T>): T =
        gson.fromJson(JSONObject(this as Map<*, *>).toString(), type)

    @Test
    fun documentScannerConfigurationGivesWhatTheDetectorReads() {
        val params = hashMapOf<String, Any>(
            "detectorType" to "document",
            "acceptedAngleScore" to 75,
            "autoSnapSensitivity" to 0.66,
            "requiredAspectRatios" to listOf(hashMapOf("width" to 21.0, "height" to 29.7)),
            "autoSnapEnabled" to false,
            "originalImageSizeLimit" to hashMapOf("width" to 2000, "height" to 1500),
        )

        val config = params.read(DocumentScannerConfiguration::class.java)

        // acceptedAngleScore is sent as the integer 75, and read as a number it converts to
        // exactly 75.0.
        assertEquals(75.0, config.acceptedAngleScore!!.toFloat().toDouble(), 0.0)
        assertEquals(0.66f, config.autoSnapSensitivity!!.toFloat(), 0f)
        assertEquals(29.7, config.requiredAspectRatios!!.single().height, 0.0)
        assertEquals(false, config.autoSnapEnabled)
        // Compared with a freshly built Size, so the check relies on Size's equality.
        assertEquals(PageStorageProcessor.Configuration.Size(2000, 1500), config.originalImageSizeLimit)
        assertNull(config.acceptedSizeScore)
        assertNull(config.documentImageSizeLimit)
    }

    @Test
    fun finderInsetsKeepUnsetSidesNull() {
        val finder = hashMapOf<String, Any>(
            "finderAspectRatio" to hashMapOf("width" to 4, "height" to 3),
            "finderInsets" to hashMapOf("left" to 16, "top" to 8.5),
        )

        val config = finder.read(FinderConfig::class.java)

        assertEquals(4.0, config.finderAspectRatio!!.width, 0.0)
        // left arrives as an integer and top as a double, and both read correctly; bottom was
        // never sent and stays null.
        assertEquals(16f, config.finderInsets!!.left!!.toFloat(), 0f)
        assertEquals(8.5f, config.finderInsets!!.top!!.toFloat(), 0f)
        assertNull(config.finderInsets!!.bottom)
    }
}
