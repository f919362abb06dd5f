/*
 * Shows a scanned document as a RecyclerView list that mixes section headers and field rows, with
 * diffing delegated to GenericDocumentListDiffCallback. The item's class picks a view type
 * ordinal. onCreateViewHolder inflates the matching layout and applies colors that stay fixed for
 * that holder, and onBindViewHolder fills in each item's content. Field rows show the value, a
 * title taken from the configuration's field map, and a confidence badge whose icon, percentage
 * and tint follow the field's confidence.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter

import javax.inject.Provider

import io.gallero.genericdocument.entity.CommonFieldType
import io.gallero.sdk.ui.genericdocument.R
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession

import kotlin.math.roundToInt

internal class GenericDocumentFieldItemAdapter(
    private val context: Context,
    private val configProvider: Provider<GenericDocumentViewConfiguration>
) : ListAdapter<GenericDocumentListViewModel, DocumentItemViewHolder>(GenericDocumentListDiffCallback()) {

    /**
     * The returned ordinal is the viewType that onCreateViewHolder switches on, so both methods
     * must use the same enum mapping.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is FieldViewModel -> GenericDocumentListViewType.FIELD
        is SectionViewModel -> GenericDocumentListViewType.SECTION
    }.ordinal

    override fun onBindViewHolder(holder: DocumentItemViewHolder, position: Int) {
        // The casts below hold only because getItemViewType gave this position the matching holder
        // type; a mismatch would throw ClassCastException.
        when (val item = getItem(position)) {
            is FieldViewModel -> {
                (holder as DocumentFieldItemViewHolder)
                val field = item.field
                holder.image.setImageBitmap(field.image)
                holder.value.text = field.value?.text
                // Titles are looked up by the type's normalized name, and types missing from the
                // map fall back to the raw type name.
                val fieldType = configProvider.get().fieldsDisplayMap[field.type.normalizedName]
                val typeText = fieldType?.defaultDisplayText ?: field.type.name
                holder.type.text = typeText

                val isImage = field.type.commonType in listOf(CommonFieldType.Signature, CommonFieldType.Photo)
                // Image fields and fields without text are treated as fully confident
                val confidence = if (isImage || field.value?.text.isNullOrBlank()) {
                    1f
                } else {
                    // A text value with no confidence counts as 0, which shows the crossed icon.
                    field.value?.confidence ?: 0f
                }

                // Cleared on every bind so a recycled holder never keeps an earlier row's
                // percentage; only the last branch fills it in.
                holder.confidence.text = ""
                // Image rows replace the value with the configured image title and always get the
                // checked icon.
                if (isImage) {
                    holder.value.text = configProvider.get().imageTitle
                    holder.confidenceImage.visibility = View.VISIBLE
                    holder.confidenceImage.setImageResource(R.drawable.generic_document_scanner_checked)
                } else if (confidence == 1f) {
                    holder.confidenceImage.visibility = View.VISIBLE
                    holder.confidenceImage.setImageResource(R.drawable.generic_document_scanner_checked)
                } else if (confidence == 0f) {
                    holder.confidenceImage.visibility = View.VISIBLE
                    holder.confidenceImage.setImageResource(R.drawable.generic_document_scanner_crossed)
                } else {
                    // Example: a confidence of 0.874 becomes 87.4, rounds to 87, and shows "87"
                    // with the icon hidden.
                    holder.confidence.text = (100 * confidence).roundToInt().toString()
                    holder.confidenceImage.visibility = View.GONE
                }

                val configuration = configProvider.get()
                holder.confidenceLayout.backgroundTintList = ColorStateList.valueOf(
                    when {
                        // Both tests are strict, so a confidence exactly equal to a threshold gets
                        // the next lower color.
                        confidence > GenericDocumentScanningSession.HIGH_CONFIDENCE_VALUE -> {
                            configuration.fieldConfidenceHighColor
                        }
                        confidence > GenericDocumentScanningSession.MODERATE_CONFIDENCE_VALUE -> {
                            configuration.fieldConfidenceModerateColor
                        }
                        else -> {
                            configuration.fieldConfidenceLowColor
                        }
                    }
                )
            }
            is SectionViewModel -> {
                (holder as DocumentSectionItemViewHolder)
                holder.value.text = item.header
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentItemViewHolder {
        // Each branch sets textColor and textView, and the two are applied together after the
        // when: to the confidence text for fields and to the header text for sections.
        var textColor: Int
        val textView: TextView
        // Any viewType other than these two ordinals throws IllegalArgumentException.
        val holder = when (viewType) {
            GenericDocumentListViewType.FIELD.ordinal -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.gallero_sdk_generic_document_field_item, parent, false)

                val itemHolder = DocumentFieldItemViewHolder(view)
                textColor = configProvider.get().primaryColor

                itemHolder.value.setTextColor(textColor)

                // The type title reuses primaryColor's RGB at alpha 180 of 255, so 0xFF2196F3
                // becomes 0xB42196F3.
                itemHolder.type.setTextColor(
                        Color.argb(
                                TYPE_TITLE_FIELD_ALPHA,
                                Color.red(textColor),
                                Color.green(textColor),
                                Color.blue(textColor)
                        )
                )
                // The image background uses the same RGB at alpha 100, which is lighter than the
                // title.
                itemHolder.image.backgroundTintList = ColorStateList.valueOf(
                        Color.argb(
                                IMAGE_GENERIC_DOCUMENT_FIELD_ALPHA,
                                Color.red(textColor),
                                Color.green(textColor),
                                Color.blue(textColor)
                        )
                )
                // This overwrites textColor, so the shared step after the when colors the
                // confidence percentage with the same value as the icon tint.
                textColor = configProvider.get().fieldConfidenceTextColor
                itemHolder.confidenceImage.imageTintList = ColorStateList.valueOf(textColor)
                textView = itemHolder.confidence
                itemHolder
            }
            GenericDocumentListViewType.SECTION.ordinal -> {
                val view = LayoutInflater.from(context)
                        .inflate(R.layout.gallero_sdk_generic_document_section_item, parent, false)

                val itemHolder = DocumentSectionItemViewHolder(view)
                textColor = configProvider.get().primaryColor
                textView = itemHolder.value
                itemHolder
            }
            else -> throw IllegalArgumentException("Unknown type of view holder $viewType")
        }

        textView.setTextColor(textColor)
        return holder
    }

    companion object {
        private const val TYPE_TITLE_FIELD_ALPHA = 180
        private const val IMAGE_GENERIC_DOCUMENT_FIELD_ALPHA = 100
    }
}
