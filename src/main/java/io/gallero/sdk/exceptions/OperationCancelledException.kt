package io.gallero.sdk.exceptions

/**
 * Thrown when a long operation (such as turning a PDF into images) stops because its caller
 * cancelled it; what it had written so far is removed.
 */
class OperationCancelledException : RuntimeException("The operation was cancelled")
