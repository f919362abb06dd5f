package logging

import io.gallero.sdk.util.log.Logger

/**
 * Holds the SDK's logger: [NoOpLogger] until `GalleroSDKInitializer.initialize` sets the configured one.
 */
object LoggerFactory {

    /**
     * Volatile, so the logger set at initialisation is seen by every thread that logs.
     */
    @Volatile
    private var logger: Logger = NoOpLogger()

    @JvmStatic
    fun getLogger(): Logger = logger

    @JvmStatic
    fun setLogger(logger: Logger) {
        this.logger = logger
    }
}
