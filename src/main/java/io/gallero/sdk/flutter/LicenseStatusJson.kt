package io.gallero.sdk.flutter

import com.google.gson.JsonObject
import io.gallero.sdk.GalleroSDK

/**
 * The SDK's licence status as Dart reads it: `{"isLicenseValid", "licenseStatus", "licenseStatusMessage"}`
 * (the status code's name and its message).
 */
fun getLicenseStatusJson(sdk: GalleroSDK): JsonObject {
    val status = sdk.getLicenseStatus()
    return JsonObject().apply {
        addProperty("isLicenseValid", status.isValid())
        // The code's enum name rather than its ordinal, so Dart compares a string that stays put
        // when entries are reordered.
        addProperty("licenseStatus", status.code.name)
        addProperty("licenseStatusMessage", status.message)
    }
}
