/*
 * Implements BarcodeDocumentParser without parsing: each call only asks the optional SapManager to
 * check the Barcode license status, then returns null whatever the input is.
 */
package io.gallero.sdk.barcode.document

import license.LicenseFeature
import io.gallero.barcodescanner.model.BarCodeFormattedResult
import io.gallero.sap.SapManager

class StubBarcodeDocumentParser(sapManager: SapManager?) : BarcodeDocumentParser {
    private val sapManager: SapManager?

    init {
        this.sapManager = sapManager
    }

    override fun parseDocument(input: String): BarCodeFormattedResult? {
        sapManager?.checkLicenseStatus(LicenseFeature.Barcode)
        return null
    }
}
