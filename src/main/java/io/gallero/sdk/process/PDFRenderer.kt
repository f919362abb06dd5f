package io.gallero.sdk.process

import android.net.Uri

import io.gallero.pdf.model.PdfConfig
import io.gallero.sdk.persistence.Page

import java.io.File
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException

import javax.crypto.NoSuchPaddingException

/**
 * Both methods return the rendered PDF file; by default PdfConfig.default() is applied.
 */
interface PDFRenderer {
    /**
     * Create a PDF document from a list of [Page]'s.
     *
     * @param pages List of [Page]
     * @param pdfConfig Your preferred [PdfConfig]. If omitted the default [PdfConfig] is applied (PdfConfig.default())
     * @return Returns the rendered PDF file
     */
    fun renderDocumentFromPages(pages: List<Page>, pdfConfig: PdfConfig = PdfConfig.Companion.default()): File

    /**
     * Create a PDF document from a list of image file [Uri]'s.
     *
     * @param imageFileUris List of [Uri] of image files
     * @param sourceFilesEncrypted true means that a page whose original or preview image file is encrypted. Look at [Page.isOriginalImageFileEncrypted]
     *        parameter description. If source image files are not encrypted then pass false or skip this parameter.
     * @param pdfConfig Your preferred [PdfConfig]. If omitted the default [PdfConfig] is applied (PdfConfig.default())
     * @return Returns the rendered PDF file
     */
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        UnrecoverableKeyException::class,
        NoSuchPaddingException::class
    )
    /**
     * Pass sourceFilesEncrypted true only when the image files are encrypted; the declared
     * security exceptions come from decrypting them, alongside IOException for file access.
     */
    fun renderDocumentFromImages(
        imageFileUris: List<Uri>,
        sourceFilesEncrypted: Boolean = false,
        pdfConfig: PdfConfig = PdfConfig.Companion.default()
    ): File
}
