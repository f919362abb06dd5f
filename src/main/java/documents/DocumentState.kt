package documents

/**
 * How far a [Document]'s processing has come.
 */
enum class DocumentState {
    /** Made from a draft; no processing asked for yet. */
    NOT_SCHEDULED,

    /** Waiting for, or in, processing. */
    PENDING,

    /** Processed. */
    DONE
}
