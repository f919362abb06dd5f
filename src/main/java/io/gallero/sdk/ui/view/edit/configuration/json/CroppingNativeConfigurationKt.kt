/*
 * Lists a PageParam wrapping the page when one is set, otherwise nothing.
 */
package io.gallero.sdk.ui.view.edit.configuration.json

fun CroppingNativeConfiguration.getIterator(): List<CroppingNativeParam> {
    return listOfNotNull(
        page?.let { CroppingNativeParam.PageParam(page = it) },
    )
}
