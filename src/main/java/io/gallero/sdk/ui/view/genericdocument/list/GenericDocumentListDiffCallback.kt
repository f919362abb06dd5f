/*
 * Tells DiffUtil how to match and compare entries of the generic document list, which mixes field
 * rows and section headers. Entries of different type never match. Fields are matched by field
 * type and sections by header, and their contents are then compared so that only changed rows are
 * rebound.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import androidx.recyclerview.widget.DiffUtil
import io.gallero.genericdocument.entity.CommonFieldType

internal class GenericDocumentListDiffCallback : DiffUtil.ItemCallback<GenericDocumentListViewModel>() {
    override fun areContentsTheSame(oldItem: GenericDocumentListViewModel, newItem: GenericDocumentListViewModel): Boolean {
        return when {
            // The type check comes first, and the casts below rely on an equal type meaning the
            // same view model class.
            oldItem.type != newItem.type -> false
            oldItem is FieldViewModel -> {
                val newItemField = newItem as FieldViewModel
                // Image fields are compared by bitmap content, all others by recognized text and confidence
                if (oldItem.field.type.commonType in listOf(CommonFieldType.Photo, CommonFieldType.Signature)) {
                    // A null old image never counts as equal, even when the new image is also
                    // null, because null == true is false.
                    oldItem.field.image?.sameAs(newItemField.field.image) == true
                } else {
                    oldItem.field.value?.text == newItemField.field.value?.text
                            && oldItem.field.value?.confidence == newItemField.field.value?.confidence
                }
            }
            oldItem is SectionViewModel -> oldItem.header == (newItem as SectionViewModel).header

            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun areItemsTheSame(oldItem: GenericDocumentListViewModel, newItem: GenericDocumentListViewModel): Boolean {
        return when {
            oldItem.type != newItem.type -> false
            oldItem is FieldViewModel -> oldItem.field.type == (newItem as FieldViewModel).field.type
            oldItem is SectionViewModel -> oldItem.header == (newItem as SectionViewModel).header
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
