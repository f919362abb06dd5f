/*
 * Builds a PDF from pages passed over a Flutter method channel and answers with a file URI for it.
 * The page maps and options are turned back into JSON text through org.json and parsed with the
 * plugin Gson into model types. The renderer writes the file with a default config overridden by
 * page size, direction and attributes. The file is then moved to storage before its URI is sent.
 */
package io.gallero.sdk.flutter

import android.content.Context
import android.net.Uri
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.pdf.model.PageDirection
import io.gallero.pdf.model.PageSize
import io.gallero.pdf.model.PdfAttributes
import io.gallero.pdf.model.PdfConfig
import io.gallero.sdk.persistence.Page
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class CreatePdf(private val call: MethodCall,
                private val plugin: PageProcessorPlugin,
                private val context: Context,
                private val result: MethodChannel.Result) {
    suspend fun CoroutineScope.createPdf() {
        val finalFile: File = try {
            // Missing pages or options throw here, and the catch below turns that into a channel
            // error named after the exception class.
            val pageMaps = call.argument<MutableList<HashMap<String, Any>>>("pages")!!
            val jsonMap = call.argument<HashMap<String, Any>>("options") as Map<*, *>
            val options = org.json.JSONObject(jsonMap)
            // JSONObject lookups throw when a key is absent, so all three options are required.
            val pageDirection = plugin.gson.fromJson(options["pageDirection"].toString(), PageDirection::class.java)
            val pageSize = plugin.gson.fromJson(options["pageSize"].toString(), PageSize::class.java)
            val pdfAttributes = plugin.gson.fromJson(options["pdfAttributes"].toString(), PdfAttributes::class.java)
            val transformedPages = pageMaps.map { plugin.gson.fromJson(org.json.JSONObject(it).toString(), Page::class.java) }
            val file = plugin.galleroSDK.getPdfRenderer().renderDocumentFromPages(
                    pages = transformedPages,
                    pdfConfig = PdfConfig.default().copy(
                            pdfAttributes = pdfAttributes,
                            pageSize = pageSize,
                            pageDirection = pageDirection
                    )
            )
            plugin.movePdfFileToStorage(file, context)
        } catch (throwable: Throwable) {
            withContext(Dispatchers.Main) { result.error(throwable.javaClass.simpleName, throwable.message, null) }
            return
        }
        try {
            // Uri.fromFile gives a file: scheme string for the moved file.
            withContext(Dispatchers.Main) { result.success(Uri.fromFile(finalFile).toString()) }
        } catch (throwable: Throwable) {
            withContext(Dispatchers.Main) { result.error(throwable.javaClass.simpleName, throwable.message, null) }
        }
    }
}
