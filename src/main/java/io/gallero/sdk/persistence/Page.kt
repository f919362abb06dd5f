package io.gallero.sdk.persistence

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A stored page. Its image files live in the page's directory of a [PageStorage], named by [pageId].
 *
 * @param pageId the page's id, also the name of its directory
 * @param pageImageSource where the page's image came from
 */
@Parcelize
data class Page(
    val pageId: String,
    val pageImageSource: PageImageSource = PageImageSource.UNDEFINED
) : Parcelable
