package io.gallero.sdk.ui.view.genericdocument.list

/**
 * The two rows of the field list; the adapter uses the ordinal as the RecyclerView view type.
 */
enum class GenericDocumentListViewType {
    /**
     * The ordinals are the view types, FIELD 0 and SECTION 1; reordering the entries changes them.
     */
    FIELD,
    SECTION
}
