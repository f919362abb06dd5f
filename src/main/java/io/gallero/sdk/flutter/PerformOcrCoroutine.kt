/*
 * Runs OCR over pages sent from Dart and replies with a JSON result. The steps run in order: parse
 * the arguments, configure the recognizer's engine and languages, generate a PDF with custom or
 * default settings, then move any PDF file to storage. Any exception along the way becomes an
 * error reply, including a missing or mistyped argument.
 */
package io.gallero.sdk.flutter

import android.content.Context
import model.OcrLanguage
import app.ocr.PdfOcrProcessor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.pdf.model.PageDirection
import io.gallero.pdf.model.PageSize
import io.gallero.pdf.model.PdfAttributes
import io.gallero.pdf.model.PdfConfig
import io.gallero.sdk.persistence.Page
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

internal suspend fun performOcrCoroutine(
        call: MethodCall,
        plugin: PageProcessorPlugin,
        context: Context,
        result: MethodChannel.Result,
) = try {
    // If the `pages` argument is missing, this throws, and the catch reports it.
    val pages = call.argument<List<HashMap<*, *>>>("pages")!!

    val options = call.argument<HashMap<String, Any?>>("options")

    // A null options map or a missing list throws here. Unrecognized names are dropped, and
    // repeated names collapse into one set entry.
    val languageNames = options?.get("languages") as ArrayList<String>
    val languages: Set<OcrLanguage> = languageNames.mapNotNull { languageName ->
        OcrLanguage.fromValue(languageName)
    }.toSet()

    val engine = plugin.gson.fromJson(
        options?.get("engine") as String,
        PdfOcrProcessor.OcrEngineMode::class.java
    )

    // The safe cast leaves this null when the value is absent or not a Boolean, which selects the
    // default-config branch.
    val shouldGeneratePdf = options?.get("shouldGeneratePdf") as? Boolean
    val pdfOptionsHashMap = options?.get("pdfOptions") as Map<*, *>
    val pdfOptionsJsonObject = JSONObject(pdfOptionsHashMap)

    // `pdfOptions` is parsed even when no custom PDF is requested, so it must always be present.
    val pageDirection =
        plugin.gson.fromJson(pdfOptionsJsonObject["pageDirection"].toString(), PageDirection::class.java)
    val pageSize =
        plugin.gson.fromJson(pdfOptionsJsonObject["pageSize"].toString(), PageSize::class.java)
    val pdfAttributes =
        plugin.gson.fromJson(pdfOptionsJsonObject["pdfAttributes"].toString(), PdfAttributes::class.java)

    val pageList = ArrayList<Page>(pages.size)

    pages.forEachIndexed { _: Int, map: HashMap<*, *>? ->
        pageList.add(plugin.gson.fromJson(JSONObject(map as Map<*, *>).toString(), Page::class.java))
    }

    // The config must be set before generation so the chosen engine and languages apply.
    plugin.ocrRecognizer
            .setOcrConfig(PdfOcrProcessor.OcrConfig(engine, languages))

    val ocrResult = if (shouldGeneratePdf == true) {
        val pdfConfig = PdfConfig.default().copy(
            pdfAttributes,
            pageSize,
            pageDirection
        )
        plugin.ocrRecognizer.generatePdfWithConfig(pageList, pdfConfig)
    } else {
        plugin.ocrRecognizer.generatePdf(pageList)
    }

    // Only an existing PDF file is moved. Otherwise the result JSON is built with a null file.
    val file = if (ocrResult?.pdfFile == null) {
        null
    } else {
        plugin.movePdfFileToStorage(ocrResult.pdfFile, context)
    }

    val ocrResultJson = ocrResultToJson(ocrResult, file)

    withContext(Dispatchers.Main) {
        result.success(ocrResultJson.toString())
    }
} catch (throwable: Throwable) {
    withContext(Dispatchers.Main) {
        result.error(throwable.javaClass.simpleName, throwable.message, null)
    }
}
