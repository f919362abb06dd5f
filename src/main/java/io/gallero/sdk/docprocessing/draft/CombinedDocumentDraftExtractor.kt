/*
 * Turns a whole draft into one stored document that holds all of its pages. The name comes from
 * the store strategy's unique-name lookup, and the extension is chosen from a preference and the
 * page count.
 */
package io.gallero.sdk.docprocessing.draft

import android.content.SharedPreferences
import io.gallero.sdk.persistence.DocumentStoreStrategy
import java.util.UUID
import documents.Document
import documents.DocumentDraft
import documents.DocumentDraftResult
import documents.DocumentState

class CombinedDocumentDraftExtractor(
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val sharedPreferences: SharedPreferences) : DocumentDraftExtractor {

    fun createDraft(name: String, size: Int): Document {
        val documentDraft = Document()
        documentDraft.id = UUID.randomUUID().toString()
        documentDraft.name = name
        documentDraft.pageCount = size
        documentDraft.state = DocumentState.NOT_SCHEDULED
        return documentDraft
    }

    override fun extract(draft: DocumentDraft): Array<DocumentDraftResult> {
        val writeAsJpeg = sharedPreferences.getBoolean("SAVE_SINGLE_AS_JPEG", false)
        // JPEG only when the preference is on and the draft has exactly one page; a three-page
        // draft gets ".pdf" even with the preference on.
        val extension = if (writeAsJpeg && draft.pageCount() == 1) ".jpg" else ".pdf"

        val documentDraft = createDraft(documentStoreStrategy.getUniqueName(draft.name + extension), draft.pageCount())
        return arrayOf(DocumentDraftResult(documentDraft, draft.pages()))
    }
}
