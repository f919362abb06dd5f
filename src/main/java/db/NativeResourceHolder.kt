package db

/**
 * Base of the classes that keep an engine resource behind a handle: the handle is made by [ctor]
 * when it is first needed and configured by [configureNative]; if a call through [runDisposing]
 * fails, the handle is disposed by [dtor] and the next call makes a new one.
 */
abstract class NativeResourceHolder {

    /**
     * Zero means no handle exists. ctor must never return zero, or every call would make another
     * handle.
     */
    private var handle = 0L

    protected abstract fun ctor(): Long

    protected abstract fun dtor(ptr: Long)

    protected open fun configureNative(ptr: Long) {}

    /**
     * One lock covers creation, configuration, use and disposal, so no other thread can use a
     * handle while it is being disposed.
     */
    @Synchronized
    protected fun <T> runDisposing(block: (Long) -> T): T {
        if (handle == 0L) {
            handle = ctor()
            configureNative(handle)
        }
        return try {
            block(handle)
        } catch (e: Throwable) {
            dtor(handle)
            handle = 0L
            throw e
        }
    }
}
