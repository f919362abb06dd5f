package io.gallero.genericdocument.entity

/**
 * How a screen names the documents of one normalized document type: [defaultDisplayText].
 */
data class DocumentProperties(val defaultDisplayText: String)
