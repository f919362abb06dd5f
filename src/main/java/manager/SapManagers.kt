package manager

import android.app.Application

import io.gallero.sap.SapManager

/**
 * Holds the process's [SapManager], made by `GalleroSDKInitializer.initialize` through [init].
 */
object SapManagers {

    @Volatile
    private var sapManager: SapManager? = null

    /**
     * Makes the [SapManager] over [application]'s preferences; a later call replaces it.
     */
    @JvmStatic
    fun init(application: Application) {
        sapManager = SapManager(application)
    }

    @JvmStatic
    fun get(): SapManager = sapManager ?: throw IllegalStateException("SapManagers.init was not called: initialize the SDK first")
}
