/*
 * Wraps a list of generic documents as a single result.
 */
package io.gallero.sdk.flutter

import io.gallero.genericdocument.entity.GenericDocument

class GenericDocumentResult(
  val documents: List<GenericDocument>
)
