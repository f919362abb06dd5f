package io.gallero.sdk.ui.view.genericdocument.configuration.json

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The generic document screen's settings that only native (Android) callers give: the Cancel
 * button's icon (a drawable resource id); null keeps the default.
 */
@Parcelize
class GenericDocumentRecognizerNativeConfiguration(
    var cancelButtonIcon: Int? = null,
) : Parcelable

/** One native setting with its value. */
sealed class GenericDocumentRecognizerNativeParam {
    /**
     * Made only from a non-null cancelButtonIcon, so iterator gives an empty list when no icon is
     * set.
     */
    class CancelButtonIcon(val value: Int) : GenericDocumentRecognizerNativeParam()
}

/** The native settings that are set. */
val GenericDocumentRecognizerNativeConfiguration.iterator: List<GenericDocumentRecognizerNativeParam>
    get() = listOfNotNull(cancelButtonIcon?.let { GenericDocumentRecognizerNativeParam.CancelButtonIcon(it) })
