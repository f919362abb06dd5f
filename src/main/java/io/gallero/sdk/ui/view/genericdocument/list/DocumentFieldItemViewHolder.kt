/*
 * Caches the views of one field row, found once when the holder is created so each bind can reuse
 * them.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import io.gallero.sdk.ui.genericdocument.R

internal class DocumentFieldItemViewHolder(view: View) : DocumentItemViewHolder(view) {

    /**
     * Each lookup uses !!, so the inflated layout must contain all six ids or construction throws
     * a NullPointerException.
     */
    val image: ImageView = view.findViewById(R.id.generic_document_field_image)!!

    val value: TextView = view.findViewById(R.id.generic_document_field_value)!!

    val type: TextView = view.findViewById(R.id.generic_document_field_type)!!

    val confidence: TextView = view.findViewById(R.id.generic_document_field_confidence)!!

    val confidenceLayout: View = view.findViewById(R.id.generic_document_field_confidence_layout)!!

    val confidenceImage: ImageView = view.findViewById(R.id.generic_document_field_confidence_image)!!
}
