/*
 * Runs drafts through a CompositeDraftExtractor that joins a CombinedDocumentDraftExtractor and a
 * MultipleDocumentsDraftExtractor over one document store and one set of preferences. With the
 * draft's flag true, the pages become one document whose name avoids a stored file. With it false,
 * each page becomes a document of its own, sharing one name but not an id. The JPEG preference
 * only shapes single-page documents.
 */
package io.gallero.sdk.docprocessing.draft

import android.app.Application
import documents.DocumentDraft
import documents.DocumentState
import io.gallero.sdk.persistence.DocumentStoreStrategy
import io.gallero.sdk.persistence.Page
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CompositeDraftExtractorTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val preferences = app.getSharedPreferences("test", 0)
    /**
     * The store and both extractors share these preferences, so a flag written here is seen by all
     * of them.
     */
    private val store = DocumentStoreStrategy(app, preferences)

    /**
     * A fresh extractor is built for each call; only the store's files carry over between calls.
     */
    private fun extractor() = CompositeDraftExtractor(
        CombinedDocumentDraftExtractor(store, preferences),
        MultipleDocumentsDraftExtractor(preferences)
    )

    @Test
    fun combinedDraftGivesOneDocumentAndASeparateDraftOnePerPage() {
        // commit writes synchronously, so the flag is in place before the first extract.
        preferences.edit().putBoolean("SAVE_SINGLE_AS_JPEG", true).commit()
        val pages = listOf(Page("p1"), Page("p2"), Page("p3"))
        // A stored "scan.pdf" makes the combined document's name unique.
        store.ensureDocumentDirectory("old")
        // Only the file name matters here; the content just makes the file exist.
        store.getDocumentFile("old", "scan.pdf").writeText("%PDF")

        val combined = extractor().extract(DocumentDraft("scan", true, pages))
        val single = extractor().extract(DocumentDraft("note", true, pages.take(1)))
        val separate = extractor().extract(DocumentDraft("scan", false, pages))

        // Several pages are always a PDF, whatever the JPEG preference says.
        assertEquals(1, combined.size)
        assertEquals("scan (1).pdf", combined[0].document.name)
        assertEquals(3, combined[0].document.pageCount)
        assertEquals(DocumentState.NOT_SCHEDULED, combined[0].document.state)
        assertEquals(pages, combined[0].pages)
        assertEquals("note.jpg", single[0].document.name)
        assertEquals(3, separate.size)
        assertEquals(pages, separate.map { it.pages.single() })
        assertEquals(listOf(1, 1, 1), separate.map { it.document.pageCount })
        // Separate documents repeat the draft's name with .jpg, and no stored scan.jpg exists for
        // them to avoid.
        assertEquals(listOf("scan.jpg", "scan.jpg", "scan.jpg"), separate.map { it.document.name })
        assertEquals(3, separate.map { it.document.id }.toSet().size)

        // A stored name with no space before its number keeps its whole base name.
        store.getDocumentFile("old", "scan(2).pdf").writeText("%PDF")
        assertEquals("scan (3).pdf", extractor().extract(DocumentDraft("scan(2)", true, pages))[0].document.name)
    }
}
