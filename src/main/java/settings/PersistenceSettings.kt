package settings

import io.gallero.sdk.persistence.FileStorageSettings
import io.gallero.sdk.persistence.PageStorageSettings

/**
 * The persistence settings set by `GalleroSDKInitializer`, read when the page storage and the file
 * processor are made.
 */
object PersistenceSettings {

    /**
     * Each setting is volatile, so a value set during initialization is seen by any thread that
     * reads it later; until then the defaults hold.
     */
    @Volatile
    private var pageStorageSettings = PageStorageSettings()

    @Volatile
    private var fileStorageSettings = FileStorageSettings.Builder().build()

    @JvmStatic
    fun setPageStorageSettings(settings: PageStorageSettings) {
        pageStorageSettings = settings
    }

    @JvmStatic
    fun getPageStorageSettings(): PageStorageSettings = pageStorageSettings

    @JvmStatic
    fun setFileStorageSettings(settings: FileStorageSettings) {
        fileStorageSettings = settings
    }

    @JvmStatic
    fun getFileStorageSettings(): FileStorageSettings = fileStorageSettings
}
