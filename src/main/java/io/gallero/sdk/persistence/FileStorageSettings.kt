/*
 * Holds file storage options, built either directly or through the Builder. The Builder's setters
 * return the builder for chaining, and build() copies its current values. By default encryption is
 * off and the custom FileIOProcessor is null.
 */
package io.gallero.sdk.persistence

import io.gallero.sdk.persistence.fileio.FileIOProcessor

class FileStorageSettings(
        val encryptionEnabled: Boolean,
        val customFileIOProcessor: FileIOProcessor?
) {

    constructor(builder: Builder) : this(
            encryptionEnabled = builder.encryptionEnabled,
            customFileIOProcessor = builder.customFileIOProcessor
    )

    class Builder {

        // The private setter means these values can change only through the fluent methods below.
        var encryptionEnabled: Boolean = false
            private set

        var customFileIOProcessor: FileIOProcessor? = null
            private set

        /**
         * by default encryptionEnabled=false
         * @param enableFileEncryption whether file encryption is enabled
         */
        fun useFileEncryption(enableFileEncryption: Boolean) = apply {
            encryptionEnabled = enableFileEncryption
        }

        /**
         * @param fileIOProcessor custom file IO processor to use
         */
        fun useCustomFileIOProcessor(fileIOProcessor: FileIOProcessor) = apply {
            customFileIOProcessor = fileIOProcessor
        }

        // Because values are copied at build time, changing the builder later does not affect
        // settings that were already built.
        fun build() = FileStorageSettings(this)
    }
}
