/*
 * Handles four Flutter method-channel calls on stored pages: wiping all pages and the plugin
 * directory, deleting one page, reading a file through the SDK's FileIOProcessor, and returning a
 * filtered preview URI, generating the preview when it is missing. onMethodCall picks a handler by
 * method name and returns false for unknown names so the call can go to another handler. Each
 * handler does its work on Dispatchers.IO and switches to Dispatchers.Main to reply, and any
 * Throwable becomes result.error with a fixed code. The SDK services are fetched once at
 * construction and shared by all handlers.
 */
package io.gallero.sdk.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.flutter.utils.StorageUtils
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.process.ImageFilterType
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PageFileStoragePlugin(
    val context: Context,
    coroutineResultHandler: CoroutineResultHandler,
    galleroSDK: GalleroSDK
) : ISdkSubplugin, ICoroutineActivityResultHandler by coroutineResultHandler {

    /**
     * Passed to toPage when converting argument maps into pages; IDENTITY applies no renaming to
     * field names.
     */
    private val gson: Gson =
        GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create()

    private val pageFileStorage: PageFileStorage = galleroSDK.getPageFileStorage()
    private val pageProcessor: PageProcessor = galleroSDK.getPageProcessor()
    private val fileIOProcessor: FileIOProcessor = galleroSDK.getFileIOProcessor()

    override suspend fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        // A call with no method name is reported as unhandled, the same as an unknown name.
        val method = call.method ?: return false
        when (method) {
            "cleanupStorage" -> cleanupStorage(context, call, result)
            "getFilteredDocumentPreviewUri" -> getFilteredDocumentPreviewUri(call, result)
            "getDecryptedDataFromFile" -> getDecryptedDataFromFile(call, result)
            "deletePage" -> deletePage(call, result)
            else -> return false
        }
        // True means this plugin took the call; the chosen handler sends the reply itself.
        return true
    }

    private suspend fun cleanupStorage(
        context: Context,
        call: MethodCall,
        result: MethodChannel.Result
    ) = withContext(Dispatchers.IO) {
        try {
            // All pages are removed before the directory cleanup; a Throwable from either step
            // sends one error reply.
            pageFileStorage.removeAll()
            StorageUtils.cleanupPluginStorageDirectory(context)
            // MethodChannel.Result must be answered on the platform's main thread, so every reply
            // is wrapped this way.
            withContext(Dispatchers.Main) {
                result.success("")
            }
        } catch (t: Throwable) {
            withContext(Dispatchers.Main) {
                result.error("RuntimeException", "error while cleaning storage", null)
            }
        }
    }

    // Page
    private suspend fun deletePage(
        call: MethodCall,
        methodResult: MethodChannel.Result
    ) = withContext(Dispatchers.IO) {
        try {
            // A missing "page" argument becomes an empty map, and a null pageId becomes "". A
            // false result from remove gives "Could not delete page", while any exception,
            // including a failed conversion, gives "error getting page params".
            val params: HashMap<String, Any> = call.argument<HashMap<String, Any>>("page") ?: hashMapOf()
            val page = params.toPage(gson)
            if (pageFileStorage.remove(page.pageId.orEmpty())) {
                withContext(Dispatchers.Main) {
                    methodResult.success("")
                }
            } else {
                withContext(Dispatchers.Main) {
                    methodResult.error("PageException", "Could not delete page", null)
                }
            }
        } catch (t: Throwable) {
            withContext(Dispatchers.Main) {
                methodResult.error("PageException", "error getting page params", null)
            }
        }
    }

    // file
    private suspend fun getDecryptedDataFromFile(
        call: MethodCall,
        methodResult: MethodChannel.Result
    ) = withContext(Dispatchers.IO) {
        try {
            val uriString = call.argument<String>("fileUri")
            if (uriString.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    methodResult.error("SdkParamException", "imageFileUri is null or empty", null)
                }
                // Leaves the IO block right after the error reply, so only one reply is sent.
                return@withContext
            }
            val filePath = Uri.parse(uriString).path!!
            val file = File(filePath)
            if (file.exists()) {
                val imageData = fileIOProcessor.read(file)
                withContext(Dispatchers.Main) {
                    methodResult.success(
                        imageData
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    methodResult.error("FileAccessException", "\"File not found", null)
                }
            }
        } catch (t: Throwable) {
            withContext(Dispatchers.Main) {
                methodResult.error("RuntimeException", "error decoding image from file", null)
            }
        }
    }

    // document
    private suspend fun getFilteredDocumentPreviewUri(
        call: MethodCall,
        methodResult: MethodChannel.Result
    ) = withContext(Dispatchers.IO) {
        try {
            val page = call.argument<HashMap<String, Any>>("page") ?: hashMapOf()
            val pageDTO = page.toPage(gson)

            val filterValue = call.argument<String>("filter")
            // valueOf needs the exact constant name, so a null filter turns into "" and throws
            // IllegalArgumentException, which is reported as "Could not process page data".
            val filter = ImageFilterType.valueOf(filterValue.orEmpty())

            val uri = pageFileStorage.getFilteredPreviewImageURI(pageDTO.pageId, filter)
            // The preview is generated only when no file exists at the URI's path. The same URI is
            // returned in both cases, and a null path throws and is caught below.
            if (!File(uri.path).exists()) {
                pageProcessor.generateFilteredPreview(pageDTO, filter)
            }
            withContext(Dispatchers.Main) {
                methodResult.success(uri.toString())
            }
        } catch (t: Throwable) {
            withContext(Dispatchers.Main) {
                methodResult.error("RuntimeException", "Could not process page data", null)
            }
        }
    }
}
