/*
 * IOException subtype reporting a failed PDF import.
 */
package io.gallero.sdk.exceptions.docprocessing

import java.io.IOException

class PdfImportException(message: String) : IOException(message)
