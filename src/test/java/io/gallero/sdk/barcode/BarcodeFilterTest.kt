/*
 * Checks the barcode filters on one EAN-13 value built with and without a UPC/EAN extension in its
 * metadata. The extensions filter wants the extension, the no-extensions filter refuses it, and
 * the base filter refuses a repeat.
 */
package io.gallero.sdk.barcode

import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeMetadataKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BarcodeFilterTest {

    private fun ean(extension: String?) = BarcodeItem(
        "5901234123457", "5901234123457".toByteArray(), emptyArray(), BarcodeFormat.EAN_13,
        if (extension != null) mapOf(BarcodeMetadataKey.UpcEanExtension to extension) else emptyMap()
    )

    @Test
    fun extensionsFilterRejectsAnEanWithoutExtensionAndTheOtherFilterOneWithIt() {
        val plain = ean(null)
        val withExtension = ean("12")

        // textWithExtension joins the text and the extension with one space.
        assertEquals("5901234123457 12", withExtension.textWithExtension)
        assertFalse(BarcodeExtensionsFilter().acceptsBarcode(plain))
        assertTrue(BarcodeExtensionsFilter().shouldAdd(withExtension, emptyList()))
        assertTrue(BarcodeEanUpcNoExtensionsFilter().acceptsBarcode(plain))
        assertFalse(BarcodeEanUpcNoExtensionsFilter().acceptsBarcode(withExtension))
        // A freshly built item equal in content to one already in the list is refused, so the
        // refusal does not depend on it being the same instance.
        assertFalse(BarcodeFilter().shouldAdd(ean(null), listOf(plain)))
    }
}
