package io.gallero.sdk.ui.view.base

/**
 * A screen that ends with the invalid-licence result (501) when a licensed check fails.
 */
interface Licensable {
    /**
     * Result code 501 is what parseResult maps to isLicenseInvalid.
     */
    fun cancelWithInvalidLicense()
}
