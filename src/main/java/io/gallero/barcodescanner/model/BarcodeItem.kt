package io.gallero.barcodescanner.model

import android.graphics.Bitmap
import android.graphics.PointF

/**
 * One barcode found by the scanner.
 *
 * @param rawString the decoded text.
 * @param rawBytes the bytes of the symbol's content; the UTF-8 bytes of the text for codes that
 * carry no byte segments (1D codes).
 * @param pointsList four corners in pixels of the input frame as passed (before its orientation is
 * applied), clockwise from the top-left corner of the upright code.
 * @param type the barcode's symbology.
 * @param formattedResult the document format, when the text is a known document.
 * @param image the upright grey crop of the code's bounding box.
 * @param metadata extra values, such as the EAN/UPC add-on.
 */
class BarcodeItem(
    val rawString: String,
    val rawBytes: ByteArray,
    val pointsList: List<PointF>,
    val type: BarcodeType,
    val formattedResult: BarCodeFormattedResult?,
    val image: Bitmap?,
    val metadata: Map<BarcodeMetadataKey, String>
)
