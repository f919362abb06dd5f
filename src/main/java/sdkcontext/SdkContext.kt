package sdkcontext

import android.content.Context

/**
 * The application context of the SDK, set by `GalleroSDKInitializer.initialize`; the screen
 * configurations read their default assets through it.
 */
class SdkContext private constructor() {

    /**
     * Volatile, so a context set on one thread is seen by others.
     */
    @Volatile
    var context: Context? = null

    companion object {
        @JvmStatic
        val instance = SdkContext()
    }
}
