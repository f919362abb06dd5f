package io.gallero.sdk.exceptions.imageprocessing

/**
 * The image processor can't run the requested operations: a filter needs the ML-based processor,
 * which is not set up.
 */
class ImageProcessorInitialisationException(message: String) : IllegalStateException(message)
