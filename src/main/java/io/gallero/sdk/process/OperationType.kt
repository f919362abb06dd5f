package io.gallero.sdk.process

/**
 * The kind of an [Operation], written as its "operation" in the JSON that the core processor reads.
 */
enum class OperationType {
    /**
     * Renaming or removing a constant changes what the core processor receives.
     */
    RESIZE,
    ROTATE,
    FILTER,
    CROP
}
