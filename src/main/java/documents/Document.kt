package documents

/**
 * A document made from a draft's pages: a PDF, or a JPEG when it holds one page.
 *
 * @property id the document's id, also the name of its directory in the document store
 * @property name the document's file name, extension included
 * @property pageCount how many pages the document holds
 * @property state how far the document's processing has come
 * @property pdfName the file name of the document's PDF made by OCR
 * @property text the text that OCR read from the document, if it ran
 * @property language the OCR language assigned to the document, if any
 */
class Document {
    /**
     * Every field starts blank, zero or NOT_SCHEDULED; the values are set after construction,
     * since the class has no constructor parameters.
     */
    var id: String = ""
    var name: String = ""
    var pageCount: Int = 0
    var state: DocumentState = DocumentState.NOT_SCHEDULED
    var pdfName: String = ""
    var text: String? = null
    var language: model.OcrLanguage? = null
}
