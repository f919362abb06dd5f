package io.gallero.sdk.ui.view.genericdocument.list

/**
 * List item heading the fields of a nested document with its [header] (the document's display name).
 */
internal class SectionViewModel(val header: String) : GenericDocumentListViewModel(GenericDocumentListViewType.SECTION)
