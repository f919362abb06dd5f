package io.gallero.barcodescanner.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the document parser recognised in a barcode's text.
 *
 * @param documentFormat the document format's identifier (BarcodeDocumentFormat.stringId), or null
 * when the text is no known document.
 */
@Parcelize
data class BarCodeFormattedResult(val documentFormat: String?) : Parcelable
