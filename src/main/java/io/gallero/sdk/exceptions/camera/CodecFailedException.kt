/*
 * Checked exception for codec failures that carries a failure type; the message-only constructor
 * defaults it to UNKNOWN, and the type can't change afterwards.
 */
package io.gallero.sdk.exceptions.camera

class CodecFailedException: Exception {

    constructor(message: String): super(message) {
        failureType = CodecFailedException.FailureType.UNKNOWN
    }

    constructor(message: String, failureType: CodecFailedException.FailureType): super(message) {
        this.failureType = failureType
    }

    var failureType: FailureType
        private set

    enum class FailureType {
        ENCODE_FAILED,
        DECODE_FAILED,
        UNKNOWN
    }
}
