package documents

import io.gallero.sdk.persistence.Page

/**
 * One document extracted from a [DocumentDraft], with the pages that go into it.
 */
data class DocumentDraftResult(val document: Document, val pages: List<Page>)
