/*
 * Robolectric test of document migration: with no custom path a file keeps its name in its
 * document directory; moved into a folder that already holds that name, it gets a numbered name
 * and the existing file stays.
 */
package io.gallero.sdk.persistence

import android.app.Application
import documents.Document
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DocumentStoreStrategyTest {

    @Test
    fun migratingWithNoCustomPathKeepsTheDocumentsNameAndMovingOntoAnotherFileRenamesIt() {
        val app: Application = RuntimeEnvironment.getApplication()
        val store = DocumentStoreStrategy(app, app.getSharedPreferences("test", 0))
        val document = Document().apply { id = "doc"; name = "scan.pdf" }
        store.ensureDocumentDirectory("doc")
        store.getDocumentFile("doc", "scan.pdf").writeText("%PDF")

        store.migrateDocuments(null, listOf(document))
        assertEquals(listOf("scan.pdf"), store.getDocumentDir("doc").list()!!.toList())

        val custom = app.filesDir.resolve("custom").apply { mkdirs() }
        custom.resolve("scan.pdf").writeText("other")
        store.migrateDocuments(custom.path, listOf(document))
        // File.list gives no set order, so the names are sorted before comparing.
        assertEquals(listOf("scan (1).pdf", "scan.pdf"), custom.list()!!.sorted())
        // The unchanged contents show that the migrated file took the numbered name.
        assertEquals("other", custom.resolve("scan.pdf").readText())
    }
}
