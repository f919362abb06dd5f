package io.gallero.genericdocument.entity

/**
 * Whether a rule of the document confirms a field's text: [None] when the field has no such rule
 * (no check digit), [Valid] when it holds, [Invalid] when it fails (the screens hide such fields).
 */
enum class ValidationStatus {
    /**
     * None is Field's default: a field with no check is neither valid nor invalid.
     */
    None,
    Valid,
    Invalid
}
