package io.gallero.sdk.docprocessing.compose

import android.graphics.Bitmap
import android.net.Uri
import documents.Document
import io.gallero.sdk.persistence.Page

/**
 * Makes a [Document]'s file from its input pages.
 */
interface Composer {
    /**
     * The document's file is written from the images of [input].
     */
    fun composeDocument(document: Document, input: PdfRendererInput)
}

/**
 * The images a document is made from: stored pages, image files, or one bitmap.
 */
sealed class PdfRendererInput

data class PagesInput(val pages: List<Page>) : PdfRendererInput()

/**
 * Unless [inputEncrypted] is set, the files are taken as plain images.
 */
data class UrisInput(val uris: List<Uri>, val inputEncrypted: Boolean = false) : PdfRendererInput()

data class BitmapInput(val bitmap: Bitmap) : PdfRendererInput()
