/*
 * Manages document files on disk. Each document lives in its own folder, named by its id, under
 * snapping_documents. That root sits in the custom path preference when it is set, otherwise in
 * the app's gallero-sdk directory. The chain getDocumentsDir, getDocumentDir and getDocumentFile
 * builds every location, so all other methods follow a preference change on their next call.
 * getUniqueName scans the existing .jpg and .pdf files to choose a free numbered name, and
 * renameDocument and migrateDocuments use it to avoid overwriting files.
 */
package io.gallero.sdk.persistence

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import utils.FileNameUtils
import utils.StorageUtils
import logging.LoggerFactory
import documents.Document
import java.io.File
import java.io.IOException
import java.util.Arrays

class DocumentStoreStrategy(private val context: Context, private val preferences: SharedPreferences) {

    companion object {
        private const val THUMBNAIL_DIR_NAME = "thumbnail"
        private const val SNAPPING_DOCUMENTS_DIR_NAME = "snapping_documents"
        private const val UNIQUE_NAME_FORMAT = "%s(%d)%s"
        private const val DUPLICATE_NAME_SUFFIX = " (1)."
    }

    private val logger = LoggerFactory.getLogger()

    /**
     * Returns true only when the folder exists and listFiles returns at least one entry. A null
     * folder, a missing folder, an empty folder or a null listing all give false.
     */
    fun ensureDocumentDir(docDir: File?): Boolean {
        docDir?.let { dir ->
            if(dir.exists()) {
                val allImageFiles = dir.listFiles()
                if(!allImageFiles.isNullOrEmpty()) {
                    return true
                }
            }
        }
        return false
    }

    fun ensureDocumentDirectory(docId: String?) {
        val dir = getDocumentDir(docId)
        // exists() is checked first because mkdirs returns false for a folder that is already
        // there, which would otherwise count as a failure.
        val success = dir.exists() || dir.mkdirs()
        if (!success) {
            throw IOException("Unable to create document dir")
        }
    }

    /**
     * Deletes the named document file, then the whole per-id folder and anything still inside it.
     */
    fun eraseDocument(docId: String, docName: String) {
        try {
            getDocumentFile(docId, docName).delete()
            getDocumentDir(docId).deleteRecursively()
        } catch (e: IOException) {
            logger.error(e)
        }
    }

    fun eraseDocumentThumbnail(docId: String) {
        try {
            getThumbnailFile(docId).delete()
        } catch (e: IOException) {
            logger.error(e)
        }
    }

    fun getDocumentDir(docId: String?): File {
        return StorageUtils.directory(getDocumentsDir().path, docId)
    }

    fun getDocumentFile(docId: String, name: String): File {
        return getDocumentDir(docId).resolve(name)
    }

    fun getDocumentsDir(): File {
        val filesDir = preferences.getString("CUSTOM_SDK_FILES_PATH", "")
        val documentFilesDir = when {
            !filesDir.isNullOrEmpty() -> filesDir
            else -> StorageUtils.appDirectory(context, "gallero-sdk").path
        }
        return StorageUtils.directory(documentFilesDir, SNAPPING_DOCUMENTS_DIR_NAME)
    }

    /**
     * Looks one level below the documents root, in each document folder, and collects files ending
     * in .jpg or .pdf. Files placed directly in the root are not examined.
     */
    fun getDocumentsFiles(): List<File> = mutableListOf<File>().apply {
        getDocumentsDir().listFiles().forEach { file ->
            val documentFiles = file.listFiles { _, filename -> filename.endsWith(".jpg") || filename.endsWith(".pdf") }
            addAll(Arrays.asList(*documentFiles))
        }
    }

    @SuppressLint("DefaultLocale")
    fun getPageImagePath(pagePosition: Int, document: Document): String {
        val docFile = getDocumentFile(document.id, document.name)
        return with(docFile) {
            val basename = FileNameUtils.baseName(docFile)
            // For example, document file "scan.pdf" at position 2 gives "scan(2).jpg", with no
            // space before the bracket. Only the name is returned, not a full path.
            String.format(UNIQUE_NAME_FORMAT, basename, pagePosition, ".jpg")
        }
    }

