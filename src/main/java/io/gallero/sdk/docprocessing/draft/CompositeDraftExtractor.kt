/*
 * Routes a draft to the combined extractor when its isCombined flag is set, otherwise to the
 * per-page extractor, and returns that extractor's results unchanged.
 */
package io.gallero.sdk.docprocessing.draft

import documents.DocumentDraft
import documents.DocumentDraftResult

class CompositeDraftExtractor(
    private val combinedDocumentDraftExtractor: CombinedDocumentDraftExtractor,
    private val multipleDocumentsDraftExtractor: MultipleDocumentsDraftExtractor
) : DocumentDraftExtractor {

    override fun extract(draft: DocumentDraft): Array<DocumentDraftResult> {
        return if (draft.isCombined)
            combinedDocumentDraftExtractor.extract(draft)
        else
            multipleDocumentsDraftExtractor.extract(draft)
    }
}
