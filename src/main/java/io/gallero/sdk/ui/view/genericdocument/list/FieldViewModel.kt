/*
 * List item that wraps one scanned field and is tagged with the FIELD view type.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import io.gallero.genericdocument.entity.Field

internal class FieldViewModel(val field: Field) : GenericDocumentListViewModel(GenericDocumentListViewType.FIELD)