    fun getThumbnailFile(docId: String): File {
        return getDocumentsDir().resolve(docId).resolve(THUMBNAIL_DIR_NAME)
    }

    /**
     * Loops until no existing document file has the same base name as the candidate. On each clash
     * the candidate becomes base + " (counter+1)" + extension. For example, if "a.pdf" exists the
     * next candidate is "a (1).pdf", and if that also exists it becomes "a (2).pdf". Extensions
     * are ignored in the comparison, so an existing "a.jpg" also blocks "a.pdf".
     */
    fun getUniqueName(newName: String): String {
        var uniqueFile: File
        var tempName = newName
        while (true) {
            val extFile = File(tempName)
            val ext = extFile.extension
            val extension = if (TextUtils.isEmpty(ext)) "" else ".$ext"
            var tempBaseName = extFile.nameWithoutExtension
            var counter = 0
            val openBracket = tempBaseName.indexOf("(")
            val closeBracket = tempBaseName.indexOf(")")
            if (openBracket >= 0 && closeBracket >= 0 && closeBracket > openBracket) {
                try {
                    counter = tempBaseName.substring(openBracket + 1, closeBracket).toInt()
                    // The base name is cut at "(" and the space that this method itself inserts
                    // is dropped. So "a (3)" parses to base "a" with counter 3.
                    tempBaseName = tempBaseName.substring(0, openBracket).removeSuffix(" ")
                } catch (e: NumberFormatException) {
                    // failed to parse pattern, ignore
                }
            }
            var nameExists = false
            try {
                for (file in getDocumentsFiles()) {
                    if (file.nameWithoutExtension == extFile.nameWithoutExtension) {
                        // Only the counter changes between attempts; the original extension is
                        // kept on every candidate.
                        uniqueFile = File(tempBaseName + " (" + (counter + 1) + ")" + extension)
                        tempName = uniqueFile.name
                        nameExists = true
                        break
                    }
                }
                if (nameExists) {
                    continue
                }
            } catch (e: IOException) {
                logger.error(e)
            }
            // File.name drops any parent path, so an input of "x/y.pdf" returns "y.pdf".
            return extFile.name
        }
    }

    fun migrateDocuments(customPath: String?, documents: List<Document>) {
        // With a custom path, every document is moved into that single folder without per-id
        // subfolders. Otherwise the target is the document's own current folder.
        val isOverrideDefaultFilePath = !TextUtils.isEmpty(customPath)
        documents.forEach { document ->
            var docName = document.name
            val docId = document.id
            try {
                val dir = if(isOverrideDefaultFilePath) {
                    File(customPath!!)
                } else {
                    getDocumentDir(docId)
                }
                // When the target already holds another file of the same name, the document is first
                // renamed with a unique numbered suffix such as " (1)" so the move does not
                // overwrite it.
                if (dir.resolve(docName) != getDocumentFile(docId, docName) && dir.resolve(docName).exists()) {
                    val file = File(docName)
                    val ext = file.extension
                    // For "scan.pdf" the first candidate is "scan (1).pdf". getUniqueName raises
                    // the number until the name is free among the existing documents.
                    val newName = getUniqueName(file.nameWithoutExtension + DUPLICATE_NAME_SUFFIX + ext)
                    if (!renameDocument(docId, docName, newName)) {
                        // If the rename returns false, this document is skipped and left where it
                        // was, and the loop continues with the next one.
                        return@forEach
                    }
                    docName = newName
                }

                dir.mkdirs()
                // When dir is the document's own folder, this renames the file onto its own path.
                getDocumentFile(docId, docName).renameTo(dir.resolve(docName))
            } catch (e: IOException) {
                logger.error(e)
            }
        }
    }

    fun renameDocument(docId: String, oldName: String, newName: String): Boolean {
        // newName goes through getUniqueName again, which checks files across all document
        // folders, so the stored name can differ from the name that was passed in.
        val newFile = getDocumentFile(docId, getUniqueName(newName))
        return getDocumentFile(docId, oldName).renameTo(newFile)
    }
}
