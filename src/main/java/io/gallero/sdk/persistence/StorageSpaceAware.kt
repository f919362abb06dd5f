package io.gallero.sdk.persistence

/**
 * Disk space of the SDK's file store.
 */
interface StorageSpaceAware {

    /**
     * @return free bytes in the file store's partition that the app may use
     */
    fun getAvailableDiskSpace(): Long

    /**
     * @return size of the file store's partition in bytes
     */
    fun getTotalDiskSpace(): Long

    /**
     * @return bytes taken by the SDK's files
     */
    fun getUsedDiskSpace(): Long
}
