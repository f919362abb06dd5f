package utils

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * Directories of the SDK's file storage.
 */
object StorageUtils {

    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /**
     * @return the directory [child] inside [parent], created if missing
     * @throws IOException if it can't be created
     */
    @JvmStatic
    @Throws(IOException::class)
    fun directory(parent: String?, child: String?): File {
        // A null child gives the parent itself; a null parent leaves the child as a relative path.
        val dir = if (child == null) File(parent.orEmpty()) else File(parent, child)
        // An existing directory is returned as is; a name held by a plain file, or a failed
        // mkdirs, throws.
        if (!dir.isDirectory && !dir.mkdirs()) {
            throw IOException("Can't create directory ${dir.path}")
        }
        return dir
    }

    /**
     * @return the directory [name] inside the app's files directory, created if missing
     */
    @JvmStatic
    @Throws(IOException::class)
    fun appDirectory(context: Context, name: String): File = directory(context.filesDir.path, name)
}
