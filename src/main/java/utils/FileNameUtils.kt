package utils

import java.io.File

/**
 * File name helpers.
 */
object FileNameUtils {

    /**
     * @return the file's name without its last extension ("scan.pdf" gives "scan")
     */
    @JvmStatic
    fun baseName(file: File): String = file.nameWithoutExtension
}
