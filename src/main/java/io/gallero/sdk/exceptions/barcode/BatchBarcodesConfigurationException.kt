/*
 * Unchecked exception signalling an invalid batch barcode configuration.
 */
package io.gallero.sdk.exceptions.barcode

class BatchBarcodesConfigurationException(message: String): RuntimeException(message)
