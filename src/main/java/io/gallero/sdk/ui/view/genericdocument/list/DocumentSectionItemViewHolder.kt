/*
 * Caches the header row's text view; construction throws if the layout lacks that id.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import android.view.View
import android.widget.TextView

import io.gallero.sdk.ui.genericdocument.R

internal class DocumentSectionItemViewHolder(view: View) : DocumentItemViewHolder(view) {

    val value: TextView = view.findViewById(R.id.generic_document_field_value)!!
}
