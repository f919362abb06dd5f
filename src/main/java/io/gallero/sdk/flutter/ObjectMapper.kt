/*
 * Turns string-keyed maps into SDK configuration, page and size objects by writing each map out as
 * JSON text with JSONObject and parsing that text with Gson into the target class. Page.toJson
 * goes the other way. checkParam reads one optional entry, and ocrResultToJson builds the JSON
 * reply for an OCR operation. The file-wide suppression covers the unchecked casts.
 */
@file:Suppress("UNCHECKED_CAST")

package io.gallero.sdk.flutter

import android.net.Uri

import com.google.gson.Gson
import com.google.gson.JsonObject

import operation.Operation

import io.gallero.sdk.flutter.camera.config.BarcodeScannerConfiguration
import io.gallero.sdk.flutter.camera.config.ContourConfiguration
import io.gallero.sdk.flutter.camera.config.CroppingViewConfig
import io.gallero.sdk.flutter.camera.config.DocumentScannerConfiguration
import io.gallero.sdk.flutter.camera.config.FinderConfig
import io.gallero.sdk.flutter.camera.config.MedicalCertificateScannerConfiguration
import io.gallero.sdk.flutter.camera.config.SelectionOverlayConfiguration
import io.gallero.sdk.flutter.utils.JsonUtils
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor

import java.io.File

import org.json.JSONObject

// Hands the value stored under [name], if present, to [value] and returns it.
fun <T> Map<String, Any?>.checkParam(name: String, value: (T) -> Unit = {}): T? {
    // The cast to a generic T is not checked at runtime, so a value of the wrong type surfaces
    // only where the caller uses it. A missing key or null value returns null and skips the
    // callback.
    val v = this[name] as T?
    v?.let(value)
    return v
}

fun HashMap<String, Any>.toCroppingViewConfig(gson: Gson): CroppingViewConfig {
    // JSONObject wraps nested maps and lists as JSON objects and arrays, so Gson can fill nested
    // fields of the target class from them.
    return gson.fromJson(JSONObject(this as Map<String?, Any?>).toString(), CroppingViewConfig::class.java)
}

fun HashMap<String, Any>.toContourConfig(gson: Gson): ContourConfiguration {
    return gson.fromJson(JSONObject(this as Map<String?, Any?>).toString(), ContourConfiguration::class.java)
}

fun HashMap<String, Any>.toDocumentScannerConfig(gson: Gson): DocumentScannerConfiguration {
    return gson.fromJson(JSONObject(this as Map<String?, Any?>).toString(), DocumentScannerConfiguration::class.java)
}

/**
 * This receiver already has nullable key and value types, so it needs no cast, unlike the other
 * converters.
 */
fun HashMap<String?, Any?>.toMedicalCertificateConfig(gson: Gson): MedicalCertificateScannerConfiguration {
    return gson.fromJson(JSONObject(this).toString(), MedicalCertificateScannerConfiguration::class.java)
}

fun HashMap<String, Any>.toPage(gson: Gson): Page {
    return gson.fromJson(JSONObject(this as Map<String?, Any?>).toString(), Page::class.java)
}

fun Page.toJson(gson: Gson): JsonObject {
    // Gson turns an object into a JSON object tree, which is why the cast to JsonObject holds.
    return gson.toJsonTree(this) as JsonObject
}

fun HashMap<String, Any>.toPageProcessorSizeConfig(gson: Gson): PageStorageProcessor.Configuration.Size {
    return gson.fromJson(JSONObject(this as Map<String?, Any?>).toString(), PageStorageProcessor.Configuration.Size::class.java)
}

fun HashMap<String, Any>.toSize(gson: Gson): Page.Size {
    return gson.fromJson(JSONObject(this as Map<String?, Any?>).toString(), Page.Size::class.java)
}

fun HashMap<String, Any>.toBarcodeScannerConfig(gson: Gson): BarcodeScannerConfiguration {
    return gson.fromJson(JSONObject(this as Map<String?, Any?>).toString(), BarcodeScannerConfiguration::class.java)
}

fun HashMap<String, Any>.toSelectionOverlayConfig(gson: Gson): SelectionOverlayConfiguration {
    return gson.fromJson(JSONObject(this as Map<String?, Any?>).toString(), SelectionOverlayConfiguration::class.java)
}

fun HashMap<String, Any>.toFinderConfig(gson: Gson): FinderConfig {
    return gson.fromJson(JSONObject(this as Map<String?, Any?>).toString(), FinderConfig::class.java)
}

fun ocrResultToJson(ocrResult: Operation, newFile: File?): JSONObject {

    val ocrResultJson: JSONObject = JsonUtils.resultToJson(ocrResult)
    ocrResult.pdfFile?.let {
        ocrResultJson.put("pdfFileUri", Uri.fromFile(it).toString())
    }
    // This put comes after the one for ocrResult.pdfFile, so when both files exist, newFile's URI
    // is the one kept.
    newFile?.let {
        ocrResultJson.put("pdfFileUri", Uri.fromFile(it).toString())
    }
    // The plainText key is added only when the text is non-null.
    ocrResult.plainText()?.let {
        ocrResultJson.put("plainText", it)
    }
    return ocrResultJson

}
