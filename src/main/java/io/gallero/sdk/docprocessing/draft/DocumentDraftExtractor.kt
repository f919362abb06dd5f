/*
 * Contract for splitting one draft into one or more document results.
 */
package io.gallero.sdk.docprocessing.draft

import documents.DocumentDraft
import documents.DocumentDraftResult

interface DocumentDraftExtractor {
    fun extract(draft: DocumentDraft): Array<DocumentDraftResult>
}
