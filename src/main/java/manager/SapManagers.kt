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
     * Makes the [SapManager] over [application]'s preferences; a later call keeps the same manager,
     * so every holder of it sees one licence state, and points it at [application].
     */
    @JvmStatic
    @Synchronized
    fun init(application: Application) {
        // A second call reuses the existing manager and only repoints its application, so the
        // licence state it holds is kept.
        sapManager = sapManager?.also { it.application = application } ?: SapManager(application)
    }

    @JvmStatic
    fun get(): SapManager = sapManager ?: throw IllegalStateException("SapManagers.init was not called: initialize the SDK first")
}
