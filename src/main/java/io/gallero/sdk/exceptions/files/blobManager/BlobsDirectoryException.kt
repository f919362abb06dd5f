package io.gallero.sdk.exceptions.files.blobManager

import java.io.IOException

/**
 * The directory of the SDK's blobs (OCR data) can't be made or read.
 */
class BlobsDirectoryException(message: String) : IOException(message)
