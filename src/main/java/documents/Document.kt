package documents

/**
 * A document made from a draft's pages: a PDF, or a JPEG when it holds one page.
 *
 * @property id the document's id, also the name of its directory in the document store
 * @property name the document's file name, extension included
 * @property pageCount how many pages the document holds
 * @property state how far the document's processing has come
 */
class Document {
    var id: String = ""
    var name: String = ""
    var pageCount: Int = 0
    var state: DocumentState = DocumentState.NOT_SCHEDULED
}
