/*
 * Sealed parameter type; its only subtype, PageParam, carries a non-null Page.
 */
package io.gallero.sdk.ui.view.edit.configuration.json

import io.gallero.sdk.persistence.Page

sealed class CroppingNativeParam {
    class PageParam(val page: Page) : CroppingNativeParam()
}
