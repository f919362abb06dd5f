/*
 * Splits a draft into single-page documents, one per page, each named after the draft with a file
 * extension fixed when the extractor is built.
 */
package io.gallero.sdk.docprocessing.draft

import android.content.SharedPreferences
import java.util.UUID
import documents.Document
import documents.DocumentDraft
import documents.DocumentDraftResult
import documents.DocumentState

class MultipleDocumentsDraftExtractor(private val extension: String) : DocumentDraftExtractor {

    companion object {
        fun getFileExtension(sharedPreferences: SharedPreferences): String {
            val writeAsJpeg = sharedPreferences.getBoolean("SAVE_SINGLE_AS_JPEG", false)
            return if (writeAsJpeg) ".jpg" else ".pdf"
        }
    }

    /**
     * The preference is read once here, so later changes don't affect this instance; JPEG applies
     * regardless of page count.
     */
    constructor(sharedPreferences: SharedPreferences) : this(getFileExtension(sharedPreferences))

    fun createDraft(name: String): Document {
        val documentDraft = Document()
        documentDraft.id = UUID.randomUUID().toString()
        documentDraft.name = name
        documentDraft.pageCount = 1
        documentDraft.state = DocumentState.NOT_SCHEDULED
        return documentDraft
    }

    override fun extract(draft: DocumentDraft): Array<DocumentDraftResult> {

        // One single-page document per page of the draft
        val result = arrayOfNulls<DocumentDraftResult>(draft.pageCount())

        for (i in result.indices) {
            val documentDraft = createDraft(draft.name + extension)
            result[i] = DocumentDraftResult(documentDraft, listOf(draft.page(i)))
        }

        // A zero-page draft yields an empty array; otherwise the loop has filled every slot, so
        // requireNoNulls succeeds.
        return result.requireNoNulls()
    }
}
