/*
 * Sealed base whose subclasses each carry a list view type.
 */
package io.gallero.sdk.ui.view.genericdocument.list

sealed class GenericDocumentListViewModel(
    val type: GenericDocumentListViewType
)
