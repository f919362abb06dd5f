package io.gallero.sdk.ui

/**
 * What a ready-to-use screen hands back to its caller: the activity result code, the screen's
 * result (null when cancelled), and whether it ended because the licence is invalid (result code
 * 501) or the SDK was not initialised (result code 502).
 */
interface GalleroActivityResult<T> {
    /**
     * Besides the usual activity codes, 501 marks an invalid licence and 502 an uninitialised SDK.
     */
    val resultCode: Int
    val result: T?
    val isLicenseInvalid: Boolean
    val sdkIsNotInitialized: Boolean
}
