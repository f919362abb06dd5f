package io.gallero.sdk.exceptions.files

import java.io.IOException

/**
 * A file or directory of the SDK's storage can't be reached, e.g. the custom SDK files path is not set.
 */
class FileAccessException(message: String) : IOException(message)
